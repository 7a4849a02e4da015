/*
 * Binds each WinGoods record into a list row that shows its image, price, lucky code, reveal time
 * and an issue-numbered name. getView inflates the row layout only when no recycled view is passed
 * in. In that case it stores the looked-up child views in a ViewHolder set as the view's tag;
 * otherwise it reads them back from the tag. The image is requested from the shared
 * MainActivity.IMAGE_CACHE using Config.PICIP joined with the item's image path. Tapping the image
 * posts a GoodsPageEvent carrying the goods id on the default EventBus.
 */
package com.garrevo.app.android.yiyuangou.model;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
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

public class WinGoodsAdapter extends ArrayAdapter<WinGoods> {

	private Context context;
	
	public WinGoodsAdapter(Context context, int resource, List<WinGoods> objects) {
		super(context, resource, objects);
		
		this.context = context;
	}

	static class ViewHolder{
		TextView goodsnameTextView;
		TextView howmuchTextView;
		TextView opentimeTextView;
		TextView opencodeTextView;
		ImageView goodsImageView;
		
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	// A new holder is built on every call, but it is replaced when a recycled view supplies
    	// its own through the tag.
    	ViewHolder viewHolder = new ViewHolder();
    	
    	WinGoods wingoods = getItem(position);
    	
    	String goodsimgurl = Config.PICIP + wingoods.getGoodsimg();
    	final long goodsprice = wingoods.getPrice();
    	long opencode = wingoods.getOpencode();
    	String opentime = wingoods.getOpentime();
    	String goodsnameString = wingoods.getGoodsname();
    	int countid = wingoods.getCountid();
    	final int goodsid = wingoods.getGoodsid();

    	if (convertView == null) {

    		convertView = ((LayoutInflater) context
    				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
    				.inflate(R.layout.win_goods_item, null);

    		viewHolder.goodsImageView 	= (ImageView)convertView.findViewById(R.id.goodsimg_wingoods);
    		viewHolder.goodsnameTextView = (TextView)convertView.findViewById(R.id.goodsname_wingoods);
    		viewHolder.howmuchTextView = (TextView)convertView.findViewById(R.id.price_wingoods);
    		viewHolder.opencodeTextView = (TextView)convertView.findViewById(R.id.opencode_wingoods);
    		viewHolder.opentimeTextView = (TextView)convertView.findViewById(R.id.opentime_wingoods);
    		
    		convertView.setTag(viewHolder);
    	}else{
    		viewHolder = (ViewHolder) convertView.getTag();
    	}

    	// When the cache call returns false, the load2 drawable is set so a recycled row does not
    	// keep showing the previous item's image.
    	if(!MainActivity.IMAGE_CACHE.get(goodsimgurl,viewHolder.goodsImageView)){
    		viewHolder.goodsImageView.setImageResource(R.drawable.load2);
    	}

    	// The listener is set again on every bind, so a recycled row posts the id of the item it
    	// now shows.
    	viewHolder.goodsImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				EventBus.getDefault().post(new GoodsPageEvent(goodsid));
				
			}
		});
    	
    	viewHolder.howmuchTextView.setText("价值：￥" + goodsprice);
    	viewHolder.opencodeTextView.setText(Html.fromHtml("幸运微购码：" + "<font color=\"#ff0000\">" + opencode + "</font>"));
    	viewHolder.opentimeTextView.setText("揭晓时间：" + opentime);
    	// Html.fromHtml renders any markup in the name; for example, countid 5 produces 第(5)期
    	// followed by the name.
    	viewHolder.goodsnameTextView.setText(Html.fromHtml("第(" + countid +")期" + goodsnameString));
    	viewHolder.goodsnameTextView.setLines(2);
    	viewHolder.goodsnameTextView.setEllipsize(TextUtils.TruncateAt.END);

    	return convertView;
    }
}
