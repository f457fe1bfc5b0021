/*
 * Shows a map of nearby pins around the device and a details panel for the pin the user taps. The
 * location path runs onStart (connects the location client), then onConnected or onResume,
 * checkFineLocationPermission, checkConnected, callGetNearPins, getNearPins, onSuccess,
 * addMarkersToMap and finally moveToCurrentLocation. Tapping a marker maps its id through
 * mMarkerList to an index in getNearPinsResponse.pins, fetches that pin's details and fills the
 * panel with setPinDetails. The panel's favorite, verify, website and coupon controls act on the
 * shared mPin. A successful favorite or verify call reloads every pin. The device position is kept
 * on the host activity as mCurrentLocation, and every request reads it from there.
 */
package com.ixtafen.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.ixtafen.R;
import com.ixtafen.SBApplication;
import com.ixtafen.Utils;
import com.ixtafen.activities.HomeActivity;
import com.ixtafen.helper.DialogClass;
import com.ixtafen.helper.PermissionUtils;
import com.ixtafen.helper.Preferences;
import com.ixtafen.interfaces.OnServiceLoaded;
import com.ixtafen.model.FilterItem;
import com.ixtafen.model.GetMapPinDetails;
import com.ixtafen.model.GetNearPins;
import com.ixtafen.model.Pin;
import com.ixtafen.model.PinResponse;
import com.ixtafen.model.Setting;
import com.ixtafen.model.User;
import com.ixtafen.network.SbAPI;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Lint flags the constructor that takes arguments. When the system recreates this fragment it uses
 * the empty one, so onCreateView falls back to the host activity for onServiceLoaded.
 */
@SuppressLint("ValidFragment")
public class FragmentLocation extends BaseFragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnInfoWindowLongClickListener, GoogleMap.OnInfoWindowCloseListener, ActivityCompat.OnRequestPermissionsResultCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {
    public static int LOCATION_PERMISSION_REQUEST_CODE = 50;
    /**
     * Passed to requestPermissions and checked in onRequestPermissionsResult. Results that carry
     * any other code are ignored.
     */
    private static final int REQUEST_CODE_FINE_LOCATION = 0x2;
    private View mRootView;
    private SupportMapFragment mMapFragment;
    public GoogleMap mMap;
    private Marker mMarker;
    private Context mContext;
    /**
     * Set when the user refuses the permission. onResume reads it once to show an explanation
     * instead of asking again, then resets it.
     */
    private boolean mPermissionDenied = false;
    /**
     * Request types passed to onSuccess(PinResponse, int). Only VERIFY_PIN also hides the verify
     * button.
     */
    private static final int VERIFY_PIN = 2;
    /**
     * Bounds of the pins from the latest request. getNearPins recreates it before each call,
     * addMarkersToMap adds each pin, and moveToCurrentLocation adds the device position before
     * building it.
     */
    LatLngBounds.Builder builder;
    /**
     * Host activity. It holds mCurrentLocation, which every request needs, and mPinId, which
     * onNotification consumes.
     */
    HomeActivity mInstance;
    TextView mPinName_tv, mPinDistance_tv, mPinPhoneNumber_tv, mPinAddress_tv, mPinVerified_tv, mPinTime_tv;
    Button mPinWebsite_btn, mPinCoupon_btn, mPinVerify_btn;
    ImageView mPinFavorite_img;
    private LinearLayout mPinDetails;
    ImageButton mCurrLocation_ib;
    private static final int SET_FAV_PIN = 1;
    /**
     * True from onCreateView until onDestroy. Network callbacks check it so that responses
     * arriving after destruction do not touch views or dialogs.
     */
    boolean isOnScreen = false;
    /**
     * Keeps checkConnected from stacking a new settings dialog each time it runs while location is
     * off. Both dialog buttons reset it.
     */
    boolean isLocSettingsDialogShowing = false;
    /**
     * Request code for the system location settings screen. onActivityResult reruns checkConnected
     * when the user comes back.
     */
    private static final int INTENT_LOCATION_SETTINGS = 3;
    boolean isGetLocation = false;
    /**
     * Created lazily in checkConnected. Its pending callbacks are cleared when no location is
     * found and again in onDestroy.
     */
    Handler handler = null;

    OnServiceLoaded onServiceLoaded;
    User mUser = null;
    /**
     * The user id stays "-1" until a stored user or a pins response provides one. The token stays
     * empty unless the isToken preference is set.
     */
    String token = "", mUserID = "-1";
    boolean isToken = false;
    /**
     * Pin that the panel buttons act on. It is set by onMarkerClick, overwritten on each pass of
     * the addMarkersToMap loop, and replaced by the detailed pin in setPinDetails.
     */
    Pin mPin;
    /**
     * Last response that had pins. The indexes in mMarkerList point into its pins list.
     */
    GetNearPins getNearPinsResponse;
    /**
     * Mirrors the heart icon. onClick flips it before the favorite request is sent.
     */
    boolean isFavorite = false;
    SbAPI sbAPI;
    Preferences mPreferences;
    ProgressDialog pd;


    /**
     * Fallback panel titles, read in setPinDetails at type id minus one for type ids 1 to 9. For
     * example, type 3 gives "Hotel".
     */
    String[] markerNames = {"Gas Station", "Restaurant", "Hotel", "Port Of Entry", "DOT Inspection", "DOT Portable Scale", "DOT String", "Construction", "Accident"};
    int[] markerIds = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    /**
     * Fourteen icons, indexed by addMarkersToMap. The default branch uses type id minus one, so
     * type 8 gives index 7, the construction icon; that branch needs type ids from 1 to 14. Index
     * 10 is used for type 13, index 12 for unverified type 5, and index 13 for unverified types 6
     * and 7.
     */
    int[] mMarkerIcons = {R.drawable.ic_icon_dot_gas, R.drawable.ic_icon_dot_restaurant, R.drawable.ic_icon_dot_hotel,
            R.drawable.ic_icon_dot_sting_portable_scale, R.drawable.ic_icon_dot_port_inspection, R.drawable.ic_icon_dot_sting_portable_scale,
            R.drawable.ic_icon_dot_sting_portable_scale, R.drawable.ic_icon_construction, R.drawable.ic_icon_accedent, R.drawable.ic_icon_dot_port_inspection,
            R.drawable.ic_icon_dot_favorite, R.drawable.ic_icon_dot_traffic, R.drawable.ic_icon_dot_port_inspection_user, R.drawable.ic_icon_dot_sting_portable_scale_user
    };

    /**
     * Only one user marker exists at a time. addUserMarker removes the previous one before adding
     * a new one.
     */
    Marker userMarker;
    GoogleApiClient mGoogleApiClient;
    /**
     * Info window anchor as fractions of the icon size: half the width across and 0.3 of the
     * height down.
     */
    Float infoWindowAnchorX = 0.5f;
    Float infoWindowAnchorY = 0.3f;
    boolean isFirst = true;

    /**
     * Maps a map marker id to the index of its pin in getNearPinsResponse.pins. onSuccess clears
     * it on each pins response. Markers missing from it, such as the current-location marker, do
     * nothing when tapped.
     */
    HashMap<String, Integer> mMarkerList = new HashMap<>();
    /**
     * Filter items reloaded from preferences in getNearPins. Items with iconStatus set become
     * filter_type_ids, and the item at index 10 switches the traffic layer.
     */
    public ArrayList<FilterItem> mItemsList = new ArrayList<>();
    /**
     * Only the first setting is read, for its search radius.
     */
    ArrayList<Setting> getSettingsList = new ArrayList<>();

    /**
     * Used by the system when it recreates the fragment. onServiceLoaded is then filled from the
     * host in onCreateView.
     */
    public FragmentLocation() {

    }

    @SuppressLint("ValidFragment")
    public FragmentLocation(OnServiceLoaded onServiceLoaded) {
        this.onServiceLoaded = onServiceLoaded;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_location, container, false);
        // Logs an analytics event each time the view is created.
        FlurryAgent.logEvent("MapViewScreen");
        mContext = getActivity();
        mInstance = (HomeActivity) getActivity();
        // A fragment that the system recreates with the empty constructor reports to its host.
        if (onServiceLoaded == null)
            onServiceLoaded = mInstance;
        mPinDetails = (LinearLayout) mRootView.findViewById(R.id.pin_details_id);
        // Preferences are keyed by the package name. The same instance supplies the token, the
        // stored user, the filters and the settings.
        mPreferences = new Preferences(mContext, mContext.getPackageName());
        isOnScreen = true;
        // A single progress dialog is shared by all requests through showAndHideProgressDialog.
        pd = new ProgressDialog(mContext);
        isToken = mPreferences.getValueFromPreference("isToken", false);
        if (isToken) {
            token = mPreferences.getValueFromPreference("token", "");
        }
        // The panel stays hidden until a marker's details arrive.
        mPinDetails.setVisibility(View.GONE);
        mPinName_tv = (TextView) mRootView.findViewById(R.id.pin_type_name_id);
        mPinDistance_tv = (TextView) mRootView.findViewById(R.id.pin_distance_id);
        mPinPhoneNumber_tv = (TextView) mRootView.findViewById(R.id.pin_phone_number_id);
        mPinAddress_tv = (TextView) mRootView.findViewById(R.id.pin_address_id);
        mPinWebsite_btn = (Button) mRootView.findViewById(R.id.pin_type_website_id);
        mPinCoupon_btn = (Button) mRootView.findViewById(R.id.pin_type_coupon_id);
        mPinFavorite_img = (ImageView) mRootView.findViewById(R.id.pin_favourite_image_id);
        mPinVerified_tv = (TextView) mRootView.findViewById(R.id.pin_type_verified_id);
        mPinTime_tv = (TextView) mRootView.findViewById(R.id.pin_time_id);
        mPinVerify_btn = (Button) mRootView.findViewById(R.id.pin_type_verify_id);
        mCurrLocation_ib = (ImageButton) mRootView.findViewById(R.id.curr_location_id);
        mPinWebsite_btn.setOnClickListener(this);
        mPinVerify_btn.setOnClickListener(this);
        mPinCoupon_btn.setOnClickListener(this);
        mPinFavorite_img.setOnClickListener(this);
        mCurrLocation_ib.setOnClickListener(this);
        // Stored user from an earlier session. Without one, mUserID stays "-1" until onSuccess
        // saves a user from the server.
        mUser = mPreferences.getValueFromPreference("USER", mUser);
        if (mUser != null)
            mUserID = mUser.userId;

        return mRootView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The map is a child fragment, so it is looked up through the child fragment manager.
        // getMapAsync later calls onMapReady.
        super.onActivityCreated(savedInstanceState);
        mMapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map_id);
        mMapFragment.getMapAsync(this);

        // Create an instance of GoogleAPIClient.
        if (mGoogleApiClient == null) {
            // The client is built only once. onStart connects it and onStop disconnects it, so it
            // must exist before onStart runs.
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }
    /**
     * Must run only after onMapReady has set mMap. It hides the zoom buttons and sends marker taps
     * to onMarkerClick.
     */
    void sync() {
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.setOnMarkerClickListener(this);
        mMap.setContentDescription("Map with lots of markers.");
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only this fragment's location request is handled here.
        if (requestCode != REQUEST_CODE_FINE_LOCATION) {
            return;
        }

        // A single granted result starts the location lookup right away.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkConnected();
        } else if (grantResults.length == 1) {
            mPermissionDenied = true;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored for every later marker and camera call. Until this runs, mMap is null, and
        // moveToCurrentLocation does nothing.
        mMap = googleMap;
        sync();
        // Tapping empty map closes the details panel.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                if (mPinDetails.getVisibility() == View.VISIBLE) {
                    mPinDetails.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Taps on markers not found in mMarkerList are ignored.
        Utils.showLog("onMarkerClick "+marker.getId() +" " + mMarkerList.get(marker.getId()));
        if(mMarkerList.get(marker.getId()) != null) {
            Utils.showLog("onMarkerClick");
            // The index stored for this marker selects its pin from the last pins response. That
            // pin's id is then used to fetch full details.
            mPin = getNearPinsResponse.pins.get(mMarkerList.get(marker.getId()));
            Utils.showLog("onMarkerClick"+mPin.pinId);
            callGetMapPinDetailsById();
        }

        // Returning true consumes the tap, so the map neither centers on the marker nor opens its
        // info window.
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onInfoWindowLongClick(Marker marker) {

    }

    @Override
    public void onInfoWindowClose(Marker marker) {

    }

    /**
     * Called from onResume after a denial, in place of a new permission request.
     */
    private void showMissingPermissionError() {
        PermissionUtils.PermissionDeniedDialog
                .newInstance(true).show(getChildFragmentManager(), "dialog");
    }

    /**
     * The last location can only be read once the client is connected, so the permission check
     * runs again here.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        checkFineLocationPermission();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Runs from onConnected and onResume. On resume the client may not be connected yet, in which
     * case checkConnected finds no location and onConnected tries again.
     */
    public void checkFineLocationPermission() {
        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Log.v("Tag", "check fine location permission ");

            checkConnected();
        } else {
            // Permission has not been granted yet. Request it directly.
            requestFineLocationPermission(mContext);
        }

    }

    /**
     * The context is cast to Activity. mContext is the host activity set in onCreateView.
     */
    private static void requestFineLocationPermission(Context context) {
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_CODE_FINE_LOCATION);
    }

    /**
     * Loads pins only when location services are on, the permission is granted, and a last known
     * location exists. When location services are off, it offers the settings dialog instead.
     */
    void checkConnected() {
        Log.v("Tag", "check connected method");
        if (handler == null)
            handler = new Handler();
        // Location services are switched off in this case, so the else branch at the bottom offers
        // settings.
        if (Utils.canGetLocation(mContext))
        {
            if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Get last known location. Until the client has connected there is none to read;
                // onConnected checks again.
                Location mLastLocation = mGoogleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;
                // The position is stored on the host activity before the pins request, because
                // getNearPins and every detail or verify request read it from there.
                if (mLastLocation != null && mInstance != null) {
                    mInstance.mCurrentLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                    callGetNearPins();
                    isGetLocation = true;
                } else {
                    // No location was found yet. Pending handler work is dropped, and a later
                    // onConnected or resume will retry.
                    if (handler != null) {
                        Log.v("Tag", "call bak removed");
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            } else {
                // Permission has not been granted yet. Request it directly.
                requestFineLocationPermission(mContext);
            }
        }else{
             // Shows the dialog only if one isn't already open, and shows ads unless the host
             // reports a purchase.
             if(!isLocSettingsDialogShowing)
                 locationSettingsDialog();
            if(mInstance != null && !mInstance.hasPurchase)
                mInstance.setAdViewVisibility(true);
        }
    }
    /**
     * Reuses the upgrade dialog layout with its title and price hidden. The dialog cannot be
     * cancelled, so one of its two buttons must close it, and both clear
     * isLocSettingsDialogShowing.
     */
    public void locationSettingsDialog()
    {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        final View promptUpdate = inflater.inflate(R.layout.dialog_upgrade_to_pro, null);
        alertDialogBuilder.setView(promptUpdate);

        alertDialogBuilder.setCancelable(false);
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
        Log.v("Tag", "location dialog");
        isLocSettingsDialogShowing = true;

        TextView title_tv = (TextView) promptUpdate.findViewById(R.id.dialog_title_id);
        TextView price_tv = (TextView) promptUpdate.findViewById(R.id.dialog_price_id);
        TextView msg_tv = (TextView) promptUpdate.findViewById(R.id.dialog_msg_id);
        price_tv.setVisibility(View.GONE);
        title_tv.setVisibility(View.GONE);
        msg_tv.setText("Please turn on Location Settings.");

        TextView cancel_btn = (TextView) promptUpdate.findViewById(R.id.dialog_cancel_id);
        TextView ok_btn = (TextView) promptUpdate.findViewById(R.id.dialog_ok_id);
        cancel_btn.setText("Cancel");
        ok_btn.setText("Settings");
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isLocSettingsDialogShowing = false;

                if (dialog.isShowing()) //Just in case
                    dialog.cancel();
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
     * Started for a result, so that returning from settings reaches onActivityResult and retries.
     * The IllegalStateException thrown when the fragment is detached is caught, and nothing is
     * started.
     */
    void openLocationSettings() {

        try {
            final Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(myIntent, INTENT_LOCATION_SETTINGS);

        } catch (IllegalStateException e) {

        }

    }
    /**
     * The result code is not read. checkConnected reads the location state itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case INTENT_LOCATION_SETTINGS:
                Log.v("Tag", "location settings result ");
                checkConnected();
                break;
        }
    }

    /**
     * A null position leaves the map unchanged. Otherwise the previous azure marker is replaced.
     * mMap must already be set.
     */
    public void addUserMarker(LatLng currLoc) {
        if (currLoc != null) {
            if (userMarker != null)
                userMarker.remove();
            userMarker = mMap.addMarker(new MarkerOptions().position(currLoc).draggable(false).icon(BitmapDescriptorFactory
                    .defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
        }
    }

    @Override
    public void onStart() {
        // Connects before the superclass starts. onConnected then triggers the location check.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }
    /**
     * Without a network the camera still moves to the device, and an alert explains why no pins
     * appear.
     */
    public void callGetNearPins() {
        if (Utils.hasNetworkConnection(mContext)) {
            getNearPins();
        } else {
           moveToCurrentLocation();
            DialogClass.createDAlertDialog(mContext,
                    getString(R.string.no_internet_dialog_message), false);
        }
    }

    /**
     * Passing false shows the dialog only if it is hidden, and passing true dismisses it only if
     * it is showing. Back-to-back requests therefore share one dialog, and one dismiss closes it.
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
     * Clears the map, collects the radius and filters, posts the pins request, and routes the
     * result to onSuccess or onFailure. mMap and mInstance.mCurrentLocation must be set first.
     */
    private void getNearPins() {
        // Removes every marker, including earlier current-location markers. mMarkerList is cleared
        // later, in onSuccess.
        mMap.clear();
        String filterPos = "";
        // Default search radius, used when no saved setting exists.
        int radius=30;
        if (mPreferences != null) {
            mItemsList = mPreferences.getValueFromPreference(mItemsList);
            getSettingsList = mPreferences.getSettingValueFromPreference(getSettingsList);
        }
        if(getSettingsList != null && getSettingsList.size() > 0)
        {
            radius = getSettingsList.get(0).radius;
        }
        // Joins the ids of enabled filters with commas. For example, enabled ids 2 and 5 give
        // "2,5," and then "2,5" after the trailing comma is cut. With none enabled the value stays
        // "".
        if (mItemsList != null && mItemsList.size() > 0) {
            for (int i = 0; i < mItemsList.size(); i++) {
                if (mItemsList.get(i).iconStatus) {
                    filterPos = filterPos + mItemsList.get(i).itemId + ",";
                }
            }
            if (filterPos != null && filterPos.length() > 0) {
                filterPos = filterPos.substring(0, filterPos.length() - 1);
            }
        }
           JsonObject GetNearestPinDetails = new JsonObject();
        // An exception while filling fields is printed, and the request goes out with whatever
        // fields were added before it.
        try {

            GetNearestPinDetails.addProperty("user_id", mUserID);
            GetNearestPinDetails.addProperty("device_id", Utils.getDeviceId(mContext));
            GetNearestPinDetails.addProperty("device_token", token);
            GetNearestPinDetails.addProperty("filter_type_ids", filterPos);
            GetNearestPinDetails.addProperty("radius", radius);
            GetNearestPinDetails.addProperty("latitude", mInstance.mCurrentLocation.latitude);
            GetNearestPinDetails.addProperty("longitude", mInstance.mCurrentLocation.longitude);
            GetNearestPinDetails.addProperty("platform_type", 2);
            GetNearestPinDetails.addProperty("is_background", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A fresh builder, so the bounds cover only this response's pins plus the device.
        builder = new LatLngBounds.Builder();
        sbAPI = ((SBApplication) getActivity().getApplication()).restAdapter.create(SbAPI.class);
        if (sbAPI != null) {
            // Shown here and dismissed by onSuccess or onFailure.
            showAndHideProgressDialog(false);
            sbAPI.getNearPins(GetNearestPinDetails, new Callback<GetNearPins>() {
                @Override
                public void success(GetNearPins getNearPinsResponse, Response response) {

                    if (isOnScreen)
                        onSuccess(getNearPinsResponse);

                }

                @Override
                public void failure(RetrofitError error) {
                    if (isOnScreen)
                        onFailure(error);
                    // On failure the camera still moves to the device. With mMarkerList cleared by
                    // an earlier response it zooms in; otherwise it fits the old bounds.
                    if (builder != null && mMap != null) {
                        moveToCurrentLocation();
                    }
                }
            });

            // The host service starts as soon as the request is queued. It does not wait for the
            // response.
            if (mInstance == null)
                mInstance = (HomeActivity) getActivity();
            mInstance.startService();

        }
    }

    /**
     * Handles the pins response, which also carries the user. It redraws markers, updates the
     * stored user and pro status, sets the traffic layer, and opens any pin that a notification
     * asked for.
     */
    public void onSuccess(GetNearPins getNearPinsResponse) {
        showAndHideProgressDialog(true);
        if (getNearPinsResponse != null) {
            // Old marker ids are dropped, because getNearPins already removed those markers from
            // the map.
            if(mMarkerList.size() > 0)
                mMarkerList.clear();
            if (getNearPinsResponse.statusId != null) {
                if (getNearPinsResponse.statusId.equalsIgnoreCase("1")) {

                    addMarkersToMap(getNearPinsResponse);
                    // Adopts the server's user id when no user was stored, so later requests stop
                    // sending "-1".
                    if(mPreferences!=null && mUser == null && getNearPinsResponse.user != null) {
                        mPreferences.saveValueIntoPreference("USER", getNearPinsResponse.user);
                        mUserID = getNearPinsResponse.user.userId;
                    }
                }
                // The user field is taken even when statusId is not "1". A null user leaves the
                // stored one unsaved.
                mUser = getNearPinsResponse.user;
                if(mUser != null) {
                    mPreferences.saveValueIntoPreference("USER", mUser);
                    if (mUser.isProUser != null) {
                        onServiceLoaded.onComplete(mUser.isProUser);
                    }
                }
                if(mMap != null) {
                    // Reads the filter item at index 10 as the traffic toggle. Any other state,
                    // including an empty list, turns traffic off.
                    if (mItemsList != null && mItemsList.size() > 0 && mItemsList.get(10) != null && mItemsList.get(10).iconStatus && mMap != null) {
                        mMap.setTrafficEnabled(true);
                    } else {
                        mMap.setTrafficEnabled(false);
                    }
                }
                if(mInstance != null)
                {
                    // Opens the pin that the host recorded, for example from a notification, once
                    // pins and location are in place.
                    onNotification(mInstance.mPinId);
                }
            }

        }else{
            if(mMarkerList != null)
                mMarkerList.clear();
            // A null response still centers the camera on the device.
            moveToCurrentLocation();
        }
    }

    /**
     * Closes the progress dialog and shows the error message as a toast.
     */
    private void onFailure(RetrofitError error) {
        showAndHideProgressDialog(true);
        Utils.showToastMessage(mContext, error.getMessage());
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Late network callbacks check this flag and return without touching views.
        isOnScreen = false;
        showAndHideProgressDialog(true);
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }
    /**
     * Draws one marker per pin and records its index. Marker ids are assigned by the map at add
     * time, so the index map is rebuilt on every call.
     */
    private void addMarkersToMap(GetNearPins getNearPinsResponse) {
         // Any open details panel refers to markers that are gone, so it is closed.
         mPinDetails.setVisibility(View.GONE);
        if (getNearPinsResponse != null && getNearPinsResponse.pins.size() > 0) {
            // Kept only when pins exist, so indexes from an empty response never point into it.
            this.getNearPinsResponse = getNearPinsResponse;
            for (int i = 0; i < getNearPinsResponse.pins.size(); i++) {
                mPin = getNearPinsResponse.pins.get(i);

                if (mPin != null) {
                    LatLng latLng = new LatLng(mPin.latitude, mPin.longitude);
                    builder.include(latLng);
                    if (mPin != null && mPin.pinTypeId != null) {
                        // Picks the icon by type id. For example, an unverified type 5 uses index
                        // 12, an unverified type 6 or 7 uses index 13, type 4 uses index 4, type
                        // 13 uses index 10, and any other type uses id minus one, so a verified
                        // type 5 gets index 4.
                        if (Utils.convertStringToInt(mPin.pinTypeId) == 5 && mPin.verifyCount< 1)
                            mMarker = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(mMarkerIcons[mMarkerIcons.length - 2])).infoWindowAnchor(infoWindowAnchorX, infoWindowAnchorY));
                        else if(mPin != null && mPin.pinTypeId != null &&( Utils.convertStringToInt(mPin.pinTypeId) == 6 || Utils.convertStringToInt(mPin.pinTypeId) == 7) && mPin.verifyCount< 1)
                            mMarker = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(mMarkerIcons[mMarkerIcons.length - 1])).infoWindowAnchor(infoWindowAnchorX, infoWindowAnchorY));
                        else if(mPin != null && mPin.pinTypeId != null && Utils.convertStringToInt(mPin.pinTypeId) == 4)
                            mMarker = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(mMarkerIcons[Utils.convertStringToInt(mPin.pinTypeId)])).infoWindowAnchor(infoWindowAnchorX, infoWindowAnchorY));
                        else if (mPin != null && mPin.pinTypeId != null && Utils.convertStringToInt(mPin.pinTypeId) == 13)
                            mMarker = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(mMarkerIcons[10])).infoWindowAnchor(infoWindowAnchorX, infoWindowAnchorY));
                        else
                            mMarker = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(mMarkerIcons[Utils.convertStringToInt(mPin.pinTypeId) - 1])).infoWindowAnchor(infoWindowAnchorX, infoWindowAnchorY));
                    }
                    if (!mMarkerList.containsValue(mPin.pinId))
                        mMarkerList.put(mMarker.getId(), i);
                    else
                    {
                        mMarker.remove();
                    }
                }
            }
        }else{
            // With no pins, the old index map is cleared, and taps then do nothing.
            if(mMarkerList.size() > 0)
            mMarkerList.clear();
        }
        // After drawing, the camera fits the pins and the device.
        if (builder != null && mMap != null) {
            moveToCurrentLocation();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.curr_location_id:
                moveToCurrentLocation();
                break;
            // Only pro users ("1") can favorite. The icon flips before the request is sent, and a
            // successful response reloads every pin.
            case R.id.pin_favourite_image_id:
                if(mUser != null &&  "1".equals(mUser.isProUser)) {
                    if (isFavorite) {
                        mPinFavorite_img.setImageResource(R.drawable.ic_fav_inactive);
                        isFavorite = false;

                    } else {
                        mPinFavorite_img.setImageResource(R.drawable.ic_fav_active);
                        isFavorite = true;
                    }
                    callSetFavoritePins();
                }else{
                    mInstance.upgradeToProDialog(getString(R.string.pro_user_dialog_msg));
                }
                break;
            case R.id.pin_type_verify_id:
                // Verifying is allowed within 2 miles of the selected pin, for example "1.5" but
                // not "2.1". Without a selected pin the alert is shown instead.
                if(mPin != null && Utils.convertStringToDouble(mPin.miles) <= 2) {
                    callVerifyPin(0);
                }else{
                    showMilesAlert(getString(R.string.sorry_two_miles));
                }
                break;
            // setOpenCloseLayout relabels this button as open for type 4, so within 7 miles it
            // sends an open vote (1). For other types it opens the pin's website.
            case R.id.pin_type_website_id:
                if (mPin != null) {
                    if (mPin.pinTypeId != null && Utils.convertStringToInt(mPin.pinTypeId) == 4) {
                        if(Utils.convertStringToDouble(mPin.miles) <= 7) {
                            callVerifyPin(1);
                        }else{
                            showMilesAlert(getString(R.string.sorry_seven_miles));
                        }
                    } else {
                        openUrl(mPin.websiteUrl);
                    }
                }
                break;
            // For type 4 this button is relabeled as closed and sends status 0 within 7 miles. For
            // other types it opens the coupon URL.
            case R.id.pin_type_coupon_id:
                if (mPin != null) {
                    if (mPin.pinTypeId != null && Utils.convertStringToInt(mPin.pinTypeId) == 4) {
                        if(Utils.convertStringToDouble(mPin.miles) <= 7) {
                            callVerifyPin(0);
                        }else{
                            showMilesAlert(getString(R.string.sorry_seven_miles));
                        }
                    } else {
                        openUrl(mPin.couponsUrl);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A null or empty URL does nothing. Otherwise the system picks an app to view it.
     */
    void openUrl(String url) {
        Log.v("tag","url : " + url);
        if (url != null && url.length() > 0) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Posts the favorite request only when online; otherwise it shows the offline alert.
     */
    private void callSetFavoritePins() {
        if (Utils.hasNetworkConnection(mContext)) {
            setFavoritePin();
        } else {
            DialogClass.createDAlertDialog(mContext,
                    getString(R.string.no_internet_dialog_message), false);
        }
    }

    /**
     * Sends user, device and pin ids. A status "1" response reloads all pins through onSuccess.
     */
    private void setFavoritePin() {
        JsonObject SetFavoritePin = new JsonObject();
        try {
            SetFavoritePin.addProperty("user_id", mUserID);
            SetFavoritePin.addProperty("device_id", Utils.getDeviceId(mContext));
            SetFavoritePin.addProperty("pin_id", mPin.pinId);

        } catch (Exception e) {
            e.printStackTrace();
        }

        sbAPI = ((SBApplication) getActivity().getApplication()).restAdapter.create(SbAPI.class);
        if (sbAPI != null) {
            showAndHideProgressDialog(false);
            sbAPI.setFavoritePin(SetFavoritePin, new Callback<PinResponse>() {
                @Override
                public void success(PinResponse pinResponse, Response response) {
                    if (isOnScreen)
                        onSuccess(pinResponse, SET_FAV_PIN);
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
     * On status "1" it reloads pins. The progress dialog stays up through that request, because
     * showing an already visible dialog is skipped and the pins onSuccess dismisses it. On "0" it
     * closes the dialog and shows the server's message.
     */
    private void onSuccess(PinResponse pinResponse, int requestType) {
        if (pinResponse.statusId.equalsIgnoreCase("1")) {
            ((SBApplication)getActivity().getApplication()).isBackground="0";
             getNearPins();
            if (requestType == VERIFY_PIN) {
                mPinVerify_btn.setVisibility(View.GONE);
            }
        } else if(pinResponse.statusId.equalsIgnoreCase("0")) {
            showAndHideProgressDialog(true);
            showMilesAlert(pinResponse.message);
        }
    }

 /**
  * Called from onMarkerClick after mPin was set from the tapped marker.
  */
 private void callGetMapPinDetailsById() {
     Utils.showLog("callGetMapPinDetailsById");
        if (Utils.hasNetworkConnection(mContext)) {
            if(mPin != null && mPin.pinId != null)
                Utils.showLog("callGetMapPinDetailsById"+mPin.pinId);
            getMapPinDetailsById(mPin.pinId);

        } else {
            DialogClass.createDAlertDialog(mContext,
                    getString(R.string.no_internet_dialog_message), false);
        }
     Utils.showLog("callGetMapPinDetailsById out");
    }

    /**
     * Sends the pin id with the device position. The detailed pin replaces mPin in setPinDetails,
     * and its miles value drives the 2- and 7-mile checks in onClick.
     */
    public void getMapPinDetailsById(String pinId) {
        JsonObject PinDetails = new JsonObject();
        try {
            PinDetails.addProperty("user_id", mUserID);
            PinDetails.addProperty("device_id", Utils.getDeviceId(mContext));
            PinDetails.addProperty("pin_id", pinId);
            PinDetails.addProperty("latitude", mInstance.mCurrentLocation.latitude);
            PinDetails.addProperty("longitude", mInstance.mCurrentLocation.longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sbAPI = ((SBApplication) getActivity().getApplication()).restAdapter.create(SbAPI.class);
        if (sbAPI != null) {
            showAndHideProgressDialog(false);
            sbAPI.getMapPinDetailsById(PinDetails, new Callback<GetMapPinDetails>() {
                @Override
                public void success(GetMapPinDetails getMapPinDetailsResponse, Response response) {
                    if (isOnScreen)
                        onSuccess(getMapPinDetailsResponse);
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
     * On status "1" the panel opens. When the pins list is empty it opens still showing the
     * previous pin's contents.
     */
    private void onSuccess(GetMapPinDetails getMapPinDetailsResponse) {
        showAndHideProgressDialog(true);
        if (getMapPinDetailsResponse.statusId.equalsIgnoreCase("1")) {
            mPinDetails.setVisibility(View.VISIBLE);
            if (getMapPinDetailsResponse.pins.size() > 0)
                setPinDetails(getMapPinDetailsResponse.pins.get(0));
        }
    }

    /**
     * isVerify is the poe_pin_status sent for type 4 pins, where 1 means an open vote and 0 a
     * closed vote.
     */
    private void callVerifyPin(int isVerify) {
        if (Utils.hasNetworkConnection(mContext)) {
            verifyPin(isVerify);
        } else {
            DialogClass.createDAlertDialog(mContext,
                    getString(R.string.no_internet_dialog_message), false);
        }
    }

    /**
     * Posts a vote on mPin with the device position. Types other than 4 always send status 0, so
     * the verify button sends 0 as well.
     */
    private void verifyPin(int isVerify) {
        JsonObject VerifyPinDetails = new JsonObject();
        try {
            VerifyPinDetails.addProperty("user_id", mUserID);
            VerifyPinDetails.addProperty("pin_id", mPin.pinId);
            VerifyPinDetails.addProperty("latitude", mInstance.mCurrentLocation.latitude);
            VerifyPinDetails.addProperty("longitude", mInstance.mCurrentLocation.longitude);
            VerifyPinDetails.addProperty("device_id", Utils.getDeviceId(mContext));
            if(Utils.convertStringToInt(mPin.pinTypeId) == 4)
            {

                VerifyPinDetails.addProperty("poe_pin_status", isVerify);
            }else{
                VerifyPinDetails.addProperty("poe_pin_status", 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        sbAPI = ((SBApplication) getActivity().getApplication()).restAdapter.create(SbAPI.class);
        if (sbAPI != null) {
            showAndHideProgressDialog(false);
            sbAPI.verifyPin(VerifyPinDetails, new Callback<PinResponse>() {
                @Override
                public void success(PinResponse pinResponse, Response response) {
                    if (isOnScreen)
                        onSuccess(pinResponse, VERIFY_PIN);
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
     * Shows the "na" string for null or blank text.
     */
    void setText(TextView tv, String str) {
        if (str != null && str.trim().length() > 0)
            tv.setText(str);
        else
            tv.setText(getString(R.string.na));

    }

    /**
     * All three parts must be non-null. Blank parts are skipped. For example, "1 Main St", "" and
     * "TX" give "1 Main St, TX", while "A", "B" and "" give "A, B, ".
     */
    void setAddressText(TextView tv, String street, String city, String state) {
        String address = "";
        if (street.trim().length() > 0)
            address = street + ", ";
        if (city.trim().length() > 0)
            address = address + city + ", ";
        if (state.trim().length() > 0)
            address = address + state;
        if (address.trim().length() == 0)
            address = getString(R.string.na);

        tv.setText(address);
    }
    /**
     * The host's pin id is cleared only after the request is sent. If the location is unknown, the
     * id waits for the next pins response.
     */
    public void onNotification(String mPinId)
    {
        if(mPinId!=null && mPinId.length()>0)
        {
            if(mInstance.mCurrentLocation  !=null) {
               getMapPinDetailsById(mPinId);
               mInstance.mPinId = null;
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // After a denial the map says why it stays empty, instead of asking again.
        if (mPermissionDenied) {
            // Clearing the flag first means the next resume checks the permission again.
            mPermissionDenied = false;
            showMissingPermissionError();
        } else
            checkFineLocationPermission();

    }

    /**
     * Fills the details panel. Without a business name the label comes from markerNames at type id
     * minus one, e.g. type 2 gives "Restaurant"; other types show no name. isFavourite must be
     * non-null here.
     */
    public void setPinDetails(Pin pin) {
         if (pin != null) {
            mPin = pin;
            // A business name wins. Otherwise the type's fallback name is used, and ids outside 1
            // to 9 give an empty title.
            if (pin.businessName != null && pin.businessName.length() > 0)
                mPinName_tv.setText(pin.businessName);
            else if (pin.pinTypeId != null) {
                if (Utils.convertStringToInt(pin.pinTypeId) > 0 && Utils.convertStringToInt(pin.pinTypeId) <= markerNames.length) {
                    mPinName_tv.setText(markerNames[Utils.convertStringToInt(pin.pinTypeId) - 1]);
                } else {
                    mPinName_tv.setText("");
                }
            } else {
                mPinName_tv.setText("");
            }

            // A missing distance hides the distance line.
            if (pin.miles != null) {
                mPinDistance_tv.setVisibility(View.VISIBLE);
                mPinDistance_tv.setText(pin.miles + " miles");
            }else{
                mPinDistance_tv.setVisibility(View.GONE);
            }
            if (pin.phoneNumber != null && pin.phoneNumber.trim().length() > 0) {
                mPinPhoneNumber_tv.setVisibility(View.VISIBLE);
                mPinPhoneNumber_tv.setText(pin.phoneNumber);
            } else {
                mPinPhoneNumber_tv.setVisibility(View.GONE);
            }
            // A blank address hides the line. The layout methods below show it again, except
            // setOpenCloseLayout.
            if (pin.address != null && pin.address.trim().length() > 0)
                mPinAddress_tv.setText(pin.address);
            else {
                mPinAddress_tv.setText("");
                mPinAddress_tv.setVisibility(View.GONE);
            }

            // Shown again here because a previous pin may have hidden it.
            mPinTime_tv.setVisibility(View.VISIBLE);
            if (pin.createdOn != null && pin.createdOn.trim().length() > 0)
                mPinTime_tv.setText(Utils.formatDate(mPin.createdOn));
            else
                mPinTime_tv.setVisibility(View.GONE);

            // isFavourite must be non-null. Values other than "0" or "1" keep the previous icon
            // and flag.
            if (pin.isFavourite.equalsIgnoreCase("0")) {
                isFavorite = false;
                mPinFavorite_img.setImageResource(R.drawable.ic_fav_inactive);
            } else if (mPin.isFavourite.equalsIgnoreCase("1")) {
                isFavorite = true;
                mPinFavorite_img.setImageResource(R.drawable.ic_fav_active);
            }

            // Types 1 to 3 get website and coupon links, type 4 gets open and closed buttons, and
            // type 13 the favorite layout. All other ids get the verify layout. A null type id
            // leaves the controls as the last pin set them.
            if(pin.pinTypeId != null)
            {
                if(pin.pinTypeId.equals("1") || pin.pinTypeId.equals("2") || pin.pinTypeId.equals("3"))
                {
                    setCouponWebsiteLayout(pin);
                }else if(mPin.pinTypeId.equals("4"))
                {
                    setOpenCloseLayout(pin);
                }else if(mPin.pinTypeId.equals("13"))
                {
                    setFavoriteLayout(pin);
                }
                else{
                    setVerifiedLayout(pin);
                }
            }

        }
    }

    /**
     * The button captions are link-styled labels. Each button shows only when its URL is
     * non-blank, and its click goes through onClick, which opens that URL.
     */
    public void setCouponWebsiteLayout(Pin pin) {
        if(pin != null) {
            mPinAddress_tv.setVisibility(View.VISIBLE);
            mPinFavorite_img.setVisibility(View.VISIBLE);
            mPinVerified_tv.setVisibility(View.GONE);
            mPinVerify_btn.setVisibility(View.GONE);
            mPinWebsite_btn.setText(Html.fromHtml("<a href=\""+pin.websiteUrl+"\">"+getString(R.string.website) +"</a> "));
            mPinCoupon_btn.setText(Html.fromHtml("<a href=\""+pin.couponsUrl+"\">"+getString(R.string.coupons) +"</a> "));
            if (pin.websiteUrl != null && pin.websiteUrl.trim().length() > 0)
                mPinWebsite_btn.setVisibility(View.VISIBLE);
            else
                mPinWebsite_btn.setVisibility(View.GONE);

            if (pin.couponsUrl != null && pin.couponsUrl.trim().length() > 0)
                mPinCoupon_btn.setVisibility(View.VISIBLE);
            else
                mPinCoupon_btn.setVisibility(View.GONE);

        }
    }

    /**
     * Reuses the website and coupon buttons as open and closed vote buttons. The title gets the
     * current final status as a suffix, and the time line shows the last verification.
     */
    public void setOpenCloseLayout(Pin pin) {
        if(pin != null) {
            mPinFavorite_img.setVisibility(View.GONE);
            mPinAddress_tv.setVisibility(View.GONE);
            mPinVerified_tv.setVisibility(View.GONE);
            mPinVerify_btn.setVisibility(View.GONE);
            mPinCoupon_btn.setVisibility(View.VISIBLE);
            mPinWebsite_btn.setVisibility(View.VISIBLE);
            mPinCoupon_btn.setText(getString(R.string.closed));
            mPinWebsite_btn.setText(getString(R.string.open));
        }
        // Status "1" appends the open label, and any other value the closed label. A null business
        // name leaves the title as set before.
        if(pin.poePinFinalStatus.equals("1")) {
            if (pin.businessName != null)
                mPinName_tv.setText(pin.businessName + " (" + getString(R.string.open) + ")");
        }else{
            if (pin.businessName != null)
                mPinName_tv.setText(pin.businessName + " (" + getString(R.string.closed) + ")");
        }
        if(mPin.modifiedOn != null)
            mPinTime_tv.setText("Last Verified: " +Utils.formatDate(mPin.modifiedOn));
         else
            mPinTime_tv.setVisibility(View.GONE);
    }

    /**
     * For types without links, either a verified label or a verify button is shown. A count of one
     * or more shows the label; otherwise "0" from isVeryfiedByMe offers the button and "1" hides
     * both.
     */
    public void setVerifiedLayout(Pin pin) {
        mPinAddress_tv.setVisibility(View.VISIBLE);
        mPinFavorite_img.setVisibility(View.GONE);
        if(pin != null) {
            mPinWebsite_btn.setVisibility(View.GONE);
            mPinCoupon_btn.setVisibility(View.GONE);
            if (mPin.verifyCount >= 1) {
                mPinVerified_tv.setVisibility(View.VISIBLE);
                mPinVerify_btn.setVisibility(View.GONE);

            } else {
                if (mPin.isVeryfiedByMe != null) {
                    if (mPin.isVeryfiedByMe.equalsIgnoreCase("0")) {
                        mPinVerify_btn.setVisibility(View.VISIBLE);
                        mPinVerified_tv.setVisibility(View.GONE);
                    } else if (mPin.isVeryfiedByMe.equalsIgnoreCase("1")) {
                        mPinVerify_btn.setVisibility(View.GONE);
                        mPinVerified_tv.setVisibility(View.GONE);
                    }
                } else {
                    Utils.showToastMessage(mContext, "verified by me null");
                }
            }

            if (mPin.createdOn != null)
                mPinTime_tv.setText("Last pinned time: " + Utils.formatDate(mPin.createdOn));
            else
                mPinTime_tv.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the favourite title and heart and hides every action button.
     */
    public void setFavoriteLayout(Pin pin) {
        if(pin != null) {
            mPinName_tv.setText(getString(R.string.favourite_pin));
            mPinAddress_tv.setVisibility(View.VISIBLE);
            mPinFavorite_img.setVisibility(View.VISIBLE);
            mPinVerified_tv.setVisibility(View.GONE);
            mPinVerify_btn.setVisibility(View.GONE);
            mPinWebsite_btn.setVisibility(View.GONE);
            mPinCoupon_btn.setVisibility(View.GONE);
        }
    }

    /**
     * Shows distance limits and server messages. A null message shows nothing, and the dialog
     * closes only through its ok button.
     */
    public void showMilesAlert(String msg) {
        if (msg != null) {
            android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(mContext);
            alertDialogBuilder.setMessage(msg);

            alertDialogBuilder
                    .setPositiveButton("ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            });

            android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * Adds a marker at the device, which getNearPins' map clear later removes. When no pins are
     * indexed it zooms to 14 on the device; otherwise it fits every pin and the device with 50
     * pixels of padding.
     */
    public void moveToCurrentLocation() {
        if (mInstance != null && mInstance.mCurrentLocation != null && mMap != null) {
            final LatLng mCurrLatLng = new LatLng(mInstance.mCurrentLocation.latitude, mInstance.mCurrentLocation.longitude);
            // No pins have been requested yet, so start the bounds from the current location alone
            if (builder == null)
                builder = new LatLngBounds.Builder();
                    // Including the device means the bounds are never empty, which building the
                    // bounds requires.
                    builder.include(mCurrLatLng);
            LatLngBounds bounds = builder.build();
            mMarker = mMap.addMarker(new MarkerOptions().position(mCurrLatLng).infoWindowAnchor(infoWindowAnchorX, infoWindowAnchorY));
            CameraUpdate cameraUpdate;
            if(mMarkerList != null && mMarkerList.size() <= 0)
            {
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(mCurrLatLng, 14f);
            }
            else
            {
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 50);
            }
            mMap.animateCamera(cameraUpdate);
        }

    }

}
