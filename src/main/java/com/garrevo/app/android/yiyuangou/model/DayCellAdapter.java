/*
 * Renders DayCell items into the daycell layout, showing the dayget image when isget is 1 and
 * colouring the text and background by flag. Rows are reused through a ViewHolder stored in the
 * view tag, so every visual property is set again on each bind.
 */
package com.garrevo.app.android.yiyuangou.model;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.R;

import java.util.List;

public class DayCellAdapter extends ArrayAdapter<DayCell>{
	private Context context;
	
	public DayCellAdapter(Context context, int textViewResourceId, List<DayCell> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DayCell dayCell = getItem(position);
		int isget = dayCell.getIsget();
		int day = dayCell.getDay();
		int flag = dayCell.getFlag();

		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.daycell, null);
			viewHolder.gotImg = (ImageView)convertView.findViewById(R.id.dayget);
			viewHolder.dayTextView = (TextView)convertView.findViewById(R.id.daynumber);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Any isget other than 1 hides the image with GONE, which also removes its space from the
		// layout.
		if(isget == 1){
			viewHolder.gotImg.setVisibility(View.VISIBLE);
		}else {
			viewHolder.gotImg.setVisibility(View.GONE);
		}
		
		// Flag 1 gives grey text on light grey, 2 dark grey text on white, 3 white text on an
		// amber background; any other flag, such as DayCell's default 0, leaves the colours a
		// recycled view last had, or the layout's own on a fresh view.
		if(flag == 1){
			viewHolder.dayTextView.setTextColor(Color.rgb(192, 192, 192));
			convertView.setBackgroundColor(Color.rgb(235, 235, 235));
		}else if(flag == 2){
			viewHolder.dayTextView.setTextColor(Color.rgb(51, 51, 51));
			convertView.setBackgroundColor(Color.rgb(255, 255, 255));
		}else if(flag == 3){
			viewHolder.dayTextView.setTextColor(Color.rgb(255, 255, 255));
			convertView.setBackgroundColor(Color.rgb(250, 186, 0));
		}
		
		viewHolder.dayTextView.setText(Html.fromHtml(String.valueOf(day)));
		
		return convertView;
	}
	
	static class ViewHolder {
		ImageView gotImg;
	
		TextView dayTextView;
	}
}
