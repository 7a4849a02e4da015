/*
 * Binds AllGoods entries to allgoods1 rows: it fills in name, value, counts and progress, shows a
 * new badge when flagged, and loads the image through MainActivity.IMAGE_CACHE with a placeholder
 * fallback. Tapping a row's add-to-cart icon posts two EventBus events: an AddGoodsChanged with
 * the goods data, then a FlyGoodsPic with the image's current screen position and width. Recycled
 * rows reuse the ViewHolder kept in their tag, and every bind resets text, visibility and the
 * click listener, so nothing from the previous entry remains.
 */
package com.garrevo.app.android.yiyuangou.model;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.AddGoodsChanged;
import com.garrevo.app.android.yiyuangou.MainActivity;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.common.Config;
import com.garrevo.app.android.yiyuangou.event.FlyGoodsPic;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AllGoodsAdapter extends ArrayAdapter<AllGoods> {
	private Context context;

	public AllGoodsAdapter(Context context, int resource,
			List<AllGoods> objects) {
		super(context, resource, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		AllGoods allGoods = getItem(position);
		final int goodsid = allGoods.getGoodsid();
		// The stored image name gets Config.PICIP in front; the combined string is both the cache
		// key and the value that both events carry.
		final String goodsimg = Config.PICIP+allGoods.getGoodsimg();
		final long neednumber = allGoods.getNeednumber();
		final long partnumber = allGoods.getPartnumber();
		final String goodsname = allGoods.getGoodsname();
		final int periodid = allGoods.getPeriodid();
		final int countid = allGoods.getCountid();
		final int isnew = allGoods.getIsnew();

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.allgoods1, null);
			viewHolder.goodsImageView = (ImageView) convertView
					.findViewById(R.id.goodsimg_allgoods);
			viewHolder.goodsnameTextView = (TextView) convertView
					.findViewById(R.id.goodsname_allgoods);
			viewHolder.howmuchTextView = (TextView) convertView
					.findViewById(R.id.goodsprice_allgoods);
			viewHolder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.goodsprogress_allgoods);
			viewHolder.partnumberTextView = (TextView) convertView
					.findViewById(R.id.goodspartnumber_allgoods);
			viewHolder.neednumberTextView = (TextView) convertView
					.findViewById(R.id.goodsneednumber_allgoods);
			viewHolder.leftnumberTextView = (TextView) convertView
					.findViewById(R.id.goodsleftnumber_allgoods);
			viewHolder.addtocartImageView = (ImageView) convertView
					.findViewById(R.id.addtoshoplist_allgoods);
			viewHolder.newImageView = (ImageView) convertView
					.findViewById(R.id.isnew);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// When the cache call returns false, load2 is shown in its place.
		if (!MainActivity.IMAGE_CACHE.get(goodsimg, viewHolder.goodsImageView)) {
			viewHolder.goodsImageView.setImageResource(R.drawable.load2);
		}
		MainActivity.IMAGE_CACHE.get(goodsimg, viewHolder.goodsImageView2);
		viewHolder.howmuchTextView.setText("价值：￥" + neednumber);
		viewHolder.partnumberTextView.setText(partnumber + "");

		// This is an integer percent, truncated: partnumber 37 of neednumber 200 gives 3700 / 200
		// = 18. A neednumber of 0 throws ArithmeticException here, since the division is on longs.
		viewHolder.progressBar.setProgress((int) (partnumber * 100 / neednumber));
		viewHolder.neednumberTextView.setText(neednumber + "");
		// This is the remaining count; for example, 200 - 37 = 163.
		viewHolder.leftnumberTextView.setText((neednumber - partnumber) + "");
		viewHolder.goodsnameTextView.setText(Html.fromHtml(goodsname));
		// Both branches are needed so a recycled row from a new item does not keep its badge.
		if (isnew == 1) {
			viewHolder.newImageView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.newImageView.setVisibility(View.GONE);
		}

		final ImageView imageView = viewHolder.goodsImageView;
		// The screen position is read when the row is bound and again when it is clicked, since
		// a row bound before layout or scrolled since holds a stale one.
		final int[] location = new int[2];
		viewHolder.goodsImageView.getLocationOnScreen(location);
		// A new listener is set on every bind, so its captured values belong to the row's current
		// entry. AddGoodsChanged is posted before FlyGoodsPic, and FlyGoodsPic reads location
		// after the click has refreshed it.
		viewHolder.addtocartImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageView.getLocationOnScreen(location);
				EventBus.getDefault().post(new AddGoodsChanged(goodsid,
						goodsname, periodid, neednumber, goodsimg, partnumber, countid));
				EventBus.getDefault().post(new FlyGoodsPic(goodsimg,location[0],location[1],imageView.getWidth()));
			}
		});
		return convertView;
	}
	
	/**
	 * Shrinks the view to a tenth of its size, about a point at 10% of its width and height, while
	 * moving it by MainActivity's getWidth() and getHeight() less 16. The set runs for 400 ms
	 * after a 100 ms offset, and setFillAfter keeps the view at its end state.
	 */
	private void flyToCart(ImageView imageView) {
		AnimationSet animationSet = new AnimationSet(
				false);
		ScaleAnimation scaleAnimation= new ScaleAnimation(1,0.1f,1,0.1f,Animation.RELATIVE_TO_SELF,
				0.1f,Animation.RELATIVE_TO_SELF,
				0.1f);
		animationSet.addAnimation(scaleAnimation);
		TranslateAnimation translateAnimation =new 
				TranslateAnimation(0,MainActivity.getMainActivity().getWidth()-16,0,MainActivity.getMainActivity().getHeight()-16);

		translateAnimation.setDuration(400);
		animationSet.addAnimation(translateAnimation);
		animationSet.setDuration(400);
		animationSet.setStartOffset(100);
		animationSet.setFillAfter(true);
		imageView.startAnimation(animationSet);
	}

	static class ViewHolder {
		TextView goodsnameTextView;
		TextView howmuchTextView;
		TextView partnumberTextView;
		TextView neednumberTextView;
		TextView leftnumberTextView;
		
		ImageView goodsImageView;
		ImageView goodsImageView2;

		ProgressBar progressBar;

		ImageView addtocartImageView;
		
		ImageView newImageView;
		
		int clicktimes=0;
	}

}
