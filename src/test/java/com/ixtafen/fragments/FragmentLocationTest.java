/*
 * Tests the map fragment: tapping markers to open the details panel, favouriting as a free or pro
 * user, verifying and port-of-entry voting within range, the website link, a pin id passed to
 * home, per-type icons and layouts, and the no-network and location-off dialogs. Markers are found
 * by position among the map view's first child's children. The last answer's markers come in order
 * and are followed by one current-location marker. openMap must run first, since the helpers read
 * the home and map fields it sets.
 */
package com.ixtafen.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtafen.AppTestBase;
import com.ixtafen.R;
import com.ixtafen.activities.HomeActivity;
import com.ixtafen.model.GetNearPins;
import com.ixtafen.model.Pin;
import com.ixtafen.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentLocationTest extends AppTestBase {

    HomeActivity home;
    FragmentLocation map;

    /** Opens the home screen and waits until the map's pins are loaded. */
    void openMap(Intent intent) throws Exception {
        home = startHome(intent).get();
        map = (FragmentLocation) home.getSupportFragmentManager().findFragmentById(R.id.home_container_id);
        // Waiting for a stored response and then settling ensures the markers exist before any
        // test counts them.
        waitFor(() -> map.getNearPinsResponse != null);
        settle();
    }

    /**
     * The Google map is a child fragment of FragmentLocation, found by R.id.map_id.
     */
    View mapView() {
        return map.getChildFragmentManager().findFragmentById(R.id.map_id).getView();
    }

    ViewGroup markerLayer() {
        return (ViewGroup) ((ViewGroup) mapView()).getChildAt(0);
    }

    /** Taps the marker of the pin, among those of the last answer, and waits for its details. */
    void openPin(String pinId) throws Exception {
        waitFor(() -> !map.pd.isShowing());
        int pins = map.getNearPinsResponse.pins.size();
        for (int i = 0; i < pins; i++) {
            if (map.getNearPinsResponse.pins.get(i).pinId.equals(pinId)) {
                // the last answer's markers come last, followed by the current location's
                markerLayer().getChildAt(markerLayer().getChildCount() - pins - 1 + i).performClick();
            }
        }
        // miles must be filled in, because the first details may arrive before the distance does.
        waitFor(() -> visibility(R.id.pin_details_id) == View.VISIBLE && map.mPin.pinId.equals(pinId) && map.mPin.miles != null && !map.pd.isShowing());
    }

    String text(int id) {
        return ((TextView) map.getView().findViewById(id)).getText().toString();
    }

    int visibility(int id) {
        return map.getView().findViewById(id).getVisibility();
    }

    @Test
    public void tappingAPinShowsItsDetailsAndTheEmptyMapClosesThem() throws Exception {
        openMap(null);
        openPin("1");
        assertEquals("Border Fuel Stop", text(R.id.pin_type_name_id));
        assertEquals("0.88 miles", text(R.id.pin_distance_id));
        assertEquals(View.VISIBLE, visibility(R.id.pin_type_website_id));
        assertEquals(View.GONE, visibility(R.id.pin_type_verify_id));

        // Clicking the empty map closes the details panel.
        mapView().performClick();
        assertEquals(View.GONE, visibility(R.id.pin_details_id));

        int markers = markerLayer().getChildCount();
        map.getView().findViewById(R.id.curr_location_id).performClick();
        // The current-location button adds exactly one marker view.
        assertEquals(markers + 1, markerLayer().getChildCount());
    }

    @Test
    public void freeUsersFavouriteTapOpensTheUpgradeDialogAndProUsersToggleTheFavourite() throws Exception {
        openMap(null);
        openPin("1");
        map.getView().findViewById(R.id.pin_favourite_image_id).performClick();
        assertEquals(home.getString(R.string.pro_user_dialog_msg), dialogText());
        // A free user's tap on the heart opens the upgrade dialog and sends nothing.
        assertEquals(null, backend.lastRequest("setFavoritePin"));

        backend.setProUser(storedUserId());
        // Reloading pins after the backend marks the user pro is what sets hasPurchase.
        map.callGetNearPins();
        waitFor(() -> home.hasPurchase);
        openPin("1");
        map.getView().findViewById(R.id.pin_favourite_image_id).performClick();
        waitFor(() -> backend.lastRequest("setFavoritePin") != null && !map.pd.isShowing());
        assertTrue(map.isFavorite);
        assertEquals("1", backend.lastRequest("setFavoritePin").get("pin_id").getAsString());

        // a user that comes without a pro flag is offered the upgrade
        GetNearPins answer = new GetNearPins();
        answer.statusId = "1";
        answer.user = new User();
        answer.user.userId = storedUserId();
        // The hand-made answer goes through the normal success path, replacing the user with one
        // that lacks the pro flag.
        map.onSuccess(answer);
        map.getView().findViewById(R.id.pin_favourite_image_id).performClick();
        assertEquals(home.getString(R.string.pro_user_dialog_msg), dialogText());
    }

    @Test
    public void aMapThatTheSystemRecreatesReportsTheProFlag() throws Exception {
        openMap(null);
        backend.setProUser(storedUserId());
        home.getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_container_id, Fragment.instantiate(home, FragmentLocation.class.getName())).commitNow();
        waitFor(() -> home.hasPurchase);
    }

    @Test
    public void verifyWorksWithinTwoMilesOnceAndIsRefusedFarther() throws Exception {
        openMap(null);
        openPin("10");
        assertEquals(View.VISIBLE, visibility(R.id.pin_type_verify_id));
        map.getView().findViewById(R.id.pin_type_verify_id).performClick();
        // Pin "10" shows the verify button, but a tap is refused with the two-mile message and no
        // request.
        assertEquals(home.getString(R.string.sorry_two_miles), dialogText());

        openPin("6");
        map.getView().findViewById(R.id.pin_type_verify_id).performClick();
        // Verifying pin "6" sends a verifyPin request and then hides the button.
        waitFor(() -> visibility(R.id.pin_type_verify_id) == View.GONE && !map.pd.isShowing());
        assertEquals("6", backend.lastRequest("verifyPin").get("pin_id").getAsString());
    }

    @Test
    public void portOfEntryVotesWithinSevenMilesOnceAndIsRefusedFarther() throws Exception {
        openMap(null);
        openPin("4");
        assertEquals("World Trade Bridge (Open)", text(R.id.pin_type_name_id));
        map.getView().findViewById(R.id.pin_type_coupon_id).performClick();
        waitFor(() -> backend.lastRequest("verifyPin") != null);
        // The coupon button on a port of entry sends a vote with poe_pin_status 0. Reopened, the
        // pin's title reads "Closed".
        assertEquals(0, backend.lastRequest("verifyPin").get("poe_pin_status").getAsInt());

        openPin("4");
        assertEquals("World Trade Bridge (Closed)", text(R.id.pin_type_name_id));
        map.getView().findViewById(R.id.pin_type_website_id).performClick();
        // Voting again on the same pin, through the website button, brings the server's "already
        // verified" text.
        waitFor(() -> "You have already verified this pin.".equals(dialogText()));

        openPin("5");
        map.getView().findViewById(R.id.pin_type_website_id).performClick();
        // Pin "5" is refused with the seven-mile message.
        assertEquals(home.getString(R.string.sorry_seven_miles), dialogText());
    }

    @Test
    public void websiteButtonOpensThePinsUrl() throws Exception {
        openMap(null);
        openPin("2");
        // On pin "2" the coupon button opens its URL with an ACTION_VIEW intent.
        map.getView().findViewById(R.id.pin_type_coupon_id).performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://diner.example.com/coupons", browser.getDataString());
    }

    @Test
    public void aPinIdHandedToHomeOpensThatPinOncePinsAreLoaded() throws Exception {
        // Home reads the pin id extra and opens that pin's details only after the pins have
        // loaded.
        Intent notification = new Intent().putExtra(HomeActivity.EXTRA_PIN_ID, "3");
        openMap(notification);
        waitFor(() -> visibility(R.id.pin_details_id) == View.VISIBLE);
        assertEquals("Truckers Inn", text(R.id.pin_type_name_id));
        assertFalse(map.mPin.isFavourite.equals("1"));

        // a later reload, after verifying another pin, leaves the details closed
        mapView().performClick();
        openPin("9");
        backend.forgetRequests();
        map.getView().findViewById(R.id.pin_type_verify_id).performClick();
        // Verifying pin "9" triggers a getNearPins reload. After it, the details stay closed
        // rather than reopening pin "3".
        waitFor(() -> backend.lastRequest("getNearPins") != null && !map.pd.isShowing());
        assertEquals(View.GONE, visibility(R.id.pin_details_id));
    }

    /**
     * Builds a pin at the test location. Its id is "90" plus the type plus the verify count, so
     * type "5" with count 1 gives "9051". This keeps two pins of the same type distinct.
     */
    static Pin pin(String type, int verifyCount) {
        Pin pin = new Pin();
        pin.pinId = "90" + type + verifyCount;
        pin.pinTypeId = type;
        pin.verifyCount = verifyCount;
        pin.latitude = LATITUDE;
        pin.longitude = LONGITUDE;
        pin.businessName = "";
        pin.miles = "1.00";
        pin.createdOn = "1765000000000";
        pin.isFavourite = "0";
        pin.isVeryfiedByMe = "1";
        pin.poePinFinalStatus = "0";
        return pin;
    }

    @Test
    public void eachPinTypeGetsItsIconAndItsDetailsLayout() throws Exception {
        openMap(null);
        GetNearPins answer = new GetNearPins();
        answer.statusId = "1";
        // Type "5" appears twice: count 0 expects the _user icon and count 1 the plain
        // port-inspection icon, so the icon depends on the verify count.
        String[] types = {"5", "6", "4", "13", "2", "5"};
        int[] icons = {R.drawable.ic_icon_dot_port_inspection_user, R.drawable.ic_icon_dot_sting_portable_scale_user,
                R.drawable.ic_icon_dot_port_inspection, R.drawable.ic_icon_dot_favorite, R.drawable.ic_icon_dot_restaurant,
                R.drawable.ic_icon_dot_port_inspection};
        for (int i = 0; i < types.length; i++) {
            answer.pins.add(pin(types[i], i == 5 ? 1 : 0));
        }
        map.onSuccess(answer);
        // The same layout rule as in openPin: six pin markers come just before the
        // current-location marker.
        int first = markerLayer().getChildCount() - types.length - 1;
        for (int i = 0; i < types.length; i++) {
            ImageView marker = (ImageView) markerLayer().getChildAt(first + i);
            // The icon is checked through the resource id its drawable was created from.
            assertEquals(icons[i], shadowOf(marker.getDrawable()).getCreatedFromResId());
        }

        Pin port = pin("4", 0);
        port.businessName = "Bridge";
        map.setPinDetails(port);
        // With poePinFinalStatus "0", a port pin's title gets "(Closed)" appended and its coupon
        // button reads "Closed". Its heart is hidden.
        assertEquals("Bridge (Closed)", text(R.id.pin_type_name_id));
        assertEquals("Closed", text(R.id.pin_type_coupon_id));
        assertEquals(View.GONE, visibility(R.id.pin_favourite_image_id));

        // A favourite-type pin shows the favourite_pin title and the heart, and no verify button.
        map.setPinDetails(pin("13", 0));
        assertEquals(home.getString(R.string.favourite_pin), text(R.id.pin_type_name_id));
        assertEquals(View.VISIBLE, visibility(R.id.pin_favourite_image_id));
        assertEquals(View.GONE, visibility(R.id.pin_type_verify_id));

        // Type "7" with two verifications shows the verified badge. Type "8" with none shows
        // neither the badge nor the verify button.
        map.setPinDetails(pin("7", 2));
        assertEquals("DOT String", text(R.id.pin_type_name_id));
        assertEquals(View.VISIBLE, visibility(R.id.pin_type_verified_id));

        map.setPinDetails(pin("8", 0));
        assertEquals(View.GONE, visibility(R.id.pin_type_verified_id));
        assertEquals(View.GONE, visibility(R.id.pin_type_verify_id));

        map.setPinDetails(pin("10", 0));
        // Type "10" leaves the title empty.
        assertEquals("", text(R.id.pin_type_name_id));
    }

    @Test
    public void noNetworkAndLocationOffAreTold() throws Exception {
        // With network off before start, the no-internet dialog appears as home opens.
        setNetwork(false);
        home = startHome().get();
        map = (FragmentLocation) home.getSupportFragmentManager().findFragmentById(R.id.home_container_id);
        assertEquals(home.getString(R.string.no_internet_dialog_message), dialogText());

        setNetwork(true);
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        home.setAdViewVisibility(false);
        // With the provider off and the ad hidden, checkConnected shows the location dialog and
        // makes the ad view visible again.
        map.checkConnected();
        assertEquals("Please turn on Location Settings.", dialogText());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_ad_view_id).getVisibility());
    }
}
