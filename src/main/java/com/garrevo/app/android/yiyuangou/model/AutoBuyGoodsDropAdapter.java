/*
 * Binds a list of AutoBuyGoodsDrop items to rows of the autobuy_goods_drop layout, each showing
 * only the item's goods name parsed as HTML. A row is inflated once and then reused, with its text
 * view found through a ViewHolder stored as the view's tag.
 */
package com.garrevo.app.android.yiyuangou.model;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.R;

import java.util.List;

public class AutoBuyGoodsDropAdapter extends ArrayAdapter<AutoBuyGoodsDrop>{
	/**
	 * Used by getView to obtain the layout inflater service.
	 */
	private Context context;
	
	public AutoBuyGoodsDropAdapter(Context context, int textViewResourceId, List<AutoBuyGoodsDrop> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}
	
	static class ViewHolder {
		TextView goodsnameTextView;
	}
	
	@Override
	public long getItemId(int position) {
		
		return super.getItemId(position);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		AutoBuyGoodsDrop autoBuyGoodsDrop = getItem(position);
		String goodsnameString = autoBuyGoodsDrop.getGoodsname();
		
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView =  layoutInflater.inflate(R.layout.autobuy_goods_drop, null);
			viewHolder.goodsnameTextView = (TextView)convertView.findViewById(R.id.goodsname_autobuy_drop);

			// The tag carries the holder, so a recycled row skips the findViewById lookup on its
			// next bind.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Html.fromHtml lets markup inside the name, such as font tags, render as styled text
		// instead of literal characters.
		viewHolder.goodsnameTextView.setText(Html.fromHtml(goodsnameString));
		return convertView;
	}
}
