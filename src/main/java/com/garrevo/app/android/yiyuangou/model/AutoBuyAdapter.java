/*
 * Binds AutoBuyGoods entries to autobuy_goods_item rows. Each row shows the image through
 * MainActivity.IMAGE_CACHE with a placeholder, the name as HTML, and two counts, howmanyperiod and
 * howmanytimes, each beside a minus icon whose image depends on the count. Tapping the image posts
 * a GoodsPageEvent with the goods id on EventBus, and recycled rows reuse the ViewHolder kept in
 * their tag.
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
import com.garrevo.app.android.yiyuangou.common.Config;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AutoBuyAdapter extends ArrayAdapter<AutoBuyGoods> {
	private Context context;

	public AutoBuyAdapter(Context context, int resource,
			List<AutoBuyGoods> objects) {
		super(context, resource, objects);
		this.context = context;
	}

	/**
	 * Delegates to ArrayAdapter, which returns the position as the id.
	 */
	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		AutoBuyGoods autoBuyGoods = getItem(position);
		// Config.PICIP is prefixed to the stored image name to form the cache key.
		final String goodsimg = Config.PICIP+autoBuyGoods.getGoodsimg();
		final String goodsname = autoBuyGoods.getGoodsname();
		final int goodsid = autoBuyGoods.getGoodsid();
		final int howmanytimes = autoBuyGoods.getHowmanytimes();
		final int howmanyperiod = autoBuyGoods.getHowmanyperiod();
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.autobuy_goods_item, null);
			viewHolder.goodsImageView = (ImageView) convertView
					.findViewById(R.id.goodsimg_autobuy_item);
			viewHolder.goodsnameTextView = (TextView) convertView
					.findViewById(R.id.goodsname_autobuy_item);
			viewHolder.counttimesTextView = (TextView) convertView
					.findViewById(R.id.counttimes_autobuy_item);
			viewHolder.countperiodTextView = (TextView) convertView
					.findViewById(R.id.countperiod_autobuy_item);
			viewHolder.minusImageView1 = (ImageView) convertView
					.findViewById(R.id.minusimg_autobuy_item);
			viewHolder.minusImageView2 = (ImageView) convertView
					.findViewById(R.id.minusimg2_autobuy_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (!MainActivity.IMAGE_CACHE.get(goodsimg, viewHolder.goodsImageView)) {
			viewHolder.goodsImageView.setImageResource(R.drawable.load2);
		}
		// A count above 1 gets the minus2 icon, a count of 1 the layout's minus1.
		if (howmanyperiod>1) {
			viewHolder.minusImageView1.setImageResource(R.drawable.minus2);
		} else {
			viewHolder.minusImageView1.setImageResource(R.drawable.minus1);
		}
		// The same threshold applies to howmanytimes on the second icon; a count of 0 or below
		// also gets minus1.
		if (howmanytimes>1) {
			viewHolder.minusImageView2.setImageResource(R.drawable.minus2);
		} else {
			viewHolder.minusImageView2.setImageResource(R.drawable.minus1);
		}
		// The listener is replaced on every bind, so a recycled row opens the page of its current
		// goods id, not the previous one's.
		viewHolder.goodsImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new GoodsPageEvent(goodsid));
			}
		});

		viewHolder.goodsnameTextView.setText(Html.fromHtml(goodsname));
		// The counts are turned into text by concatenation, because setText(int) would instead
		// look up a string resource.
		viewHolder.countperiodTextView.setText(howmanyperiod+"");
		viewHolder.counttimesTextView.setText(howmanytimes + "");

		return convertView;
	}

	/**
	 * Holds the views found once per inflated row and kept as that row's tag.
	 */
	static class ViewHolder {
		TextView countperiodTextView;
		TextView counttimesTextView;
		TextView goodsnameTextView;
		ImageView goodsImageView;
		ImageView minusImageView1;
		ImageView minusImageView2;
		
		
	}
}
