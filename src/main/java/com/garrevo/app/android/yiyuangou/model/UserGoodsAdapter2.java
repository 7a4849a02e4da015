/*
 * Binds a list of UserGoods2 to one of two row layouts per item: an in-progress row with need,
 * joined and left counts and a progress bar when username is null, or a finished row with winner,
 * code and time otherwise. getView inflates or reuses the row view, caches its child views in a
 * ViewHolder stored as the view tag, then fills the image, the title and the kind-specific fields.
 * Images are looked up in MainActivity.IMAGE_CACHE, with a placeholder when the lookup returns
 * false.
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

import com.garrevo.app.android.yiyuangou.MainActivity;
import com.garrevo.app.android.yiyuangou.R;

import java.util.List;

public class UserGoodsAdapter2 extends ArrayAdapter<UserGoods2> {
	private int res;
	private Context context;

	public UserGoodsAdapter2(Context context, int resource,
			List<UserGoods2> objects) {
		super(context, resource, objects);
		res = resource;
		this.context = context;
	}

	
	/**
	 * Fields belonging to the layout not inflated stay null, so the bind code must follow the same
	 * username test that chose the layout.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获取Iteam实例对象
		
		ViewHolder viewHolder = new ViewHolder();
		UserGoods2 userGoods = getItem(position);
		String goodsimg = userGoods.getGoodsimg();
		String goodsname = userGoods.getGoodsname();
		long goodsprice = userGoods.getGoodsprice();
		int countid = userGoods.getCountid();
		int goodsid = userGoods.getGoodsid();
		long partin = userGoods.getPartin();
		String username = userGoods.getUsername();
		long opencode = userGoods.getOpencode();
		String opentime = userGoods.getOpentime();

		// 优化加载优化方法
		if (convertView == null || convertView.findViewById(R.id.goodsprogress_liston) != null || convertView.findViewById(R.id.opencode_mylistover) != null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Must match the test at the bind step below; both use username nullness to choose the
			// views.
			if(username==null){
				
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
			// Holds the child views so the reuse branch can read them back from the tag.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		// When the cache call returns false the placeholder drawable is shown.
		if (!MainActivity.IMAGE_CACHE.get(goodsimg, viewHolder.goodsimgImageView)) {
			// 默认加载图片
			viewHolder.goodsimgImageView.setImageResource(R.drawable.load2);
		}
		
		// The title is plain text here, unlike the show row in UserGoodsAdapter.
		viewHolder.goodsnameTextView.setText("(第" + countid + "期)" + goodsname);
		if(username==null){
			viewHolder.neednumberTextView.setText(goodsprice + "");
			viewHolder.partinnumberTextView.setText(partin + "");
			// Remaining count is price minus joined, e.g. 100 and 40 show 60.
			viewHolder.leftnumberTextView.setText((goodsprice - partin) + "");
			// Multiplying by 100 before dividing gives a whole percent, e.g. 40 of 100 gives 40
			// and 1 of 3 gives 33 after truncation; goodsprice must be nonzero or the long
			// division throws ArithmeticException.
			int i = (int) ((partin * 100) / goodsprice);
			viewHolder.progressBar.setProgress(i);
		}else{
			// Always written here, so an empty username shows only the prefix.
			viewHolder.usernameTextView.setText("获得者:" + username);
			// Html.fromHtml renders the font tag, so the code shows in red after the label.
			viewHolder.opencodeTextView.setText(Html.fromHtml("幸运微购码:<font color=\"#ff0000\">" + opencode + "</font>"));
			viewHolder.opentimeTextView.setText(opentime);
		}
		
		
		
		return convertView;
	}
	
}
