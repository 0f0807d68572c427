// Stand-in for Google Play services maps (com.google.android.gms.maps): the served play-services-maps 17.0.0 is an androidx build whose SupportMapFragment the app's android.support code cannot use. Written from the app's callers.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's state (markers, camera, my-location switch and listeners), drawn plainly: a grid
 * around the camera's target with each marker as a dot and its title.
 */
public final class GoogleMap {

    /** Told when the my-location button is tapped; true means the tap was handled. */
    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    /** Told when the my-location dot is tapped. */
    public interface OnMyLocationClickListener {
        void onMyLocationClick(Location location);
    }

    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float zoom = 2f;
    private boolean myLocationEnabled;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private OnMyLocationClickListener myLocationClickListener;
    private final MapCanvas view;

    GoogleMap(Context context) {
        view = new MapCanvas(context);
    }

    View getView() {
        return view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, new Runnable() {
            @Override
            public void run() {
                view.invalidate();
            }
        });
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) cameraTarget = update.target;
        if (update.zoom != null) zoom = update.zoom;
        view.invalidate();
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return zoom;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    /**
     * Only stores the flag; Google Maps throws SecurityException without a location permission and
     * draws a location dot and button.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Neither my-location listener is ever called here.
     */
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
        myLocationClickListener = listener;
    }

    private final class MapCanvas extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapCanvas(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.rgb(229, 227, 223));
            // pixels per degree of longitude at this zoom, on a 256-pixel world
            double scale = 256 * Math.pow(2, zoom) / 360.0;
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(1f);
            float step = 64f;
            for (float x = cx % step; x < getWidth(); x += step) canvas.drawLine(x, 0, x, getHeight(), paint);
            for (float y = cy % step; y < getHeight(); y += step) canvas.drawLine(0, y, getWidth(), y, paint);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(12 * getResources().getDisplayMetrics().density);
            for (Marker m : markers) {
                if (m.getPosition() == null) continue;
                float x = (float) (cx + (m.getPosition().longitude - cameraTarget.longitude) * scale);
                // Latitude is scaled linearly, without the Mercator stretch Google Maps uses.
                float y = (float) (cy - (m.getPosition().latitude - cameraTarget.latitude) * scale);
                paint.setColor(Color.rgb(234, 67, 53));
                canvas.drawCircle(x, y, 10f, paint);
                if (m.getTitle() != null) {
                    paint.setColor(Color.BLACK);
                    canvas.drawText(m.getTitle(), x, y - 14f, paint);
                }
            }
        }
    }
}
