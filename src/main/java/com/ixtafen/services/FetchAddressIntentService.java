/*
 * Runs on the IntentService worker thread and handles one intent at a time, so the blocking
 * Geocoder lookup never runs on the main thread. The Geocoder is created once in onCreate and
 * reused for every intent. Every intent ends with exactly one send to the caller's receiver.
 */
package com.ixtafen.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.ixtafen.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes the Location extra and sends the address back through the ResultReceiver
 * extra: code 0 with the address, or 1 with a message when none is found.
 */
public class FetchAddressIntentService extends IntentService {

    /**
     * These are the result codes that the receiver gets as send's first argument.
     */
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;

    Geocoder mGeocoder;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mGeocoder = new Geocoder(this, Locale.getDefault());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("com.ixtafen.RECEIVER");
        Location location = intent.getParcelableExtra("com.ixtafen.LOCATION_DATA_EXTRA");
        List<Address> addresses = null;
        try {
            // Asks for at most one address at the location.
            addresses = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        if (addresses == null || addresses.isEmpty()) {
            bundle.putString("com.ixtafen.RESULT_DATA_KEY", getString(R.string.no_address_found));
            receiver.send(FAILURE_RESULT, bundle);
        } else {
            Address address = addresses.get(0);
            List<String> lines = new ArrayList<>();
            // getMaxAddressLineIndex is the last index, not a count, hence <=. For example, lines
            // "A" and "B" give max index 1 and the result "A, B".
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                lines.add(address.getAddressLine(i));
            }
            bundle.putString("com.ixtafen.RESULT_DATA_KEY", TextUtils.join(", ", lines));
            receiver.send(SUCCESS_RESULT, bundle);
        }
    }
}
