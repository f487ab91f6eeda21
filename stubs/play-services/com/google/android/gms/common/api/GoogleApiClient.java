/* Stand-in for Google Play services (its client only works through the Play services app, which is not here): just what the Location tab calls. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/** Connects at once (reported on the main thread) and ends its location updates on disconnect. */
public class GoogleApiClient {
    private final Context context;
    private final List<ConnectionCallbacks> connection_callbacks;
    private final List<LocationListener> location_listeners = new ArrayList<>();
    private boolean connected;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connection_hint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private GoogleApiClient(Context context, List<ConnectionCallbacks> connection_callbacks) {
        this.context = context;
        this.connection_callbacks = connection_callbacks;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ConnectionCallbacks callbacks : connection_callbacks) {
                callbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        connected = false;
        LocationManager location_manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (LocationListener listener : location_listeners) {
            location_manager.removeUpdates(listener);
        }
        location_listeners.clear();
    }

    /* Location updates requested through this client end when it disconnects. */
    public void keepUntilDisconnect(LocationListener listener) {
        location_listeners.add(listener);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connection_callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connection_callbacks.add(callbacks);
            return this;
        }

        /* This client never fails to connect, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, connection_callbacks);
        }
    }
}
