/*
 * Fills rows of the buy_user_item layout from BuyUser records: avatar, user name, purchase count
 * and shopping time. Each row reuses a ViewHolder kept in the view's tag. The avatar is filled
 * through the shared MainActivity image cache, and tapping it posts a UserHomeEvent carrying that
 * row's user id on the default EventBus, so any subscriber to that event receives the tapped
 * user's id.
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

import com.garrevo.app.android.yiyuangou.MainActivity;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.event.UserHomeEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class BuyUserAdapter extends ArrayAdapter<BuyUser>{
	private Context context;
	public BuyUserAdapter(Context context, int textViewResourceId, List<BuyUser> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BuyUser buyUser = getItem(position);
		final String userimgString = buyUser.getUserimg();
		String usernameString = buyUser.getUsername();
		long times = buyUser.getTimes();
		String shoptime = buyUser.getShoptime();
		// Declared final so the click listener created below can capture it.
		final String userid = buyUser.getUserid();
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.buy_user_item, null);
			viewHolder.userImageView = (ImageView)convertView.findViewById(R.id.userimg_buyuser);
			viewHolder.usernameTextView = (TextView)convertView.findViewById(R.id.username_buyuser);
			viewHolder.timesTextView = (TextView)convertView.findViewById(R.id.times_buyuser);
			viewHolder.shoptimeTextView = (TextView)convertView.findViewById(R.id.buytime_buyuser);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// When the cache lookup returns false, the avatar shows the load2 drawable instead, so a
		// recycled row does not keep the previous user's picture.
		if(!MainActivity.IMAGE_CACHE.get(userimgString, viewHolder.userImageView)) {
			viewHolder.userImageView.setImageResource(R.drawable.load2);
		}
		// The listener is replaced on every bind, so a recycled row posts the id of the user it
		// now shows and not the one it showed before.
		viewHolder.userImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new UserHomeEvent(userid));
			}
		});
		viewHolder.usernameTextView.setText(usernameString);
		// Only the count sits inside the red font tag; for times 5 the text reads 共微购 5 人次 with
		// the 5 in red.
		viewHolder.timesTextView.setText(Html.fromHtml("共微购 <font color=\"#ff0000\">"+times+"</font> 人次"));
		viewHolder.shoptimeTextView.setText(shoptime);
		return convertView;
	}
	
	static class ViewHolder {
		ImageView userImageView;
		TextView usernameTextView;
		TextView timesTextView;
		TextView shoptimeTextView;
	}
}
