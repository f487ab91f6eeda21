/*
 * Map screen that marks store locations and, once location permission is granted, the user's own
 * position. The map loads asynchronously on start; both onMapReady and setUserVisibleHint call
 * onMapReadyAndUserVisible once the map exists and the fragment is visible, which checks
 * permission and requests locations for the selected card. Permission leads to a GoogleApiClient
 * whose connection starts fused location updates, shown as a blue marker; the client is
 * disconnected on stop or when the fragment is hidden. The locations reply is parsed into parallel
 * arrays of names, coordinates and hours text, drawn as red markers with a custom info window, and
 * the camera is fitted around them.
 */
package com.dorvezo.android.views;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dorvezo.android.BaseActivity;
import com.dorvezo.android.HttpRequests;
import com.dorvezo.android.R;
import com.dorvezo.android.VariableModule;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lib.logthisannotations.annotation.LogThis;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Location extends Fragment implements OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, HttpRequests.ResponseHandler {

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to recognise the
     * reply.
     */
    private final static int FINE_LOCATION_REQUEST_CODE = 101;

    private MapView mapView;
    private GoogleMap map;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Together with map being non-null, gates the start of the permission check and location
     * fetch.
     */
    private boolean is_visible = false;
    /**
     * The user's own position marker; created on the first fix and set to null when the client
     * connection fails or is suspended.
     */
    private Marker your_marker;
    private BaseActivity base_activity;

    @Override
    @LogThis
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_location, container, false);
        this.mapView = view.findViewById(R.id.mapview);
        // MapView needs its lifecycle forwarded by hand; onCreate, onResume, onPause, onDestroy
        // and onLowMemory each pass the matching call on.
        this.mapView.onCreate(savedInstanceState);
        return view;
    }

    @Override
    @LogThis
    public void onStart() {
        super.onStart();
        // Runs on every start, so onMapReady and the location fetch can run again after returning
        // to this screen.
        this.mapView.getMapAsync(this);
    }

    @Override
    @LogThis
    public void onStop() {
        super.onStop();

        // Disconnecting stops location updates while the fragment is not started.
        if (this.mGoogleApiClient != null)
            this.mGoogleApiClient.disconnect();
    }

    @Override
    @LogThis
    public void onPause() {
        super.onPause();
        this.mapView.onPause();
    }

    @Override
    @LogThis
    public void onResume() {
        super.onResume();
        this.mapView.onResume();
        // Used by onMapReadyAndUserVisible to build the HTTP request.
        this.base_activity = (BaseActivity) getActivity();
    }

    @Override
    @LogThis
    public void onDestroy() {
        super.onDestroy();
        this.mapView.onDestroy();
    }

    @Override
    @LogThis
    public void onLowMemory() {
        super.onLowMemory();
        this.mapView.onLowMemory();
    }

    @Override
    @LogThis
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Either order works: if the map is already ready when the fragment becomes visible, work
        // starts here; otherwise onMapReady starts it.
        if (isVisibleToUser) {
            this.is_visible = true;

            if (this.map != null)
            onMapReadyAndUserVisible();

        } else {
            this.is_visible = false;

            if (this.mGoogleApiClient != null)
                this.mGoogleApiClient.disconnect();
        }
    }

    @Override
    @LogThis
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;

        if (is_visible)
            onMapReadyAndUserVisible();
    }

    @LogThis
    private void onMapReadyAndUserVisible() {
        // The permission check and the location fetch are independent, so store markers are
        // requested even if permission is later denied.
        checkLocationPermissions();

        VariableModule variables = VariableModule.getInstance(getActivity());
        new HttpRequests(this.base_activity, this).getLocations(variables.cardnumber());
    }

    @LogThis
    private void checkLocationPermissions() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
            setupLocation();

        else
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, FINE_LOCATION_REQUEST_CODE);
    }

    @Override
    @LogThis
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked; a denial does nothing further, leaving just the store
        // markers.
        if (requestCode == FINE_LOCATION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (permissions.length > 0 && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION))
                setupLocation();
        }
    }

    @LogThis
    private void setupLocation() {
        try {
            // Throws SecurityException without location permission, which is caught and printed.
            map.setMyLocationEnabled(true);

        } catch (SecurityException e) {
            e.printStackTrace();
        }

        // The client is built once and reused; connect is called on every setup.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        mGoogleApiClient.connect();
    }

    @LogThis
    private LocationRequest setupIntervalLocationRequests() {
        LocationRequest request = new LocationRequest();

        // Both intervals are in milliseconds.
        request.setInterval(1000);
        request.setFastestInterval(5000);
        request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        return request;
    }
    

    /* Override methods for GoogleApiClient */
    @Override
    @LogThis
    public void onConnected(Bundle bundle) {
        try {
            // Updates are delivered to onLocationChanged, since this fragment is passed as the
            // listener.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, setupIntervalLocationRequests(), this);

        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    @LogThis
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // The field is cleared too, so the next fix adds a new marker.
        if (this.your_marker != null && this.your_marker.isVisible()) {
            this.your_marker.remove();
            this.your_marker = null;
        }
    }

    @Override
    @LogThis
    public void onConnectionSuspended(int cause) {
        // The field is cleared too, so the next fix adds a new marker.
        if (this.your_marker != null && this.your_marker.isVisible()) {
            this.your_marker.remove();
            this.your_marker = null;
        }
    }

    @Override
    @LogThis
    public void onLocationChanged(android.location.Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

        // The first fix adds the blue marker; later fixes only move it, so there is never more
        // than one.
        if (your_marker == null) {
            this.your_marker = map.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
                    .position(latLng));
        } else {
            this.your_marker.setPosition(latLng);
        }
    }

    @LogThis
    private void markLocations(final String[] location_names, final LatLng[] latlngs, final String[] hours_of_operation) {
        // Slots left null by handleResponse, for locations without an address, are skipped here.
        for (int i = 0; i < location_names.length; i++) {
            if (location_names[i] != null)
                markLocation(location_names[i], latlngs[i], hours_of_operation[i]);
        }
        // The full array is passed on; moveCamera ignores null coordinates itself.
        getActivity().runOnUiThread(() -> moveCamera(latlngs));
    }

    @LogThis
    private void markLocation(final String location_name, final LatLng latlng, final String hours_of_operation) {
        // Each marker is posted to the UI thread separately.
        getActivity().runOnUiThread(() -> map.addMarker(new MarkerOptions()
                .position(latlng)
                .title(location_name)
                .snippet(hours_of_operation)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))));

        // The adapter is set again for every marker, but each one behaves the same and the map
        // uses only the last one set, for all markers including the user's.
        getActivity().runOnUiThread(() -> map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(Marker marker) {
                LinearLayout info = new LinearLayout(getContext());
                info.setOrientation(LinearLayout.VERTICAL);

                TextView title = new TextView(getContext());
                title.setTextColor(Color.BLACK);
                title.setGravity(Gravity.CENTER);
                title.setTypeface(null, Typeface.BOLD);
                title.setText(marker.getTitle());

                TextView snippet = new TextView(getContext());
                snippet.setTextColor(Color.GRAY);
                snippet.setText(marker.getSnippet());

                info.addView(title);
                info.addView(snippet);

                return info;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame and fills it with getInfoContents.
                return null;
            }
        }));
    }

    @LogThis
    private void moveCamera(LatLng[] latlngs) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean has_location = false;

        // Null coordinates come from locations without an address and are left out of the bounds.
        for (LatLng location_latlng : latlngs) {
            if (location_latlng != null) {
                builder.include(location_latlng);
                has_location = true;
            }
        }

        // Bounds cannot be built without at least one location
        if (!has_location)
            return;

        LatLngBounds bounds = builder.build();
        // The full screen size is used as the map size for fitting the bounds.
        int screen_width = getResources().getDisplayMetrics().widthPixels;
        int screen_height = getResources().getDisplayMetrics().heightPixels;
        // For example, a 1920 px tall screen gives (int)(1920 * 0.20) = 384 px of padding.
        int padding = (int) (screen_height * 0.20); // offset from edges of the map 20% of screen height
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, screen_width, screen_height, padding));
    }

    @LogThis
    private String parseOperationHours(JSONArray operation_hours) {
        // Parse and create operation hour string for info window ie: snippet

        String days[] = this.getResources().getStringArray(R.array.days_of_week);
        JSONObject day;
        // Each day adds one line, weekday then ": " then open, " to " and close, or the closed
        // text, ending in a newline.
        String open_hours = "";
        int num_closed_days = 0;

        // Iterates over every day of the week; days missing from operation_hours are listed as closed
        for (int index = 0; index < days.length; index++) {
            // Assumes operation_hours lists only open days, in the same order as days_of_week.
            // Each closed day shifts the read index back by one. Example with entries [Mon, Wed]:
            // Mon reads 0 and matches; Tue reads 1 (Wed), mismatches and is marked closed; Wed
            // reads 2-1=1 and matches. Weekday strings must equal the resource strings exactly.
            day = operation_hours.optJSONObject(index - num_closed_days);
            try {

                if (day != null && day.getString("weekday").equals(days[index]))
                    open_hours += day.getString("weekday") + ": " + day.getString("open") + " to " + day.getString("close") + "\n";

                else {
                    num_closed_days++;
                    open_hours += days[index] + ": " + this.getResources().getString(R.string.closed) + "\n";
                }

            } catch (JSONException e) {
                // A malformed entry throws here, so its day gets no line and the read index is not
                // shifted.
                e.printStackTrace();
            }
        }
        // Trimming drops the final newline.
        return open_hours.trim();
    }

    @Override
    @LogThis
    public void handleResponse(String result) {
        // A reply that arrives after the fragment has left its activity is dropped.
        if (getActivity() == null)
            return;

        try {
            // Expects a JSON array of location objects, each with an address object and an
            // operation_hours array.
            JSONArray locations = new JSONArray(result);
            String[] location_names = new String[locations.length()];
            LatLng[] location_latlngs = new LatLng[locations.length()];
            String[] location_operation_hours = new String[locations.length()];
            JSONObject location_address;

            for (int i = 0; i < locations.length(); i++) {

                // isNull is also true when the key is missing, so such locations keep null slots
                // in all three arrays.
                if (!locations.getJSONObject(i).isNull("address")) {
                    location_address = locations.getJSONObject(i).getJSONObject("address");

                    // A non-empty name is preferred; otherwise line1 is used, and city follows
                    // either, as in name + ", " + city.
                    if (!location_address.isNull("name") && !location_address.optString("name").isEmpty())
                        location_names[i] = location_address.optString("name") + ", " + location_address.optString("city");

                    else
                        location_names[i] = location_address.optString("line1") + ", " + location_address.optString("city");

                    // A missing coordinate or hours array throws and, since the catch is outside
                    // the loop, drops the whole reply with no markers.
                    location_latlngs[i] = new LatLng(location_address.getDouble("latitude"), location_address.getDouble("longitude"));
                    location_operation_hours[i] = this.parseOperationHours(locations.getJSONObject(i).getJSONArray("operation_hours"));
                }
            }
            // Reached only when every location parsed; markLocations posts all map work to the UI
            // thread.
            markLocations(location_names, location_latlngs, location_operation_hours);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
