/*
 * Keeps one process-wide location helper that tracks the device's latest fix, stores it as a
 * "lat;lng" string in private shared preferences, and restores it when the helper is built. Fixes
 * come from the Play services fused provider. Once the API client connects, the last known fix is
 * used if there is one; otherwise updates are requested, and each non-null update replaces the
 * in-memory location. The helper also checks providers and OpenGL ES support, turns coordinates
 * into a one-line address, builds map links, and shows the Play services, location-improvement and
 * turn-on-location dialogs through the popup manager.
 */
package app.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.res.Resources;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;
import app.callbacks.CheckedCallback;
import app.callbacks.ViewItemListener;
import app.fcm.PushRegistrar;
import app.util3.LogHelper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationHelper {
    private static final String TAG;


    static {
        TAG = "LocationHelper";
    }

    /**
     * Created lazily by getInstance; every later call returns this object and ignores the argument
     * it is given.
     */
    private static LocationHelper instance;
    private final Context context;
    private final LocationManager locationManager;
    private final Resources resources;
    private final ApplicationController application;
    private final SharedPreferences prefs;
    /**
     * Thirty days in seconds: 30 × 24 × 60 × 60 = 2,592,000.
     */
    private final long locationTtl = 30 * 24 * 60 * 60;

    /**
     * Latest known fix: seeded from preferences by loadSavedLocation, then replaced by each fix
     * from the fused provider.
     */
    private Location location;
    private LocationRequest locationRequest;
    private GoogleApiClient apiClient;
    /**
     * Stored "lat;lng" form of the persisted fix; while it is non-empty, saveLocation writes
     * nothing, so the first stored fix stays in preferences.
     */
    private String savedLocation;

    private final GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            // Nothing happens unless the client, the request and the listener all exist.
            if (apiClient != null && locationRequest != null && locationListener != null) {
                FusedLocationProviderApi api = LocationServices.FusedLocationApi;
                Location lastLocation = api.getLastLocation(apiClient);
                if (lastLocation == null) {
                    // No cached fix yet, wait for a fresh one
                    api.requestLocationUpdates(apiClient, locationRequest, locationListener);
                } else {
                    // A cached fix is used at once, and this branch requests no updates.
                    location = lastLocation;
                    saveLocation(location);
                    getCallback();
                    LogHelper.logDebug(TAG, "onConnected: +");
                }
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // Suspension and connection failure do not retry; they only call getCallback.
            getCallback();
        }
    };

    private final GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            getCallback();
        }
    };

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            LogHelper.logDebug(TAG, "locationListener: onLocationChanged-: ");
            // Null updates are dropped, so the previous fix stays in place.
            if (newLocation != null) {
                location = newLocation;
                saveLocation(location);
                getCallback();
            }
        }
    };

    /**
     * Uses the application context, so the singleton holds no activity.
     */
    private LocationHelper(ApplicationController applicationController) {
        application = applicationController;
        context = applicationController.getApplicationContext();
        resources = context.getResources();
        prefs = applicationController.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        locationManager = (LocationManager) applicationController.getSystemService(Context.LOCATION_SERVICE);
        // Restores the persisted fix so location is usable before any connection is made.
        loadSavedLocation();
    }

    /**
     * Synchronized so that two threads cannot both see instance as null and build two helpers.
     */
    public static synchronized LocationHelper getInstance(ApplicationController applicationController) {
        if (instance == null) {
            instance = new LocationHelper(applicationController);
        }
        return instance;
    }

    private Callback getCallback() {
        return null;
    }

    public void loadSavedLocation() {
        savedLocation = prefs.getString("PREF_AROUND_LOCATION", null);
        if (!TextUtils.isEmpty(savedLocation)) {
            // Expects exactly one ';' separator, e.g. "10.5;106.7" splits into {"10.5", "106.7"};
            // any other shape leaves location unchanged.
            String[] data = savedLocation.split(";");
            if (data != null && data.length == 2) {
                Location location = new Location(LocationManager.GPS_PROVIDER);
                // 0.0 is passed as the fallback value to each coordinate parse; the restored fix
                // is tagged with the GPS provider name even though it came from preferences.
                location.setLatitude(MoneyFormatter.parseDouble(data[0], 0.0));
                location.setLongitude(MoneyFormatter.parseDouble(data[1], 0.0));
                this.location = location;
            }
        }
    }

    public boolean isLocationAvailable() {
        // Availability here means Play services are usable, as reported by the push registrar; it
        // does not look at location providers.
        return PushRegistrar.getInstance(application).checkPlayServices();
    }

    public boolean isGlEsVersion2Supported() {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo info = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion packs the major version into the upper 16 bits and the minor version into
        // the lower 16, so 0x20000 means 2.0, and a value such as 0x30001 (3.1) also passes.
        final boolean glEsVersionV2Available = info.reqGlEsVersion >= 0x20000;
        LogHelper.logDebug(TAG, "glEsVersionV2Available---getGlEsVersion : " + info.getGlEsVersion() + " reqGlEsVersion: " + info.reqGlEsVersion);
        return glEsVersionV2Available;
    }

    public interface Callback {
    }

    public String getAddressFromLocation(double lat, double lng) {
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // Asks for at most one match; an IOException is logged and leads to the null return
            // below.
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);

            if (addresses != null && addresses.size() > 0) {
                StringBuilder sb = new StringBuilder();
                Address address = addresses.get(0);
                int maxIndex = address.getMaxAddressLineIndex();
                // getMaxAddressLineIndex is inclusive, hence <=; empty lines are skipped so no
                // doubled separators appear.
                for (int i = 0; i <= maxIndex; i++) {
                    if (!TextUtils.isEmpty(address.getAddressLine(i))) {
                        sb.append(address.getAddressLine(i)).append(", ");
                    }
                }
                // Removes the trailing ", ": lines "1 Main St" and "Springfield" give "1 Main St,
                // Springfield, " and then "1 Main St, Springfield"; if no line was appended, the
                // result is the empty string.
                int len = sb.length();
                if (len > 2) {
                    sb.delete(len - 2, len);
                }
                return sb.toString();
            }
        } catch (IOException e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
        return null;
    }

    public String getBestProvider(LocationManager locationManager) {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(true);
        criteria.setBearingRequired(true);
        criteria.setSpeedRequired(true);
        criteria.setCostAllowed(true);
        // Passing true limits the choice to enabled providers.
        return locationManager.getBestProvider(criteria, true);
    }

    public String buildDirectionsUrl(LatLng start, LatLng end) {
        // %s prints each double with Double.toString, so the decimal separator is a dot whatever
        // the default locale.
        return String.format("http://maps.google.com/maps?saddr=%1$s,%2$s&daddr=%3$s,%4$s", start.latitude, start.longitude, end.latitude, end.longitude);
    }

    public String buildPlaceUrl(LatLng latLng, String address) {
        // z=14 sets the map zoom level, and the address in parentheses becomes the pin label.
        return String.format("http://maps.google.com/maps?q=loc:%1$s,%2$s(%3$s)&z=14", latLng.latitude, latLng.longitude, address);
    }

    public boolean isGpsEnabled() {
        // Without a location service, this check and isNetworkEnabled both report false.
        return locationManager == null ? false :
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isAnyProviderEnabled() {
        return isGpsEnabled() || isNetworkEnabled();
    }

    public boolean isNetworkEnabled() {
        return locationManager == null ? false :
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void saveLocation(Location location) {
        // Writes only when no string is stored yet; apply() saves in the background without
        // blocking the caller.
        if (location != null && TextUtils.isEmpty(savedLocation)) {
            StringBuilder builder = new StringBuilder();
            builder.append(location.getLatitude());
            builder.append(";");
            builder.append(location.getLongitude());
            savedLocation = builder.toString();
            prefs.edit().putString("PREF_AROUND_LOCATION", savedLocation).apply();
        }
    }


    public void showNeedPlayServiceDialog(BaseSlidingFragmentActivity activity, ViewItemListener listener) {
        String positiveText = resources.getString(R.string.ok);
        String negativeText = resources.getString(R.string.cancel);
        String title = resources.getString(R.string.note_title);
        String message = resources.getString(R.string.need_install_play_service);
        PopupManager.getInstance().showAlertDialog(activity, title, message, positiveText, negativeText,
                listener, null, 142);
    }

    public void showLocationImprovementDialog(BaseSlidingFragmentActivity activity, ViewItemListener listener) {
        if (prefs != null) {
            // Returns without showing anything once the do-not-show-again box has been ticked; if
            // prefs is missing, the check is skipped and the dialog is shown.
            boolean notShowAgain = prefs.getBoolean("PREF_LOCATION_NOT_SHOW_AGAIN", false);
            if (notShowAgain) {
                return;
            }
        }

        String positiveText = resources.getString(R.string.setting);
        String negativeText = resources.getString(R.string.cancel);
        String title = resources.getString(R.string.location_improvement_title);
        String message = resources.getString(R.string.location_improvement_des);
        PopupManager.getInstance().showAlertDialogExtended(activity, title, message, positiveText, negativeText,
                listener, null, 1019, true, true, new app.callbacks.CheckedCallback() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (prefs != null) {
                    // The checkbox state is stored on every change, so unticking clears the flag
                    // again.
                    prefs.edit().putBoolean("PREF_LOCATION_NOT_SHOW_AGAIN", isChecked).apply();
                }
            }
        });
    }

    public void showTurnOnLocationDialog(BaseSlidingFragmentActivity activity, ViewItemListener listener) {
        String positiveText = resources.getString(R.string.ok);
        String negativeText = resources.getString(R.string.cancel);
        String title = resources.getString(R.string.note_title);
        String message = resources.getString(R.string.need_turn_on_location);
        PopupManager.getInstance().showAlertDialog(activity, title, message, positiveText, negativeText,
                listener, null, 1019);
    }
}
