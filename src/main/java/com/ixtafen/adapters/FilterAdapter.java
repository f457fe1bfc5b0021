/*
 * Binds HomeActivity's mItemsList into rows with an icon, a title and a switch, and each switch
 * mirrors its item's iconStatus. Users with a purchase get every row enabled. Free users get some
 * rows disabled and greyed by position and by the item's proUser text. The switch listener writes
 * the new state back into the list, keeps items 1 and 2 from both being on, and redraws the list.
 * Binding itself calls setChecked, which can fire that listener, so the onBind flag stops redraws
 * during a bind.
 */
package com.ixtafen.adapters;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtafen.R;
import com.ixtafen.activities.HomeActivity;
import com.ixtafen.helper.Preferences;
import com.ixtafen.model.FilterItem;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    HomeActivity mInstance;
    LayoutInflater mInflater;
    /**
     * Built from the activity and its package name, and only when the activity is non-null.
     */
    private Preferences mPreferences;
    /**
     * True only while onBindViewHolder is setting switch states.
     */
    boolean onBind = false;

    public FilterAdapter(HomeActivity mInstance) {
        this.mInflater = LayoutInflater.from(mInstance);
        setHasStableIds(true);
        this.mInstance = mInstance;
        if (mInstance != null) {
            mPreferences = new Preferences(mInstance, mInstance.getPackageName());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
        return new VHItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHItem) {
            final VHItem holderItem = (VHItem) holder;
            final FilterItem item = mInstance.mItemsList.get(position);
            holderItem.mTitle_tv.setText(item.itemName);
            holderItem.mImage_iv.setImageResource(item.itemIcon);
            // suppresses list refreshes triggered by setChecked while binding
            onBind = true;
            if (mInstance != null && item != null) {
                if (mInstance.hasPurchase) {
                    setProUser(item, holderItem, position);
                } else {
                    setFreeUser(item, holderItem, position);
                }
            }
        }
        // Reset after every bind, so changes made by the user trigger a redraw.
        onBind = false;
    }


    @Override
    public int getItemCount() {
        return mInstance.mItemsList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Free-user rules by position: above 7 with non-blank proUser text, the row shows that text,
     * is greyed and is forced off. Positions 5 to 7 are greyed and disabled but still show
     * iconStatus. All other rows are enabled and white. For example, position 9 with a label is
     * locked off, and position 3 is enabled.
     */
    public void setFreeUser(FilterItem item, VHItem holder, int pos) {
        if (item.proUser != null && item.proUser.trim().length() > 0 && pos > 7) {
            holder.mProUser_tv.setVisibility(View.VISIBLE);
            holder.mProUser_tv.setText(item.proUser);
            holder.mSwitch_sc.setEnabled(false);
            // If this changes the switch, the listener stores false into the item's iconStatus.
            holder.mSwitch_sc.setChecked(false);
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mInstance, R.color.divider));
        } else {
            if (pos > 4 && pos < 8) {
                holder.mSwitch_sc.setEnabled(false);
                holder.itemView.setBackgroundColor(ContextCompat.getColor(mInstance, R.color.divider));
            } else {
                holder.mSwitch_sc.setEnabled(true);
                holder.itemView.setBackgroundColor(ContextCompat.getColor(mInstance, R.color.white));
            }
            holder.mProUser_tv.setVisibility(View.GONE);
            if (item.iconStatus) {
                holder.mSwitch_sc.setChecked(true);
            } else {
                holder.mSwitch_sc.setChecked(false);
            }
        }

    }

    /**
     * Purchasers: every row is white and enabled, the pro label is hidden, and the switch follows
     * iconStatus.
     */
    public void setProUser(FilterItem item, VHItem holder, int pos) {
        holder.mProUser_tv.setVisibility(View.GONE);
        holder.mSwitch_sc.setEnabled(true);
        holder.itemView.setBackgroundColor(ContextCompat.getColor(mInstance, R.color.white));
        if (item.iconStatus)
            holder.mSwitch_sc.setChecked(true);
        else
            holder.mSwitch_sc.setChecked(false);
    }

    class VHItem extends RecyclerView.ViewHolder {
        ImageView mImage_iv;
        TextView mTitle_tv, mProUser_tv;
        SwitchCompat mSwitch_sc;

        public VHItem(View v) {
            super(v);
            mImage_iv = (ImageView) v.findViewById(R.id.item_filter_pin_type_image_id);
            mTitle_tv = (TextView) v.findViewById(R.id.item_filter_pin_type_title_id);
            mProUser_tv = (TextView) v.findViewById(R.id.item_filter_pro_user_id);
            mSwitch_sc = (SwitchCompat) v.findViewById(R.id.item_filter_pin_type_switch_id);
            mSwitch_sc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Stores the new state into the item at the holder's current position.
                    mInstance.mItemsList.get(getAdapterPosition()).iconStatus = isChecked;
                    // items 1 and 2 are toggled against each other
                    if (getAdapterPosition() == 1 && mInstance.mItemsList.get(getAdapterPosition() + 1).iconStatus) {
                        if (isChecked) {
                            mInstance.mItemsList.get(getAdapterPosition() + 1).iconStatus = false;
                        } else {
                            mInstance.mItemsList.get(getAdapterPosition() + 1).iconStatus = true;
                        }
                    }
                    if (getAdapterPosition() == 2 && mInstance.mItemsList.get(getAdapterPosition() - 1).iconStatus) {
                        if (isChecked) {
                            mInstance.mItemsList.get(getAdapterPosition() - 1).iconStatus = false;
                        } else {
                            mInstance.mItemsList.get(getAdapterPosition() - 1).iconStatus = true;
                        }

                    }
                    // A full redraw is needed because the partner row's switch may have changed
                    // too.
                    if (!onBind) {
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
