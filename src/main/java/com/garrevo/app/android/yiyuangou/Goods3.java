/*
 * Shows a compact goods row with image, name, remaining count and per-entry price, and posts a
 * GoodsPageEvent with the stored id when tapped. The id is set only by setGoodsImg, so until that
 * call a tap posts 0.
 */
package com.garrevo.app.android.yiyuangou;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

public class Goods3 extends LinearLayout {
	private ImageView goods3img;
	private TextView goods3left;
	private TextView goods3name;
	private TextView goods3times;	
	private int id;
	private int periodid;
	
	public Goods3(Context context) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.goods3, this, true);
		goods3img = (ImageView) findViewById(R.id.goods3img);
		goods3left = (TextView) findViewById(R.id.goods3left);
		goods3name = (TextView) findViewById(R.id.goods3name);
		goods3times = (TextView) findViewById(R.id.goods3times);
		
		this.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new GoodsPageEvent(id));
			}
		});
	}

	public void setGoodsName(String name) {
		goods3name.setText(name);
	}

	public void setGoodsLeft(int left) {
		// For example, left 12 shows 剩余12人次.
		goods3left.setText("剩余" + left + "人次");
	}

	public void setGoodsTimes(int times) {
		// The same number appears in both places, so 5 gives 5人次/5金币.
		goods3times.setText(times + "人次/"+times+"金币");
	}

	public void setGoodsImg(String url, int id) {
		this.id=id;
		// When the cache call returns false, the load2 placeholder is shown instead.
		if(!MainActivity.IMAGE_CACHE.get(url, goods3img)){ 
			goods3img.setImageResource(R.drawable.load2);
		}
	}
	
	public void setGoodsPeriod(int periodid){
		this.periodid=periodid;		
	}
	
	public void setImageParams() {	
		LayoutParams layoutParams = (LayoutParams) goods3img.getLayoutParams();
		// The image is made square at a quarter of the main activity's width, so 720 gives 180 by
		// 180.
		layoutParams.width = MainActivity.getMainActivity().getWidth() / 4;
		layoutParams.height = MainActivity.getMainActivity().getWidth() / 4;
		goods3img.setLayoutParams(layoutParams);
	}
}
