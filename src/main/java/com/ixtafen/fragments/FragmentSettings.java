/*
 * Shows and edits three per-user settings: a radius slider, an ad-banner switch and a
 * push-notification switch. It keeps them in a list saved through Preferences and sends each
 * change to the server. Once views are bound, initViews fills the list with defaults if the stored
 * list is empty, and updateUI reads it back to set the controls, enabling them only when the host
 * HomeActivity reports a purchase. Slider releases and switch changes write into the list, save
 * it, set the shared settingTypeID and isEnabled fields, then call callUpdateSetting, which posts
 * those fields plus progress. Network callbacks act only while isOnScreen is true, and onDestroy
 * clears it.
 */
package com.ixtafen.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.gson.JsonObject;
import com.ixtafen.R;
import com.ixtafen.SBApplication;
import com.ixtafen.Utils;
import com.ixtafen.activities.HomeActivity;
import com.ixtafen.helper.DialogClass;
import com.ixtafen.helper.Preferences;
import com.ixtafen.model.GetSettings;
import com.ixtafen.model.PinResponse;
import com.ixtafen.model.Setting;
import com.ixtafen.model.User;
import com.ixtafen.network.SbAPI;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SeekBarProgressChange;
import org.androidannotations.annotations.SeekBarTouchStop;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_settings)
public class FragmentSettings extends BaseFragment implements SwitchCompat.OnCheckedChangeListener {


    @ViewById(R.id.settings_seekBar_id)
    public SeekBar radius_seekBar;

    /**
     * Radius in miles that the label shows and the request sends; it sits one above the seek bar
     * position.
     */
    int progress = 0;
    /**
     * Set true in initViews and false in onDestroy; both request callbacks check it so a reply
     * after destruction does nothing.
     */
    boolean isOnScreen = false;

    Context mContext;
    Preferences mPreferences;
    User mUser;
    ProgressDialog pd;
    SbAPI sbAPI;
    boolean isHideSponsorFirst=true;
    boolean isReceivePushNotificationsFirst=true;
    boolean isNotifyApproachingFirst=true;

    HomeActivity mInstance;
    /**
     * Shared between the change handlers and callUpdateSetting: each handler sets both just before
     * calling, so a request describes the last change; a radius change sends 0 and 0.
     */
    int settingTypeID=0,isEnabled=0;

    @AfterViews
    void initViews() {

        FlurryAgent.logEvent("SettingsScreen");
        mContext = getActivity();
        isOnScreen = true;
        mPreferences = new Preferences(mContext, mContext.getPackageName());
        pd = new ProgressDialog(mContext);
        // Listeners are attached before updateUI restores the switch states, so a restored state
        // change reaches onCheckedChanged; the push switch uses isReceivePushNotificationsFirst to
        // skip that first call.
        hideAddBanner_sc.setOnCheckedChangeListener(this);
        hideSponsors_sc.setOnCheckedChangeListener(this);
        receivePushNotifications_sc.setOnCheckedChangeListener(this);
        notifyWhenApproaching_sc.setOnCheckedChangeListener(this);
        // The host must be a HomeActivity, because hasPurchase and setAdViewVisibility are read
        // from it.
        mInstance = (HomeActivity) getActivity();
        mUser = mPreferences.getValueFromPreference("USER", mUser);
        getSettingsList=mPreferences.getSettingValueFromPreference(getSettingsList);
        if (mUser != null) {
            // This sets the field; getSettings and updateSetting each read the user again into a
            // local of the same name, defaulting to "-1".
            mUserID = mUser.userId;
        }

        // Seeds defaults only for a present but empty list: on first launch it holds Radius (type
        // 0, radius 25), Hide Ad Banner (type 1) and Receive Push Notifications (type 2), all
        // disabled, and is saved right away.
        if(getSettingsList!=null && getSettingsList.size()==0) {
            for (int i = 0; i < mNames.length; i++) {
                Setting item = new Setting();
                // Only the radius entry gets a starting value; the other entries keep whatever
                // radius a new Setting has.
                if(i==0)
                {
                    item.radius=25;
                }
                item.name=mNames[i];
                item.settingTypeId=mId[i];
                item.isEnabled=false;

                getSettingsList.add(item);
            }

            mPreferences.saveSettingValueIntoPreference(getSettingsList);
        }

        // updateUI reloads the list from preferences, so it shows exactly what was just saved.
        updateUI();


    }

    // progress is one above the bar position, capped at the bar's maximum
    @SeekBarProgressChange(R.id.settings_seekBar_id)
    void onProgressChanged(SeekBar seekBar, int progressVal, boolean fromUser) {


        // With a maximum of 50, position 24 gives 25 and position 49 gives 50, and position 50
        // also gives 50, so the top two positions share one value.
        if (seekBar.getMax() <= progressVal) {
            progress = seekBar.getMax();
        } else {
            progress = progressVal + 1;
        }

    }

    @SeekBarTouchStop(R.id.settings_seekBar_id)
    void onStopTrackingTouch(SeekBar seekBar) {
        // The radius is persisted and sent once per release, not on every progress change. The
        // label is updated even when the list is empty.
        if (getSettingsList != null && getSettingsList.size() > 0) {
            getSettingsList.get(0).radius = progress;// index 0 is the "Radius" setting
            mPreferences.saveSettingValueIntoPreference(getSettingsList);
            // Type 0 marks the radius change; isEnabled is reset so the ad or push state from an
            // earlier change isn't resent with it.
            settingTypeID=0;
            isEnabled=0;
            callUpdateSetting();
        }
        radiusMiles_tv.setText(String.format(getString(R.string.no_of_miles), "" + progress));

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches on the view id; a change from a switch with no case here does nothing.
        switch (buttonView.getId()) {
            case R.id.settings_hide_add_banner_switch_id:
                // The server type id and the list index are both 1 for the ad banner.
                settingTypeID=1;
                isEnabled=getSwitchStatus(isChecked);

                // The stored value and the ad view change only with a purchase, but the request
                // below is sent either way.
                if(getSettingsList!=null && getSettingsList.size()>0) {
                    if (null != mInstance) {
                        if (mInstance.hasPurchase) {

                            // Checked hides the host's ad view and unchecked shows it, and the
                            // choice is saved at index 1.
                            if(isChecked){
                                getSettingsList.get(1).isEnabled = true;
                                Log.e("getSettingsList",""+getSettingsList.get(1).isEnabled);
                                mPreferences.saveSettingValueIntoPreference(getSettingsList);
                                mInstance.setAdViewVisibility(false);

                            }
                            else
                            {
                                getSettingsList.get(1).isEnabled = false;
                                Log.e("getSettingsList",""+getSettingsList.get(1).isEnabled);
                                mPreferences.saveSettingValueIntoPreference(getSettingsList);
                                mInstance.setAdViewVisibility(true);

                            }


                        }
                    }
                }
                callUpdateSetting();
                break;

            case R.id.settings_receive_push_notifications_switch_id :
                // Skips the call updateUI triggers while restoring this switch, since the flag is
                // cleared only after that restore.
                if(!isReceivePushNotificationsFirst){

                    // The request uses type id 3 for this switch, while its list entry sits at
                    // index 2 with settingTypeId 2.
                    settingTypeID=3;
                    isEnabled=getSwitchStatus(isChecked);
                    if(getSettingsList!=null && getSettingsList.size()>0) {
                        getSettingsList.get(2).isEnabled=isChecked;// index 2 is the "Receive Push Notifications" setting
                        mPreferences.saveSettingValueIntoPreference(getSettingsList);
                    }
                    callUpdateSetting();


                }

               break;

        }

    }

    /**
     * Fetches settings only when a connection is present; otherwise it shows the no-internet
     * dialog and sends nothing.
     */
    private void callGetSettings() {
        if (com.ixtafen.Utils.hasNetworkConnection(mContext)) {
            getSettings();
        } else {
            DialogClass.createDAlertDialog(mContext, getString(R.string.no_internet_dialog_message), false);
        }
    }
    /**
     * Passing false shows a non-cancelable "please wait" dialog unless it is already showing; true
     * dismisses it only if it is showing, so repeated calls don't stack dialogs.
     */
    private void showAndHideProgressDialog(boolean isDismiss) {
        if (pd != null) {
            if (!pd.isShowing() && !isDismiss) {
                pd.setCancelable(false);
                pd.setMessage(getString(R.string.please_wait));
                pd.show();
            } else if (pd.isShowing() && isDismiss) {
                pd.dismiss();
            }
        }
    }

    /**
     * Builds a body with user_id ("-1" when no user is stored) and device_id, shows the progress
     * dialog and posts it; replies go to onSuccess or onFailure only while the fragment is on
     * screen.
     */
    private void getSettings(){
        String mUserID = "-1";
        mUser = mPreferences.getValueFromPreference("USER", mUser);
        if (mUser != null) {
            mUserID = mUser.userId;
        }

        JsonObject GetSettingsDetails = new JsonObject();
        // If building the body throws, the trace is printed and the request still goes out with
        // whatever properties were added.
        try {
            GetSettingsDetails.addProperty("user_id", mUserID);
            GetSettingsDetails.addProperty("device_id", com.ixtafen.Utils.getDeviceId(mContext));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // getActivity must still be attached here, since its application supplies the rest
        // adapter.
        sbAPI = ((SBApplication) getActivity().getApplication()).restAdapter.create(SbAPI.class);

        if (sbAPI != null) {
            showAndHideProgressDialog(false);
            sbAPI.getSettings(GetSettingsDetails, new Callback<GetSettings>() {

                @Override
                public void success(GetSettings getSettingsResponse, Response response) {

                    if (isOnScreen)
                        onSuccess(getSettingsResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    if (isOnScreen)
                        onFailure(error);
                }
            });
        }

    }

    /**
     * Closes the progress dialog that getSettings opened.
     */
    private void onSuccess(GetSettings getSettingsResponse) {
        showAndHideProgressDialog(true);
        if(getSettingsResponse.statusId.equalsIgnoreCase("1")){
        }

    }
    /**
     * Overload chosen for the update reply type; it closes the dialog that updateSetting opened.
     */
    private void onSuccess(PinResponse pinResponse) {
        showAndHideProgressDialog(true);
        if(pinResponse.statusId.equalsIgnoreCase("1")){
        }

    }


    @ViewById(R.id.settings_radius_miles_id)
    public TextView radiusMiles_tv;

    @ViewById(R.id.settings_receive_push_notifications_ll_id)
    public LinearLayout receivePushNotifications_ll;

    @ViewById(R.id.settings_receive_push_notifications_switch_id)
    public SwitchCompat receivePushNotifications_sc;

    @ViewById(R.id.settings_hide_sponsors_ll_id)
    public LinearLayout hideSponsors_ll;

    @ViewById(R.id.settings_hide_sponsors_switch_id)
    public SwitchCompat hideSponsors_sc;

    @ViewById(R.id.settings_hide_add_banner_ll_id)
    public LinearLayout hideAddBanner_ll;

    @ViewById(R.id.settings_hide_add_banner_switch_id)
    public SwitchCompat hideAddBanner_sc;

    @ViewById(R.id.settings_notify_when_approaching_switch_id)
    public SwitchCompat notifyWhenApproaching_sc;

    @ViewById(R.id.settings_share_app_ll_id)
    public LinearLayout shareApp_ll;

    /**
     * In-memory copy of the saved settings: index 0 is radius, 1 the ad banner and 2 push
     * notifications. Handlers write by index and save the whole list, while initViews and updateUI
     * replace it from preferences.
     */
    ArrayList<Setting> getSettingsList=new ArrayList<>();



    /**
     * Reloads user and list, then sets each control by its settingTypeId rather than by its
     * position. Without a purchase the slider is disabled with a dark gray thumb, and both
     * switches are forced off and disabled.
     */
    public void updateUI() {
        mUser = mPreferences.getValueFromPreference("USER", mUser);
        getSettingsList=mPreferences.getSettingValueFromPreference(getSettingsList);

        if (getSettingsList.size()>0) {
            for (int i = 0; i < getSettingsList.size(); i++) {
                switch (getSettingsList.get(i).settingTypeId){
                    case 0:  //radius
                        if(mInstance.hasPurchase){
                            radius_seekBar.setEnabled(true);
                        }
                        else{

                            radius_seekBar.setEnabled(false);
                            radius_seekBar.getThumb().setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);
                        }
                        // The bar stands one below the stored radius, as onProgressChanged adds one;
                        // progress then holds the stored radius. A stored 25 shows 25 miles.
                        radius_seekBar.setProgress(getSettingsList.get(i).radius - 1);
                        progress = getSettingsList.get(i).radius;
                        radiusMiles_tv.setText(String.format(getString(R.string.no_of_miles), "" + progress));

                        break;

                    case 1:  //Hide Add Banner
                        if(mInstance!=null) {
                            if (mInstance.hasPurchase) {
                                hideAddBanner_sc.setEnabled(true);
                                hideAddBanner_sc.setChecked(getSettingsList.get(i).isEnabled);


                            } else {
                                // Unchecked first, so a disabled switch never shows a stale on
                                // state.
                                hideAddBanner_sc.setChecked(false);
                                hideAddBanner_sc.setEnabled(false);

                            }
                        }
                        else{
                            hideAddBanner_sc.setChecked(false);
                            hideAddBanner_sc.setEnabled(false);

                        }
                        break;

                    case 2:  //Receive Push Notifications
                        if(mInstance!=null) {
                            if (mInstance.hasPurchase) {
                                receivePushNotifications_sc.setEnabled(true);
                                receivePushNotifications_sc.setChecked(getSettingsList.get(i).isEnabled);
                                // Cleared only after the restored state is set, so later user
                                // toggles do reach the server.
                                isReceivePushNotificationsFirst=false;


                            } else {
                                receivePushNotifications_sc.setChecked(false);
                                receivePushNotifications_sc.setEnabled(false);

                            }
                        }
                        else{
                            receivePushNotifications_sc.setChecked(false);
                            receivePushNotifications_sc.setEnabled(false);

                        }

                        break;


                }

            }
        }
    }

    /**
     * Maps 0 to off and 1 to on; any other value leaves the switch as it is.
     */
    void setSwitchStatus(SwitchCompat mySwitch, int value) {
        if (value == 0) {
            mySwitch.setChecked(false);
        } else if (value == 1) {
            mySwitch.setChecked(true);
        }

    }

    /**
     * Turns a switch state into the 1 or 0 that the is_enabled field carries.
     */
    int getSwitchStatus(boolean value) {
        if (value==true) {
            return 1;
        }
        return 0;

    }



    /**
     * Closes the dialog and shows the Retrofit error message as a toast.
     */
    private void onFailure(RetrofitError error) {
        showAndHideProgressDialog(true);
        com.ixtafen.Utils.showToastMessage(mContext, error.getMessage());
    }

    /**
     * Late callbacks skip onSuccess and onFailure once isOnScreen is false, so the dialog is
     * dismissed here instead.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isOnScreen = false;
        showAndHideProgressDialog(true);
    }

    /**
     * Used only when no user is stored; the request methods use their own local copies.
     */
    String mUserID="-1";
    /**
     * Parallel to mId and walked by mNames.length, so both arrays must keep the same length and
     * order.
     */
    String[] mNames = {"Radius", "Hide Ad Banner", "Receive Push Notifications"};
    int[] mId={0,1,2};

    /**
     * Reapplies the slider's enabled state on every resume, not only when updateUI runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mInstance.hasPurchase){
            radius_seekBar.setEnabled(true);
        }
        else{

            radius_seekBar.getThumb().setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);
            radius_seekBar.setEnabled(false);
        }
    }

    @Click(R.id.settings_share_app_ll_id)
    void shareAppClicked() {
        share();
    }

    /**
     * Sends the app URL as plain text with an empty subject through a system chooser.
     */
    public void share() {
        String url = getString(R.string.app_url);
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
    }

    /**
     * Sends the current settingTypeID, isEnabled and progress. When offline the list is already
     * saved locally, but the server isn't told of the change.
     */
    private void callUpdateSetting() {

        if (Utils.hasNetworkConnection(mContext)) {
            updateSetting(settingTypeID,isEnabled,progress);
        } else {
            DialogClass.createDAlertDialog(mContext, getString(R.string.no_internet_dialog_message), false);
        }
    }

    /**
     * The parameters shadow the fields of the same names, so the body uses the values
     * callUpdateSetting passed.
     */
    private void updateSetting(int settingTypeID,int isEnabled,int radius) {
        String mUserID = "-1";
        mUser = mPreferences.getValueFromPreference("USER", mUser);
        if (null != mUser) {
            mUserID = mUser.userId;
        }

        JsonObject UpdateSettingDetails = new JsonObject();
        try {
            UpdateSettingDetails.addProperty("user_id", mUserID);
            UpdateSettingDetails.addProperty("setting_type_id",settingTypeID);
            UpdateSettingDetails.addProperty("is_enabled", isEnabled);
            UpdateSettingDetails.addProperty("device_id", com.ixtafen.Utils.getDeviceId(mContext));
            // Radius is taken from the progress field, which updateUI and onProgressChanged set.
            UpdateSettingDetails.addProperty("radius", radius);


        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new API instance is created from the application's rest adapter for each request.
        sbAPI = ((SBApplication) getActivity().getApplication()).restAdapter.create(SbAPI.class);

        if (sbAPI != null) {
            showAndHideProgressDialog(false);
            sbAPI.updateSetting(UpdateSettingDetails, new Callback<PinResponse>() {

                @Override
                public void success(PinResponse pinResponse, Response response) {

                    if (isOnScreen)
                        onSuccess(pinResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    if (isOnScreen)
                        onFailure(error);
                }
            });
        }
    }





}
