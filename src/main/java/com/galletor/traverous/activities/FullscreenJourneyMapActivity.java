/*
 * Shows a journey's route and event markers on a full-screen Google Map. Callers hand over the
 * data through the static setData before starting the activity, because the activity reads the
 * static fields rather than intent extras. onCreate loads five marker icons. onResume finds the
 * map fragment, requests the map while none has arrived, and forwards lifecycle calls to the
 * fragment. onMapReady turns off the map controls and calls drawRoute. drawRoute draws each route
 * segment as an outline plus an inner line, adds a marker per event chosen by its capacity code,
 * fits the camera to the route and installs the marker click listener.
 */
package com.galletor.traverous.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.traverous.R;

import app.model2.Event;

import java.util.ArrayList;

public class FullscreenJourneyMapActivity extends AppCompatActivity implements
        OnMapReadyCallback{

    /**
     * These fields are static so the data carries over from setData to onMapReady. Each inner list
     * is one route segment.
     */
    private static ArrayList<ArrayList<LatLng>> routePoints;
    private static ArrayList<Event> journeyMarkers;

    // map stuff
    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;

    private BitmapDescriptor startMarkerIcon;
    private BitmapDescriptor finishMarkerIcon;
    private BitmapDescriptor imageMarkerIcon;
    private BitmapDescriptor videoMarkerIcon;
    private BitmapDescriptor checkinMarkerIcon;

    /**
     * Stores the given lists by reference, so later changes by the caller show up in the next
     * drawRoute. It must be called before the map becomes ready.
     */
    public static void setData(ArrayList<ArrayList<LatLng>> routePoints, ArrayList<Event> journeyMarkers){
        FullscreenJourneyMapActivity.routePoints = routePoints;
        FullscreenJourneyMapActivity.journeyMarkers = journeyMarkers;
    }

    private void drawRoute(){
        // Clears earlier drawing so that a repeated call does not stack polylines and markers.
        googleMap.clear();

        // Create a LatLngBounds that includes the route
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for(int s=0; s<routePoints.size(); s++){
            // Each segment is drawn twice from the same options. The first line is 10 wide in the
            // outline colour; the options are then recoloured to 6 wide in the line colour,
            // leaving a border of (10 - 6) / 2 = 2 on each side.
            PolylineOptions rectLine = new PolylineOptions().clickable(false).width(10).color(ContextCompat.getColor(this,R.color.polylineOutlineColor)).addAll(this.routePoints.get(s));
            googleMap.addPolyline(rectLine);
            rectLine.color(ContextCompat.getColor(this,R.color.polylineColor)).width(6);
            googleMap.addPolyline(rectLine);
        }

        // Every route point goes into the bounds. With no points at all, bounds.build below throws
        // IllegalStateException.
        for (int s=0; s<this.routePoints.size(); s++) {
            for (LatLng track : this.routePoints.get(s)) {
                bounds.include(track);
            }
        }

        // The loop starts at index 1, so the first event gets no marker.
        for(int m=1; m<this.journeyMarkers.size(); m++){

            Event event = this.journeyMarkers.get(m);
            String snippet = event.getTitle();
            // Capacity codes pick the icon: 2 for image, 3 for video, 4 for check-in, 1 for start
            // and 5 for finish. Any other code gets no marker.
            if (event.getCapacity()==2) {
                // Image, video and check-in markers anchor at the bottom centre, so the tip sits
                // on the location. Start and finish markers anchor at their centre.
                MarkerOptions options = new MarkerOptions().position(event.getLatLng()).icon(this.imageMarkerIcon).anchor(0.5f, 1f).title(snippet);
                Marker marker = googleMap.addMarker(options);
                marker.setTag(event);
            }else if(event.getCapacity()==3){
                MarkerOptions options = new MarkerOptions().position(event.getLatLng()).icon(this.videoMarkerIcon).anchor(0.5f, 1f).title(snippet);
                Marker marker = googleMap.addMarker(options);
                marker.setTag(event);
            }else if(event.getCapacity()==4){
                MarkerOptions options = new MarkerOptions().position(event.getLatLng()).icon(checkinMarkerIcon).anchor(0.5f, 1f).title(snippet);
                Marker marker = googleMap.addMarker(options);
                marker.setTag(event);
            }else if (event.getCapacity()==1) {
                // Start and finish markers build their position from latitude and longitude rather
                // than from getLatLng.
                MarkerOptions options = new MarkerOptions().position(new LatLng(event.getLatitude(),event.getLongitude())).icon(this.startMarkerIcon).anchor(0.5f, 0.5f).title(event.getTitle());
                Marker marker = googleMap.addMarker(options);
                marker.setTag(event);
            }else if(event.getCapacity() == 5){
                MarkerOptions options = new MarkerOptions().position(new LatLng(event.getLatitude(),event.getLongitude())).icon(finishMarkerIcon).anchor(0.5f, 0.5f).title(event.getTitle());
                Marker marker = googleMap.addMarker(options);
                marker.setTag(event);
            }
        }

        // Fits the bounds into an area the width of the screen and the height of
        // scrolling_bar_height, with zero padding.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds.build(), this.getResources().getDisplayMetrics().widthPixels,
                (int) getResources().getDimension(R.dimen.scrolling_bar_height), 0);
        googleMap.moveCamera(cu);
        googleMap.setOnMarkerClickListener(new JourneyMapMarkerListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_journey_map);

        // Bitmaps
        this.startMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_journey_start_drop);
        this.finishMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_journey_finish_drop);
        this.imageMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_image_marker);
        this.videoMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_video_marker);
        this.checkinMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_checkin_marker);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapFragment!=null){
            mapFragment.onDestroy();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);

        // setMyLocationEnabled can throw SecurityException when location permission is missing, so
        // the exception is caught and logged.
        try {
            this.googleMap.setMyLocationEnabled(false);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        drawRoute();
    }

    @Override
    public void onPause(){
        super.onPause();
        if(this.mapFragment !=null) {
            this.mapFragment.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is looked up on each resume. getMapAsync is only requested while no map has
        // arrived, so onMapReady and drawRoute normally run once.
        this.mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fullMapOverview);
        if(this.mapFragment!=null) {
            if (this.googleMap == null) {
                this.mapFragment.getMapAsync(this);
            }
            this.mapFragment.onResume();
        }
    }
}
