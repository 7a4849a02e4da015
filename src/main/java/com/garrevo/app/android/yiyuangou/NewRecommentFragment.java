/*
 * Fragment that inflates its layout only once and keeps it in rootView, so later onCreateView
 * calls return the same view. Tapping the newrecomment text first switches MainActivity to page 1.
 * It then casts the fragment at index 1 to AllGoodsFragment and calls selectNavOut(3) on it.
 */
package com.garrevo.app.android.yiyuangou;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NewRecommentFragment extends Fragment {

	private TextView newrecomment;
	private View rootView;
	
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  
	{  
		if (rootView == null) {  
	        rootView = inflater.inflate(R.layout.fragment_new_recomment,  
	                container, false);  
	        newrecomment = (TextView)rootView.findViewById(R.id.newrecomment);
	        newrecomment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MainActivity.getMainActivity().selectPage(1);
					((AllGoodsFragment) MainActivity.getMainActivity().getFragment(1))
							.selectNavOut(3);
				}
	        	
	        });
	    }
		return rootView;
	}  
}
