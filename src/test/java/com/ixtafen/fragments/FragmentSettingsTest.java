/*
 * Robolectric tests of the settings screen opened from the home toolbar, checked three ways:
 * through the fragment's views, through the settings read back from Preferences, and through the
 * request bodies the test backend records. openSettings must run first in each test, because it
 * sets the home field that stored() reads. Without a purchase the test expects stored defaults and
 * disabled controls; with the billing stub answering owned, it expects each change to be stored,
 * sent as updateSetting and then used by the pin query.
 */
package com.ixtafen.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.google.gson.JsonObject;
import com.ixtafen.AppTestBase;
import com.ixtafen.R;
import com.ixtafen.activities.HomeActivity;
import com.ixtafen.helper.Preferences;
import com.ixtafen.model.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import billing.StoreBilling;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentSettingsTest extends AppTestBase {

    HomeActivity home;

    FragmentSettings openSettings() throws Exception {
        home = startHome().get();
        // Waits for a stored user id before opening settings, because the updateSetting calls
        // checked later need a user the backend knows.
        waitFor(() -> storedUserId() != null);
        settle();
        toolbarAction(home, R.id.action_settings);
        shadowOf(getMainLooper()).idle();
        // The settings fragment is looked up by the home container, where the toolbar action is
        // expected to place it.
        return (FragmentSettings) home.getSupportFragmentManager().findFragmentById(R.id.home_container_id);
    }

    ArrayList<Setting> stored() {
        // The tests index the result as radius at 0, banner at 1 and push notifications at 2.
        return new Preferences(home, home.getPackageName()).getSettingValueFromPreference(null);
    }

    /** Sets the bar as a drag would and lets go. */
    static void slide(SeekBar bar, int position) {
        bar.setProgress(position);
        // setProgress from code reports fromUser false to onProgressChanged, so the stop-tracking
        // call is what stands in for a finger lifting.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void withoutAPurchaseDefaultsAreStoredAndTheControlsDisabled() throws Exception {
        FragmentSettings settings = openSettings();
        assertEquals(3, stored().size());
        assertEquals(25, stored().get(0).radius);
        assertEquals("Receive Push Notifications", stored().get(2).name);
        assertEquals("25 miles", settings.radiusMiles_tv.getText().toString());
        assertFalse(settings.radius_seekBar.isEnabled());
        assertFalse(settings.hideAddBanner_sc.isEnabled());
        assertFalse(settings.receivePushNotifications_sc.isEnabled());

        // setChecked is used because a disabled switch still accepts a state set from code; the
        // test expects that state to reach neither Preferences nor the ad view.
        settings.hideAddBanner_sc.setChecked(true);
        assertFalse(stored().get(1).isEnabled);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_ad_view_id).getVisibility());

        settings.shareApp_ll.performClick();
        // Sharing is expected to go through a chooser that wraps a share intent carrying app_url
        // as its text.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(home.getString(R.string.app_url), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPurchaseLetsTheRadiusBannerAndPushSettingsBeStoredAndSent() throws Exception {
        // From here on the billing stub answers owned, so the controls are expected to be enabled.
        StoreBilling.setOwnedForTest(true);
        FragmentSettings settings = openSettings();
        assertTrue(settings.radius_seekBar.isEnabled());
        // Expected radius is one more than a position below the top: 49 gives 50 and 29 gives 30,
        // while 50 also gives 50.
        slide(settings.radius_seekBar, 49);
        assertEquals(50, stored().get(0).radius);
        slide(settings.radius_seekBar, 50);
        assertEquals(50, stored().get(0).radius);
        slide(settings.radius_seekBar, 29);
        assertEquals(30, stored().get(0).radius);
        assertEquals("30 miles", settings.radiusMiles_tv.getText().toString());
        waitFor(() -> backend.lastRequest("updateSetting") != null && backend.lastRequest("updateSetting").get("radius").getAsInt() == 30);

        // reopened, a touch that does not move the bar keeps the radius
        toolbarAction(home, R.id.action_settings);
        shadowOf(getMainLooper()).idle();
        settings = (FragmentSettings) home.getSupportFragmentManager().findFragmentById(R.id.home_container_id);
        slide(settings.radius_seekBar, settings.radius_seekBar.getProgress());
        assertEquals(30, stored().get(0).radius);
        assertEquals("30 miles", settings.radiusMiles_tv.getText().toString());
        settle();
        // Clearing the recorded requests means the next updateSetting body can only come from the
        // banner switch, not from the earlier radius change.
        backend.forgetRequests();

        settings.hideAddBanner_sc.performClick();
        assertTrue(stored().get(1).isEnabled);
        assertEquals(View.GONE, home.findViewById(R.id.home_ad_view_id).getVisibility());
        waitFor(() -> backend.lastRequest("updateSetting") != null);
        JsonObject update = backend.lastRequest("updateSetting");
        assertEquals(1, update.get("setting_type_id").getAsInt());
        assertEquals(1, update.get("is_enabled").getAsInt());
        // The banner update is expected to carry the current radius of 30 along with its own type
        // and flag.
        assertEquals(30, update.get("radius").getAsInt());

        settings.receivePushNotifications_sc.performClick();
        assertTrue(stored().get(2).isEnabled);
        // Requests were not cleared, so the banner's type 1 body stays last until the push update
        // arrives; waiting for type 3 tells the two apart.
        waitFor(() -> backend.lastRequest("updateSetting").get("setting_type_id").getAsInt() == 3);

        backend.forgetRequests();
        toolbarAction(home, R.id.action_map);
        waitFor(() -> backend.lastRequest("getNearPins") != null);
        // The map's pin query is expected to use the stored radius of 30.
        assertEquals(30, backend.lastRequest("getNearPins").get("radius").getAsInt());
        // A freshly started home must still hide the ad, so the banner setting has to outlast the
        // activity.
        assertEquals(View.GONE, startHome().get().findViewById(R.id.home_ad_view_id).getVisibility());
    }
}
