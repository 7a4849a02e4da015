/*
 * Shows SaveGoods entries as cart rows: goods picture, name with period number, remaining count
 * and chosen quantity. Rows reuse a ViewHolder from the view tag. The picture comes from the
 * shared MainActivity image cache, with load2 as the fallback, and tapping it posts a
 * GoodsPageEvent with the goods id on the default EventBus.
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

public class CartAdapter extends ArrayAdapter<SaveGoods>{
	private Context context;
	
	public CartAdapter(Context context, int textViewResourceId, List<SaveGoods> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}
		
	static class ViewHolder {
		ImageView goodsImageView;
		TextView goodsnameTextView;
		TextView leftTimesTextView;
		TextView countpriceTextView;
		ImageView minusImageView;
		ImageView closeImageView;
	}
	
	/**
	 * This and the next three overrides only delegate to ArrayAdapter, so removal, insertion,
	 * position lookup and ids behave exactly as the base class defines.
	 */
	@Override
	public void remove(SaveGoods object) {
		super.remove(object);
	}
	
	@Override
	public void insert(SaveGoods object, int index) {
		super.insert(object, index);
	}
	
	@Override
	public int getPosition(SaveGoods item) {
		return super.getPosition(item);
	}
	
	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		SaveGoods saveGoods = getItem(position);
		String goodsimgString =saveGoods.getGoodsimg();
		// The goods price serves as the total count needed; the remaining figure shown below is
		// this minus partnumber.
		long neednumber = saveGoods.getGoodsprice();
		long partnumber= saveGoods.getPartin();
		String goodsnameString = saveGoods.getGoodsname();
		int countid = saveGoods.getCountid();
		int times = saveGoods.getGoodsNum();
		// Declared final so the click listener below can capture it.
		final int goodsid = saveGoods.getGoodsId();
		
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView =  layoutInflater.inflate(R.layout.cart_goods_item, null);
			viewHolder.goodsImageView = (ImageView)convertView.findViewById(R.id.goodsimg_cart);
			viewHolder.goodsnameTextView = (TextView)convertView.findViewById(R.id.goodsname_cart);
			viewHolder.leftTimesTextView = (TextView)convertView.findViewById(R.id.goodsleft_cart);
			viewHolder.countpriceTextView = (TextView)convertView.findViewById(R.id.countprice_cart);
			viewHolder.minusImageView = (ImageView)convertView.findViewById(R.id.minusimg_cart_item);
			viewHolder.closeImageView = (ImageView)convertView.findViewById(R.id.close);
		
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(!MainActivity.IMAGE_CACHE.get(goodsimgString, viewHolder.goodsImageView)) {
			viewHolder.goodsImageView.setImageResource(R.drawable.load2);
		}
		// Replaced on each bind, so a recycled row posts the id of the goods it now shows.
		viewHolder.goodsImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new GoodsPageEvent(goodsid));
			}
		});
		viewHolder.closeImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// The minus icon switches to minus2 only when more than one unit is in the cart, else
		// back to minus1.
		if(times>1) {
			viewHolder.minusImageView.setImageResource(R.drawable.minus2);
		} else {
			viewHolder.minusImageView.setImageResource(R.drawable.minus1);
		}
		// E.g. neednumber 100 and partnumber 37 give 剩余63人次.
		viewHolder.leftTimesTextView.setText("剩余" + (neednumber-partnumber) + "人次");
		viewHolder.countpriceTextView.setText(Html.fromHtml("<font color=\"#ff0000\">" + times + "</font>"));
		// Prefixes the name with the period number, e.g. countid 12 puts (第12期) before the name;
		// the whole string goes through Html.fromHtml, so markup in the name renders as styling.
		viewHolder.goodsnameTextView.setText(Html.fromHtml("(第" + countid + "期)"+goodsnameString));
		return convertView;
	}
}
