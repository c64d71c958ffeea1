// Stand-in for com.lukedeighton:wheelview (the app used a modified fork; not served by Maven Central): not the real library.
package com.lukedeighton.wheelview.adapter;

import android.graphics.drawable.Drawable;

public interface WheelAdapter {
    Drawable getItemDrawable(int position);

    int getCount();
}
