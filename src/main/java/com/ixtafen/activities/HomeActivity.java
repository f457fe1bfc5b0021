/*
 * Builds the home screen in a fixed order: it registers with the application, reads the pin id
 * extra and the purchase state, wires the toolbar, and loads the filter rows from the inherited
 * mPreferences, using the defaults on first run. It then applies the purchase state and shows the
 * map. The list view edits mItemsList, and closing the list saves it and asks the map for pins
 * again. hasPurchase only ever turns on, from the store, the server's flag or the upgrade dialog,
 * and each change refreshes the filter rows and the banner.
 */
package com.ixtafen.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.ixtafen.R;
import com.ixtafen.SBApplication;
import com.ixtafen.Utils;
import com.ixtafen.adapters.FilterAdapter;
import com.ixtafen.fragments.FragmentFavorites;
import com.ixtafen.fragments.FragmentLocation;
import com.ixtafen.fragments.FragmentSettings_;
import com.ixtafen.helper.Preferences;
import com.ixtafen.interfaces.OnServiceLoaded;
import com.ixtafen.model.FilterItem;
import com.ixtafen.model.Setting;
import com.ixtafen.services.LocationUpdateService;

import java.util.ArrayList;

import billing.StoreBilling;

/**
 * The launcher: a toolbar leading to the map, favourites, settings, add pin and the filter list,
 * the screen container and the ad banner.
 */
public class HomeActivity extends BaseActivity implements OnServiceLoaded {

    /** The pin id that a notification hands in. */
    public static final String EXTRA_PIN_ID = "pin_id";
    /**
     * The product key handed to StoreBilling for the ownership check, the price and the purchase.
     */
    static final String PRO_UPGRADE = "pro_upgrade";

    /** One row per pin type, indexed as FilterAdapter's bands expect; index 10 is traffic. */
    String[] mFilterNames = {"Gas Station", "Restaurant", "Hotel", "Port Of Entry", "DOT Inspection", "DOT Portable Scale", "DOT Sting", "Construction", "Accident", "Favourites", "Traffic"};
    /**
     * These are parallel to mFilterNames and mFilterIcons: defaultFilterItems reads index i from
     * all three, so all three arrays must keep the same length (11) and order.
     */
    String[] mFilterIds = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "13", "11"};
    /**
     * Some rows share a drawable: indexes 3 and 4 use one icon, and indexes 5 and 6 use another.
     */
    int[] mFilterIcons = {R.drawable.ic_icon_dot_gas, R.drawable.ic_icon_dot_restaurant, R.drawable.ic_icon_dot_hotel,
            R.drawable.ic_icon_dot_port_inspection, R.drawable.ic_icon_dot_port_inspection, R.drawable.ic_icon_dot_sting_portable_scale,
            R.drawable.ic_icon_dot_sting_portable_scale, R.drawable.ic_icon_construction, R.drawable.ic_icon_accedent,
            R.drawable.ic_icon_dot_favorite, R.drawable.ic_icon_dot_traffic};

    /**
     * onCreate replaces this list with the stored or default rows, and toggleFilterList saves it
     * back when the list closes.
     */
    public ArrayList<FilterItem> mItemsList = new ArrayList<>();
    /**
     * Nothing in this class sets it back to false once it is true.
     */
    public boolean hasPurchase = false;
    public LatLng mCurrentLocation;
    /**
     * This is null when the activity is started without the EXTRA_PIN_ID extra.
     */
    public String mPinId;

    /**
     * Each showMap points this at a new fragment, which may not be attached while another screen
     * fills the container, hence the isAdded checks.
     */
    FragmentLocation mFragmentLocation;
    RecyclerView mFilterList;
    FilterAdapter mFilterAdapter;
    View mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ((SBApplication) getApplication()).setHomeActivityInstance(this);
        mPinId = getIntent().getStringExtra(EXTRA_PIN_ID);
        // This is read before onPurchaseChanged below, which turns it into the banner and filter
        // state.
        hasPurchase = StoreBilling.isOwned(PRO_UPGRADE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_id);
        toolbar.setTitle(R.string.app_name);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.inflateMenu(R.menu.menu_home);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onToolbarItemClick(item.getItemId());
            }
        });

        mPreferences = new Preferences(this, getPackageName());
        // When nothing is stored this returns the defaults, and the next line writes them, so from
        // then on the list is always read from storage.
        mItemsList = mPreferences.getValueFromPreference(defaultFilterItems());
        mPreferences.saveValueIntoPreference(mItemsList);
        mFilterList = (RecyclerView) findViewById(R.id.home_filter_list_id);
        mFilterList.setLayoutManager(new LinearLayoutManager(this));
        mFilterAdapter = new FilterAdapter(this);
        mFilterList.setAdapter(mFilterAdapter);
        mAdView = findViewById(R.id.home_ad_view_id);
        // This needs mPreferences, mFilterAdapter and mAdView, so it must run after all three are
        // set.
        onPurchaseChanged();
        showMap();
    }

    /**
     * Returning true marks the tap as handled; any id not listed returns false and is left to the
     * toolbar.
     */
    boolean onToolbarItemClick(int itemId) {
        switch (itemId) {
            case R.id.action_map:
                showMap();
                return true;
            case R.id.action_favourites:
                showFragment(FragmentFavorites.newInstance());
                return true;
            case R.id.action_settings:
                showFragment(FragmentSettings_.builder().build());
                return true;
            case R.id.action_add_pin:
                AddPinActivity_.intent(this).start();
                return true;
            case R.id.action_filter:
                toggleFilterList();
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds one row per index from the three arrays. For example, index 0 gives id "1", on and
     * with no pro label; index 2 gives "3", off; index 10 gives "11", off and labelled with
     * R.string.pro.
     */
    ArrayList<FilterItem> defaultFilterItems() {
        ArrayList<FilterItem> items = new ArrayList<>();
        for (int i = 0; i < mFilterNames.length; i++) {
            FilterItem item = new FilterItem();
            item.itemId = mFilterIds[i];
            item.itemName = mFilterNames[i];
            item.itemIcon = mFilterIcons[i];
            // Hotel starts off, as rows 1 and 2 are never on together; favourites and traffic
            // are for pro users.
            item.iconStatus = i != 2 && i < 9;
            item.proUser = i < 9 ? null : getString(R.string.pro);
            items.add(item);
        }
        return items;
    }

    void showMap() {
        // A new fragment is made on every call, so the map screen is rebuilt each time the user
        // returns to it.
        mFragmentLocation = new FragmentLocation(this);
        showFragment(mFragmentLocation);
    }

    void showFragment(Fragment fragment) {
        // replace removes whichever screen is in the container, and commit runs the change later
        // rather than at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.home_container_id, fragment).commit();
    }

    /**
     * Closing the list stores it, where FragmentLocation reads it, and reloads the map's pins.
     */
    void toggleFilterList() {
        if (mFilterList.getVisibility() == View.VISIBLE) {
            mFilterList.setVisibility(View.GONE);
            // The save comes before callGetNearPins so that the reload sees the filters just
            // chosen.
            mPreferences.saveValueIntoPreference(mItemsList);
            if (mFragmentLocation.isAdded()) {
                mFragmentLocation.callGetNearPins();
            }
        } else {
            // The rows are refreshed before the list is shown, so it reflects changes made while
            // it was hidden, such as a new purchase.
            mFilterAdapter.notifyDataSetChanged();
            mFilterList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open filter list first, which also saves it and reloads the pins, before
        // it is allowed to leave the activity.
        if (mFilterList.getVisibility() == View.VISIBLE) {
            toggleFilterList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is passed to the map only while it is attached; if another screen is showing,
        // the result goes no further.
        if (mFragmentLocation.isAdded()) {
            mFragmentLocation.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onComplete(String isProUser) {
        // "1".equals also covers null. Only an upgrade acts here: "0" never clears an existing
        // purchase, and a repeated "1" does nothing.
        if ("1".equals(isProUser) && !hasPurchase) {
            hasPurchase = true;
            onPurchaseChanged();
        }
    }

    /**
     * The filter bands follow the purchase; the banner shows unless there is a purchase and the
     * stored Hide Ad Banner setting is on.
     */
    void onPurchaseChanged() {
        boolean hideAdBanner = false;
        // With no stored settings the list is empty and hideAdBanner stays false. If type 1
        // appears more than once, the last one wins.
        for (Setting setting : mPreferences.getSettingValueFromPreference(new ArrayList<Setting>())) {
            if (setting.settingTypeId == 1) {
                hideAdBanner = setting.isEnabled;
            }
        }
        mFilterAdapter.notifyDataSetChanged();
        // For example, with a purchase and the setting on the banner is GONE; without a purchase
        // it is VISIBLE whatever the setting says.
        setAdViewVisibility(!(hasPurchase && hideAdBanner));
    }

    public void setAdViewVisibility(boolean isVisible) {
        mAdView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void upgradeToProDialog(String msg) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_upgrade_to_pro, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        ((TextView) dialogView.findViewById(R.id.dialog_price_id)).setText(StoreBilling.getPrice(PRO_UPGRADE));
        ((TextView) dialogView.findViewById(R.id.dialog_msg_id)).setText(msg);
        dialogView.findViewById(R.id.dialog_cancel_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.dialog_ok_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The state changes only when purchase returns true; a false result leaves
                // everything as it was.
                if (StoreBilling.purchase(HomeActivity.this, PRO_UPGRADE)) {
                    hasPurchase = true;
                    onPurchaseChanged();
                }
            }
        });
        dialog.show();
    }

    /**
     * Keeps the background location service running.
     */
    public void startService() {
        // This calls the Context overload that takes an Intent, not this no-argument method, and
        // only when the service is not running already.
        if (!Utils.isMyServiceRunning(this, LocationUpdateService.class)) {
            startService(new Intent(this, LocationUpdateService.class));
        }
    }
}
