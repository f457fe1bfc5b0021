/*
 * Fragment base that keeps a screen name set through setScreenName.
 */
package com.ixtafen.fragments;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    private String mScreenName = "";

    public void setScreenName(String screenName){
        mScreenName = screenName;
    }
}
