/*
 * Tests the add-pin screen under Robolectric, against a stubbed backend whose recorded requests
 * the tests inspect. openAddPin reaches the screen the way a user would, through the home toolbar,
 * and builds the activity from the intent that home recorded. lookUpAddress then plays the part of
 * the address service: it finds the started FetchAddressIntentService intent, gives the shadow
 * geocoder a canned answer and runs the service on the test thread. Tests save a dragged pin, hit
 * a server refusal, wait for a location fix, and run with no network or with location turned off.
 */
package com.ixtafen.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixtafen.AppTestBase;
import com.ixtafen.R;
import com.ixtafen.helper.Preferences;
import com.ixtafen.model.User;
import com.ixtafen.services.FetchAddressIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddPinActivityTest extends AppTestBase {

    /** Opens Add Pin from the home screen's toolbar, once the map has answered, with or without a stored user. */
    static AddPinActivity_ openAddPin(boolean withUser) throws Exception {
        HomeActivity home = startHome().get();
        // The condition is true at once when withUser is false; otherwise it waits until the home
        // screen has stored a user id.
        waitFor(() -> !withUser || storedUserId() != null);
        settle();
        if (!withUser) {
            // The stored user is cleared only after home has settled, so the add-pin screen starts
            // without one.
            new Preferences(home, home.getPackageName()).saveValueIntoPreference("USER", (User) null);
        }
        toolbarAction(home, R.id.action_add_pin);
        // Robolectric only records the intent here, so the activity is built from it by hand on
        // the next line.
        Intent intent = shadowOf(home).getNextStartedActivity();
        AddPinActivity_ addPin = Robolectric.buildActivity(AddPinActivity_.class, intent).setup().get();
        // Advancing the looper two seconds lets the activity's delayed callbacks run, so the
        // caller receives a screen that has already done its first location check.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return addPin;
    }

    /** Runs the address lookup that the activity started, as the device would, with this answer. */
    static void lookUpAddress(String line) {
        Intent intent;
        // Skips any other services that have been started; the activity must already have started
        // the fetch-address service, or the loop runs out of recorded intents.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(FetchAddressIntentService.class.getName()));
        IntentServiceController<FetchAddressIntentService> service = Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create();
        // The geocoder is read from the service's private mGeocoder field so that its shadow can
        // be primed before handleIntent runs.
        Geocoder geocoder = ReflectionHelpers.getField(service.get(), "mGeocoder");
        Address address = new Address(Locale.US);
        if (line != null) {
            address.setAddressLine(0, line);
        }
        // A null line becomes an empty result list, which stands for "no address found".
        shadowOf(geocoder).setFromLocation(line == null ? Collections.<Address>emptyList() : Collections.singletonList(address));
        service.handleIntent();
        // Idling delivers the service's result back to the activity on the main looper.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Sends a down at (100,100) and an up offset by dx,dy with the same timestamp, with no move
     * events in between.
     */
    static void drag(View view, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    @Test
    public void aDraggedPinIsSavedWithItsAddressAndTheScreenCloses() throws Exception {
        AddPinActivity_ addPin = openAddPin(true);
        assertEquals(View.VISIBLE, addPin.mLinearLayout.getVisibility());
        assertEquals(6, addPin.pinType_spinner.getCount());
        lookUpAddress("1 Main St, Laredo, TX");

        addPin.pinType_spinner.setSelection(2);
        shadowOf(getMainLooper()).idle();
        ViewGroup map = (ViewGroup) addPin.getFragmentManager().findFragmentById(R.id.add_pin_map_id).getView();
        // The map's first child of its first child takes the drag. A 10-pixel move to the right is
        // expected to shift the pin by 0.01 degrees of longitude.
        drag(((ViewGroup) map.getChildAt(0)).getChildAt(0), 10, 0);
        // another type redraws the pin where it was dropped
        addPin.pinType_spinner.setSelection(1);
        shadowOf(getMainLooper()).idle();
        assertEquals(LONGITUDE + 0.01, addPin.marker.getPosition().longitude, 1e-6);

        toolbarAction(addPin, R.id.action_save);
        // Saving starts a second lookup, and the line given here is the address that is posted.
        lookUpAddress("2 Main St, Laredo, TX");
        waitFor(addPin::isFinishing);
        // The request sends type id "5" after spinner position 1 was chosen.
        assertEquals("5", backend.lastRequest("createPin").get("pin_type_id").getAsString());
        assertEquals("2 Main St, Laredo, TX", backend.lastRequest("createPin").get("address").getAsString());
        assertEquals(LONGITUDE + 0.01, backend.lastRequest("createPin").get("longitude").getAsDouble(), 1e-6);
    }

    @Test
    public void theServersRefusalIsShownAndNoAddressMeansNoPin() throws Exception {
        AddPinActivity_ addPin = openAddPin(false);
        // The first lookup, started when the screen opens, is answered with no address.
        lookUpAddress(null);
        addPin.pinType_spinner.setSelection(2);
        shadowOf(getMainLooper()).idle();
        toolbarAction(addPin, R.id.action_save);
        // A save that finds no address posts nothing.
        lookUpAddress(null);
        assertEquals(null, backend.lastRequest("createPin"));

        toolbarAction(addPin, R.id.action_save);
        lookUpAddress("3 Main St");
        // Without a stored user, the server's refusal text appears in a dialog and the screen
        // stays open.
        waitFor(() -> backend.lastRequest("createPin") != null && "User not found.".equals(dialogText()));
        assertFalse(addPin.isFinishing());
    }

    @Test
    public void theLocationCheckWaitsForTheClientAndPollsUntilAFix() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The current fix is kept so it can be restored later in the test.
        Location fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // With no last-known location the activity has no fix, so it keeps polling and shows its
        // progress bar.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        ActivityController<AddPinActivity_> controller = Robolectric.buildActivity(AddPinActivity_.class).setup();
        shadowOf(getMainLooper()).idle();
        // stopped before its first check is due: the check finds the client disconnected
        controller.pause().stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the restart the polling resumes. The bar is still visible because there is still
        // no fix.
        controller.restart().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, controller.get().mProgressBar.getVisibility());

        // Once a fix is back, the next poll within two seconds swaps the progress bar for the
        // form.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, controller.get().mLinearLayout.getVisibility());
    }

    @Test
    public void noNetworkAndLocationOffAreTold() throws Exception {
        setNetwork(false);
        AddPinActivity_ addPin = openAddPin(false);
        addPin.pinType_spinner.setSelection(1);
        shadowOf(getMainLooper()).idle();
        toolbarAction(addPin, R.id.action_save);
        // Two lookups are answered, one from opening the screen and one from saving, before the
        // no-internet dialog is checked.
        lookUpAddress("4 Main St");
        lookUpAddress("4 Main St");
        assertEquals(addPin.getString(R.string.no_internet_dialog_message), dialogText());

        // The provider is switched off on the shared LocationManager before a second add-pin
        // screen is opened.
        shadowOf((LocationManager) addPin.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        AddPinActivity_ noLocation = openAddPin(false);
        assertEquals("Please turn on Location Settings.", dialogText());
        assertTrue(noLocation.mProgressBar.getVisibility() == View.VISIBLE);
    }
}
