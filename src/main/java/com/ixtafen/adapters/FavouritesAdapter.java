/*
 * Shows the favourite pins held by the owning FragmentFavorites as RecyclerView rows with miles,
 * address and a name label. Every bind and count reads the fragment's public getFavoritePinsList
 * directly, so the fragment owns the data and must call notifyDataSetChanged after it changes the
 * list. The name label is the business name when present, otherwise a label looked up from the pin
 * type. Tapping a row's image sends that row's current position back to the fragment's
 * callSetFavoritePins.
 */
package com.ixtafen.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtafen.R;
import com.ixtafen.Utils;
import com.ixtafen.fragments.FragmentFavorites;
import com.ixtafen.model.FavoritePin;

public class FavouritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owning fragment: it supplies the list this adapter reads and receives the image clicks.
     */
    FragmentFavorites mInstance;

    /**
     * Ten labels, so pin type ids 1 to 10 map to entries 0 to 9.
     */
    String[] markerNames = {"Gas Station", "Restaurant", "Hotel", "Port Of Entry", "DOT Inspection", "DOT Portable Scale", "DOT String", "Construction", "Accident", "Favourites"};

    public FavouritesAdapter(FragmentFavorites mInstance) {
        // Stable ids go with getItemId below, which returns the position itself.
        setHasStableIds(true);
        this.mInstance = mInstance;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favourite, parent, false);
        return new VHItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHItem) {
            FavoritePin result = mInstance.getFavoritePinsList.get(position);
            final VHItem holderItem = (VHItem) holder;
            if (result != null) {
                // The " miles" suffix makes this string non-blank, so setText always leaves the
                // miles view visible.
                setText(holderItem.mMiles_tv, result.miles + " miles");
                setText(holderItem.mAddress_tv, result.address);
                // A non-blank business name takes priority over the pin type label. For example,
                // pinTypeId "3" with no business name shows "Hotel", and "0" or "11" shows no name.
                holderItem.mGasStationName_tv.setVisibility(View.VISIBLE);
                if (result.businessName != null && result.businessName.trim().length() > 0) {
                    holderItem.mGasStationName_tv.setText(result.businessName);
                } else if (result.pinTypeId != null) {
                    // pin type ids are 1-based indexes into markerNames
                    if (Utils.convertStringToInt(result.pinTypeId) > 0 && Utils.convertStringToInt(result.pinTypeId) <= markerNames.length)
                        holderItem.mGasStationName_tv.setText(markerNames[Utils.convertStringToInt(result.pinTypeId) - 1]);
                    else
                        holderItem.mGasStationName_tv.setText("");
                } else {
                    // A null pin type hides the label, while an id outside 1 to 10 leaves it
                    // visible but empty.
                    holderItem.mGasStationName_tv.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mInstance.getFavoritePinsList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when rows before it are added or removed.
        return position;
    }

    /**
     * Null, empty or whitespace-only text hides the view instead of showing an empty line.
     */
    void setText(TextView tv, String str) {
        if (str != null && str.trim().length() > 0) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(str);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    class VHItem extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mFav_iv;
        TextView mGasStationName_tv, mAddress_tv, mMiles_tv;

        public VHItem(View v) {
            super(v);
            mFav_iv = (ImageView) v.findViewById(R.id.item_fav_image_id);
            mGasStationName_tv = (TextView) v.findViewById(R.id.item_fav_gas_station_name_id);
            mAddress_tv = (TextView) v.findViewById(R.id.item_fav_address_id);
            mMiles_tv = (TextView) v.findViewById(R.id.item_fav_miles_id);
            mFav_iv.setOnClickListener(VHItem.this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.item_fav_image_id) {
                // The position is read at click time, so it matches the row's current place in the
                // list.
                mInstance.callSetFavoritePins(getAdapterPosition());
            }
        }
    }

}
