/*
 * Fills the home page's five promotional images from the server and turns taps on them into
 * navigation. initView checks connectivity and requests gethomeimages. For each result entry it
 * uses picid 1 to 5 to pick an image slot, loads src into that slot and binds a click to openLink
 * with the entry's typeid and valueid. After the loop, all five images are sized from the main
 * activity width. refresh repeats the request and rebinds the listeners. openLink either posts a
 * GoodsPageEvent or switches the main activity to page 1 and drives the goods fragment there.
 */
package com.garrevo.app.android.yiyuangou;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.common.Config;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePicFragment extends Fragment {
    private View rootView;
    private ACache mCache;
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    private ImageView image4;
    private ImageView image5;
    private ImageView image6;
    /**
     * Holds the last parsed result array, which is only read inside the response handler.
     */
    private JSONArray jsonArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // 获得属性
        if (rootView == null) {
            rootView = inflater
                    .inflate(R.layout.fragment_home_pic, container, false);
            mCache = ACache.get(rootView.getContext());

            image1 = (ImageView) rootView.findViewById(R.id.pic1_home);
            image2 = (ImageView) rootView.findViewById(R.id.pic2_home);
            image3 = (ImageView) rootView.findViewById(R.id.pic3_home);
            image4 = (ImageView) rootView.findViewById(R.id.pic4_home);
            image5 = (ImageView) rootView.findViewById(R.id.pic5_home);

            // This runs only on first creation; later reloads go through refresh.
            initView();

        }
        return rootView;
    }

    public void refresh() {
        initView();
    }

    private void initView() {
        // When offline, the no-network message is shown and the images keep whatever they already
        // display.
        if (!CommonDo.isOnline(getActivity())) {
            CommonDo.noNetMessage(getActivity());
        } else {
            String url = "?flag=gethomeimages";
            HttpGetClient.get(url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        JSONObject response) {
                    try {    
                        // 无数据处理
                        if (response.get("result") == JSONObject.NULL
                                || response.isNull("result")) {
                            return;
                        }
                        
                        jsonArray = response.getJSONArray("result");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each entry needs int typeid, picid and valueid and a string src. A
                            // missing or wrong-typed field throws, which stops the loop, leaves
                            // later entries unbound and skips the sizing. The values are final so
                            // the click listeners can capture them.
                            final int type = jsonObject.getInt("typeid");
                            final int picid = jsonObject.getInt("picid");
                            final int value = jsonObject.getInt("valueid");                            
                            // src is a path appended to Config.PICIP2.
                            String src = Config.PICIP2
                                    + jsonObject.getString("src");
                            // picid picks the slot. Values outside 1 to 5 are skipped, and a
                            // repeated picid lets the later entry replace the earlier one's image
                            // and click target.
                            switch (picid) {
                            case 1:
                                // When the cache call returns false, the load2 placeholder is
                                // shown.
                                if (!MainActivity.IMAGE_CACHE.get(src, image1)) {
                                    image1.setImageResource(R.drawable.load2);
                                }
                                image1.setOnClickListener(new View.OnClickListener() {                                    
                                    @Override
                                    public void onClick(View v) {
                                        openLink(type,value);
                                    }
                                });
                                break;
                            case 2:
                                if (!MainActivity.IMAGE_CACHE.get(src, image2)) {
                                    image2.setImageResource(R.drawable.load2);
                                }
                                image2.setOnClickListener(new View.OnClickListener() {                                    
                                    @Override
                                    public void onClick(View v) {
                                        openLink(type,value);
                                    }
                                });
                                break;
                            case 3:
                                if (!MainActivity.IMAGE_CACHE.get(src, image3)) {
                                    image3.setImageResource(R.drawable.load2);
                                }
                                image3.setOnClickListener(new View.OnClickListener() {                                    
                                    @Override
                                    public void onClick(View v) {
                                        openLink(type,value);
                                    }
                                });
                                break;
                            case 4:
                                if (!MainActivity.IMAGE_CACHE.get(src, image4)) {
                                    image4.setImageResource(R.drawable.load2);
                                }
                                image4.setOnClickListener(new View.OnClickListener() {                                    
                                    @Override
                                    public void onClick(View v) {
                                        openLink(type,value);
                                    }
                                });
                                break;
                            case 5:
                                if (!MainActivity.IMAGE_CACHE.get(src, image5)) {
                                    image5.setImageResource(R.drawable.load2);
                                }
                                image5.setOnClickListener(new View.OnClickListener() {                                    
                                    @Override
                                    public void onClick(View v) {
                                        openLink(type,value);
                                    }
                                });
                                break;                                
                            default:
                                break;
                            }
                        }

                        // 设置图片大小
                        int width = MainActivity.getMainActivity().getWidth();
                        // Example with width 720: image2 becomes 360 by 360 and the other four 360
                        // by 180. The new params replace any params from the layout file.
                        image1.setLayoutParams(new LinearLayout.LayoutParams(width / 2,
                                width / 4));
                        // The 1 px bottom or right padding leaves a thin gap next to each image.
                        image1.setPadding(0, 0, 0, 1);
                        image2.setLayoutParams(new LinearLayout.LayoutParams(width / 2,
                                width / 2));
                        image2.setPadding(0, 0, 0, 1);
                        image3.setLayoutParams(new LinearLayout.LayoutParams(width / 2,
                                width / 4));
                        image3.setPadding(0, 0, 0, 1);
                        image4.setLayoutParams(new LinearLayout.LayoutParams(width / 2,
                                width / 4));
                        image4.setPadding(0, 0, 1, 0);
                        image5.setLayoutParams(new LinearLayout.LayoutParams(width / 2,
                                width / 4));
                    } catch (JSONException e) {
                        // Parse errors are only logged, and images already bound keep their
                        // content and listeners.
                        e.printStackTrace();
                        return;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        Throwable throwable, JSONObject errorResponse) {
                    // These overrides pass each failure to the library's default handling, so the
                    // images keep their placeholders or earlier content.
                    super.onFailure(statusCode, headers, throwable,
                            errorResponse);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString,
                            throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable,
                            errorResponse);
                }
            });
        }
    }
    
    private void openLink(int type, int value){
        switch (type) {
        // Type 1 treats value as a goods id and posts it for any registered GoodsPageEvent
        // subscriber, such as GoodsFragment.
        case 1:
            //商品详情
            EventBus.getDefault().post(new GoodsPageEvent(value));
            break;
        case 2:
            //一元购
            MainActivity.getMainActivity().selectPage(1);
            // selectPage(1) runs before the fragment lookup so page 1 is shown. getFragment(1)
            // must return an AllGoodsFragment or the cast throws. value is passed on as the menu
            // choice.
            AllGoodsFragment goodsFragment=(AllGoodsFragment)MainActivity.getMainActivity().getFragment(1);
            goodsFragment.selectMenuOut(value);
            break;
        case 3:
            //一元购
            MainActivity.getMainActivity().selectPage(1);
            // Type 3 follows the same steps but passes value as a sort-tab type.
            AllGoodsFragment goodsFragment1=(AllGoodsFragment)MainActivity.getMainActivity().getFragment(1);
            goodsFragment1.selectNavOut(value);
            break;
        // Any other type is ignored.
        default:
            break;
        }
    }
}
