/*
 * Binds ShowGoodsItem entries to rows of the show_goods_item layout: a goods image, a name
 * prefixed with its count id, and a review status chosen by the item's flag. Views are kept in a
 * ViewHolder stored as the row tag. Tapping the image posts a GoodsPageEvent carrying the goods id
 * on the default EventBus.
 */
package com.garrevo.app.android.yiyuangou.model;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.GoodsPageEvent;
import com.garrevo.app.android.yiyuangou.MainActivity;
import com.garrevo.app.android.yiyuangou.R;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ShowItemAdapter extends ArrayAdapter<ShowGoodsItem> {

	private Context context;

	public ShowItemAdapter(Context context, int resource,
			List<ShowGoodsItem> objects) {
		super(context, resource, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Used only for a freshly inflated row; a recycled row takes the holder from its tag
		// instead.
		ViewHolder viewHolder = new ViewHolder();

		ShowGoodsItem showGoodsItem = getItem(position);
		String goodsimg = showGoodsItem.getGoodsimg();
		String goodsname = showGoodsItem.getGoodsname();
		int countid = showGoodsItem.getCountid();
		final int goodsid = showGoodsItem.getGoodsid();
		int flag = showGoodsItem.getFlag();
		

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.show_goods_item, null);

			viewHolder.goodsImageView = (ImageView) convertView
					.findViewById(R.id.goodsimg_show);
			viewHolder.goodsnameTextView = (TextView) convertView
					.findViewById(R.id.goodsname_show);
			viewHolder.aboutTextView = (TextView) convertView
					.findViewById(R.id.about);
			viewHolder.rateTextView = (TextView) convertView
					.findViewById(R.id.rate);
			

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The load2 placeholder is set whenever IMAGE_CACHE.get returns false for the goods image
		// path.
		if (!MainActivity.IMAGE_CACHE.get(goodsimg, viewHolder.goodsImageView)) {
			viewHolder.goodsImageView.setImageResource(R.drawable.load2);
		}
		viewHolder.goodsImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				EventBus.getDefault().post(new GoodsPageEvent(goodsid));
			}
		});

		// Passed through Html.fromHtml, so countid 5 and name X show as (第5期)X, and any markup
		// inside goodsname is rendered rather than shown as text.
		viewHolder.goodsnameTextView.setText(Html.fromHtml("(第"+countid+"期)"+goodsname));
		
		// Visibility is set in every branch because a recycled row keeps what the previous item
		// left. Flag 0 hides both texts, and 1 shows only a blue "under review, please wait"
		// status. Flag 2 shows a red "not approved" status plus the item's about text in red. Any
		// other value, negatives included, shows a green "approved" status.
		if(flag==0){
			viewHolder.rateTextView.setVisibility(View.GONE);
			viewHolder.aboutTextView.setVisibility(View.GONE);
		}else if(flag==1){
			viewHolder.rateTextView.setVisibility(View.VISIBLE);
			viewHolder.rateTextView.setText(Html.fromHtml("<font color=\"#2aa3e9\">正在审核，请稍等</font>"));
			viewHolder.aboutTextView.setVisibility(View.GONE);
		}else if(flag==2){
			viewHolder.rateTextView.setVisibility(View.VISIBLE);
			viewHolder.aboutTextView.setVisibility(View.VISIBLE);
			viewHolder.rateTextView.setText(Html.fromHtml("<font color=\"#bd362f\">审核未通过</font>"));
			viewHolder.aboutTextView.setText(Html.fromHtml("<font color=\"#bd362f\">"+showGoodsItem.getAbout()+"</font>"));
		}else{
			viewHolder.rateTextView.setVisibility(View.VISIBLE);
			viewHolder.rateTextView.setText(Html.fromHtml("<font color=\"#51a351\">审核通过</font>"));
			viewHolder.aboutTextView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Child views of one show_goods_item row, found once per inflation.
	 */
	static class ViewHolder {
		ImageView goodsImageView;
		TextView goodsnameTextView;
		TextView rateTextView;
		TextView aboutTextView;
	}

}
