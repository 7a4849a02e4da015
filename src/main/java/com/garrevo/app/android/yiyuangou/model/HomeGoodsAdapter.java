/*
 * Binds each HomeGoods in the list to a row built from the layout resource given to the
 * constructor. Each row shows the goods bitmap, the needed count as a price, and how far
 * participation has filled it. getView either wraps a fresh inflation of that resource in a new
 * LinearLayout or reuses a recycled LinearLayout. On every call it then looks up each child view
 * by id and writes the item's values into it.
 */
package com.garrevo.app.android.yiyuangou.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.R;

import java.util.List;

public class HomeGoodsAdapter extends ArrayAdapter<HomeGoods> {
	/**
	 * Layout id inflated into each new row by getView itself.
	 */
	int res;
	public HomeGoodsAdapter(Context context, int resource,
			List<HomeGoods> objects) {
		super(context, resource, objects);
		res=resource;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeGoods homeGoods=getItem(position);
		Bitmap goodsimg=homeGoods.getGoodsimg();
		int neednumber=homeGoods.getNeednumber();
		int partnumber=homeGoods.getPartnumber();

		LinearLayout layout;
        if(convertView==null){
            layout=new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi;
            vi = (LayoutInflater)getContext().getSystemService(inflater);
            // attachToRoot is true, so the inflated views become children of the new LinearLayout,
            // which is why a recycled convertView can be cast to LinearLayout.
            vi.inflate(this.res, layout, true);
        }else{
            layout = (LinearLayout)convertView;
        }
		ImageView goodsimgImageView=(ImageView)layout.findViewById(R.id.goods1img);
		TextView howmuchTextView=(TextView)layout.findViewById(R.id.howmuch);
		ProgressBar progressBar=(ProgressBar)layout.findViewById(R.id.goodsprogress);
		TextView partnumberTextView=(TextView)layout.findViewById(R.id.goodspartnumber);
		TextView neednumberTextView=(TextView)layout.findViewById(R.id.goodsneednumber);
		TextView leftnumberTextView=(TextView)layout.findViewById(R.id.goodsleftnumber);
		
		goodsimgImageView.setImageBitmap(goodsimg);
		howmuchTextView.setText("价值："+"￥"+neednumber);
		
		partnumberTextView.setText(partnumber+"");
		// Integer percentage, truncated, with the multiply done first so small ratios don't fall
		// to 0: partnumber 30 of neednumber 120 gives 3000/120 = 25.
		progressBar.setProgress(partnumber*100/(neednumber));
		neednumberTextView.setText(neednumber+"");
		// Count still open, so 30 of 120 shows 90.
		leftnumberTextView.setText((neednumber-partnumber)+"");
		
		
		return layout;
	}
	
}
