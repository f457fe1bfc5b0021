/* Stand-in for Google Play services maps (see README): the served AARs need AndroidX and a device's Play services app. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Shows its GoogleMap's view and hands the map to onMapReady at once. */
public class MapFragment extends Fragment {
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return map().view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map());
    }

    private GoogleMap map() {
        if (mMap == null) {
            mMap = new GoogleMap(getActivity());
        }
        return mMap;
    }
}
