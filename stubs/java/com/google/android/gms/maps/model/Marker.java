/* Stand-in for Google Play services maps (see README): the served AARs need AndroidX and a device's Play services app. */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;

/**
 * A plain view with the marker's icon. A tap goes to the map's marker click listener; a draggable
 * marker moved by touch takes a new position, a thousandth of a degree a pixel.
 */
public final class Marker {
    private static final double DEGREES_PER_PIXEL = 0.001;

    public final ImageView view;
    private final String mId;
    private LatLng mPosition;

    public Marker(final GoogleMap map, Context context, String id, MarkerOptions options) {
        mId = id;
        mPosition = options.position;
        view = new ImageView(context);
        if (options.icon.resourceId != 0) {
            view.setImageResource(options.icon.resourceId);
        } else {
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            dot.getPaint().setColor(Color.HSVToColor(new float[]{options.icon.hue, 1f, 1f}));
            dot.setIntrinsicWidth(48);
            dot.setIntrinsicHeight(48);
            view.setImageDrawable(dot);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.onMarkerClick(Marker.this);
            }
        });
        if (options.draggable) {
            view.setOnTouchListener(new View.OnTouchListener() {
                float mDownX, mDownY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mDownX = event.getRawX();
                        mDownY = event.getRawY();
                    } else if (event.getAction() == MotionEvent.ACTION_UP && (event.getRawX() != mDownX || event.getRawY() != mDownY)) {
                        // The new position uses a fixed step of a thousandth of a degree per
                        // pixel, with north up, so a 100-pixel drag right adds 0.1 to longitude.
                        // The real map converts screen points through its zoom-dependent
                        // projection, and a drag there starts only after a long press.
                        mPosition = new LatLng(mPosition.latitude - (event.getRawY() - mDownY) * DEGREES_PER_PIXEL,
                                mPosition.longitude + (event.getRawX() - mDownX) * DEGREES_PER_PIXEL);
                        map.onMarkerDragged(Marker.this);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void remove() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
