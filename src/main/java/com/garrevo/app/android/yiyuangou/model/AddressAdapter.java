/*
 * Binds Address records to address rows, reusing a recycled row's ViewHolder from its tag so views
 * are found only on inflation. Each bind writes every text field and either sets or clears the
 * flag's right-hand icon, so nothing from the row's previous address stays visible after
 * recycling.
 */
package com.garrevo.app.android.yiyuangou.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.R;

import java.util.List;

public class AddressAdapter extends ArrayAdapter<Address> {
	private int res;
	private Context context;

	public AddressAdapter(Context context, int resource, List<Address> objects) {
		super(context, resource, objects);
		res = resource;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		Address adress = getItem(position);
		String adressflag = adress.getAdressflag();
		String name = adress.getName();
		String phoneno = adress.getPhoneno();
		String province = adress.getProvince();
		String city = adress.getCity();
		String area = adress.getArea();
		String detial = adress.getDetial();
		final int isuse = adress.getIsuse();

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.address, null);
			viewHolder.layout = (LinearLayout) convertView
					.findViewById(R.id.addresslayout);
			viewHolder.adressflagTextView = (TextView) convertView
					.findViewById(R.id.addressflag);
			viewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.name);
			viewHolder.phonenoTextView = (TextView) convertView
					.findViewById(R.id.phoneno);
			viewHolder.provinceTextView = (TextView) convertView
					.findViewById(R.id.province);
			viewHolder.cityTextView = (TextView) convertView
					.findViewById(R.id.city);
			viewHolder.areaTextView = (TextView) convertView
					.findViewById(R.id.area);
			viewHolder.detialTextView = (TextView) convertView
					.findViewById(R.id.detial);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// isuse 1 puts the selected drawable at the right of the flag text, sized to its minimum
		// width and height. Any other value removes all compound drawables; without this, a
		// recycled row that last showed a selected address would keep the icon.
		if (isuse == 1) {
			Drawable img = context.getResources().getDrawable(
					R.drawable.selected);
			// 这一步必须要做,否则不会显示.
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			viewHolder.adressflagTextView
					.setCompoundDrawables(null, null, img, null);

		} else {
			viewHolder.adressflagTextView.setCompoundDrawables(null, null, null, null);
		}
		viewHolder.adressflagTextView.setText(adressflag);
		// Only the name gets a label, 收件人：, in front of it; the other fields are shown as stored.
		viewHolder.nameTextView.setText("收件人：" + name);
		viewHolder.phonenoTextView.setText(phoneno);
		viewHolder.provinceTextView.setText(province);
		viewHolder.cityTextView.setText(city);
		viewHolder.areaTextView.setText(area);
		viewHolder.detialTextView.setText(detial);

		return convertView;
	}

	/**
	 * Holds the views found once per inflated row and stored as that row's tag.
	 */
	static class ViewHolder {
		TextView adressflagTextView;
		TextView nameTextView;
		TextView phonenoTextView;
		TextView provinceTextView;
		TextView cityTextView;
		TextView areaTextView;
		TextView detialTextView;

		LinearLayout layout;
	}
}
