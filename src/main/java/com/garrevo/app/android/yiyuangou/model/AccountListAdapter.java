/*
 * Binds AccountList entries to account_list_item rows, reusing a recycled row's ViewHolder from
 * its tag so child views are looked up only on inflation. The type decides the wording: 2 names
 * the goods in the main line and moves the amount to a separate line, while any other type keeps
 * the amount inside the main line.
 */
package com.garrevo.app.android.yiyuangou.model;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.R;

import java.util.List;

public class AccountListAdapter extends ArrayAdapter<AccountList> {
	private int res;
	private Context context;

	public AccountListAdapter(Context context, int resource,
			List<AccountList> objects) {
		super(context, resource, objects);
		res = resource;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		AccountList accountList = getItem(position);
		String time = accountList.getTime();
		String goodsname = accountList.getGoodsname();
		double howmany = accountList.getHowmany();
		int type = accountList.getType();

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.account_list_item, null);

			viewHolder.aboutTextView = (TextView) convertView
					.findViewById(R.id.about_accountitem);
			viewHolder.timeTextView = (TextView) convertView
					.findViewById(R.id.time_accountitem);
			viewHolder.howmanyTextView = (TextView) convertView
					.findViewById(R.id.howmany_accountitem);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String about = "";
		// For type 1 with howmany 10.0, the line reads 充值, then 10.0 in red, then 个金币; a double
		// prints as 10.0, not 10. Each branch sets the spend line's visibility because a recycled
		// row keeps its last setting.
		if (type == 1) {// 说明是充值
			about = "充值 <font color=\"#ff0000\">" + howmany
					+ "</font> 个金币";
			viewHolder.howmanyTextView.setVisibility(View.GONE);
		} else if (type == 2) {// 购买
			about = "微购 " + goodsname;
			viewHolder.howmanyTextView.setVisibility(View.VISIBLE);
			viewHolder.howmanyTextView
					.setText(Html
							.fromHtml(" 花费<font color=\"#ff0000\">"
									+ howmany
									+ "</font>个金币"));
		} else {// 领取
			// Any type other than 1 or 2, including 0, lands here.
			about = "领取 <font color=\"#ff0000\">" + howmany
					+ "</font> 个金币";
			viewHolder.howmanyTextView.setVisibility(View.GONE);
		}
		// Html.fromHtml turns the font tag into a red span, so the amount shows in colour rather
		// than as markup.
		viewHolder.aboutTextView.setText(Html.fromHtml(about));
		viewHolder.timeTextView.setText(time);
		return convertView;
	}

	static class ViewHolder {
		TextView aboutTextView;
		TextView timeTextView;
		TextView howmanyTextView;
	}
}
