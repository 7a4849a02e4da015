/*
 * Builds the home page's four shortcut buttons, each of which starts an activity. Three buttons
 * open their screen directly. The charge button opens the charge screen only when a userid string
 * is in the ACache store, and otherwise opens the login screen. The view is inflated once and
 * reused on later onCreateView calls.
 */
package com.garrevo.app.android.yiyuangou;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.activity.ChargeActivity;
import com.garrevo.app.android.yiyuangou.activity.GetGoldActivity;
import com.garrevo.app.android.yiyuangou.activity.InfoActivity;
import com.garrevo.app.android.yiyuangou.activity.LoginActivity;
import com.garrevo.app.android.yiyuangou.activity.MyBuyActivity;
import com.garrevo.app.android.yiyuangou.cache.ACache;

public class HomeNavFragment extends Fragment {
    private View rootView;
    private ACache mCache;
    private TextView hotTextView;
    private TextView getGoldTextView;
    private TextView shoplistTextView;
    private TextView chargeTextView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        //获得属性
        if (rootView == null) {
            // Inflating only when rootView is null keeps one view and one set of listeners for the
            // fragment's life.
            rootView = inflater
                    .inflate(R.layout.fragment_home_nav,container,false);
            
            hotTextView=(TextView)rootView.findViewById(R.id.hotrecomment);
            getGoldTextView=(TextView)rootView.findViewById(R.id.getgold);
            shoplistTextView=(TextView)rootView.findViewById(R.id.mylisthome);
            chargeTextView=(TextView)rootView.findViewById(R.id.charge);

            // The cache handle is kept for the charge button, which reads userid on every click,
            // so a login made after this view was built is still seen.
            mCache = ACache.get(rootView.getContext());
            
            hotTextView.setOnClickListener(new View.OnClickListener() {                
                @Override
                public void onClick(View v) {     
                    Intent intent=new Intent();
                    // rootView's context is used because the listener is an anonymous class with
                    // no context of its own.
                    intent.setClass(rootView.getContext(), InfoActivity.class);
                    startActivity(intent);                    
                }
            });
            
            getGoldTextView.setOnClickListener(new View.OnClickListener() {                
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    intent.setClass(rootView.getContext(), GetGoldActivity.class);
                    startActivity(intent);                    
                }
            });
            
            shoplistTextView.setOnClickListener(new View.OnClickListener() {                
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    intent.setClass(rootView.getContext(), MyBuyActivity.class);
                    startActivity(intent);
                }
            });
            chargeTextView.setOnClickListener(new View.OnClickListener() {                
                @Override
                public void onClick(View v) {
                    String userid=mCache.getAsString("userid");
                    // A missing userid is the only login test here. The charge screen itself is
                    // reached only when a value is present.
                    if(userid==null){
                        Intent intent=new Intent();
                        intent.setClass(rootView.getContext(), LoginActivity.class);
                        startActivity(intent);
                    }else{
                        Intent intent=new Intent();
                        intent.setClass(rootView.getContext(), ChargeActivity.class);
                        startActivity(intent);
                    }
                }
            });

        }
        return rootView;
    }
}
