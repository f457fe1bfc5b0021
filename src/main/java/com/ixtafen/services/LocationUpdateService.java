/*
 * onStartCommand creates and connects a single GoogleApiClient. onConnected starts mReport on the
 * main-thread Handler, which sends once at once and then every INTERVAL_MS. Suspension and
 * onDestroy remove the pending runnable, so the loop runs only while connected.
 */
package com.ixtafen.services;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.JsonObject;
import com.ixtafen.SBApplication;
import com.ixtafen.Utils;
import com.ixtafen.helper.Preferences;
import com.ixtafen.model.GetNearPins;
import com.ixtafen.model.User;
import com.ixtafen.network.SbAPI;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reports the device's last known location to the backend at a fixed interval, with
 * is_background from the "isBackground" preference that BaseActivity keeps.
 */
public class LocationUpdateService extends Service implements GoogleApiClient.ConnectionCallbacks {

    /**
     * 5 × 60 × 1000 = 300000 ms, which is five minutes between reports.
     */
    static final long INTERVAL_MS = 5 * 60 * 1000;

    /**
     * A Handler made here is bound to the main thread, where a Service is constructed, so mReport
     * and sendLocation run there.
     */
    private final Handler mHandler = new Handler();
    private GoogleApiClient mGoogleApiClient;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            sendLocation();
            // The runnable reposts itself even when sendLocation returned early, so one skipped
            // round does not end the loop.
            mHandler.postDelayed(this, INTERVAL_MS);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later startService calls land here too; this guard keeps them from building a second
        // client.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        }
        // START_STICKY asks the system to restart the service after it is killed, possibly with a
        // null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Any pending run is removed first, so a reconnect restarts the loop instead of running a
        // second one alongside it.
        mHandler.removeCallbacks(mReport);
        mHandler.post(mReport);
    }

    @Override
    public void onConnectionSuspended(int i) {
        mHandler.removeCallbacks(mReport);
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mReport);
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void sendLocation() {
        // Without the fine location permission this round is skipped, and the next one is still
        // scheduled.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        // A missing last fix or no network connection also skips only this round.
        if (location == null || !Utils.hasNetworkConnection(this)) {
            return;
        }
        Preferences preferences = new Preferences(this, getPackageName());
        // With no user stored the request sends "-1" as user_id.
        User user = preferences.getValueFromPreference("USER", (User) null);
        JsonObject body = new JsonObject();
        body.addProperty("user_id", user != null ? user.userId : "-1");
        body.addProperty("device_id", Utils.getDeviceId(this));
        body.addProperty("latitude", location.getLatitude());
        body.addProperty("longitude", location.getLongitude());
        body.addProperty("platform_type", 2);
        // An absent preference counts as "1". A non-integer value becomes -1 through
        // convertStringToInt, as RulesTest shows.
        body.addProperty("is_background", Utils.convertStringToInt(preferences.getValueFromPreference("isBackground", "1")));
        ((SBApplication) getApplication()).restAdapter.create(SbAPI.class).getNearPins(body, new Callback<GetNearPins>() {
            @Override
            public void success(GetNearPins getNearPins, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed report only shows a toast; nothing is retried before the next interval.
                Utils.showToastMessage(LocationUpdateService.this, error.getMessage());
            }
        });
    }
}
