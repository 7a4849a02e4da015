/*
 * Row view that inflates one_pay_item into itself and keeps the name and cost TextViews. initView
 * must be called after construction to fill them; until then both show whatever the layout
 * defines.
 */
package com.garrevo.app.android.yiyuangou;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OneAutoPayItem extends LinearLayout {
	
	private TextView goodsnameTextView,countorfullTextView;

	public OneAutoPayItem(Context context) {
		super(context);
        LayoutInflater inflater = (LayoutInflater) context
    				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.one_pay_item, this, true);
		goodsnameTextView = (TextView) findViewById(R.id.agoodsname);
		countorfullTextView = (TextView) findViewById(R.id.countorfull);
	}
	
	public void initView(String goodsname, int count, int times) {
		goodsnameTextView.setText(goodsname);
		// The total is the product of count and times. For example count 2 and times 5 render as
		// 2*5人次/10金币, with 10 in red.
		countorfullTextView.setText(Html.fromHtml(count+"*"+times+"人次" + "/" + "<font color=\"#ff0000\">" + (count*times) + "</font>" + "金币"));
	}
	
}
