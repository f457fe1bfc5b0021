/*
 * Favourites screen. Once the views are injected it sets up the list and adapter, then posts the
 * stored user's id, the device id and the activity's current location to the server through
 * Retrofit. A successful reply refills getFavoritePinsList in place for the adapter to read, or
 * shows a message on the loader. Tapping a row's image sends that pin's id to setFavoritePin
 * behind a progress dialog, and a status "1" reply reloads the whole list. mUserID is filled by
 * the fetch and reused by setFavoritePin. isOnScreen drops callbacks that arrive after onDestroy.
 */
package com.ixtafen.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.google.gson.JsonObject;
import com.ixtafen.R;
import com.ixtafen.SBApplication;
import com.ixtafen.Utils;
import com.ixtafen.activities.HomeActivity;
import com.ixtafen.adapters.FavouritesAdapter;
import com.ixtafen.helper.DialogClass;
import com.ixtafen.helper.Preferences;
import com.ixtafen.model.FavoritePin;
import com.ixtafen.model.GetFavoritePins;
import com.ixtafen.model.PinResponse;
import com.ixtafen.model.User;
import com.ixtafen.network.SbAPI;
import com.ixtafen.widget.CustomLoadingProgressBar;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_favourities)
public class FragmentFavorites extends BaseFragment {

    @ViewById(R.id.favourites_recycler_view_id)
    public RecyclerView favourites_recyclerView;
    @ViewById(R.id.custom_loader_id)
    public CustomLoadingProgressBar customLoadingProgressBar;
    Context mContext;
    FavouritesAdapter mAdapter;
    ProgressDialog pd;
    HomeActivity mInstance;
    /**
     * Reloaded from preferences under the "USER" key on each fetch.
     */
    User mUser = null;
    Preferences mPreferences;
    /**
     * Stays "-1" until a fetch finds a stored user, and setFavoritePin sends whatever value it
     * holds.
     */
    String mUserID = "-1";
    SbAPI sbAPI;
    /**
     * Set true in initViews and false in onDestroy, and every network callback checks it.
     */
    boolean isOnScreen = false;


    /**
     * Returns the generated FragmentFavorites_ subclass, which inflates the layout and injects the
     * views before initViews runs.
     */
    public static FragmentFavorites_ newInstance() {
        FragmentFavorites_ fragment = new FragmentFavorites_();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public so the adapter can read it. It is only cleared and refilled, never replaced, so
     * notifyDataSetChanged is enough.
     */
    public ArrayList<FavoritePin> getFavoritePinsList = new ArrayList<>();

    /**
     * Runs after view injection, so the recycler view and the loader are non-null here.
     */
    @AfterViews
    void initViews() {
        mContext = getActivity();
        FlurryAgent.logEvent("FavoritesScreen");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        favourites_recyclerView.setLayoutManager(linearLayoutManager);
        pd = new ProgressDialog(mContext);
        mPreferences = new Preferences(mContext, mContext.getPackageName());
        isOnScreen = true;
        mInstance = (HomeActivity) getActivity();
        // The adapter starts on the empty list and shows rows once the first success fills it.
        mAdapter = new FavouritesAdapter(this);
        favourites_recyclerView.setAdapter(mAdapter);
        callGetFavoritePins();
    }

    public void callGetFavoritePins() {
        // With no connection, the loader shows its no-internet state and no request is sent.
        if (Utils.hasNetworkConnection(mContext)) {
            getFavoritePins();
        } else {
            customLoadingProgressBar.showNoInternet();
        }
    }

    private void getFavoritePins() {
        Log.v("tag", "mContext : " + mContext);
        mUser = mPreferences.getValueFromPreference("USER", mUser);
        // Nothing is sent unless the activity, its current location and a stored user all exist.
        if (mInstance != null && mInstance.mCurrentLocation != null && mUser != null) {

            mUserID = mUser.userId;

            JsonObject GetFavoritePinDetails = new JsonObject();
            GetFavoritePinDetails.addProperty("user_id", mUserID);
            GetFavoritePinDetails.addProperty("device_id", Utils.getDeviceId(mContext));
            GetFavoritePinDetails.addProperty("user_latitude", mInstance.mCurrentLocation.latitude);
            GetFavoritePinDetails.addProperty("user_longitude", mInstance.mCurrentLocation.longitude);

            if (getActivity() != null) {
                // A new API proxy is created from the application's rest adapter for each request.
                sbAPI = ((SBApplication) getActivity().getApplication()).restAdapter.create(SbAPI.class);
                if (sbAPI != null) {
                    sbAPI.getFavoritePinDetails(GetFavoritePinDetails, new Callback<GetFavoritePins>() {
                        @Override
                        public void success(GetFavoritePins getFavoritePinsResponse, Response response) {
                            if (isOnScreen) {
                                onSuccess(getFavoritePinsResponse);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (isOnScreen) {
                                onFailure(error);
                            }
                        }
                    });
                }

            } else {
                Log.v("tag", "Get activity null : " + mContext);
            }
        }
    }

    private void onSuccess(GetFavoritePins getFavoritePinsResponse) {
        // Status "1", compared ignoring case, means success, and any other status shows the
        // server's message.
        if (getFavoritePinsResponse.statusId.equalsIgnoreCase("1")) {
            if (getFavoritePinsResponse.favorityPins.size() > 0) {
                if (getFavoritePinsList != null) {
                    customLoadingProgressBar.setVisibility(View.GONE);
                    if (getFavoritePinsList.size() > 0)
                        getFavoritePinsList.clear();
                    getFavoritePinsList.addAll(getFavoritePinsResponse.favorityPins);
                    Log.v("tag", "fav pins size : " + getFavoritePinsList.size());
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // Clearing here removes old rows when a reload after unfavouriting returns no
                // pins.
                getFavoritePinsList.clear();
                mAdapter.notifyDataSetChanged();
                customLoadingProgressBar.setVisibility(View.VISIBLE);
                customLoadingProgressBar.showMessage(getString(R.string.pin_not_found));
            }
        } else {
            customLoadingProgressBar.setVisibility(View.VISIBLE);
            customLoadingProgressBar.showMessage(getFavoritePinsResponse.message);
        }
    }

    private void onFailure(RetrofitError error) {
        // Closes the dialog that setFavoritePin opened before the loader shows the error text.
        showAndHideProgressDialog(true);
        customLoadingProgressBar.showMessage(error.getMessage());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isOnScreen = false;
        // Closes any open dialog, since callbacks that would close it are now ignored.
        showAndHideProgressDialog(true);
    }

    /**
     * Called by the adapter with the tapped row's position.
     */
    public void callSetFavoritePins(int pos) {
        if (Utils.hasNetworkConnection(mContext)) {
            setFavoritePin(pos);
        } else {
            DialogClass.createDAlertDialog(mContext, getString(R.string.no_internet_dialog_message), false);
        }
    }

    private void setFavoritePin(int pos) {
        JsonObject SetFavoritePin = new JsonObject();

        try {
            SetFavoritePin.addProperty("user_id", mUserID);
            SetFavoritePin.addProperty("device_id", Utils.getDeviceId(mContext));
            // The pin id comes from the row at pos in the same list the adapter shows.
            SetFavoritePin.addProperty("pin_id", getFavoritePinsList.get(pos).pinId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sbAPI = ((SBApplication) getActivity().getApplication()).restAdapter.create(SbAPI.class);

        if (sbAPI != null) {
            // Opened before the request, and closed by either callback or by onDestroy.
            showAndHideProgressDialog(false);
            sbAPI.setFavoritePin(SetFavoritePin, new Callback<PinResponse>() {
                @Override
                public void success(PinResponse pinResponse, Response response) {
                    if (isOnScreen) {
                        onSuccess(pinResponse);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (isOnScreen) {
                        onFailure(error);
                    }
                }
            });
        }
    }

    /**
     * True closes a showing dialog, and false opens a non-cancelable one if none is showing. Any
     * other combination does nothing, so repeated calls are harmless.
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
     * Overload for the set-favourite reply. On status "1" it refetches the full list so the rows
     * match the server, and any other status only closes the dialog.
     */
    private void onSuccess(PinResponse pinResponse) {
        showAndHideProgressDialog(true);
        if (pinResponse.statusId.equalsIgnoreCase("1")) {
            callGetFavoritePins();
        }
    }
}
