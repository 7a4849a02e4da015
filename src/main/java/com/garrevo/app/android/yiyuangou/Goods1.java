/*
 * Custom LinearLayout tile that inflates R.layout.goods1 into itself and shows one goods item:
 * image, needed count, participant count, remaining count and a progress bar. Clicking the tile
 * posts a GoodsPageEvent with the id set by setGoodsId. setNeedNumber and setPartInNumber must run
 * before setNeedLeftNumber, which derives its values from the two stored numbers.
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

public class Goods1 extends LinearLayout {
    private String imageurl;
    private int neednumber;
    private int partinnumber;
    private ImageView imageView;
    private TextView neednumberTextView, needleftnumberTextView,
            partinnumberTextView, howmuchTextView;
    private ProgressBar progressBar;
    private int goodsid;

    public Goods1(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.goods1, this);

        neednumberTextView = (TextView) findViewById(R.id.goodsneednumber);
        partinnumberTextView = (TextView) findViewById(R.id.goodspartnumber);
        imageView = (ImageView) findViewById(R.id.goods1img);
        needleftnumberTextView = (TextView) findViewById(R.id.goodsleftnumber);
        progressBar = (ProgressBar) findViewById(R.id.goodsprogress);
        howmuchTextView = (TextView) findViewById(R.id.howmuch);

        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // goodsid is read at click time, so it is 0 if setGoodsId was never called.
                EventBus.getDefault().post(new GoodsPageEvent(goodsid));
            }
        });
    }

    public void setImageUrl(String url) {
        this.imageurl = url;
        // When MainActivity.IMAGE_CACHE.get returns false, the load2 placeholder is shown instead.
        if (!MainActivity.IMAGE_CACHE.get(url, imageView)) {
            imageView.setImageResource(R.drawable.load2);
        }
    }

    public void setNeedNumber(String number) {
        // The text must be an integer string, or parseInt throws NumberFormatException before any
        // view is updated.
        neednumber = Integer.parseInt(number);

        neednumberTextView.setText(number);
        howmuchTextView.setText("价值：￥" + number);
    }

    public void setPartInNumber(String number) {
        partinnumber = Integer.parseInt(number);
        partinnumberTextView.setText(number);
    }

    public void setNeedLeftNumber() {
        needleftnumberTextView.setText(String.valueOf(neednumber - partinnumber));
        // Integer percent, truncated: a need of 200 with 50 taken shows 150 remaining and a
        // progress of 25. neednumber must be nonzero for this division.
        progressBar.setProgress(partinnumber * 100 / neednumber);
    }

    public void setImageParams(int width, int height) {
    }

    public void setGoodsId(int id) {
        goodsid = id;
    }

}
