/*
 * Base for screens that mark whether the app is in the foreground: onResume writes "0" and onPause
 * writes "1", both to the application's isBackground field and to the isBackground preference.
 * mContext and mPreferences are first assigned in onResume, and onPause uses them, so it depends
 * on onResume having run first.
 */
package com.ixtafen.activities;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.ixtafen.SBApplication;
import com.ixtafen.Utils;
import com.ixtafen.helper.Preferences;

public class BaseActivity extends AppCompatActivity {


    Context mContext;


    Preferences mPreferences;

    private String mScreenName = "";

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((SBApplication) getApplication()).isBackground = "0";
        mContext=this;
        // Rebuilt on each resume; onPause saves through this instance.
        mPreferences = new Preferences(mContext, mContext.getPackageName());
        mPreferences.saveValueIntoPreference("isBackground", "0");

        Log.e("onResume", ((SBApplication) getApplication()).isBackground);
        Utils.showLog("onResume "+ ((SBApplication) getApplication()).isBackground);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((SBApplication) getApplication()).isBackground = "1";
        mPreferences.saveValueIntoPreference("isBackground", "1");
        Utils.showLog("onPause " + ((SBApplication) getApplication()).isBackground);
    }


}
