/*
 * Shows a map for sharing or viewing a location, in one of two modes chosen by an input type read
 * from the fragment arguments or the saved state. In mode 1 the user pans the map, and the address
 * under the camera target is looked up in the background so it can be sent. In any other mode a
 * received latitude and longitude is shown with a marker, and a menu offers directions or opening
 * it in a map app. A GoogleApiClient with fused location updates supplies the user's own position;
 * it is connected in onResume and disconnected in onPause. Results leave through
 * ShareLocationListener, which the host activity must implement.
 */
package ui.sharelocation;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalrolix.mocha.activity.ShareLocationActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.callbacks.ViewItemListener;
import app.helper.LocationHelper;
import app.helper.PermissionUtils;
import app.helper.PopupManager;
import app.util3.LogHelper;

/**
 * Acts as its own listener for map events, Play services connection events, fused location
 * updates, popup and dialog item clicks, and permission results, so every callback shares the
 * fields below.
 */
public class ShareLocationFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks,
        LocationListener, ViewItemListener, PermissionUtils.PermissionResultListener {
    private static final String TAG = "ShareLocationFragment";
    private ShareLocationActivity activity;
    private ApplicationController appController;
    private Resources resources;
    private LocationManager locationManager;

    private View rootView;
    private GoogleMap googleMap;
    private Marker marker;
    /**
     * Received location in non-1 modes; it is built from the latitude and longitude strings in
     * initLocation, or lazily by the friend button.
     */
    private LatLng latLng;
    private SupportMapFragment mapFragment;
    private RelativeLayout infoLayout;
    private TextView infoTitle;
    private TextView infoContent;
    private ProgressLoading progressLoading;
    private ImageView centerIcon;
    private ImageView friendButton;
    private View infoWindowView;

    private View toolbarView;
    private EllipsisTextView titleText;
    private TextView agreeText;
    private ImageView backButton;
    private ImageView moreButton;

    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;

    /**
     * User's latest own position, taken from a provider's last known fix or from fused updates;
     * direction requests (menu id 151) need it to be non-null.
     */
    private Location mLocation;

    private ArrayList<TextPayload> menuItems;

    /**
     * 1 means the user is picking a location to send; any other value, including the default 0
     * when no bundle supplies one, shows a received location.
     */
    private int inputType;
    private String address;
    /**
     * Parsed with Double.parseDouble whenever inputType is not 1, so in that mode these must hold
     * numeric text or parsing throws NumberFormatException.
     */
    private String latitude;
    private String longitude;

    /**
     * Only AddressTask.onPostExecute sets these two, always together, so the address sent always
     * belongs to the position it was looked up for.
     */
    private String mCurrentAddress;
    private LatLng mCurrentLatLng;
    /**
     * At most one lookup runs at a time; fetchAddress cancels the previous one before starting
     * another.
     */
    private AddressTask mAddressTask;
    /**
     * Non-null only between onResume and onPause, so onRequestPermissionsResult uses it as a check
     * that the fragment is resumed.
     */
    private Handler handler;
    /**
     * Points to this fragment only while resumed; popups and location dialogs opened at other
     * times receive null.
     */
    private ViewItemListener clickCallback;
    private ShareLocationListener myLocationListener;
    /**
     * Makes only the first fused location fix recenter the camera, so later updates don't pull the
     * map away from where the user panned.
     */
    private boolean mLocation_Done = false;

    public ShareLocationFragment() {
    }

    /**
     * The bundle keys used here must match those read in readArguments and written in
     * onSaveInstanceState.
     */
    public static ShareLocationFragment newInstance(int inputType, String address, String latitude, String longitude) {
        ShareLocationFragment fragment = new ShareLocationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("data_location_input_type", inputType);
        bundle.putString("data_location_address", address);
        bundle.putString("data_location_latitude", latitude);
        bundle.putString("data_location_longitude", longitude);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Runs from onMapReady, so googleMap is already set when moveCamera and addMarker are called.
     * If the permission is missing it only asks for it, and loadLastKnownLocation finishes the job
     * after a grant.
     */
    private void initLocation() {
        String bestProvider = LocationHelper.getInstance(appController).getBestProvider(locationManager);
        if (!TextUtils.isEmpty(bestProvider)) {
            if (hasLocationPermission()) {
                try {
                    Location lastKnownLocation = locationManager.getLastKnownLocation(bestProvider);
                    if (lastKnownLocation != null) {
                        mLocation = lastKnownLocation;
                    }
                } catch (SecurityException e) {
                    LogHelper.logInfo(TAG, "SecurityException", e);
                } catch (IllegalArgumentException e) {
                    LogHelper.logInfo(TAG, "IllegalArgumentException", e);
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                }
            } else {
                requestLocationPermission();
            }
        }

        // In mode 1, centering on the last fix triggers onCameraChange, which starts the first
        // address lookup; with no fix the map stays put and nothing is looked up until the camera
        // moves.
        if (inputType == 1) {
            if (mLocation != null) {
                moveCamera(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), 13.0F);
            }
        } else {
            // The marker uses the received address as its snippet and is shown at once, at zoom
            // level 13 like every other camera move here.
            latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            moveCamera(latLng, 13.0F);
            marker = addMarker(latLng, resources.getString(R.string.title_market_received_location), address);
        }
    }

    private void setupAgreeListener() {
        agreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendLocation();
            }
        });
    }

    private void setupBackListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
    }

    private void setupFriendListener() {
        friendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is only visible outside mode 1, and this check keeps it from doing
                // anything in mode 1.
                if (inputType == 2) {
                    if (latLng == null) {
                        latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                    }
                    moveCamera(latLng, 13.0F);
                }
            }
        });
    }

    private void setupInfoListener() {
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendLocation();
            }
        });
    }

    private void setupListeners() {
        setupBackListener();
        setupAgreeListener();
        setupInfoListener();
        setupMoreListener();
        setupFriendListener();
    }

    private void setupMoreListener() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupManager.getInstance().showListPopup(moreButton, clickCallback, menuItems);
            }
        });
    }

    /**
     * Calls showInfoWindow right away, so the custom window from setupInfoWindow appears without a
     * tap; onMarkerClick consumes taps, so tapping the marker does not re-center the map.
     */
    private Marker addMarker(LatLng latLng, String title, String address) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.title(title);
        markerOptions.snippet(address);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker));
        Marker marker = googleMap.addMarker(markerOptions);
        marker.showInfoWindow();
        return marker;
    }

    // Moves the map's button with view id 2 to the bottom right corner
    private void adjustMyLocationButton() {
        try {
            // Looks the view up by the numeric id 2 in the map fragment's view tree; if it is
            // absent nothing changes.
            View zoomControls = mapFragment.getView().findViewById(2);
            if (zoomControls != null) {
                RelativeLayout.LayoutParams locationButtonParams = (RelativeLayout.LayoutParams) zoomControls.getLayoutParams();
                // A value of 0 removes the top-alignment rule so the bottom-alignment rule can
                // take effect; the margins put the view 30 pixels from the right and bottom edges.
                locationButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                locationButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                locationButtonParams.setMargins(0, 0, 30, 30);
            }
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "Exception", ex);
        }
    }

    private void setupInfoWindow() {
        // Because getInfoWindow returns a view, it replaces the whole default info window and
        // getInfoContents is not used; every marker shares the single infoWindowView, which is
        // refilled on each call.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                TextView title = infoWindowView.findViewById(R.id.marker_option_title);
                TextView content = infoWindowView.findViewById(R.id.marker_option_content);

                title.setText(marker.getTitle());
                content.setText(marker.getSnippet());

                return infoWindowView;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
    }

    /**
     * Request code 2 is the one onRequestPermissionsResult checks before loading the last known
     * location.
     */
    private void requestLocationPermission() {
        PermissionUtils.setCallback(this);
        PermissionUtils.requestPermissionWithSettings(activity, Manifest.permission.ACCESS_COARSE_LOCATION, 2);
    }

    /**
     * With no provider enabled it shows the turn-on dialog; with some provider enabled but not the
     * network provider it shows the improvement dialog; otherwise nothing happens. Choices in
     * those dialogs come back through clickCallback to onViewClick.
     */
    private void checkLocationSettings() {
        if (!LocationHelper.getInstance(appController).isAnyProviderEnabled()) {
            LocationHelper.getInstance(appController).showTurnOnLocationDialog(activity, clickCallback);
        } else if (!LocationHelper.getInstance(appController).isNetworkEnabled()) {
            LocationHelper.getInstance(appController).showLocationImprovementDialog(activity, clickCallback);
        }
    }

    /**
     * Does nothing until the first address lookup has finished, because mCurrentLatLng stays null
     * until then; an empty address is replaced by the default string before sending.
     */
    private void sendLocation() {
        if (TextUtils.isEmpty(mCurrentAddress)) {
            mCurrentAddress = resources.getString(R.string.address_market_default);
        }
        if (mCurrentLatLng != null) {
            // Coordinates are passed as decimal strings, for example 10.5 becomes "10.5".
            String latitude = String.valueOf(mCurrentLatLng.latitude);
            String longitude = String.valueOf(mCurrentLatLng.longitude);
            myLocationListener.onSendLocation(mCurrentAddress, latitude, longitude);
        }
    }

    /**
     * Both coarse and fine permissions must be granted for this to return true.
     */
    private boolean hasLocationPermission() {
        return !PermissionUtils.isPermissionMissing(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                && !PermissionUtils.isPermissionMissing(activity, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void moveCamera(LatLng latLng, float zoom) {
        if (googleMap != null)
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    /**
     * Called only after a permission grant, so it skips the permission check that initLocation
     * makes; unlike initLocation it moves the camera to the user's own fix whatever the mode.
     */
    private void loadLastKnownLocation() {
        String bestProvider = LocationHelper.getInstance(appController).getBestProvider(locationManager);
        if (!TextUtils.isEmpty(bestProvider)) {
            try {
                Location lastKnownLocation = locationManager.getLastKnownLocation(bestProvider);
                if (lastKnownLocation != null) {
                    mLocation = lastKnownLocation;
                    moveCamera(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), 13.0F);
                }
            } catch (SecurityException e) {
                LogHelper.logInfo(TAG, "SecurityException", e);
            } catch (IllegalArgumentException e) {
                LogHelper.logInfo(TAG, "IllegalArgumentException", e);
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "Exception", e);
            }
        }
    }

    private void createMenuItems() {
        menuItems = new ArrayList<>();
        // The ids 151 and 152 given here are the ones onViewClick switches on when a popup entry
        // is chosen.
        TextPayload directText = new TextPayload(resources.getString(R.string.menu_location_direct), -1, null, 151);
        TextPayload openMapText = new TextPayload(resources.getString(R.string.menu_location_open_maps), -1, null, 152);

        menuItems.add(directText);
        menuItems.add(openMapText);
    }

    /**
     * true hides the spinner and shows the title with the current address; false shows only the
     * spinner.
     */
    private void setLoadingState(boolean done) {
        if (done) {
            progressLoading.setVisibility(View.GONE);
            infoTitle.setVisibility(View.VISIBLE);
            infoContent.setVisibility(View.VISIBLE);
            infoContent.setText(mCurrentAddress);
        } else {
            progressLoading.setVisibility(View.VISIBLE);
            infoTitle.setVisibility(View.GONE);
            infoContent.setVisibility(View.GONE);
        }
    }

    /**
     * Mode 1 shows the send action, the fixed center pin and the address panel; other modes show
     * the more menu and the friend button instead. Both modes start in the loading state.
     */
    private void updateToolbarState() {
        if (inputType == 1) {
            moreButton.setVisibility(View.GONE);
            agreeText.setVisibility(View.VISIBLE);
            titleText.setText(resources.getString(R.string.title_share_location));

            infoLayout.setVisibility(View.VISIBLE);
            centerIcon.setVisibility(View.VISIBLE);
            friendButton.setVisibility(View.GONE);
            setLoadingState(false);
        } else {
            moreButton.setVisibility(View.VISIBLE);
            agreeText.setVisibility(View.GONE);
            titleText.setText(resources.getString(R.string.title_share_location));

            infoLayout.setVisibility(View.GONE);
            centerIcon.setVisibility(View.GONE);
            friendButton.setVisibility(View.VISIBLE);
            setLoadingState(false);
        }
    }

    /**
     * The my-location layer is enabled only if the permission is already granted when the map
     * becomes ready; a later grant does not enable it here.
     */
    private void setupMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        if (hasLocationPermission()) {
            this.googleMap.setMyLocationEnabled(true);
        }
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.googleMap.getUiSettings().setCompassEnabled(false);

        setupInfoWindow();
        adjustMyLocationButton();
        this.googleMap.setOnCameraChangeListener(this);
        this.googleMap.setOnMarkerClickListener(this);
        this.googleMap.setOnMyLocationButtonClickListener(this);
    }

    /**
     * Cancelling with interruption means the old task's onPostExecute does not run, so after rapid
     * camera moves only the last target's address is applied. The thread pool executor keeps the
     * lookup from waiting behind other AsyncTasks on the serial executor.
     */
    private void fetchAddress(LatLng latLng) {
        if (mAddressTask != null) {
            mAddressTask.cancel(true);
            mAddressTask = null;
        }
        mAddressTask = new AddressTask();
        mAddressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, latLng);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a ShareLocationActivity and also implement ShareLocationListener;
        // otherwise a ClassCastException ends the attach.
        this.activity = (ShareLocationActivity) activity;
        appController = (ApplicationController) activity.getApplicationContext();
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        resources = activity.getResources();

        // Menu labels need resources, which become available here, before any view is created.
        createMenuItems();

        try {
            myLocationListener = (ShareLocationListener) activity;
        } catch (ClassCastException e) {
            LogHelper.logInfo(TAG, "ClassCastException", e);
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentSettingListener");
        }
    }

    /**
     * Fires for every camera move, including moves made by moveCamera, so each settled position in
     * mode 1 starts a new lookup of its target.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (inputType == 1) {
            fetchAddress(cameraPosition.target);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PopupManager.getInstance().dismissListPopup();
    }

    /**
     * Uses the last fused fix at once if there is one, then requests updates every 10 seconds, or
     * as often as every second; without the permission it does neither.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        if (hasLocationPermission()) {
            LogHelper.logDebug(TAG, "onConnected: +");
            Location location = LocationServices.FusedLocationApi
                    .getLastLocation(googleApiClient);
            if (location != null) {
                handleNewLocation(location);
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A resolvable failure starts the resolution activity with request code 9000; anything
        // else is only logged with its error code.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, 9000);
            } catch (IntentSender.SendIntentException e) {
                LogHelper.logInfo(TAG, "Exception", e);
            }
        } else
            LogHelper.logVerbose(TAG, "Location services connection failed with code " + result.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int result) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the client from the activity set in onAttach, which the fragment lifecycle runs
        // before onCreate.
        buildGoogleApiClient();

        if (!hasLocationPermission()) {
            requestLocationPermission();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_share_location, container, false);

        // Arguments must be read before initViews, because updateToolbarState inside it branches
        // on inputType.
        readArguments(savedInstanceState);
        initViews(rootView, inflater);
        // mapFragment is set by initViews, so the map is requested only after that call;
        // onMapReady later configures it.
        mapFragment.getMapAsync(this);
        setupListeners();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaches this fragment from PermissionUtils so later permission results are not
        // delivered to it.
        PermissionUtils.removeCallback(this);
        myLocationListener = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            handleNewLocation(location);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LogHelper.logDebug(TAG, "onMapReady-->>");
        setupMap(googleMap);
        initLocation();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        LogHelper.logDebug(TAG, "onMarkerClick");
        // Returning true consumes the tap, so the map neither centers on the marker nor toggles
        // its info window.
        return true;
    }

    @Override
    public boolean onMyLocationButtonClick() {
        if (hasLocationPermission())
            checkLocationSettings();
        else
            requestLocationPermission();
        // Returning false lets the map still perform its default move to the user's location after
        // the checks.
        return false;
    }

    @Override
    public void onPause() {
        // Stops any pending lookup so onPostExecute does not update views while paused; onResume
        // restores clickCallback, handler and location updates.
        if (mAddressTask != null) {
            mAddressTask.cancel(true);
            mAddressTask = null;
        }
        clickCallback = null;
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
        handler = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        // startLocationUpdates only connects when the client is not yet connected; onConnected
        // then requests the updates.
        clickCallback = this;
        startLocationUpdates();
        handler = new Handler();
        super.onResume();
    }

    private void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // High accuracy with a 10 second interval, accepting updates from other requests as often
        // as every second.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10 * 1000) // 10 seconds, in milliseconds
                .setFastestInterval(1 * 1000); // 1 second, in milliseconds
    }

    private void startLocationUpdates() {
        // Rebuilds the client if it is missing, then either requests updates directly when already
        // connected or connects and leaves the request to onConnected.
        if (googleApiClient == null)
            buildGoogleApiClient();

        if (googleApiClient.isConnected()) {
            if (hasLocationPermission()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        googleApiClient, locationRequest, this);
            }
        } else {
            googleApiClient.connect();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Bundle bundle = outState;
        bundle.putInt("data_location_input_type", inputType);
        bundle.putString("data_location_address", address);
        bundle.putString("data_location_latitude", latitude);
        bundle.putString("data_location_longitude", longitude);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        PopupManager.getInstance().dismissListPopup();
        super.onStop();
    }

    @Override
    public void onViewClick(View view, Object entry, int menuId) {
        switch (menuId) {
            case 151:
                // Directions run from the user's own fix to the received location, and a toast is
                // shown when no fix has arrived yet.
                if (mLocation != null) {
                    myLocationListener.onGetDirection(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), latLng);
                } else {
                    activity.showToastOnUiThread(resources.getString(R.string.msg_not_load_location), Toast.LENGTH_LONG);
                }
                break;
            case 152:
                myLocationListener.onOpenMap(latLng, address);
                break;
            // Id 1019 opens the system location source settings; a missing settings activity is
            // only logged.
            case 1019:
                try {
                    if (activity != null) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    LogHelper.logError(TAG, "Exception" + e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Arguments take precedence over the saved bundle; if neither exists the fields stay unset,
     * leaving inputType at 0.
     */
    private void readArguments(Bundle bundle) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            inputType = arguments.getInt("data_location_input_type");
            address = arguments.getString("data_location_address");
            latitude = arguments.getString("data_location_latitude");
            longitude = arguments.getString("data_location_longitude");
        } else if (bundle != null) {
            inputType = bundle.getInt("data_location_input_type");
            address = bundle.getString("data_location_address");
            latitude = bundle.getString("data_location_latitude");
            longitude = bundle.getString("data_location_longitude");
        }
    }

    private void initViews(View view, LayoutInflater inflater) {
        mapFragment = ((SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.fragment_send_location_map_layout));
        infoLayout = view.findViewById(R.id.marker_option_layout);
        infoTitle = view.findViewById(R.id.marker_option_title);
        infoContent = view.findViewById(R.id.marker_option_content);
        progressLoading = view.findViewById(R.id.marker_option_progress);
        centerIcon = view.findViewById(R.id.fragment_send_location_marker_center_icon);
        friendButton = view.findViewById(R.id.fragment_send_location_friend_btn);

        // Toolbar controls come from the activity's toolbar after it takes the inflated custom
        // view, not from this fragment's layout.
        toolbarView = activity.getToolBar2();
        View abDetailsView = inflater.inflate(R.layout.ab_detail, null);
        activity.setCustomViewToolBar(abDetailsView);
        titleText = toolbarView.findViewById(R.id.ab_title);
        backButton = toolbarView.findViewById(R.id.ab_back_btn);
        moreButton = toolbarView.findViewById(R.id.ab_more_btn);
        agreeText = toolbarView.findViewById(R.id.ab_agree_text);

        // Inflated without a parent because the map info window adapter, not this layout, displays
        // it.
        infoWindowView = inflater.inflate(R.layout.marker_option_layout, null);
        agreeText.setText(R.string.send_location);
        // Sending stays disabled until the first address lookup finishes and enables both
        // controls.
        agreeText.setEnabled(false);
        infoLayout.setEnabled(false);

        updateToolbarState();
    }

    /**
     * Every fix updates mLocation, but only the first one recenters the camera, and only in mode
     * 1.
     */
    private void handleNewLocation(Location location) {
        LogHelper.logDebug(TAG, "handleNewLocation" + ": " + location.getLatitude()
                + " longitude: " + location.getLongitude());

        mLocation = location;

        if (!mLocation_Done) {
            mLocation_Done = true;
            if (inputType == 1) {
                moveCamera(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()),
                        13.0F);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogHelper.logDebug(TAG, "onPermissionsResult" + ": " + requestCode);
        // A grant for request code 2 loads the last known location only while resumed. A grant
        // that arrives while paused does nothing, and any denial, whatever the request code,
        // finishes the host activity.
        if (handler != null && requestCode == 2
                && PermissionUtils.allGranted(grantResults)) {
            loadLastKnownLocation();
        } else if (!PermissionUtils.allGranted(grantResults)) {
            if (getActivity() != null)
                getActivity().finish();
        }
    }

    /**
     * onPreExecute shows the spinner; doInBackground runs the address lookup off the main thread;
     * onPostExecute runs on the main thread and publishes the address with its position.
     */
    private class AddressTask extends AsyncTask<LatLng, Void, String> {

        private LatLng mTaskLatLng;

        @Override
        protected void onPreExecute() {
            setLoadingState(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(LatLng... params) {
            // Keeps the queried position so the result is paired with it rather than with wherever
            // the camera is when the lookup ends.
            mTaskLatLng = params[0];
            return LocationHelper.getInstance(appController).getAddressFromLocation(mTaskLatLng.latitude,
                    mTaskLatLng.longitude);
        }

        @Override
        protected void onPostExecute(String addressName) {
            // An empty or null lookup result falls back to the default address string, so the
            // panel and sendLocation always get some text.
            if (TextUtils.isEmpty(addressName)) {
                mCurrentAddress = resources.getString(R.string.address_market_default);
            } else {
                mCurrentAddress = addressName;
            }

            LogHelper.logDebug(TAG, "mCurrentAddress" + ": " + mCurrentAddress);

            mCurrentLatLng = mTaskLatLng;

            agreeText.setEnabled(true);
            infoLayout.setEnabled(true);

            setLoadingState(true);
            super.onPostExecute(addressName);
        }
    }

    /**
     * Must be implemented by the host activity; onAttach enforces this with a cast.
     */
    public interface ShareLocationListener {
        void onSendLocation(String address, String latitude, String longitude);

        void onGetDirection(LatLng origin, LatLng latLng);

        void onOpenMap(LatLng latLng, String address);
    }
}
