/*
 * Shows CalculateItem rows, choosing one of four layouts, calculate_item1 to calculate_item4, by
 * each item's flag and then filling the views that layout holds. The ViewHolder records only the
 * views found for the chosen layout, and the fill step after it branches on the same flag, so the
 * holder's fields must match the layout the flag picked. Flag 4 rows turn the stored sum and
 * remainder into the final number shown, which is 10000001 plus the remainder.
 */
package com.garrevo.app.android.yiyuangou.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.R;

import java.util.List;

public class CalculateItemsAdapter extends ArrayAdapter<CalculateItem>{
	private Context context;
	private int res;
	

	public CalculateItemsAdapter(Context context, int textViewResourceId, List<CalculateItem> objects) {
		super(context, textViewResourceId, objects);
		this.res = textViewResourceId;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		CalculateItem calculateItem = getItem(position);
		
		String dayString = calculateItem.getDay();
		String timeString = calculateItem.getTime();
		String dataString = calculateItem.getData();
		String usernameString = calculateItem.getUsername();
		int flag = calculateItem.getFlag();
		String stoptime = calculateItem.getStoptime();
		long price = calculateItem.getPrice();
		long plusresult = calculateItem.getPlusresult();
		long result = calculateItem.getResult();
		
		// a recycled view is reused only when it holds none of the item layouts
		if(convertView != null && convertView.findViewById(R.id.day_calculate) == null && convertView.findViewById(R.id.stoptime_calculate) == null && convertView.findViewById(R.id.plusresult_calculate) == null) {
			// Relies on the tag being the ViewHolder set in the other branch, with views for this
			// item's flag; the fill steps below dereference them without checks.
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder.day = dayString;
			// Flags 1 and 3 bind the same four view ids and differ only in which layout file is
			// inflated.
			if(flag==1) {
				convertView = layoutInflater.inflate(R.layout.calculate_item1, null);
				viewHolder.dayTextView = (TextView)convertView.findViewById(R.id.day_calculate);
				viewHolder.timeTextView = (TextView)convertView.findViewById(R.id.time_calculate);
				viewHolder.dataTextView = (TextView)convertView.findViewById(R.id.data_calculate);
				viewHolder.usernameTextView = (TextView)convertView.findViewById(R.id.username_calculate);
			}else if(flag==2) {
				convertView = layoutInflater.inflate(R.layout.calculate_item2, null);
				viewHolder.stopTimeTextView = (TextView)convertView.findViewById(R.id.stoptime_calculate);
			}else if(flag==3) {
				convertView = layoutInflater.inflate(R.layout.calculate_item3, null);
				viewHolder.dayTextView = (TextView)convertView.findViewById(R.id.day_calculate);
				viewHolder.timeTextView = (TextView)convertView.findViewById(R.id.time_calculate);
				viewHolder.dataTextView = (TextView)convertView.findViewById(R.id.data_calculate);
				viewHolder.usernameTextView = (TextView)convertView.findViewById(R.id.username_calculate);
			}else if(flag==4) {
				convertView = layoutInflater.inflate(R.layout.calculate_item4, null);
				viewHolder.plusresultTextView = (TextView)convertView.findViewById(R.id.plusresult_calculate);
				viewHolder.remainresultTextView = (TextView)convertView.findViewById(R.id.remainresult_calculate);
				viewHolder.resultTextView = (TextView)convertView.findViewById(R.id.result_calculate);
				viewHolder.resultTextView2 = (TextView)convertView.findViewById(R.id.result2_calculate);
			}
			// Only flags 1 to 4 inflate a layout; with any other flag convertView stays as it was
			// passed in.
			viewHolder.flag = flag;
			convertView.setTag(viewHolder);
		}
		
		if(flag==1) {
			viewHolder.dayTextView.setText(dayString);
			viewHolder.timeTextView.setText(timeString);
			viewHolder.dataTextView.setText(dataString);
			viewHolder.usernameTextView.setText(usernameString);
		}else if(flag==2) {
			// Flag 2 wraps the stop time in its label, e.g. stoptime "12:00" gives 满额时间(12:00)前.
			viewHolder.stopTimeTextView.setText("满额时间("+stoptime+")前");
		}else if(flag==3) {
			viewHolder.dayTextView.setText(dayString);
			viewHolder.timeTextView.setText(timeString);
			viewHolder.dataTextView.setText(dataString);
			viewHolder.usernameTextView.setText(usernameString);
		}else if(flag==4) {
			viewHolder.plusresultTextView.setText("求和："+plusresult+"    (50条时间记录之和)");
			viewHolder.remainresultTextView.setText("求余："+plusresult+" % "+price+"(总需参与人次) = "+result+"(余数)");
			// Trace: plusresult 123456789 and price 100 give result 89, so this line shows
			// 89+10000001=10000090 and the next shows 10000090; the L suffix keeps the addition in
			// long.
			viewHolder.resultTextView.setText("结果："+result+"+10000001="+(10000001L+result));
			viewHolder.resultTextView2.setText("幸运微购码："+(10000001L+result));
		}
	return convertView;
	}
	/**
	 * Holds the views of whichever layout was inflated; fields for the other layouts stay null, so
	 * a holder only fits rows with its own flag.
	 */
	static class ViewHolder {
		int flag = 0;
		TextView dayTextView;
		TextView timeTextView;
		TextView dataTextView;
		TextView usernameTextView;
		TextView plusresultTextView;
		TextView remainresultTextView;
		TextView resultTextView;
		TextView resultTextView2;
		TextView stopTimeTextView;
		String day;
	}
}
