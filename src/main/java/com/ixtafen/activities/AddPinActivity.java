/*
 * Lets the user drop a typed pin on a map at their location and posts it to the server with a
 * reverse-geocoded address. initViews builds the toolbar, the type spinner, the map and the
 * location client, and onStart connects the client. onConnected then checks the fine-location
 * permission, and checkConnected polls until a last location is known. A fix fills both LatLng
 * fields, starts FetchAddressIntentService and shows the form. Dragging the marker moves the pin,
 * and save reruns the address lookup with isSave set, so AddressResultReceiver sends the pin only
 * once the fresh address arrives.
 */
package com.ixtafen.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.ixtafen.R;
import com.ixtafen.SBApplication;
import com.ixtafen.Utils;
import com.ixtafen.helper.DialogClass;
import com.ixtafen.helper.Preferences;
import com.ixtafen.model.PinResponse;
import com.ixtafen.model.User;
import com.ixtafen.network.SbAPI;
import com.ixtafen.services.FetchAddressIntentService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the map-ready callback and both location-client callbacks, so map setup and location
 * polling start from separate async events; isMapReady and mCurrentLocation record which of them
 * has completed.
 */
@EActivity(R.layout.activity_add_pin)
public class AddPinActivity extends FragmentActivity implements OnMapReadyCallback,GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    @ViewById(R.id.toolbar_id)
    public Toolbar toolbar;
    /**
     * Last spinner position; position p selects entry p-1 of mIcons and pinTypeIds, because
     * position 0 is the hint.
     */
    int selectedPos = 0;
    @ViewById(R.id.ll)
    LinearLayout mLinearLayout;
    private AddressResultReceiver mResultReceiver;
    @ViewById(R.id.pb_id)
    ProgressBar mProgressBar;
    @ViewById(R.id.add_pin_pin_type_spinner_id)
    public Spinner pinType_spinner;
    private GoogleMap mMap;
    GoogleApiClient mGoogleApiClient;
    /**
     * Set only after onMapReady has stored mMap, so onItemSelected never draws before the map
     * exists.
     */
    boolean isMapReady = false;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_FINE_LOCATION = 2;
    /**
     * Marker icons in spinner order, shifted by one for the hint: position 1 uses the first of the
     * six, position 6 the last.
     */
    int[] mIcons = {
            R.drawable.ic_icon_dot_port_inspection_user,
            R.drawable.ic_icon_dot_sting_portable_scale_user,
            R.drawable.ic_icon_dot_sting_portable_scale_user,
            R.drawable.ic_icon_construction,
            R.drawable.ic_icon_accedent,
            R.drawable.icon_dot_favorite
    };


    /**
     * Type ids sent as pin_type_id, indexed the same way as mIcons; for example spinner position 3
     * sends "7".
     */
    String[] pinTypeIds = {"5", "6", "7", "8", "9", "13"};
    ProgressDialog pd;
    SbAPI sbAPI;
    /**
     * True from initViews until onDestroy; network callbacks check it before touching the UI.
     */
    boolean isOnScreen = false;

    /**
     * Raw fix from the fused provider; marker drags overwrite its coordinates in place, and it is
     * the location handed to the address service.
     */
    Location mCurrLocation;

    /**
     * Set when a fix triggers a lookup and cleared in onReceiveResult.
     */
    protected boolean mAddressRequested;
    /**
     * Keeps a second settings dialog from stacking on the first while polling keeps finding
     * location off.
     */
    boolean isLocSettingsDialogShowing = false;
    private static final int INTENT_LOCATION_SETTINGS = 3;
    /**
     * Once true, checkConnected schedules no more polls.
     */
    boolean isGetLocation = false;
    User mUser = null;
    /**
     * Sent as user_id; stays "-1" when no user is stored in preferences.
     */
    String mUserID = "-1";
    /**
     * Last address from the address service; sent as it is, and empty if no result has arrived
     * yet.
     */
    String mAddress = "";
    Preferences mPreferences;
    /**
     * Marks a save that is waiting for its address result; the receiver clears it when it creates
     * the pin.
     */
    boolean isSave = false;
    private Context mContext;
    /**
     * Runs after the annotated views are bound, so the toolbar and spinner are set here; the form
     * stays hidden behind the progress bar until checkConnected gets a fix.
     */
    @AfterViews
    void initViews() {

        FlurryAgent.logEvent("AddPinScreen");
        isOnScreen = true;
        mContext = this;

        toolbar.setTitle(getString(R.string.add_pin));
        mPreferences = new Preferences(this, getPackageName());
        // Loads the stored user before setSpinnerAdapter, which picks the type list from it.
        mUser = mPreferences.getValueFromPreference("USER", mUser);

        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.inflateMenu(R.menu.menu_add_pin);


        setSpinnerAdapter();
        pd = new ProgressDialog(this);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.add_pin_map_id);
        // onMapReady fires later; until then mMap is null and isMapReady stays false.
        mapFragment.getMapAsync(this);

        // The client is connected in onStart, not here, and its callbacks drive the location
        // lookup.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // The Handler is created on the main thread, so address results are delivered there.
        mResultReceiver = new AddressResultReceiver(new Handler());
        initClickListeners();
        mProgressBar.setVisibility(View.VISIBLE);
        mLinearLayout.setVisibility(View.GONE);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // The pin follows the drag, while mCurrentLocation keeps the device fix for the
                // user_latitude and user_longitude fields.
                mUserPinLocation = marker.getPosition();

                // Moving mCurrLocation too makes the next address lookup, started by save,
                // describe the dragged spot.
                if(mCurrLocation!=null) {
                    mCurrLocation.setLatitude(marker.getPosition().latitude);
                    mCurrLocation.setLongitude(marker.getPosition().longitude);
                }
            }
        });

        sync();
        isMapReady = true;
    }

    void initClickListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.action_save:
                        save();
                        break;
                    default:
                        break;
                }
                // Returning false reports the click as not consumed; save runs either way.
                return false;
            }
        });

    }


    void setSpinnerAdapter() {
        int arr;
        // A null user, a null isProUser or a flag of "0" gets the free list; any other flag value
        // gets the full list.
        if(mUser!=null&&mUser.isProUser!=null) {
            if (mUser.isProUser.equals("0")) {
                arr = R.array.free_pin_types;
            } else {
                arr = R.array.pin_types;
            }
        }
        else {
            arr=R.array.free_pin_types;
        }

        List<String> mPinList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(arr)));
        // Initializing an ArrayAdapter
        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_dropdown_item, mPinList) {
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;


                // Greys the hint row to match its disabled state.
                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pinType_spinner.setAdapter(spinnerArrayAdapter);
    }

    /**
     * The marker is redrawn, where the pin stands, only after the map is ready, a fix exists and a
     * real type is chosen.
     */
    @ItemSelect(R.id.add_pin_pin_type_spinner_id)
    void onItemSelected(boolean selected, int position) {

        // The position is stored even when nothing is drawn, because createPin reads it later.
        selectedPos = position;
        // The fix itself draws no marker, so the marker first appears when a type is picked after
        // a fix exists.
        if (isMapReady && (mCurrentLocation != null && selectedPos > 0)) {
            addMyMarker(mUserPinLocation);
        }


    }


    void save() {

        // The pin is not sent here. The address lookup runs again for the current mCurrLocation,
        // and the receiver posts once it answers. Nothing happens while the hint is selected or no
        // fix exists.
        if (mUserPinLocation != null && mCurrentLocation != null && pinType_spinner.getSelectedItemPosition() != 0) {
            isSave = true;

            startIntentService();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Nothing happens on denial.
            case REQUEST_FINE_LOCATION: {
                // Only one permission was requested, so a grant comes back as a single result.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkConnected();
                }
                return;
            }

        }
    }

    /**
     * Hides the zoom buttons and traffic; called from onMapReady once mMap is set.
     */
    void sync() {
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.setTrafficEnabled(false);
    }

    /**
     * Entry point after the client connects. It polls when the permission is held; otherwise it
     * asks for it, and polling resumes from onRequestPermissionsResult.
     */
    void checkFineLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Log.v("Tag", "check fine location permission ");
            checkConnected();
        } else {
            requestFineLocationPermission(this);
        }
    }

    /**
     * The context must be an Activity for the cast; the answer comes back to
     * onRequestPermissionsResult with REQUEST_FINE_LOCATION.
     */
    private static void requestFineLocationPermission(Context context) {

        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_FINE_LOCATION);

    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {

        checkFineLocationPermission();

    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnecting leads back to onConnected, which restarts the permission check and polling.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Polls every 2000 ms until a last location is returned. Each attempt also re-checks location
     * services and the permission. After the first fix, isGetLocation stops any further
     * rescheduling. An attempt that finds the client disconnected stops; onConnected starts again.
     */
    void checkConnected() {
        Log.v("Tag", "check connected method");
        final Handler handler = new Handler();

        if (!isGetLocation) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After onStop disconnects the client, a pending poll ends here.
                    if (!mGoogleApiClient.isConnected()) {
                        return;
                    }

                    // When location services are off, no poll is rescheduled; the dialog's
                    // Settings button leads to onActivityResult, which polls again.
                    if (Utils.canGetLocation(mContext)) {
                        if (ActivityCompat.checkSelfPermission(AddPinActivity.this,
                                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            mCurrLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                            // getLastLocation can return null, for example right after location is
                            // enabled. In that case the check runs again later.
                            if (mCurrLocation != null) {
                                mCurrentLocation = new LatLng(mCurrLocation.getLatitude(), mCurrLocation.getLongitude());
                                mUserPinLocation = mCurrentLocation;

                                if (!mAddressRequested) {
                                    mAddressRequested = true;
                                }
                                // This first lookup fills mAddress in advance; isSave is false, so
                                // no pin is created from it.
                                startIntentService();

                                isGetLocation = true;

                                // Swaps the progress bar for the form now that a fix exists.
                                mProgressBar.setVisibility(View.GONE);
                                mLinearLayout.setVisibility(View.VISIBLE);
                            } else {
                                checkConnected();
                            }
                        } else {
                            // The permission can be revoked while polling; asking again ends this
                            // chain until the grant callback.
                            requestFineLocationPermission(mContext);
                        }
                    } else {
                        if (!isLocSettingsDialogShowing) {

                            locationSettingsDialog();
                        }

                    }
                }
            }, 2000);
        } else {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Replaces any earlier marker with a draggable one at currentLoc, using the icon for the
     * current type, and zooms the camera there to level 13.
     */
    public void addMyMarker(LatLng currentLoc) {
        if (currentLoc != null) {
            if (marker != null) {
                marker.remove();
            }

            // Position 0 would index -1; it is raised to 1 and stored, so the field then names the
            // first type.
            if(selectedPos-1<0){
                selectedPos=1;
            }

                 marker=mMap.addMarker(new MarkerOptions().position(currentLoc).draggable(true)
                    .icon(BitmapDescriptorFactory.fromResource(mIcons[selectedPos-1])));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLoc, 13));

        }
    }
    /**
     * The single pin marker; addMyMarker removes it before drawing a new one.
     */
    Marker marker;

    /**
     * Device fix, sent as user_latitude and user_longitude.
     */
    LatLng mCurrentLocation = null;
    /**
     * Pin position, starting at the fix and moved by drags; sent as latitude and longitude.
     */
    LatLng mUserPinLocation = null;

    @Override
    protected void onStart() {
        // onStop disconnects, so each return to the screen leads to onConnected again and restarts
        // the location check.
        mGoogleApiClient.connect();
        FlurryAgent.onStartSession(this);
        super.onStart();
    }


    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        FlurryAgent.onEndSession(this);
        super.onStop();

    }

    void openLocationSettings() {
        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(myIntent, INTENT_LOCATION_SETTINGS);
    }

    /**
     * Only the return from the settings screen restarts polling; the result code is ignored
     * because checkConnected re-checks location services itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_LOCATION_SETTINGS) {
            Log.v("Tag", "location settings result ");
            checkConnected();
        }
    }


    /**
     * Reuses the upgrade dialog layout with the title and price hidden. It is not cancelable, so
     * only its two buttons close it, and both clear isLocSettingsDialogShowing so a later poll may
     * show it again.
     */
    public void locationSettingsDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_upgrade_to_pro, null);
        alertDialogBuilder.setView(dialogView);


        alertDialogBuilder.setCancelable(false);
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
        Log.v("Tag", "location dialog");
        isLocSettingsDialogShowing = true;
        TextView title_tv = (TextView) dialogView.findViewById(R.id.dialog_title_id);
        TextView price_tv = (TextView) dialogView.findViewById(R.id.dialog_price_id);
        TextView msg_tv = (TextView) dialogView.findViewById(R.id.dialog_msg_id);
        price_tv.setVisibility(View.GONE);
        title_tv.setVisibility(View.GONE);
        msg_tv.setText("Please turn on Location Settings.");

        TextView cancel_btn = (TextView) dialogView.findViewById(R.id.dialog_cancel_id);
        TextView ok_btn = (TextView) dialogView.findViewById(R.id.dialog_ok_id);

        cancel_btn.setText("Cancel");
        ok_btn.setText("Settings");
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isLocSettingsDialogShowing = false;
                if (dialog.isShowing()) dialog.cancel();
                openLocationSettings();
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isLocSettingsDialogShowing = false;
            }
        });
    }


    /**
     * Without a network it shows an alert instead of posting; isSave is already cleared, so the
     * user must save again.
     */
    private void callCreatePin() {
        if (Utils.hasNetworkConnection(mContext)) {
            createPin();
        } else {
            DialogClass.createDAlertDialog(mContext, getString(R.string.no_internet_dialog_message), false);
        }
    }

    /**
     * Shows the dialog only when it is hidden and isDismiss is false, and dismisses it only when
     * it is showing, so repeated calls in either direction do nothing.
     */
    private void showAndHideProgressDialog(boolean isDismiss) {

        if (pd != null) {
            if (!pd.isShowing() && (isDismiss == false)) {
                pd.setCancelable(false);

                pd.setMessage(getString(R.string.please_wait));
                pd.show();
            } else if (pd.isShowing() && isDismiss) {
                pd.dismiss();
            }
        }
    }

    /**
     * Builds the JSON body from the stored fields and posts it through the application's rest
     * adapter, with the progress dialog up until a callback arrives.
     */
    private void createPin() {
        if (mUser != null)
            mUserID = mUser.userId;

        JsonObject CreatePinDetails = new JsonObject();

        try {
            CreatePinDetails.addProperty("user_id", mUserID);
            // For example spinner position 2 sends "6".
            CreatePinDetails.addProperty("pin_type_id", pinTypeIds[selectedPos - 1]);
            CreatePinDetails.addProperty("device_id", Utils.getDeviceId(mContext));
            CreatePinDetails.addProperty("latitude", mUserPinLocation.latitude);
            CreatePinDetails.addProperty("longitude", mUserPinLocation.longitude);
            CreatePinDetails.addProperty("address", mAddress);
            CreatePinDetails.addProperty("user_latitude", mCurrentLocation.latitude);
            CreatePinDetails.addProperty("user_longitude", mCurrentLocation.longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }

        sbAPI = ((SBApplication) getApplication()).restAdapter.create(SbAPI.class);
        if (sbAPI != null) {
            showAndHideProgressDialog(false);
            sbAPI.createPin(CreatePinDetails, new Callback<PinResponse>() {
                // Responses that arrive after onDestroy are dropped; onDestroy dismisses the
                // progress dialog.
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

    private void onSuccess(PinResponse pinResponse) {
        showAndHideProgressDialog(true);
        // Status "1" means the pin was created and the screen closes. Status "0" shows the server
        // message if there is one; any other status only hides the progress dialog.
        if (pinResponse.statusId.equalsIgnoreCase("1")) {
            FlurryAgent.logEvent("Add Pin");
            finish();
        } else if (pinResponse.statusId.equalsIgnoreCase("0")) {
            if (pinResponse.message != null) {
                showAlertBox(pinResponse.message, "ok");
            }


        }
    }

    /**
     * The dialog is not cancelable, so the user closes it with the button.
     */
    public void showAlertBox(String msg, String positiveText) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setMessage(msg);

        alertDialogBuilder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void onFailure(RetrofitError error) {
        showAndHideProgressDialog(true);
        // Shows the Retrofit error message as a toast; the screen stays open so the user can save
        // again.
        Utils.showToastMessage(mContext, error.getMessage());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared before the dialog is dismissed, so late callbacks are dropped.
        isOnScreen = false;
        showAndHideProgressDialog(true);
        ((SBApplication) getApplication()).isBackground = "1";

        Log.e("onDestroy", ((SBApplication) getApplication()).isBackground);


    }


    @Override
    protected void onResume() {
        // Marks the app as in the foreground on the shared application object; onPause and
        // onDestroy set it back to "1".
        super.onResume();

        ((SBApplication) getApplication()).isBackground = "0";

        Log.e("onResume", ((SBApplication) getApplication()).isBackground);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((SBApplication) getApplication()).isBackground = "1";
        Log.e("onPause", ((SBApplication) getApplication()).isBackground);

    }


    @SuppressLint("ParcelCreator")
    class AddressResultReceiver extends ResultReceiver {
        /**
         * Results are delivered on the given handler's thread.
         */
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        /**
         * Receives the address sent from FetchAddressIntentService and, if a save is pending, creates the pin.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // Cleared on every result, including failures and empty data.
            mAddressRequested = false;


            if (resultData != null) {
                // Only code 0 counts as success; other codes leave mAddress and a pending isSave
                // as they were.
                if (resultCode == 0) {

                    mAddress = resultData.getString("com.ixtafen.RESULT_DATA_KEY");


                    // isSave is cleared before the call, so a later lookup does not post the pin
                    // twice.
                    if (isSave) {
                        isSave = false;
                        callCreatePin();
                    }


                }

            }

        }


    }

    /**
     * Passes the receiver and mCurrLocation to FetchAddressIntentService; the outcome comes back
     * through the receiver's onReceiveResult.
     */
    protected void startIntentService() {

        Intent intent = new Intent(this, FetchAddressIntentService.class);

        intent.putExtra("com.ixtafen.RECEIVER", mResultReceiver);

        intent.putExtra("com.ixtafen.LOCATION_DATA_EXTRA", mCurrLocation);

        startService(intent);
    }

}
