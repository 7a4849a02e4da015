/*
 * Layout that inflates the open1 resource into itself through inflate(…, this), which attaches the
 * views as children; it has no other behaviour.
 */
package com.garrevo.app.android.yiyuangou;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class Open1 extends LinearLayout {
	
	public Open1(Context context) {
		super(context);
        LayoutInflater inflater = (LayoutInflater) context
    				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.open1, this);

	}
	
}
