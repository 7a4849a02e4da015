/*
 * Binds ShowGoods entries to rows of the show_goods_one layout, showing the poster's image, name,
 * time, title and content. A tap on the image becomes a UserHomeEvent on the default EventBus.
 * Views are looked up once per inflated row and kept in a ViewHolder stored as the row's tag, so a
 * recycled row reuses them. The values and the click listener are rewritten on each bind.
 */
package com.garrevo.app.android.yiyuangou.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.MainActivity;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.event.UserHomeEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class ShowGoodsAdapter extends ArrayAdapter<ShowGoods> {
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	private Context context;

	public ShowGoodsAdapter(Context context, int resource,
			List<ShowGoods> objects) {
		super(context, resource, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Filled only when a new row is inflated; for a recycled row it is replaced by the holder
		// kept in the tag.
		ViewHolder viewHolder = new ViewHolder();

		ShowGoods showGoods = getItem(position);
		String userimg = showGoods.getUserimg();
		final String userid = showGoods.getUserid();
		String username = showGoods.getUsername();
		String showtime = showGoods.getShowtime();
		String showtitle = showGoods.getShowtitle();
		String showcontent = showGoods.getShowcontent();
		int countid = showGoods.getCountid();
		int goodsid = showGoods.getGoodsid();

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.show_goods_one, null);

			viewHolder.userImageView = (ImageView) convertView
					.findViewById(R.id.userimg_show);
			viewHolder.username = (TextView) convertView
					.findViewById(R.id.username_show);
			viewHolder.showtime = (TextView) convertView
					.findViewById(R.id.showtime_show);
			viewHolder.showtitle = (TextView) convertView
					.findViewById(R.id.showtitle_show);
			viewHolder.showcontent = (TextView) convertView
					.findViewById(R.id.showcontent_show);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// An empty image path shows the load placeholder without asking the cache; otherwise the
		// placeholder is set only when IMAGE_CACHE.get returns false.
		if ("".equals(userimg)) {
			viewHolder.userImageView.setImageResource(R.drawable.load);
		} else if (!MainActivity.IMAGE_CACHE.get(userimg,
				viewHolder.userImageView)) {
			viewHolder.userImageView.setImageResource(R.drawable.load);
		}

		// A new listener is set on each bind, so a recycled image posts the userid of the row now
		// shown, not of the row it was built for.
		viewHolder.userImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				EventBus.getDefault().post(new UserHomeEvent(userid));
			}
		});
		viewHolder.username.setText(username);
		viewHolder.showtime.setText(showtime);
		viewHolder.showtitle.setText(showtitle);
		viewHolder.showcontent.setText(showcontent);

		return convertView;
	}

	/**
	 * Child views of one show_goods_one row, found once and reused through the row's tag.
	 */
	static class ViewHolder {
		ImageView userImageView;
		TextView username;
		TextView showtime;
		TextView showtitle;
		TextView showcontent;
	}

}
