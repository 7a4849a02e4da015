package com.garrevo.app.android.yiyuangou;

import android.support.v4.app.Fragment;

public class HomeFragment extends Fragment {
}
