/*
 * Adapts Retrofit's Callback for the Rep envelope into onSuccess and onError, and drops results
 * whose host Activity or Fragment has gone away. The host is checked again on every response or
 * failure, and each check also refreshes the Context used for localized messages. onError gets the
 * server's own code when an envelope arrived, "-2" when the device reports no network, and "-1"
 * otherwise. When BankConfig.enabled is set, raw HTTP or exception text replaces the localized
 * strings.
 */
package app.net;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obritec.sdk.R;
import com.obritec.sdk.model.server.res.Rep;

import java.net.HttpURLConnection;

import app.util2.AppUtils;
import app.util2.BankConfig;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A generic retrofit call back to convert the response into a more easily readable format
 *
 * @param <T> the type of the resulting data instance, {@link com.obritec.sdk.model.server.res.Rep#data}
 */
public abstract class BaseCallback<T> implements Callback<Rep<T>> {
    /**
     * Any object is accepted, but only the three host kinds checked in isHostGone can suppress
     * delivery.
     */
    private Object host;
    private Context context;

    protected BaseCallback(Object host) {
        this.host = host;
        // Called here only to capture the context early; the returned flag is ignored.
        this.isHostGone();
    }

    // Also picks up the context of the host
    private boolean isHostGone() {
        // A null host never counts as gone, so delivery is never suppressed for it.
        if (host == null)
            return false;
        if (host instanceof Activity) {
            Activity activity = ((Activity) host);
            context = activity;
            return activity.isFinishing();
        }
        if (host instanceof Fragment) {
            Fragment fragment = (Fragment) host;
            // getActivity can return null here, and a null context later steers messages to the
            // raw-text branches.
            context = fragment.getActivity();
            //noinspection ConstantConditions
            return !fragment.isAdded() || fragment.isDetached() || fragment.isRemoving();
        }
        if (host instanceof androidx.fragment.app.Fragment) {
            androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) host;
            context = fragment.getContext();
            return !fragment.isAdded() || fragment.isDetached() || fragment.isRemoving();
        }
        return false;
    }

    public abstract void onError(String code, @Nullable String message, @Nullable T data);

    public abstract void onSuccess(T data, String messages);

    @Override
    public void onResponse(@NonNull Call<Rep<T>> call, @NonNull Response<Rep<T>> response) {
        if (isHostGone())
            return;
        Rep<T> responseBody = response.body();
        // Unlike ApiClient.unwrapResponse, a null data field does not block success, so onSuccess
        // can receive null, as Rep<Void> calls do.
        if (response.isSuccessful() && responseBody != null && responseBody.response != null) {
            // Success needs inner status 200 and a code that is null or "00". Any other
            // combination, such as status 200 with code "51", goes to onError with the server's
            // code, message and data.
            if (responseBody.response.status == HttpURLConnection.HTTP_OK && (responseBody.response.code == null || "00".equals(responseBody.response.code)))
                onSuccess(responseBody.data, responseBody.response.message);
            else
                onError(responseBody.response.code, responseBody.response.message, responseBody.data);
            return;
        }
        // Usually the nearest reason to why can not proceed - no net or server not running
        String message;
        // Without a context no strings can be loaded, so the HTTP reason phrase is used even when
        // BankConfig.enabled is false.
        if (BankConfig.enabled || context == null) {
            message = response.message();
        } else {
            if (AppUtils.isNetworkAvailable(context)) {
                message = context.getString(R.string.bp_loading_failed_try_again_later);
            } else {
                // Returning here keeps the "-1" call below from firing as well.
                onError("-2", context.getString(R.string.bp_no_internet_connection), null);
                return;
            }
        }
        onError("-1", message, null);
    }

    @Override
    public void onFailure(@NonNull Call<Rep<T>> call, @Nullable Throwable t) {
        // Cancelled calls are ignored silently, as are failures whose host has gone away.
        if (call.isCanceled() || isHostGone())
            return;
        String message;
        if (BankConfig.enabled) {
            message = t == null ? "Unknown error" : t.getMessage();
            try {
                String text = AppUtils.stackTraceToString(t);
                String[] lines = text.split("\n");
                // Keeps at most three stack-trace lines: a 10-line trace becomes 3 lines plus an
                // ellipsis, while a 2-line trace is kept whole with no ellipsis.
                int length = lines.length > 3 ? 3 : lines.length;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < length; i++) {
                    sb.append(lines[i]);
                    if (i != length - 1)
                        sb.append('\n');
                }
                if (lines.length > 3)
                    sb.append("\u2026"); // "..."
                message = sb.toString();
            } catch (Exception ex) {
                // falling back to message
            }
        } else if (context == null) {
            // A null Throwable still yields a message here, so onError always receives text.
            message = t == null ? "Unknown error" : t.getMessage();
        } else {
            if (AppUtils.isNetworkAvailable(context)) {
                message = context.getString(R.string.bp_loading_failed_try_again_later);
            } else {
                onError("-2", context.getString(R.string.bp_no_internet_connection), null);
                return;
            }
        }
        onError("-1", message, null);
    }
}
