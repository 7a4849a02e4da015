/*
 * Shows the shopping cart as a list of SaveGoods entries, each with a purchase count, and keeps a
 * running total. Entries arrive through EventBus onEvent handlers registered in onCreate. Adding
 * or incrementing an entry, or saving a new count from the popup opened by tapping a row, updates
 * the list. showTotal then writes the sum of counts to ACache under "total", and initView reads
 * that key back to choose between the list and the empty-cart layout. clearList resets the list,
 * the adapter and the stored total, and the checkout button branches on whether ACache holds
 * "userid".
 */
package com.garrevo.app.android.yiyuangou;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.garrevo.app.android.yiyuangou.activity.LoginActivity;
import com.garrevo.app.android.yiyuangou.activity.PayActivity;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.event.LogoutEvent;
import com.garrevo.app.android.yiyuangou.event.ResetCartEvent;
import com.garrevo.app.android.yiyuangou.model.CartAdapter;
import com.garrevo.app.android.yiyuangou.model.SaveGoods;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;

public class CartFragment extends Fragment {

    private TextView gotobuy, countmoney;// 购买按钮，总价
    private TextView setnullTextView;// 清空购物车按钮
    private PopupWindow popupWindow;
    private TextView addsomegoods;// 添加一些商品按钮
    private LinearLayout nogoodsincart, totallayout, nullLayout;// 购物车没有商品显示界面，显示结算界面

    private View rootView;

    /**
     * Rows shown by the cart list; clearList replaces this list and its adapter with new objects,
     * so other code must go through these fields rather than keep its own references.
     */
    private ArrayList<SaveGoods> cartGoodsArrayList;
    private ArrayAdapter<SaveGoods> cartGoodsAdapter;
    private ListView cartListView;
    private LinearLayout layout;
    private JSONArray jsonArray;
    /**
     * Used only by clearList, which sets it to 0, and by changeGoodsCount, which adds one;
     * showTotal takes its total as a parameter instead.
     */
    private int count = 0;
    /**
     * Read for "userid" when deciding checkout, and read and written for "total", which holds the
     * current sum as a string and drives initView.
     */
    private ACache mCache;
    private Button refreshBtn;

    /**
     * Registers the onEvent handlers below with EventBus; they work on the list, adapter and views
     * that onCreateView builds.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters so the bus stops delivering cart events once the fragment is destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in rootView and returned on later calls, so views, adapter and
        // listeners are set up once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_cart, container, false);

            totallayout = (LinearLayout) rootView.findViewById(R.id.totallayout);
            nogoodsincart = (LinearLayout) rootView
                    .findViewById(R.id.nogoodsincart);
            countmoney = (TextView) rootView.findViewById(R.id.countmoney);
            gotobuy = (TextView) rootView.findViewById(R.id.gotobuy);
            setnullTextView = (TextView) rootView.findViewById(R.id.setnull);
            cartListView = (ListView) rootView.findViewById(R.id.cartlist);
            addsomegoods = (TextView) rootView.findViewById(R.id.addsomegoods);
            nullLayout = (LinearLayout) rootView.findViewById(R.id.nulllayout);
            refreshBtn = (Button) rootView.findViewById(R.id.refresh_btn);

            mCache = ACache.get(rootView.getContext());

            cartGoodsArrayList = new ArrayList<SaveGoods>();
            cartGoodsAdapter = new CartAdapter(rootView.getContext(),
                    R.layout.cart_goods_item, cartGoodsArrayList);
            cartListView.setAdapter(cartGoodsAdapter);
            cartListView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The row's item is the SaveGoods object held in cartGoodsArrayList, which the
                    // popup edits in place.
                    SaveGoods saveGoods = (SaveGoods) parent.getItemAtPosition(position);
                    showPop(saveGoods);
                }
            });
            gotobuy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A missing "userid" in ACache counts as not logged in: a message is shown and
                    // LoginActivity opens. Otherwise PayActivity opens, and no cart data is put in
                    // the Intent.
                    if (mCache.getAsString("userid") == null) {
                        AppMsg.makeText(CartFragment.this.getActivity(), "请先登录！",
                                AppMsg.STYLE_ALERT).show();
                        Intent intent = new Intent();
                        intent.setClass(rootView.getContext(), LoginActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(rootView.getContext(), PayActivity.class);
                        startActivity(intent);
                    }



                }
            });
            setnullTextView.setOnClickListener(new View.OnClickListener() {// 清空购物车

                @Override
                public void onClick(View arg0) {
                    // MainActivity's saved goods are reset first, then clearList empties this
                    // fragment's list and total.
                    MainActivity.getMainActivity().resetSaveGoods();
                    clearList();
                }
            });
            addsomegoods.setOnClickListener(new View.OnClickListener() {// 找些好货

                @Override
                public void onClick(View v) {
                    // Switches MainActivity to page 1 and calls selectNavOut(1) on the fragment at
                    // index 1, which the cast requires to be an AllGoodsFragment.
                    MainActivity.getMainActivity().selectPage(1);
                    AllGoodsFragment goodsFragment = (AllGoodsFragment) MainActivity
                            .getMainActivity().getFragment(1);
                    goodsFragment.selectNavOut(1);
                }
            });
            refreshBtn.setOnClickListener(new View.OnClickListener() {// 重新加载
                @Override
                public void onClick(View arg0) {
                    // When CommonDo.netIsOk returns true, the error layout is hidden and the cart
                    // is reset through refresh; otherwise the error layout is shown.
                    if (CommonDo.netIsOk(CartFragment.this.getActivity())) {
                        nullLayout.setVisibility(View.GONE);
                        refresh();
                    } else {
                        nullLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Starts with an empty cart: clearList builds a new list and adapter and removes
            // "total", so initView shows the empty-cart layout.
            clearList();
            if (!CommonDo.netIsOk(CartFragment.this.getActivity())) {
                nullLayout.setVisibility(View.VISIBLE);
            }
        }

        return rootView;
    }

    /**
     * Reloading the cart only empties it through clearList.
     */
    private void refresh() {
        clearList();
    }

    // 显示弹出菜单
    private void showPop(final SaveGoods saveGoods) {
        View contentView = LayoutInflater.from(rootView.getContext()).inflate(
                R.layout.pop_cartgoods_number, null);
        // Focusable full-width popup. The field keeps the latest one so that the save listener can
        // dismiss it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());// 如果不设置这个选项，在点击其他区域以及返回按钮都不能使popwindow消失
        popupWindow.setOutsideTouchable(true);// 加上这个后点击菜单以外的区域会使菜单消失
        popupWindow
                .showAtLocation(rootView, Gravity.CENTER, 0, 0);
        // Remaining count for this goods, taken as price minus participations: a price of 100 with
        // 30 taken gives 70. It bounds every count typed or stepped in the popup.
        final long leftnumber = saveGoods.getGoodsprice() - saveGoods.getPartin();

        final TextView lefttimesText = (TextView) contentView
                .findViewById(R.id.lefttimes_popnumber);// 总共能买的次数
        final ImageButton minus = (ImageButton) contentView
                .findViewById(R.id.minus_popnumber);
        final ImageButton plus = (ImageButton) contentView
                .findViewById(R.id.plus_popnumber);
        final EditText inputnumber = (EditText) contentView
                .findViewById(R.id.pop_number);// 买的次数
        TextView savenumbersButton = (TextView) contentView
                .findViewById(R.id.savenumber);// 保存修改次数按钮
        lefttimesText.setText("剩余" + leftnumber + "人次");
        inputnumber.setText(String.valueOf(saveGoods.getGoodsNum()));
        inputnumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Typed values above leftnumber are clamped: with leftnumber 70, typing 85
                // rewrites the text to 70. The rewrite fires this watcher again, and because 70 is
                // not above 70 it stops there. Empty text is left for the save button to handle.
                if (inputnumber.getText().length() > 0) {
                    long inputint = Long.parseLong(inputnumber.getText()
                            .toString());
                    if (inputint > leftnumber) {
                        inputnumber.setText(String.valueOf(leftnumber));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // minus2 is used while minus can still lower the count; minus1 is set once the count
        // reaches 1.
        if (saveGoods.getGoodsNum() > 2) {
            minus.setBackgroundResource(R.drawable.minus2);
        }
        // plus gets a listener here only when the count is below leftnumber; at the limit it has
        // none until a minus click installs one. With leftnumber 3 and count 2, a plus click sets
        // 3 and switches to plus1.
        if (leftnumber > saveGoods.getGoodsNum()) {
            plus.setBackgroundResource(R.drawable.plus2);
            plus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    long number = Long
                            .parseLong(inputnumber.getText().toString());
                    if (leftnumber >= number + 1) {
                        inputnumber.setText(String.valueOf(number + 1));
                        if (leftnumber == number + 1) {
                            plus.setBackgroundResource(R.drawable.plus1);
                        }

                    }
                    // Every plus click with a positive count installs the minus listener again, so
                    // an entry that started at 1 gets a working minus after its first plus click.
                    if (number > 0) {
                        minus.setBackgroundResource(R.drawable.minus2);
                        minus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                long number = Long.parseLong(inputnumber.getText().toString());
                                if (number > 1) {
                                    inputnumber.setText(String.valueOf(number - 1));
                                    if (number == 2) {
                                        minus.setBackgroundResource(R.drawable.minus1);
                                    }
                                }
                                // Compares the count from before the decrement, so stepping down
                                // from leftnumber restores plus2.
                                if (number == leftnumber) {
                                    plus.setBackgroundResource(R.drawable.plus2);
                                }
                            }
                        });
                    }
                }
            });
        }
        // minus gets a listener up front only when the count is above 1; at 1 it waits for a plus
        // click.
        if (Long.parseLong(inputnumber.getText().toString()) > 1) {
            minus.setBackgroundResource(R.drawable.minus2);

            minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    long number = Long.parseLong(inputnumber.getText().toString());
                    if (number > 1) {
                        inputnumber.setText(String.valueOf(number - 1));
                        if (number == 2) {
                            minus.setBackgroundResource(R.drawable.minus1);
                        }
                    }
                    if (number == leftnumber) {
                        plus.setBackgroundResource(R.drawable.plus2);
                    }
                    // Each minus click replaces plus's listener, so plus works after any minus
                    // click even if it had none when the popup opened. This listener also restores
                    // minus2 when it steps up from 1.
                    plus.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            long number = Long
                                    .parseLong(inputnumber.getText().toString());
                            if (leftnumber >= number + 1) {
                                inputnumber.setText(String.valueOf(number + 1));
                                if (leftnumber == number + 1) {
                                    plus.setBackgroundResource(R.drawable.plus1);
                                }
                                if (number == 1) {
                                    minus.setBackgroundResource(R.drawable.minus2);
                                }
                            }
                        }
                    });
                }
            });
        }
        View.OnClickListener popBtnListenerSave = new View.OnClickListener() {// 保存修改
            @Override
            public void onClick(View v) {
                // Empty input is reset to 1, and because "1" passes the next check it is saved as
                // 1 at once.
                if (inputnumber.getText().length() == 0) {
                    AppMsg.makeText(CartFragment.this.getActivity(), "微购人次不能为空！",
                            AppMsg.STYLE_CONFIRM).show();
                    inputnumber.setText("1");
                }
                // Zero, also when written as "00", is reset to 1 and the popup stays open without
                // saving.
                if (inputnumber.getText().toString().equals("0")
                        || Long.parseLong(inputnumber.getText().toString()) == 0) {
                    AppMsg.makeText(CartFragment.this.getActivity(), "微购人次最少为1！",
                            AppMsg.STYLE_CONFIRM).show();
                    inputnumber.setText("1");
                } else {
                    long number = Long.parseLong(inputnumber.getText()
                            .toString());// 输入框中的购买次数
                    // saveGoods came from this list's adapter, so indexOf finds its slot; removing
                    // it and adding it back at that index keeps its row position while the count
                    // changes. The long is cast to int for setGoodsNum.
                    int index = cartGoodsArrayList.indexOf(saveGoods);
                    cartGoodsArrayList.remove(saveGoods);
                    saveGoods.setGoodsNum((int) number);
                    cartGoodsArrayList.add(index, saveGoods);
                    cartGoodsAdapter.notifyDataSetChanged();
                    // The total is recomputed as the sum of all counts rather than adjusted.
                    showTotal(getCount());
                    popupWindow.dismiss();
                }
            }
        };
        savenumbersButton.setOnClickListener(popBtnListenerSave);
    }

    /**
     * 清空购物车
     */
    private void clearList() {
        // Zeroes MainActivity's goods counter and drops "total", so the initView call below shows
        // the empty-cart layout.
        MainActivity.getMainActivity().setHowManyGoods(0);
        mCache.remove("total");
        count = 0;
        // A new list and adapter replace the old ones instead of being cleared, so the row click
        // listener is set again on the list view.
        cartGoodsArrayList = new ArrayList<SaveGoods>();
        cartGoodsAdapter = new CartAdapter(rootView.getContext(),
                R.layout.cart_goods_item, cartGoodsArrayList);
        cartListView.setAdapter(cartGoodsAdapter);
        cartListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                SaveGoods saveGoods = (SaveGoods) parent.getItemAtPosition(position);
                showPop(saveGoods);
            }
        });
        initView();
    }

    // 添加商品
    public void onEvent(AddGoodsEvent addGoodsEvent) {
        // Appends without looking for an existing entry, so adding the same goods twice gives two
        // rows.
        cartGoodsArrayList.add(addGoodsEvent.getSaveGoods());
        cartGoodsAdapter.notifyDataSetChanged();
        showTotal(getCount());
    }

    // 修改商品数量
    public void onEvent(ChangeGoodsNumberEvent changeGoodsEvent) {
        SaveGoods saveGoods = changeGoodsEvent.getSaveGoods();
        long leftNumber = saveGoods.getGoodsprice() - saveGoods.getPartin();
        // Only an exact match with the remaining count blocks the increment: a price of 10 with 4
        // taken leaves 6, so a count of 6 shows a message and stays as it is, while a count of 5
        // becomes 6.
        if (leftNumber == saveGoods.getGoodsNum()) {
            AppMsg.makeText(getActivity(), "超过剩余数目啦！", AppMsg.STYLE_ALERT)
                    .show();
        } else {
            int index = cartGoodsArrayList.indexOf(saveGoods);
            cartGoodsArrayList.remove(saveGoods);
            saveGoods.setGoodsNum(saveGoods.getGoodsNum() + 1);
            cartGoodsArrayList.add(index, saveGoods);
            cartGoodsAdapter.notifyDataSetChanged();
            // AddGoodsOkEvent(true) is posted only when the count actually went up.
            EventBus.getDefault().post(new AddGoodsOkEvent(true));
            showTotal(getCount());
        }
    }

    // 重置购物车
    public void onEvent(ResetCartEvent resetCartEvent) {
        clearList();
    }

    // 改变商品数量和总价格
    private void changeGoodsCount() {
        // Adds one to the field instead of summing the list, then stores and shows the value the
        // same way showTotal does.
        count += 1;
        if (mCache.getAsString("total") != null) {
            mCache.remove("total");
        }
        mCache.put("total", String.valueOf(count));
        countmoney.setText(Html.fromHtml("共<font color=\"#ff0000\">"
                + MainActivity.getMainActivity().getSaveGoods().size()
                + "</font>件商品，合计<font color=\"#ff0000\">" + count
                + "</font>金币"));
        initView();
    }

    /**
     * Stores the given total under "total" and shows it. The number of goods shown comes from
     * MainActivity's saved goods, not from this list. Counts of 3 and 2 show a total of 5.
     */
    private void showTotal(long count) {
        if (mCache.getAsString("total") != null) {
            mCache.remove("total");
        }
        mCache.put("total", String.valueOf(count));
        countmoney.setText(Html.fromHtml("共<font color=\"#ff0000\">"
                + MainActivity.getMainActivity().getSaveGoods().size()
                + "</font>件商品，合计<font color=\"#ff0000\">" + count
                + "</font>金币"));
        initView();
    }

    // 求和
    private long getCount() {
        // Sum of goodsNum over the list; an empty list gives 0.
        long count = 0;
        for (SaveGoods saveGoods : cartGoodsArrayList) {
            count += saveGoods.getGoodsNum();
        }
        return count;
    }

    // 初始化是否显示空界面
    private void initView() {
        // A missing or zero "total" shows the empty-cart layout and hides the list and the
        // checkout bar; any other value shows them. The stored string is parsed as an int.
        if (mCache.getAsString("total") == null
                || Integer.parseInt(mCache.getAsString("total")) == 0) {
            totallayout.setVisibility(View.GONE);
            nogoodsincart.setVisibility(View.VISIBLE);
            cartListView.setVisibility(View.GONE);
        } else {
            totallayout.setVisibility(View.VISIBLE);
            nogoodsincart.setVisibility(View.GONE);
            cartListView.setVisibility(View.VISIBLE);
        }
    }

    // 退出登录
    public void onEvent(LogoutEvent logoutEvent) {
        // Stores the current sum under "total" without emptying the list, so the cart stays as it
        // was after logout.
        if (mCache.getAsString("total") != null) {
            mCache.remove("total");
        }
        mCache.put("total", String.valueOf(getCount()));
    }
}
