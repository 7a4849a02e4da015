/*
 * Shows a paged list of goods that the user can order with one of four tabs and filter by one of
 * eight categories chosen from a popup menu. Each change of tab or category clears the list,
 * installs a fresh adapter and requests page 1 from the server. An idle scroll that reaches the
 * last row requests the page after pageindex, and every request reads the sort type, price
 * direction, category and page number held in fields. Parsed rows are appended to the list behind
 * the current adapter, and the page number advances only after a non-null result is parsed without
 * error. Item taps go out and come back through EventBus as a GoodsPageEvent that opens the goods
 * page, and a FlyGoodsPic event plays a shrink-and-move animation of a goods image.
 */
package com.garrevo.app.android.yiyuangou;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.garrevo.app.android.yiyuangou.activity.GoodsPageActivity;
import com.garrevo.app.android.yiyuangou.biz.GoodsManager;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.common.Config;
import com.garrevo.app.android.yiyuangou.event.AddAllGoodsEvent;
import com.garrevo.app.android.yiyuangou.event.FlyGoodsPic;
import com.garrevo.app.android.yiyuangou.model.AllGoods;
import com.garrevo.app.android.yiyuangou.model.AllGoodsAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllGoodsFragment extends Fragment implements View.OnClickListener {
    private TextView opensoonTextView;
    private TextView hotsortTextView;
    private TextView pricesortTextView;
    private TextView timesortTextView;
    private ListView myListView;
    private LinearLayout nullLayout;
    private TextView nogoods;
    private Button refreshBtn;

    private View rootView;
    /**
     * Sort type sent as sorttype: 0 draw, 1 popularity, 2 price, 3 time, in the order of the four
     * tabs handled in onClick.
     */
    private int type=0;//排序

    private Button menuButton;
    /**
     * Rebuilt by every showPop call; selectMenuOut and each menu row dismiss the latest instance.
     */
    private PopupWindow popupWindow;
    /**
     * Category sent as goodstype; 0 means all categories and picks the request without a category
     * parameter, while 1 to 7 follow the popup rows from phonetype to othertype.
     */
    private int goodstype=0;//商品类型
    /**
     * The eight row views are rebound to the newest popup on each showPop, so they are null until
     * showPop has run once; setDefultImg and menuSelected dereference them.
     */
    private TextView alltype;
    private TextView phonetype;
    private TextView jewelrytype;
    private TextView housetype;
    private TextView bedtype;
    private TextView luxtype;
    private TextView watchtype;
    private TextView othertype;

    /**
     * Price sort direction sent as sortflag, 0 or 1; only the price tab flips it, and every other
     * tab resets it to 0.
     */
    private int priceflag;
    /**
     * 1-based page number of the last loaded page.
     */
    private int pageindex;//当前页面
    private GoodsManager goodsManager;
    /**
     * Holds the result array of the most recent successful response from either request.
     */
    private JSONArray jsonArray;
    private ArrayList<AllGoods> allGoodsArrayList;
    private ArrayAdapter<AllGoods> allGoodsAdapter;

    /**
     * Target view of the FlyGoodsPic animation.
     */
    private ImageView imageView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView is kept across calls, so the views, listeners, list and EventBus registration
        // are set up once per fragment instance, and a later onCreateView returns the same view
        // tree with its loaded rows.
        if (rootView == null) {
            pageindex=1;
            rootView = inflater.inflate(R.layout.fragment_allgoods, container,false);
            opensoonTextView=(TextView)rootView.findViewById(R.id.opensoon);
            hotsortTextView=(TextView)rootView.findViewById(R.id.hotsort);
            pricesortTextView=(TextView)rootView.findViewById(R.id.pricesort);
            timesortTextView=(TextView)rootView.findViewById(R.id.timesort);
            menuButton=(Button)rootView.findViewById(R.id.type);
            myListView=(ListView)rootView.findViewById(R.id.allgoods);
            nogoods=(TextView)rootView.findViewById(R.id.nogoods);
            nullLayout=(LinearLayout)rootView.findViewById(R.id.nulllayout);
            refreshBtn=(Button)rootView.findViewById(R.id.refresh_btn);
            imageView=(ImageView)rootView.findViewById(R.id.goodsimg2_allgoods);


            opensoonTextView.setOnClickListener(this);
            hotsortTextView.setOnClickListener(this);
            pricesortTextView.setOnClickListener(this);
            timesortTextView.setOnClickListener(this);

            allGoodsArrayList=new ArrayList<AllGoods>();
            allGoodsAdapter=new AllGoodsAdapter(rootView.getContext(),R.layout.allgoods1,allGoodsArrayList);
            myListView.setAdapter(allGoodsAdapter);
            myListView.setEmptyView(nogoods); //返回空数据提示信息显示
            // Registered inside the one-time block and unregistered in onDestroy, so the three
            // onEvent methods receive events for the fragment's whole lifetime.
            EventBus.getDefault().register(this);

            goodsManager = new GoodsManager();
            // Only styles the first tab as selected; no request is sent here.
            selectNav(0);

            myListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState){
                        case SCROLL_STATE_IDLE://当停止滚动的时候
                            // Loads the next page when scrolling stops with the last row visible.
                            // With an empty list both sides are -1, so an idle scroll also asks
                            // for the next page. pageindex is raised only when that page arrives.
                            if(view.getLastVisiblePosition() == (view.getCount()-1)){
                                // With 20 rows loaded and row 19 visible, a pageindex of 2 gives a
                                // request for page 3 with the current sort, price direction and
                                // category.
                                getGoodsPageByGoodsType(pageindex + 1,type, priceflag, goodstype);
                            }
                            break;
                    }

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });

            myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    AllGoods allGoods = (AllGoods)parent.getItemAtPosition(position);
                    // Posting instead of starting the activity here routes the tap through
                    // onEvent(GoodsPageEvent) below, which builds the Intent.
                    EventBus.getDefault().post(new GoodsPageEvent(allGoods.getGoodsid()));
                }
            });

            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPop();
                }
            });

            refreshBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                }
            });


        }


        return rootView;
    }
    /**
     * With a connection, hides the offline panel and reloads from page 1 with the category reset
     * to all, keeping the current sort tab; without one, it only shows the panel again.
     */
    private void refresh(){
        if(CommonDo.netIsOk(getActivity())) {
            nullLayout.setVisibility(View.GONE);
            selectMenuOut(0);
        }else{
            nullLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each tab reloads first and then restyles; tapping the price tab again reverses the price
     * direction, because selectGoodsByType flips priceflag every time type 2 is chosen.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.opensoon:
                selectGoodsByType(0);
                selectNav(0);
                break;
            case R.id.hotsort:
                selectGoodsByType(1);
                selectNav(1);
                break;
            case R.id.pricesort:
                selectGoodsByType(2);
                selectNav(2);
                break;
            case R.id.timesort:
                selectGoodsByType(3);
                selectNav(3);
                break;
        }
    }
    //开奖 人气 价格 时间
    private void selectNav(int type){
        // Resets all four tabs before highlighting one, so exactly one tab looks selected for 0 to
        // 3 and none for any other value.
        clearNav();
        switch(type){
            case 0:
                opensoonTextView.setBackgroundResource(R.drawable.btnbg6);
                opensoonTextView.setTextColor(getResources().getColor(R.color.goodsnavcolor1));
                opensoonTextView.setPadding(0,10,0,10);
                break;
            case 1:
                hotsortTextView.setBackgroundResource(R.drawable.btnbg6);
                hotsortTextView.setTextColor(getResources().getColor(R.color.goodsnavcolor1));
                hotsortTextView.setPadding(0,10,0,10);
                break;
            case 2:
                pricesortTextView.setBackgroundResource(R.drawable.btnbg6);
                pricesortTextView.setTextColor(getResources().getColor(R.color.goodsnavcolor1));
                pricesortTextView.setPadding(0,10,0,10);
                break;
            case 3:
                timesortTextView.setBackgroundResource(R.drawable.btnbg6);
                timesortTextView.setTextColor(getResources().getColor(R.color.goodsnavcolor1));
                timesortTextView.setPadding(0,10,0,10);
                break;
        }

    }
    private void clearNav(){
        opensoonTextView.setBackgroundResource(R.drawable.btnbg5);
        hotsortTextView.setBackgroundResource(R.drawable.btnbg5);
        pricesortTextView.setBackgroundResource(R.drawable.btnbg5);
        timesortTextView.setBackgroundResource(R.drawable.btnbg5);
        opensoonTextView.setTextColor(getResources().getColor(R.color.goodsnavcolor2));
        hotsortTextView.setTextColor(getResources().getColor(R.color.goodsnavcolor2));
        pricesortTextView.setTextColor(getResources().getColor(R.color.goodsnavcolor2));
        timesortTextView.setTextColor(getResources().getColor(R.color.goodsnavcolor2));
        // Padding is set again after each background change because setting a background drawable
        // can replace the view's padding with the drawable's own.
        opensoonTextView.setPadding(0,10,0,10);
        hotsortTextView.setPadding(0,10,0,10);
        pricesortTextView.setPadding(0,10,0,10);
        timesortTextView.setPadding(0,10,0,10);
    }
    /**
     * Public entry for callers outside the fragment, with the same effect as tapping tab type,
     * including the price flip, so calling it twice with 2 reverses the price order twice.
     */
    public void selectNavOut(int type){
        pageindex=1;
        selectNav(type);
        selectGoodsByType(type);
    }

    /**
     * 0 shows the up arrow and any other value the down arrow; setBounds is needed because
     * setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws a drawable at the bounds
     * it already has.
     */
    public void priceRightImg(int priceNav){
        Drawable rightImg;
        if(priceNav==0){
            rightImg = getResources().getDrawable(R.drawable.priceup);
        }else{
            rightImg = getResources().getDrawable(R.drawable.pricedown);
        }
        rightImg.setBounds(0, 0, rightImg.getMinimumWidth(), rightImg.getMinimumHeight());
        pricesortTextView.setCompoundDrawables(null, null, rightImg, null);
    }

    /**
     * Opens GoodsPageActivity with the tapped goods id under the extra key goodsid.
     */
    public void onEvent(GoodsPageEvent de) {
        int goodsid =de.getGoodsId();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("goodsid", goodsid);
        intent.putExtras(bundle);
        intent.setClass(rootView.getContext(), GoodsPageActivity.class);
        startActivity(intent);
    }

    //排序类型 开奖 人气 价格 时间
    private void selectGoodsByType(int type1){
        // With priceflag 0, tapping the price tab gives priceflag 1 and the down arrow; tapping it
        // again gives 0 and the up arrow; tapping any other tab sets 0 without changing the arrow
        // icon.
        pageindex=1;
        type=type1;
        if(type==2) {
            priceflag=(priceflag==0)?1:0;
            priceRightImg(priceflag);
        }else{
            priceflag=0;
        }

        // Replacing the list and adapter empties the screen before page 1 is requested; later
        // appends go through the allGoodsArrayList and allGoodsAdapter fields, so they target this
        // new pair.
        allGoodsArrayList=new ArrayList<AllGoods>();
        allGoodsAdapter=new AllGoodsAdapter(rootView.getContext(),R.layout.allgoods1,allGoodsArrayList);
        myListView.setAdapter(allGoodsAdapter);
        getGoodsPageByGoodsType(pageindex,type, priceflag,goodstype);

    }
    private void getGoodsPage(int pageindex,int sorttype, final int priceflag){
        goodsManager.getGoodsListPageByType(pageindex,sorttype, priceflag);
    }


    /**
     * Appends one item to whichever list is current and refreshes its adapter; right after a reset
     * that is the new, initially empty list.
     */
    public void onEvent(final AddAllGoodsEvent ad) {
        allGoodsArrayList.add(ad.getAllGoods());
        allGoodsAdapter.notifyDataSetChanged();
    }

    //导航菜单
    private void showPop(){
        // A new popup is built on every call, and the eight row fields are rebound to its views,
        // so the listeners below and menuSelected act on the visible popup.
        LayoutInflater inflater= LayoutInflater.from(rootView.getContext());
        View popView=inflater.inflate(R.layout.pop_type_allgoods, null);//引入弹窗布局
        // The last argument makes the popup focusable, so it takes key events such as Back.
        popupWindow=new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set because on older platform versions a popup without one
        // ignores outside touches and Back, so setOutsideTouchable alone would not dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());//设置popupWindow显示的背景
        popupWindow.setOutsideTouchable(true);//设置popupWindow外部可点击，默认为false
        popupWindow.showAtLocation(myListView, Gravity.CENTER, 0, 0);//设置popupWindow在parent中的位置

        // The activity window is dimmed to half alpha while the popup shows; the dismiss listener
        // restores full alpha, so every path that closes the popup, including selectMenuOut,
        // undoes the dimming.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha=0.5f;
        getActivity().getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha=1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        alltype=(TextView)popView.findViewById(R.id.alltype);
        phonetype=(TextView)popView.findViewById(R.id.phonetype);
        jewelrytype=(TextView)popView.findViewById(R.id.jewelrytype);
        housetype=(TextView)popView.findViewById(R.id.housetype);
        bedtype=(TextView)popView.findViewById(R.id.bedtype);
        luxtype=(TextView)popView.findViewById(R.id.luxtype);
        watchtype=(TextView)popView.findViewById(R.id.watchtype);
        othertype=(TextView)popView.findViewById(R.id.othertype);

        // Marks the row for the current goodstype before any tap, so the popup opens with the
        // active category highlighted.
        menuSelected();

        alltype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row resets paging, reloads through selectMenu with its index (all 0, phone
                // 1, jewelry 2, house 3, bed 4, lux 5, watch 6, other 7), then closes the popup.
                pageindex=1;
                selectMenu(0);
                popupWindow.dismiss();
            }
        });
        phonetype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageindex=1;
                selectMenu(1);
                popupWindow.dismiss();
            }
        });
        jewelrytype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageindex=1;
                selectMenu(2);
                popupWindow.dismiss();
            }
        });
        housetype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageindex=1;
                selectMenu(3);
                popupWindow.dismiss();
            }
        });
        bedtype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageindex=1;
                selectMenu(4);
                popupWindow.dismiss();
            }
        });
        luxtype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageindex=1;
                selectMenu(5);
                popupWindow.dismiss();
            }
        });
        watchtype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageindex=1;
                selectMenu(6);
                popupWindow.dismiss();
            }
        });
        othertype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageindex=1;
                selectMenu(7);
                popupWindow.dismiss();
            }
        });
    }
    /**
     * Adds the selected icon and a right-hand check mark only to the row for goodstype; other rows
     * keep their layout icons or what setDefultImg set, and a goodstype outside 0 to 7 marks
     * nothing.
     */
    private void menuSelected(){
        Drawable imgid;
        Drawable rightImg = getResources().getDrawable(R.drawable.selected);
        rightImg.setBounds(0, 0, rightImg.getMinimumWidth(), rightImg.getMinimumHeight());
        switch (goodstype){
            case 0:
                imgid = getResources().getDrawable(R.drawable.alltype1);
                imgid.setBounds(0, 0, imgid.getMinimumWidth(), imgid.getMinimumHeight());
                alltype.setCompoundDrawables(imgid, null, rightImg, null);
                break;
            case 1:
                imgid = getResources().getDrawable(R.drawable.phonetype1);
                imgid.setBounds(0, 0, imgid.getMinimumWidth(), imgid.getMinimumHeight());
                phonetype.setCompoundDrawables(imgid, null, rightImg, null);
                break;
            case 2:
                imgid = getResources().getDrawable(R.drawable.jewelrytype1);
                imgid.setBounds(0, 0, imgid.getMinimumWidth(), imgid.getMinimumHeight());
                jewelrytype.setCompoundDrawables(imgid, null, rightImg, null);
                break;
            case 3:
                imgid = getResources().getDrawable(R.drawable.ele1);
                imgid.setBounds(0, 0, imgid.getMinimumWidth(), imgid.getMinimumHeight());
                housetype.setCompoundDrawables(imgid, null, rightImg, null);
                break;
            case 4:
                imgid = getResources().getDrawable(R.drawable.bed1);
                imgid.setBounds(0, 0, imgid.getMinimumWidth(), imgid.getMinimumHeight());
                bedtype.setCompoundDrawables(imgid, null, rightImg, null);
                break;
            case 5:
                imgid = getResources().getDrawable(R.drawable.high1);
                imgid.setBounds(0, 0, imgid.getMinimumWidth(), imgid.getMinimumHeight());
                luxtype.setCompoundDrawables(imgid, null, rightImg, null);
                break;
            case 6:
                imgid = getResources().getDrawable(R.drawable.othertype1);
                imgid.setBounds(0, 0, imgid.getMinimumWidth(), imgid.getMinimumHeight());
                watchtype.setCompoundDrawables(imgid, null, rightImg, null);
                break;
            case 7:
                imgid = getResources().getDrawable(R.drawable.other1);
                imgid.setBounds(0, 0, imgid.getMinimumWidth(), imgid.getMinimumHeight());
                othertype.setCompoundDrawables(imgid, null, rightImg, null);
                break;

        }

    }
    /**
     * Lets outside callers pick a category. showPop must run first so the row fields point at real
     * views, since selectMenu calls setDefultImg and menuSelected on them; dismissing right away
     * also fires the dismiss listener, which restores the window alpha.
     */
    public void selectMenuOut(int type){
        pageindex=1;
        goodstype=type;
        showPop();
        popupWindow.dismiss();
        selectMenu(type);
    }
    /**
     * setDefultImg clears every row first, then goodstype changes and menuSelected marks the new
     * row, so only one row carries the check mark. The list is replaced and page 1 is requested
     * with the current sort and price direction; pageindex itself is set by the callers and again
     * on a successful response.
     */
    private void selectMenu(int typegoods){
        setDefultImg();
        goodstype=typegoods;
        menuSelected();
        allGoodsArrayList=new ArrayList<AllGoods>();
        allGoodsAdapter=new AllGoodsAdapter(rootView.getContext(),R.layout.allgoods1,allGoodsArrayList);
        myListView.setAdapter(allGoodsAdapter);
        getGoodsPageByGoodsType(1,type, priceflag,goodstype);
    }
    /**
     * Puts the unselected icon on each of the eight rows and removes any right-hand check mark.
     */
    private void setDefultImg(){
        Drawable imgid;
        imgid = getResources().getDrawable(R.drawable.alltype11);
        imgid.setBounds(0, 0, imgid.getMinimumWidth(), imgid.getMinimumHeight());

        Drawable imgid1 = getResources().getDrawable(R.drawable.phonetype11);
        imgid1.setBounds(0, 0, imgid1.getMinimumWidth(), imgid1.getMinimumHeight());
        Drawable imgid2 = getResources().getDrawable(R.drawable.jewelrytype11);
        imgid2.setBounds(0, 0, imgid2.getMinimumWidth(), imgid2.getMinimumHeight());
        Drawable imgid3 = getResources().getDrawable(R.drawable.ele11);
        imgid3.setBounds(0, 0, imgid3.getMinimumWidth(), imgid3.getMinimumHeight());
        Drawable imgid4 = getResources().getDrawable(R.drawable.bed11);
        imgid4.setBounds(0, 0, imgid4.getMinimumWidth(), imgid4.getMinimumHeight());
        Drawable imgid5 = getResources().getDrawable(R.drawable.high11);
        imgid5.setBounds(0, 0, imgid5.getMinimumWidth(), imgid5.getMinimumHeight());
        Drawable imgid6 = getResources().getDrawable(R.drawable.othertype11);
        imgid6.setBounds(0, 0, imgid6.getMinimumWidth(), imgid6.getMinimumHeight());
        Drawable imgid7 = getResources().getDrawable(R.drawable.other11);
        imgid7.setBounds(0, 0, imgid7.getMinimumWidth(), imgid7.getMinimumHeight());
        alltype.setCompoundDrawables(imgid, null, null, null);
        phonetype.setCompoundDrawables(imgid1, null, null, null);
        jewelrytype.setCompoundDrawables(imgid2, null, null, null);
        housetype.setCompoundDrawables(imgid3, null, null, null);
        bedtype.setCompoundDrawables(imgid4, null, null, null);
        luxtype.setCompoundDrawables(imgid5, null, null, null);
        watchtype.setCompoundDrawables(imgid6, null, null, null);
        othertype.setCompoundDrawables(imgid7, null, null, null);

    }
    //按类型加载商品
    private void getGoodsPageByGoodsType(int pageindex,int sorttype, final int priceflag,int goodstype){
        // goodstype 0 uses the request without a category parameter; any other value, including
        // one outside 1 to 7, is sent as the goodstype parameter.
        if(goodstype==0) {
            getGoodsListPageByType(Config.GOODSPAGESIZE, pageindex, sorttype, priceflag);
        }else{
            getGoodsListPageByGoodsType(Config.GOODSPAGESIZE,pageindex,sorttype,priceflag,goodstype);
        }
    }
    private void getGoodsListPageByType(int pagesize,final int pageindex,int sorttype, int sortflag){
        // Offline, nothing is sent and pageindex stays unchanged; the empty-list text is hidden
        // and the offline panel with its refresh button is shown instead.
        if(CommonDo.netIsOk(getActivity())) {
            CommonDo.showProgressDialog(rootView.getContext());
            RequestParams params = new RequestParams();
            // All four values go as string query parameters.
            params.add("pagesize", String.valueOf(pagesize));
            params.add("pageindex", String.valueOf(pageindex));
            params.add("sorttype", String.valueOf(sorttype));
            params.add("sortflag", String.valueOf(sortflag));
            String url = "?flag=getgoodspagebytype";
            HttpGetClient.get(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // JSONObject.get throws JSONException when the result key is absent, so
                        // that case goes to the catch; these checks catch an explicit JSON null,
                        // which shows the end-of-list info toast and leaves pageindex as it was.
                        if (response.get("result") == null || JSONObject.NULL.equals(response.get("result")) || response.isNull("result")) {
                            AppMsg.makeText(getActivity(), "已全部加载！", AppMsg.STYLE_INFO).show();
                        } else {
                            // A row missing any field throws JSONException partway: rows parsed
                            // before it stay in the list, later rows are skipped and pageindex
                            // does not advance, so the next idle scroll asks for the same page
                            // again.
                            jsonArray = response.getJSONArray("result");
                            int len = jsonArray.length();
                            JSONObject jsonObject;
                            for (int i = 0; i < len; i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                long goodsprice = jsonObject.getLong("goodsprice");
                                long partin = jsonObject.getLong("partin");
                                String goodsimg = jsonObject.getString("goodsimg");
                                String goodsname = jsonObject.getString("goodsname");
                                int goodsid = jsonObject.getInt("id");
                                int periodid = jsonObject.getInt("periodid");
                                int countid = jsonObject.getInt("countid");
                                int isnew = jsonObject.getInt("isnew");

                                allGoodsArrayList.add(new AllGoods(goodsid, periodid, goodsname, goodsimg, goodsprice, partin, countid,isnew));
                                allGoodsAdapter.notifyDataSetChanged();
                            }
                            // The final parameter shadows the field, hence the qualified name. An
                            // empty array still advances: after page 2, a request for page 3 that
                            // returns [] sets pageindex to 3, and the next scroll asks for page 4.
                            AllGoodsFragment.this.pageindex = pageindex;
                        }
                        CommonDo.dismissDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // The progress dialog is closed on every path through onSuccess, including
                        // a JSONException.
                        CommonDo.dismissDialog();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    CommonDo.dismissDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    CommonDo.dismissDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    CommonDo.dismissDialog();
                }
            });
        }else{
            nogoods.setVisibility(View.GONE);
            nullLayout.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Same flow as getGoodsListPageByType, with goodstype added as a fifth parameter and a
     * different flag in the URL; the parsing, the pageindex update and the dialog handling are the
     * same.
     */
    public void getGoodsListPageByGoodsType(int pagesize,final int pageindex,int sorttype, int sortflag,int goodstype){
        if(CommonDo.netIsOk(getActivity())) {
            CommonDo.showProgressDialog(rootView.getContext());
            RequestParams params = new RequestParams();
            params.add("pagesize", String.valueOf(pagesize));
            params.add("pageindex", String.valueOf(pageindex));
            params.add("sorttype", String.valueOf(sorttype));
            params.add("sortflag", String.valueOf(sortflag));
            params.add("goodstype", String.valueOf(goodstype));
            String url = "?flag=getgoodspagebygoodstype";
            HttpGetClient.get(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        if (response.get("result") == null || JSONObject.NULL.equals(response.get("result")) || response.isNull("result")) {
                            AppMsg.makeText(getActivity(), "已全部加载！", AppMsg.STYLE_INFO).show();
                        } else {
                            jsonArray = response.getJSONArray("result");
                            int len = jsonArray.length();
                            JSONObject jsonObject;
                            for (int i = 0; i < len; i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                long goodsprice = jsonObject.getLong("goodsprice");
                                long partin = jsonObject.getLong("partin");
                                String goodsimg = jsonObject.getString("goodsimg");
                                String goodsname = jsonObject.getString("goodsname");
                                int goodsid = jsonObject.getInt("id");
                                int periodid = jsonObject.getInt("periodid");
                                int countid = jsonObject.getInt("countid");
                                int isnew = jsonObject.getInt("isnew");

                                allGoodsArrayList.add(new AllGoods(goodsid, periodid, goodsname, goodsimg, goodsprice, partin, countid,isnew));
                                allGoodsAdapter.notifyDataSetChanged();
                            }
                            // Here too the field advances only after a non-null result is parsed
                            // without error, and the shadowing final parameter needs the qualified
                            // name.
                            AllGoodsFragment.this.pageindex = pageindex;
                            CommonDo.dismissDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        CommonDo.dismissDialog();
                    }
                }



                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    CommonDo.dismissDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    CommonDo.dismissDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    CommonDo.dismissDialog();
                }
            });
        }else{
            // Offline, no request is sent, and the offline panel replaces the empty-list text.
            nogoods.setVisibility(View.GONE);
            nullLayout.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Only resets the field; the popup marks and the list change at the next selectMenu or
     * showPop.
     */
    public void resetGoodstype(){
        goodstype=0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    //添加按钮 飞商品图片
    public void onEvent(final FlyGoodsPic ad){
        // If the cache lookup returns false, a placeholder drawable is set so the animation still
        // has an image to move.
        if(!MainActivity.IMAGE_CACHE.get(ad.getGoodsimg(),imageView)){
            imageView.setImageResource(R.drawable.load2);
        }

        imageView.setVisibility(View.VISIBLE);
        // 150 dp converted to pixels, used as the image size in the start offsets below.
        int imgWidth=CommonDo.dip2px(rootView.getContext(),150);//AnimationSet 动画集
        AnimationSet animationSet=new AnimationSet(false);
        // Shrinks to 10 percent in both axes about a pivot at 10 percent of the view's own width
        // and height.
        ScaleAnimation scaleAnimation=new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.1f);
        animationSet.addAnimation(scaleAnimation);
        int screenWidth=MainActivity.getMainActivity().getWidth();
        int screenHeight=MainActivity.getMainActivity().getHeight();
        // Deltas are in pixels from the view's laid-out position. With imgWidth 450 on a 1080 by
        // 1920 screen, x goes from (1080-450)/2 = 315 to 1080/10*7 = 756 and y from (1920-450)/2 =
        // 735 to 1920-16 = 1904; the integer division happens before the multiply, so a width of
        // 1085 also gives 756.
        TranslateAnimation translateAnimation=new TranslateAnimation((screenWidth-imgWidth)/2, screenWidth/10*7, (screenHeight-imgWidth)/2, screenHeight-16);
        translateAnimation.setDuration(400);
        animationSet.addAnimation(translateAnimation);
        // The set's duration applies to both children; after a 100 ms start offset the move lasts
        // 400 ms, and fillAfter keeps the image at its shrunk end position once it finishes.
        animationSet.setDuration(400);
        animationSet.setStartOffset(100);
        animationSet.setFillAfter(true);
        imageView.startAnimation(animationSet);
    }

}
