/*
 * Tests the Location tab's map. The checks cover the store markers and their hours, the camera
 * fitted to the stores, the custom info window, the user's marker once location permission is
 * granted, and replies that reach closed tabs. openLocationTab logs in, selects the second tab and
 * waits until the map has camera bounds. report delivers a position through Robolectric's
 * LocationManager after the looper idles for one second.
 */
package com.dorvezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvezo.android.views.Location;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class LocationTest extends AppTest {
    /**
     * Kept so a test can read the permission request and find the Location fragment.
     */
    private ViewPagerActivity tabs;

    /* Logs in, opens the Location tab and returns its map once the server's stores are marked. */
    private GoogleMap openLocationTab() throws Exception {
        logIn();
        tabs = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        ((TabLayout) tabs.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // A one-element array lets the callback lambda hand the map back.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) tabs.findViewById(R.id.mapview)).getMapAsync(ready -> map[0] = ready);
        // The test treats camera bounds being set as the sign that the stores' reply has been
        // handled.
        waitFor(() -> map[0] != null && map[0].getCameraBounds() != null);
        return map[0];
    }

    private static android.location.Location position(double latitude, double longitude) {
        android.location.Location location = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static void report(android.location.Location location) {
        // Updates are asked for every second.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The position is stamped with the current wall-clock and elapsed-realtime values just
        // before it is delivered.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void storesAreMarkedWithNameCityAndHoursAndTheUserAfterPermissionIsGranted() throws Exception {
        GoogleMap map = openLocationTab();
        List<Marker> stores = map.getMarkers();
        // Two stores, each titled with its name and city.
        assertEquals(2, stores.size());
        assertEquals("King Street, Toronto", stores.get(0).getTitle());
        // Hours are listed one day per line, Monday first, with "Closed" on days without hours.
        assertEquals("Monday: 09:00 to 21:00\nTuesday: 09:00 to 21:00\nWednesday: 09:00 to 21:00\nThursday: 09:00 to 21:00\n"
                + "Friday: 09:00 to 22:00\nSaturday: 10:00 to 22:00\nSunday: Closed", stores.get(0).getSnippet());
        assertEquals("Monday: Closed\nTuesday: 11:00 to 19:00\nWednesday: Closed\nThursday: 11:00 to 19:00\n"
                + "Friday: Closed\nSaturday: Closed\nSunday: 12:00 to 17:00", stores.get(1).getSnippet());
        LatLngBounds bounds = map.getCameraBounds();
        // The bounds span the two stores' positions.
        assertEquals(43.6404, bounds.southwest.latitude, 1e-9);
        assertEquals(-79.3817, bounds.southwest.longitude, 1e-9);
        assertEquals(43.6487, bounds.northeast.latitude, 1e-9);
        LinearLayout info = (LinearLayout) map.getInfoWindowAdapter().getInfoContents(stores.get(1));
        assertEquals("Harbour, Toronto", ((TextView) info.getChildAt(0)).getText().toString());
        // getInfoWindow returns null, so the default frame stays and getInfoContents supplies a
        // layout whose first child is the title.
        assertNull(map.getInfoWindowAdapter().getInfoWindow(stores.get(1)));

        // Permission denied: only the stores show.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(tabs).getLastRequestedPermission().requestedPermissions[0]);
        // Without permission, a new position adds no marker.
        report(position(43.65, -79.38));
        assertEquals(2, map.getMarkers().size());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is passed straight to the Location fragment with request code 101, as the
        // system would pass it after the dialog.
        for (Object fragment : tabs.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Location) {
                ((Location) fragment).onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        new int[]{PackageManager.PERMISSION_GRANTED});
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        report(position(43.65, -79.38));
        assertEquals(3, map.getMarkers().size());
        // The third marker is the user's, in blue.
        assertEquals(BitmapDescriptorFactory.HUE_BLUE, map.getMarkers().get(2).getIcon().hue, 0);
    }

    @Test
    public void repliesArrivingAfterTheTabsCloseAreDropped() throws Exception {
        logIn();
        org.robolectric.android.controller.ActivityController<ViewPagerActivity> controller =
                Robolectric.buildActivity(ViewPagerActivity.class).setup();
        // The pages are captured while the activity is still alive.
        List<androidx.fragment.app.Fragment> pages = controller.get().getSupportFragmentManager().getFragments();
        controller.pause().stop().destroy();
        int dropped = 0;
        for (androidx.fragment.app.Fragment page : pages) {
            if (page instanceof Location || page instanceof com.dorvezo.android.views.Card) {
                // Real backend replies are fed by hand to each page after the destroy; the test
                // passes if no handler throws.
                String reply = post(page instanceof Location ? "locations" : "balances", "cardnumber", "6000000000000001");
                ((HttpRequests.ResponseHandler) page).handleResponse(reply);
                dropped++;
            }
        }
        // Requires both the Location and Card pages to be found, so the loop really reached two
        // handlers.
        assertEquals(2, dropped);
    }

    @Test
    public void withPermissionTheUsersMarkerFollowsTheDevicePosition() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GoogleMap map = openLocationTab();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Permission was granted before the tab opened, so the my-location layer is on.
        assertTrue(map.isMyLocationEnabled());
        report(position(43.70, -79.40));
        // Marker 2 is the user's, after the two stores.
        Marker user = map.getMarkers().get(2);
        assertEquals(43.70, user.getPosition().latitude, 1e-9);

        report(position(43.71, -79.41));
        // A second position moves the same marker rather than adding one, so the count stays 3.
        assertEquals(3, map.getMarkers().size());
        assertEquals(43.71, user.getPosition().latitude, 1e-9);
        assertEquals(-79.41, user.getPosition().longitude, 1e-9);
    }
}
