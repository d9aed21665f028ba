// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Play services maps, not served here): an androidx
// Fragment whose view is a plain FrameLayout and whose map is the stand-in GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private FrameLayout mapView;
    private GoogleMap map;

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new FrameLayout(inflater.getContext());
        return mapView;
    }

    /** Answers at once, on the main looper, always with this fragment's one map. Call it on the main thread. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // The callback does not wait for the view: the map is made on whatever view onCreateView
        // has set by then, which is null before it runs.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map()));
    }

    private GoogleMap map() {
        if (map == null) {
            map = new GoogleMap(mapView);
        }
        return map;
    }
}
