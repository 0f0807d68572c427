// Stand-in for Google Play services maps (com.google.android.gms.maps): the served play-services-maps 17.0.0 is an androidx build whose SupportMapFragment the app's android.support code cannot use. Written from the app's callers.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment showing a map. Callbacks handed to getMapAsync are called on the main thread once the
 * fragment's view exists.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(inflater.getContext());
        deliver();
        return map.getView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    /**
     * No main-thread check here; Google Play services throws IllegalStateException when this is
     * called off the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (map != null) deliver();
    }

    private void deliver() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (map == null) return;
                List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
                pending.clear();
                for (OnMapReadyCallback callback : callbacks) {
                    callback.onMapReady(map);
                }
            }
        });
    }
}
