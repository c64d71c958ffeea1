/*
 * Hosts the location-sharing fragment and relays its callbacks. Directions and map requests become
 * URIs opened through ActivityNavigator, and a chosen location goes back to the caller as three
 * string extras with RESULT_OK. onCreate reads the input type, address and coordinates and shows
 * the fragment with them. On each resume it checks the location providers and shows one of two
 * dialogs, passing this activity as their click listener. onViewClick handles action 1019 by
 * opening the system location settings.
 */
package com.jalrolix.mocha.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import app.helper.ActivityNavigator;
import app.helper.LocationHelper;
import app.callbacks.ViewItemListener;
import ui.sharelocation.ShareLocationFragment;
import app.util3.LogHelper;

public class ShareLocationActivity extends BaseSlidingFragmentActivity implements ShareLocationFragment.ShareLocationListener {
    private static final String TAG = ShareLocationActivity.class.getSimpleName();
    private ApplicationController application;
    private String address;
    private String latitude;
    private String longitude;
    /**
     * Stays 0 when neither intent extras nor saved state are present.
     */
    private int inputType = 0;
    private ViewItemListener locationListener;
    private View toolBar2;

    private void showLocationFragment() {
        ShareLocationFragment fragment = ShareLocationFragment.newInstance(inputType, address, latitude, longitude);
        replaceFragment(fragment, R.id.fragment_container, false, false);
    }

    private void readArguments(Bundle savedInstanceState) {
        // Set here during onCreate, before onResume and the fragment callbacks use it with
        // LocationHelper.
        application = (ApplicationController) getApplicationContext();
        Bundle bundle = getIntent().getExtras();
        // Intent extras take priority. Saved state is read only when the intent has no extras, and
        // onSaveInstanceState stores only the input type, so address and coordinates stay null on
        // that path.
        if (bundle != null) {
            inputType = bundle.getInt("data_location_input_type");
            address = bundle.getString("data_location_address");
            latitude = bundle.getString("data_location_latitude");
            longitude = bundle.getString("data_location_longitude");
        } else if (savedInstanceState != null) {
            inputType = savedInstanceState.getInt("data_location_input_type");
            address = savedInstanceState.getString("data_location_address");
            latitude = savedInstanceState.getString("data_location_latitude");
            longitude = savedInstanceState.getString("data_location_longitude");
        }
        // Runs on every onCreate, including after recreation, so a new fragment replaces the
        // container each time.
        showLocationFragment();
    }

    @Override
    public void onGetDirection(LatLng destination, LatLng origin) {
        Uri uriParsed = Uri.parse(LocationHelper.getInstance(application).buildDirectionsUrl(destination, origin));
        ActivityNavigator.openUri(this, uriParsed);
    }

    @Override
    public void onOpenMap(LatLng origin, String name) {
        Uri uriParsed = Uri.parse(LocationHelper.getInstance(application).buildPlaceUrl(origin, name));
        ActivityNavigator.openUri(this, uriParsed);
    }

    @Override
    public void onSendLocation(String address, String lat, String lng) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("data_location_address", address);
        returnIntent.putExtra("data_location_latitude", lat);
        returnIntent.putExtra("data_location_longitude", lng);
        setResult(RESULT_OK, returnIntent);
        // setResult comes before onBackPressed so the extras are in place when the activity
        // finishes.
        onBackPressed();
    }

    public View getToolBar2() {
        return toolBar2;
    }

    @Override
    public void onViewClick(View view, Object object, int actionId) {
        switch (actionId) {
            case 1019:
                try {
                    // ActivityNotFoundException is caught and logged for devices with no screen
                    // for this settings action.
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogHelper.logInfo(TAG, "Exception" + e);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.logDebug(TAG, "onCreate");
        setContentView(R.layout.activity_detail);
        setStatusBarTheme(true);
        View toolbar = findViewById(R.id.tool_bar);
        setToolBar(toolbar);
        // Looks up the same view as toolbar; getToolBar2 exposes it.
        toolBar2 = findViewById(R.id.tool_bar);
        readArguments(savedInstanceState);
        // Must be set before onResume, which passes it to the location dialogs.
        locationListener = this;
        onEmptyEvent(TAG);
    }


    @Override
    protected void onPause() {
        super.onPause();
        LogHelper.logDebug(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.logDebug(TAG, "onResume");
        // No provider at all shows the turn-on dialog first. Only when some provider is on but the
        // network one is off does the improvement dialog show instead.
        if (!LocationHelper.getInstance(application).isAnyProviderEnabled()) {
            // onResume already runs on the main thread, so runOnUiThread runs this at once.
            runOnUiThread(new Runnable() {
                public void run() {
                    LocationHelper.getInstance(application).showTurnOnLocationDialog(
                            ShareLocationActivity.this, locationListener);
                }
            });
        } else if (!LocationHelper.getInstance(application).isNetworkEnabled()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    LocationHelper.getInstance(application).showLocationImprovementDialog(
                            ShareLocationActivity.this, locationListener);
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the input type is saved; readArguments restores the other fields from intent extras
        // alone.
        outState.putInt("data_location_input_type", inputType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogHelper.logDebug(TAG, "onStop");
    }
}
