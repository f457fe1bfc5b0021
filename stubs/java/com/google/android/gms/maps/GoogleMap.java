/* Stand-in for Google Play services maps (see README): the served AARs need AndroidX and a device's Play services app. */
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Keeps its markers and shows each as a plain view with its icon. A tap on a marker's view goes
 * to the marker click listener, a tap on the empty map to the map click listener.
 */
public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    final FrameLayout view;
    private final LinearLayout mMarkerLayer;
    private final UiSettings mUiSettings = new UiSettings();
    private OnMarkerClickListener mMarkerClickListener;
    private OnMarkerDragListener mMarkerDragListener;
    private OnMapClickListener mMapClickListener;
    private LatLng mCameraTarget;
    private boolean mTrafficEnabled;
    private int mNextMarkerId;

    GoogleMap(Context context) {
        view = new FrameLayout(context);
        mMarkerLayer = new LinearLayout(context);
        mMarkerLayer.setOrientation(LinearLayout.VERTICAL);
        view.addView(mMarkerLayer);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMapClickListener != null) {
                    // Reports the camera target rather than the tapped point, as the real map
                    // gives; it is null until animateCamera has run.
                    mMapClickListener.onMapClick(mCameraTarget);
                }
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, view.getContext(), "m" + mNextMarkerId++, options);
        mMarkerLayer.addView(marker.view);
        return marker;
    }

    public void clear() {
        mMarkerLayer.removeAllViews();
    }

    public void animateCamera(CameraUpdate update) {
        // The camera moves at once with no animation, unlike the real map, and zoom is lost
        // because a CameraUpdate here holds only a target.
        mCameraTarget = update.target;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setTrafficEnabled(boolean enabled) {
        mTrafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return mTrafficEnabled;
    }

    public void setContentDescription(String description) {
        view.setContentDescription(description);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        mMarkerDragListener = listener;
    }

    /** Called by a marker's view. */
    public boolean onMarkerClick(Marker marker) {
        return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
    }

    /** Called by a marker's view once it has been dragged. */
    public void onMarkerDragged(Marker marker) {
        if (mMarkerDragListener != null) {
            mMarkerDragListener.onMarkerDragStart(marker);
            mMarkerDragListener.onMarkerDrag(marker);
            mMarkerDragListener.onMarkerDragEnd(marker);
        }
    }
}
