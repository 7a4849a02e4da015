/*
 * Shows one goods row (image, name, value, joined count, remaining count and a progress bar) and
 * turns clicks into EventBus posts. The caller fills the row through setters. setNeedNumber and
 * setPartInNumber must run before setNeedLeftNumber, which derives the remaining count and
 * progress from them and decides whether the cart button is live. A row click posts a
 * GoodsPageEvent with the goods id. A click on a live cart button posts an AddGoodsChanged built
 * from the stored fields. While attached, the view listens for AddGoodsOkEvent, which can only set
 * the shared Flags.addokflag to true.
 */
package com.garrevo.app.android.yiyuangou;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

public class Goods2 extends LinearLayout {
    private TextView neednumberTextView;
    private TextView partinnumberTextView;
    private TextView needleftnumberTextView;
    private TextView goodsnameTextView;
    private ProgressBar progressBar;
    private ImageView imageView;
    private TextView goodspriceTextView;
    private ImageView addtocartImageView;

    /**
     * These are parsed from the strings given to setNeedNumber and setPartInNumber, and they feed
     * the remaining count, the progress percentage and the AddGoodsChanged event.
     */
    private int neednumber;
    private int partinnumber;
    private String imageurl;
    private String goodsnameString;
    private int goodsid;
    private int id = 88;

    private boolean addcanclick;

    public Goods2(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.goods2, this);

        neednumberTextView = (TextView) findViewById(R.id.goods2neednumber);
        partinnumberTextView = (TextView) findViewById(R.id.goods2partnumber);
        imageView = (ImageView) findViewById(R.id.goods2img);
        needleftnumberTextView = (TextView) findViewById(R.id.goods2leftnumber);
        progressBar = (ProgressBar) findViewById(R.id.goods2progress);
        goodsnameTextView = (TextView) findViewById(R.id.goods2name);
        goodspriceTextView = (TextView) findViewById(R.id.goods2price);
        addtocartImageView = (ImageView) findViewById(R.id.addtoshoplist);
        addtocartImageView.setPadding(5, 5, 5, 5);

        addcanclick = true;
        // This shared flag is set true each time a row is built, and onEvent below also sets it
        // true after a successful add.
        Flags.addokflag = true;

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // goodsid is only set in setNeedLeftNumber, so a row clicked before that call
                // posts 0.
                EventBus.getDefault().post(new GoodsPageEvent(goodsid));
            }
        });
    }

    public void setImageUrl(String url) {
        imageurl = url;
        if (!MainActivity.IMAGE_CACHE.get(url, imageView)) {
            imageView.setImageResource(R.drawable.load2);
        }
    }

    public void setGoodsName(String name) {
        goodsnameString = name;
        goodsnameTextView.setText(name);
    }

    public void setNeedNumber(String number) {
        // Integer.parseInt throws NumberFormatException on a null or non-numeric string, before
        // either text view is changed.
        neednumber = Integer.parseInt(number);
        neednumberTextView.setText(number);
        goodspriceTextView.setText("价值：￥" + number);
    }

    public void setPartInNumber(String number) {
        partinnumber = Integer.parseInt(number);
        partinnumberTextView.setText(number);
    }

    public void setNeedLeftNumber(final int id, final int periodid, final int countid) {
        // Example: need 50 and joined 20 show 30 left and progress 20*100/50 = 40. Integer
        // division rounds down, so 1 of 3 gives 33. neednumber must be nonzero here.
        needleftnumberTextView.setText(neednumber-partinnumber + "");
        progressBar.setProgress(partinnumber * 100 / neednumber);
        goodsid = id;
        // The cart is disabled only when the two counts are exactly equal.
        setCartBg(neednumber == partinnumber, id, periodid, countid);
    }

    private void setCartBg(Boolean flag, final int id, final int periodid,
            final int countid) {
        if (flag) {
            addcanclick = false;
            addtocartImageView.setBackgroundResource(R.drawable.cartbg1);
        } else {
            addtocartImageView.setBackgroundResource(R.drawable.cartbg2);
        }
        // Setting a background can replace the view's padding with the drawable's own, so the 5 px
        // padding is applied again.
        addtocartImageView.setPadding(5, 5, 5, 5);

        addClickAble(flag, id, periodid, countid);
    }

    // 加按钮点击事件
    private void addClickAble(boolean flag, final int id, final int periodid,
            final int countid) {
        // A full goods gets no listener here, so its cart click does nothing unless a listener was
        // set earlier. The posted event reads name, image url and counts at click time, not when
        // the listener is made.
        if (!flag) {
            addtocartImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(
                            new AddGoodsChanged(id, goodsnameString, periodid,
                                    neednumber, imageurl, partinnumber, countid));
                }
            });
        }
    }

    // Registered while shown so onEvent(AddGoodsOkEvent) below receives add results.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    // 添加完成事件
    public void onEvent(AddGoodsOkEvent event) {
        // A false result leaves Flags.addokflag as it was.
        boolean flag = event.getIsOk();
        if (flag) {
            Flags.addokflag = true;
        }
    }

    public void setImageParams(final int width) {
        LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
        // The image is made square at a third of the given width, so 720 gives 240 by 240. The
        // cast needs the image's parent to be a LinearLayout.
        layoutParams.width = width / 3;
        layoutParams.height = width / 3;
        imageView.setLayoutParams(layoutParams);
    }
}
