/*
 * Displays the stored partner location in the fragment_home layout. onCreateView must run first,
 * because showLocation writes into the text view it finds there. onResume draws once straight
 * away, so a location saved while the fragment was paused still appears. It then registers a new
 * LocationReceiver with LocalBroadcastManager. onPause unregisters that same receiver, so redraws
 * happen only between resume and pause.
 */
package com.alrania.trustmateapp.couple;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrania.trustmateapp.R;
import com.alrania.trustmateapp.data.local.CoupleDataManager;
import com.alrania.trustmateapp.data.local.CoupleLocation;

/**
 * Shows the couple's last stored location, redrawn from the database on every TAG_LOCATION
 * broadcast.
 */
public class HomeFragment extends Fragment {

    private TextView locationText;
    private LocationReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        locationText = (TextView) rootView.findViewById(R.id.home_location);
        return rootView;
    }

    private void showLocation() {
        CoupleDataManager coupleDatabase = new CoupleDataManager(getContext());
        CoupleLocation location = coupleDatabase.getLastLocation();
        // The helper is closed before the result is used; the CoupleLocation it returned holds its
        // own final fields, so it stays readable after close.
        coupleDatabase.close();
        if (location == null) {
            locationText.setText("No location from your couple yet.");
        } else {
            // Values are joined as Java prints them: latitude 40.5, longitude -3.7 and accuracy 15
            // give "Your couple was at 40.5, -3.7 (within 15 m) on " followed by the stored date
            // text.
            locationText.setText("Your couple was at " + location.getLatitude() + ", " + location.getLongitude()
                    + " (within " + location.getAccuracy() + " m) on " + location.getDate() + ".");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showLocation();
        receiver = new LocationReceiver();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("TAG_LOCATION"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    private class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            showLocation();
        }
    }
}
