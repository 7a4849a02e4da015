/*
 * Binds ToOpenGoods entries to one of two row layouts. Items with a null userimg get open1 with a
 * countdown from their lefttime; the rest get open2, showing the winner, participant count, code
 * and open time. Countdowns are tracked per item in timers and ends, not per view, so a rebound
 * row resumes the same deadline. When a deadline passes, the timer posts a sticky ToOpenEvent for
 * that item. Taps on the goods image post a GoodsPageEvent, and taps on the user image post a
 * sticky UserHomeEvent.
 */
package com.garrevo.app.android.yiyuangou.model;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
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
import com.garrevo.app.android.yiyuangou.common.Config;
import com.garrevo.app.android.yiyuangou.event.ToOpenEvent;
import com.garrevo.app.android.yiyuangou.event.UserHomeEvent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ToOpenAdapter extends ArrayAdapter<ToOpenGoods> {

	private Context context;
	/**
	 * Stored from the constructor, but getView inflates open1 or open2 directly.
	 */
	int res;
	/** One countdown per goods and the time it ends, so a row bound again goes on from there. */
	private Map<ToOpenGoods, CountDownTimer> timers = new HashMap<ToOpenGoods, CountDownTimer>();
	private Map<ToOpenGoods, Long> ends = new HashMap<ToOpenGoods, Long>();

	public ToOpenAdapter(Context context, int resource,
			List<ToOpenGoods> objects) {
		super(context, resource, objects);
		this.res = resource;
		this.context = context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = new ViewHolder();

		ToOpenGoods toOpenGoods = getItem(position);
		// The item's image path is prefixed with Config.PICIP before it is used as the cache key.
		String goodsimg = Config.PICIP + toOpenGoods.getGoodsimg();
		String goodsname = toOpenGoods.getGoodsname();
		long goodsprice = toOpenGoods.getGoodsprice();
		long lefttime = toOpenGoods.getLefttime();
		int countid = toOpenGoods.getCountid();
		final int goodsid = toOpenGoods.getGoodsid();

		String userimg = toOpenGoods.getUserimg();
		int howmany = toOpenGoods.getHowmany();
		String username = toOpenGoods.getUsername();
		long opencode = toOpenGoods.getOpencode();
		String opentime = toOpenGoods.getOpentime();
		final String userid = toOpenGoods.getUserid();

		// A recycled row holding either lefttimes_open or opentime_open is not reused. A fresh
		// layout is inflated instead, so the holder always matches the layout this row's userimg
		// selects.
		if (convertView == null
				|| convertView.findViewById(R.id.lefttimes_open) != null
				|| convertView.findViewById(R.id.opentime_open) != null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A null userimg selects the countdown layout; any non-null value, even an empty one,
			// selects the winner layout.
			if (userimg == null) {
				convertView = inflater.inflate(R.layout.open1, null);
				viewHolder.goodsimgImageView = (ImageView) convertView
						.findViewById(R.id.goodsimg_open);
				viewHolder.goodsnameTextView = (TextView) convertView
						.findViewById(R.id.goodsname_open);
				viewHolder.goodspriceTextView = (TextView) convertView
						.findViewById(R.id.goodsprice_open);
				viewHolder.lefttimeTextView = (TextView) convertView
						.findViewById(R.id.lefttimes_open);
			} else {
				convertView = inflater.inflate(R.layout.open2, null);
				viewHolder.goodsimgImageView = (ImageView) convertView
						.findViewById(R.id.goodsimg_open);
				viewHolder.goodspriceTextView = (TextView) convertView
						.findViewById(R.id.goodsprice_open);
				viewHolder.userimgImageView = (ImageView) convertView
						.findViewById(R.id.userimg_open);
				viewHolder.usernameTextView = (TextView) convertView
						.findViewById(R.id.username_open);
				viewHolder.howmanyTextView = (TextView) convertView
						.findViewById(R.id.howmany_open);
				viewHolder.opencodeTextView = (TextView) convertView
						.findViewById(R.id.opencode_open);
				viewHolder.opentimeTextView = (TextView) convertView
						.findViewById(R.id.opentime_open);
			}

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (!MainActivity.IMAGE_CACHE.get(goodsimg, viewHolder.goodsimgImageView)) {
			viewHolder.goodsimgImageView.setImageResource(R.drawable.load2);
		}
		
		viewHolder.goodspriceTextView.setText("商品价值：￥" + goodsprice);

		if (userimg == null) {
			// The remaining seconds pass through the holder into countDown, which uses them only
			// on the first bind of this item.
			viewHolder.lefttime = lefttime;
			viewHolder.goodsnameTextView.setText("("+"第"+countid+"期)"+goodsname);
			countDown(viewHolder.lefttimeTextView, viewHolder.lefttime,
					toOpenGoods);
		} else {
			// The load placeholder is shown when the cache reports no image for the winner.
			if (!MainActivity.IMAGE_CACHE.get(userimg, viewHolder.userimgImageView)) {
				viewHolder.userimgImageView.setImageResource(R.drawable.load);
			}
			
			viewHolder.usernameTextView.setText(Html
					.fromHtml("获得者：<font color=\"#2aa3e9\">" + username
							+ "</font>"));
			viewHolder.howmanyTextView
					.setText(Html.fromHtml("本期微购  <font color=\"#ff0000\">"
							+ howmany + "</font> 人次"));
			viewHolder.opencodeTextView.setText(Html
					.fromHtml("幸运微购码：<font color=\"#FF6600\">" + opencode
							+ "</font>"));
			viewHolder.opentimeTextView.setText("揭晓时间：" + opentime);
			viewHolder.userimgImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Posted sticky, unlike the goods-image tap, so a subscriber registered after
					// the tap still receives the latest UserHomeEvent.
					EventBus.getDefault().postSticky(new UserHomeEvent(userid));
				}
			});
		}
		viewHolder.goodsimgImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				EventBus.getDefault().post(new GoodsPageEvent(goodsid));
			}
		});

		return convertView;
	}

	/**
	 * lefttime is in seconds and is turned into milliseconds; the text is refreshed about every 10
	 * ms. The first call for a goods fixes when its countdown ends; a later call cancels the goods'
	 * timer and starts one on the new view for the time still left, and once it has ended only
	 * shows the calculating text, so each goods is posted once.
	 */
	private void countDown(final TextView tv, long lefttime,
			final ToOpenGoods toOpenGoods) {
		// On the first bind, the deadline is fixed on elapsedRealtime, which is unaffected by
		// wall-clock changes; lefttime 90 gives now + 90000 ms.
		if (!ends.containsKey(toOpenGoods)) {
			ends.put(toOpenGoods, SystemClock.elapsedRealtime() + lefttime * 1000);
		} else if (ends.get(toOpenGoods) <= SystemClock.elapsedRealtime()) {
			tv.setText("正在计算...");
			return;
		}
		// The item's earlier timer is cancelled so it stops writing into a view that may now show
		// another row, and so its onFinish does not fire as well.
		if (timers.containsKey(toOpenGoods)) {
			timers.get(toOpenGoods).cancel();
		}
		// Duration is recomputed from the stored deadline, so a row rebound 30 s into a 90 s
		// countdown starts with about 60000 ms; callbacks run on the thread that created the
		// timer.
		CountDownTimer timer = new CountDownTimer(ends.get(toOpenGoods)
				- SystemClock.elapsedRealtime(), 10) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Remaining milliseconds are formatted as a time since the epoch; with the
				// formatter in UTC, 83456 ms shows 01:23:456 after the label, with no zone offset
				// added.
				Date date = new Date(millisUntilFinished);

				SimpleDateFormat sdf = new SimpleDateFormat("揭晓倒计时   mm:ss:SSS",
						Locale.getDefault());
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				String str = sdf.format(date);
				tv.setText(str);
			}

			@Override
			public void onFinish() {
				tv.setText("正在计算...");
				// Sticky, so a subscriber that registers later still receives the item whose
				// countdown ended.
				EventBus.getDefault().postSticky(
						new ToOpenEvent(toOpenGoods));
			}
		};
		timers.put(toOpenGoods, timer);
		timer.start();
	}

	/**
	 * Holds views of either layout; only the fields of the layout actually inflated are set, and
	 * the others stay null.
	 */
	static class ViewHolder {
		ImageView goodsimgImageView;
		TextView goodsnameTextView;
		TextView goodspriceTextView;
		TextView lefttimeTextView;

		ImageView userimgImageView;
		TextView usernameTextView;
		TextView howmanyTextView;
		TextView opencodeTextView;
		TextView opentimeTextView;
		/**
		 * Holds the remaining seconds, copied from the row's lefttime.
		 */
		long lefttime;
	}

}
