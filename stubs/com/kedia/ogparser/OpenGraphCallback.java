// Stand-in for com.kedia.ogparser (OpenGraphParser library): not the real library.
package com.kedia.ogparser;

import android.app.Application;

import androidx.annotation.NonNull;

public interface OpenGraphCallback {
    void onPostResponse(@NonNull OpenGraphResult result, @NonNull Application application);

    void onError(@NonNull String error);
}
