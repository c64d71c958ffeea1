/*
 * Reports this device's phone identifier and distribution channel to a server once, and answers
 * hardware questions such as whether a back camera exists. prepareDevice reads a flag in private
 * shared preferences and, while it is unset, calls sendDeviceIdToServer. That reads the IMEI when
 * a phone permission is granted and queues a Volley POST with both values. Only a successful
 * response sets the flag, so a failed send leaves it unset and the next prepareDevice call tries
 * again.
 */
package app.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.restful.TextRequest;
import com.jalrolix.mocha35.R;
import app.util3.LogHelper;

import java.util.HashMap;
import java.util.Map;

public class DeviceHelper {

    private static final String logTag = "DeviceHelper";

    public static void prepareDevice(ApplicationController controller, String distributionChannel) {
        // After a login: the device registers once, unless the install referrer registered it already
        if (!controller.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE)
                .getBoolean("PREF_SENT_DEVICE_ID", false)) {
            sendDeviceIdToServer(controller, distributionChannel);
        }
    }

    public static void prepareDefaults(ApplicationController controller) {
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceImei(Context context) {
        try {
            if (PermissionUtils.hasPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                    || PermissionUtils.hasPermission(context, android.Manifest.permission.READ_PHONE_NUMBERS)) {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                return telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            LogHelper.d(logTag, "Exception", e);
        }
        return "";
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("deprecation")
    public static boolean hasBackCamera(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String cameraId = null;
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                if (manager != null) {
                    for (String cid : manager.getCameraIdList()) {
                        CameraCharacteristics characteristics = manager.getCameraCharacteristics(cid);
                        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                        if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                            cameraId = cid;
                            break;
                        }
                    }
                }
            } catch (CameraAccessException e) {
                LogHelper.d(logTag, "Exception", e);
            }
            // cameraId stays null unless a back-facing lens was found, so null means false.
            return !TextUtils.isEmpty(cameraId);
        } else {
            int numberOfCameras = Camera.getNumberOfCameras();
            int id = -1;
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    id = i;
                    break;
                }
            }
            return id != -1;
        }
    }

    public static boolean isTablet(Context context) {
        // Reads the boolean resource, so the answer follows whichever resource variant the system
        // selects for this device.
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    private static void sendDeviceId(final ApplicationController controller,
                                     final String imei, final String distributionChannel) {
        // The base URL comes from the pref_domain_device preference, with a fallback default; the
        // path for SET_DEVICE_ID is appended from DomainConfig.
        String url = controller.getPreferences().getString("pref_domain_device", "https://api.example") + DomainConfig.getInstance(controller)
                .getMappedUrl(AppConstants.UrlKey.SET_DEVICE_ID);
        LogHelper.i(logTag, "sendDeviceId = " + url);
        // method 1 is a POST request
        TextRequest request = new TextRequest(1, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        // Remember that the device id has been sent
                        try {
                            controller.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE).edit()
                                    .putBoolean("PREF_SENT_DEVICE_ID", true)
                                    .apply();
                        } catch (Exception e) {
                            LogHelper.d(logTag, "Exception", e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the sent flag stays unset.
                LogHelper.d(logTag, "VolleyError", error);
            }
        }) {

            @Override
            public Map<String, String> getParams()
                    throws AuthFailureError {
                // Sent as form parameters on the POST body.
                HashMap<String, String> params = new HashMap<>();
                params.put("imei", imei);
                params.put("distributionChannel", distributionChannel);
                return params;
            }
        };
        RequestQueueManager.getInstance(controller).addRequest(request, logTag, false);
    }

    public static void sendDeviceIdToServer(Context context, String distributionChannel) {
        // The application context must be an ApplicationController, or the cast throws.
        sendDeviceId((ApplicationController) context.getApplicationContext(),
                getDeviceImei(context), distributionChannel);
    }
}
