/*
 * Hosts the goods list with four sort tabs and opens the goods detail page for any GoodsPageEvent.
 * The view and its listeners are built once and reused on later onCreateView calls. A tab click
 * tells the AllGoods1 list which sort type, 0 to 3, to use and then highlights that tab. selectNav
 * clears all tabs first, and clearNav also resets the price tab's arrow icon, so priceRightImg has
 * to run after a tab change for an up or down arrow to show. The EventBus registration made on
 * first view creation lasts until onDestroy.
 */
package com.garrevo.app.android.yiyuangou;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.activity.GoodsPageActivity;

import de.greenrobot.event.EventBus;

public class GoodsFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private TextView opensoonTextView;
    private TextView hotsortTextView;
    private TextView pricesortTextView;
    private TextView timesortTextView;

    private AllGoods1 allGoods;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // 获得属性
        if (rootView == null) {
            // The view is inflated only once. Later calls return the same view, so the listeners
            // and the EventBus registration are not repeated.
            rootView = inflater.inflate(R.layout.fragment_goods, container,
                    false);

            opensoonTextView = (TextView) rootView.findViewById(R.id.opensoon);
            hotsortTextView = (TextView) rootView.findViewById(R.id.hotsort);
            pricesortTextView = (TextView) rootView
                    .findViewById(R.id.pricesort);
            timesortTextView = (TextView) rootView.findViewById(R.id.timesort);
            allGoods = (AllGoods1) rootView.findViewById(R.id.allgoods);

            opensoonTextView.setOnClickListener(this);
            hotsortTextView.setOnClickListener(this);
            pricesortTextView.setOnClickListener(this);
            timesortTextView.setOnClickListener(this);

            // Until onDestroy, any GoodsPageEvent, from list rows or home pictures, starts a goods
            // page from this fragment.
            EventBus.getDefault().register(this);
            // 默认导航
            selectNav(0);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Tab ids map to types: opensoon 0, hotsort 1, pricesort 2, timesort 3. The same number
        // drives both the list and the highlight.
        switch (v.getId()) {
        case (R.id.opensoon):
            allGoods.selectGoodsByType(0);
            selectNav(0);
            break;
        case (R.id.hotsort):
            allGoods.selectGoodsByType(1);
            selectNav(1);
            break;
        case (R.id.pricesort):
            allGoods.selectGoodsByType(2);
            selectNav(2);
            break;
        case (R.id.timesort):
            allGoods.selectGoodsByType(3);
            selectNav(3);
            break;

        default:
            break;
        }
    }

    private void selectNav(int id) {
        // Clearing first leaves exactly one tab highlighted, and an id outside 0 to 3 leaves none
        // highlighted.
        clearNav();
        switch (id) {
        case 0:
            opensoonTextView.setBackgroundResource(R.drawable.allgoodsbtnbg1);
            opensoonTextView.setTextColor(getResources().getColor(
                    R.color.goodsnavcolor1));
            // Padding is set again after the background change, because a background can reset it.
            opensoonTextView.setPadding(0, 10, 0, 10);
            break;
        case 1:
            hotsortTextView.setBackgroundResource(R.drawable.allgoodsbtnbg1);
            hotsortTextView.setTextColor(getResources().getColor(
                    R.color.goodsnavcolor1));
            hotsortTextView.setPadding(0, 10, 0, 10);
            break;
        case 2:
            pricesortTextView.setBackgroundResource(R.drawable.allgoodsbtnbg1);
            pricesortTextView.setTextColor(getResources().getColor(
                    R.color.goodsnavcolor1));
            pricesortTextView.setPadding(0, 10, 0, 10);
            break;
        case 3:
            timesortTextView.setBackgroundResource(R.drawable.allgoodsbtnbg1);
            timesortTextView.setTextColor(getResources().getColor(
                    R.color.goodsnavcolor1));
            timesortTextView.setPadding(0, 10, 0, 10);
            break;
        default:
            break;
        }
    }

    private void clearNav() {
        opensoonTextView.setBackgroundResource(R.drawable.allgoodsbtnbg2);
        hotsortTextView.setBackgroundResource(R.drawable.allgoodsbtnbg2);
        pricesortTextView.setBackgroundResource(R.drawable.allgoodsbtnbg2);
        timesortTextView.setBackgroundResource(R.drawable.allgoodsbtnbg2);
        opensoonTextView.setTextColor(getResources().getColor(
                R.color.goodsnavcolor2));
        hotsortTextView.setTextColor(getResources().getColor(
                R.color.goodsnavcolor2));
        pricesortTextView.setTextColor(getResources().getColor(
                R.color.goodsnavcolor2));
        timesortTextView.setTextColor(getResources().getColor(
                R.color.goodsnavcolor2));
        opensoonTextView.setPadding(0, 10, 0, 10);
        hotsortTextView.setPadding(0, 10, 0, 10);
        pricesortTextView.setPadding(0, 10, 0, 10);
        timesortTextView.setPadding(0, 10, 0, 10);

        // 不同排序买额对应的右边图标
        Drawable drawable;
        // setCompoundDrawables uses the drawable's own bounds, so setBounds gives it its minimum
        // size before it is attached.
        drawable = getResources().getDrawable(R.drawable.pricenotselect);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        pricesortTextView.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Called from outside the fragment, this highlights the tab first and then reloads the list,
     * the reverse of onClick's order.
     */
    public void selectNavOut(int type) {
        selectNav(type);
        allGoods.selectGoodsByType(type);
    }

    public void priceRightImg(int type) {
        // 不同排序买额对应的右边图标
        Drawable drawable;
        // Type 0 shows the up arrow, and any other value shows the down arrow.
        if (type == 0) {
            drawable = getResources().getDrawable(R.drawable.priceup);
        } else {
            drawable = getResources().getDrawable(R.drawable.pricedown);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        pricesortTextView.setCompoundDrawables(null, null, drawable, null);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //商品详情
    public void onEvent(GoodsPageEvent event) {       
        // The detail activity gets the id as the int extra "goodsid". rootView supplies the
        // context and is always set before registration happens.
        int goodsid=event.getGoodsId();
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        bundle.putInt("goodsid", goodsid);
        intent.putExtras(bundle);
        intent.setClass(rootView.getContext(), GoodsPageActivity.class);
        startActivity(intent); 
    }
}
