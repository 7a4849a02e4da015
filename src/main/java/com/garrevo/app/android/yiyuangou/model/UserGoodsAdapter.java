/*
 * Binds a list of UserGoods to rows of three layouts chosen per item: a show row when isshow is
 * set, an in-progress row with counts and a progress bar when username is null, and a finished row
 * with winner, code and time otherwise. getView inflates or reuses a row view, caches its child
 * views in a ViewHolder stored as the view tag, then fills the common image and title and the
 * kind-specific fields. Images come from MainActivity.IMAGE_CACHE with a placeholder drawable, and
 * tapping an image posts a GoodsPageEvent carrying the row's goodsid on the default EventBus.
 */
package com.garrevo.app.android.yiyuangou.model;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.GoodsPageEvent;
import com.garrevo.app.android.yiyuangou.MainActivity;
import com.garrevo.app.android.yiyuangou.R;

import de.greenrobot.event.EventBus;

import java.util.List;

public class UserGoodsAdapter extends ArrayAdapter<UserGoods> {
	private int res;
	private Context context;

	public UserGoodsAdapter(Context context, int resource,
			List<UserGoods> objects) {
		super(context, resource, objects);
		res = resource;
		this.context = context;
	}

	
	/**
	 * Only the fields of the inflated layout are filled; the others stay null, so each bind step
	 * must touch only the views of its own row kind.
	 */
	static class ViewHolder {
		ImageView goodsimgImageView;
		TextView goodsnameTextView;
		TextView neednumberTextView;
		TextView partinnumberTextView;
		TextView leftnumberTextView;
		ProgressBar progressBar;
		TextView usernameTextView;
		TextView opencodeTextView;
		TextView opentimeTextView;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 获取Iteam实例对象
		
		ViewHolder viewHolder = new ViewHolder();
		UserGoods userGoods = getItem(position);
		String goodsimg = userGoods.getGoodsimg();
		String goodsname = userGoods.getGoodsname();
		long goodsprice = userGoods.getGoodsprice();
		int countid = userGoods.getCountid();
		// Final because the click listener below captures it.
		final int goodsid = userGoods.getGoodsid();
		long partin = userGoods.getPartin();
		String username = userGoods.getUsername();
		long opencode = userGoods.getOpencode();
		String opentime = userGoods.getOpentime();
		String isshow = userGoods.getIsshow();

		// 优化加载优化方法
		if (convertView == null || convertView.findViewById(R.id.goodsprogress_liston) != null || convertView.findViewById(R.id.opencode_mylistover) != null
				|| (isshow == null && convertView.findViewById(R.id.goodsimg_show) != null)) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Order matters: isshow wins over username, and any other row with a username is
			// finished.
			if (isshow!=null) {
				convertView = inflater.inflate(R.layout.show_goods_item, null);
				viewHolder.goodsimgImageView = (ImageView) convertView.findViewById(R.id.goodsimg_show);
				viewHolder.goodsnameTextView = (TextView) convertView.findViewById(R.id.goodsname_show);
			}else if(username==null){
				
				convertView = inflater.inflate(R.layout.myliston, null);
				viewHolder.goodsimgImageView = (ImageView) convertView.findViewById(R.id.goodsimg_liston);
				viewHolder.goodsnameTextView = (TextView) convertView.findViewById(R.id.goodsname_liston);
				viewHolder.neednumberTextView = (TextView) convertView.findViewById(R.id.goodsneednumber_liston);
				viewHolder.partinnumberTextView = (TextView) convertView.findViewById(R.id.goodspartnumber_liston);
				viewHolder.leftnumberTextView = (TextView) convertView.findViewById(R.id.goodsleftnumber_liston);
				viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.goodsprogress_liston);
			}else{
				convertView = inflater.inflate(R.layout.mylistover, null);
				viewHolder.goodsimgImageView = (ImageView) convertView.findViewById(R.id.goodsimg_mylistover);
				viewHolder.goodsnameTextView = (TextView) convertView.findViewById(R.id.goodsname_mylistover);
				viewHolder.usernameTextView = (TextView) convertView.findViewById(R.id.winusername_mylistover);
				viewHolder.opencodeTextView = (TextView) convertView.findViewById(R.id.opencode_mylistover);
				viewHolder.opentimeTextView = (TextView) convertView.findViewById(R.id.opentime_mylistover);
			}
			// The holder stored here is what the reuse branch below reads back for a show view.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		// When the cache call returns false, the placeholder drawable is shown instead.
		if (!MainActivity.IMAGE_CACHE.get(goodsimg, viewHolder.goodsimgImageView)) {
			// 默认加载图片
			viewHolder.goodsimgImageView.setImageResource(R.drawable.load2);
		}
		// Set on every bind, replacing any earlier listener, so a recycled view posts the goodsid
		// of the row it now shows.
		viewHolder.goodsimgImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new GoodsPageEvent(goodsid));
			}
		});
		
		
		// Plain text for every kind; the show branch then replaces it with an Html.fromHtml
		// version so markup inside goodsname is rendered.
		viewHolder.goodsnameTextView.setText("(第" + countid + "期)" + goodsname);
		if (isshow!=null) {
			viewHolder.goodsnameTextView.setText(Html.fromHtml("(第" + countid + "期)" + goodsname));
		}else if(username==null){
			viewHolder.neednumberTextView.setText(goodsprice + "");
			viewHolder.partinnumberTextView.setText(partin + "");
			viewHolder.leftnumberTextView.setText((goodsprice - partin) + "");
			// Multiplying before dividing keeps the percentage, e.g. partin 30 of price 120 gives
			// 3000 / 120 = 25; the long division truncates, so 1 of 3 gives 33, and a price of 0
			// throws ArithmeticException.
			int i = (int) ((partin * 100) / goodsprice);
			viewHolder.progressBar.setProgress(i);
		}else{
			// An empty username skips the winner text, leaving the freshly inflated layout's
			// default in place.
			if(!"".equals(username)){
				viewHolder.usernameTextView.setText("获得者:" + username);
			}
			// The code is wrapped in a font tag so Html.fromHtml shows it in red after the label.
			viewHolder.opencodeTextView.setText(Html.fromHtml("幸运微购码:<font color=\"#ff0000\">" + opencode + "</font>"));
			viewHolder.opentimeTextView.setText(opentime);
		}
		
		
		
		return convertView;
	}
	
}
