/*
 * Holds the playback state for one auto-playing video in a scrolling feed and answers visibility
 * queries for it. A scroll-visibility component measures the item with getVisibilityPercents and
 * then calls setActive or deactivate. Both are forwarded to the AutoPlayHolder attached through
 * bindHolder, and they do nothing until one is attached. Current and total duration and the video
 * size start at -1 until a caller sets them. updateMediaUrl writes a resolved URL into the wrapped
 * feed content and then tells the holder.
 */
package com.jalrolix.mocha.database.model.onmedia;

import android.graphics.Rect;
import android.view.View;

import app.ui.autoplay.AutoPlayHolder;

import app.util3.LogHelper;

import visibility.ScrollVisibilityListener;

public class AutoPlayVideoModel implements ScrollVisibilityListener{
    private static final String TAG = "AutoPlayVideoModel";
    /**
     * Scratch rectangle reused by every visibility call. getLocalVisibleRect overwrites it, so its
     * contents are only meaningful right after that call.
     */
    private final Rect mCurrentViewRect = new Rect();
    private FeedModelOnMedia onMediaModel;
    private AutoPlayHolder holder;
    private String url;
    private boolean isUserPause = false;
    /**
     * -1 means unknown; the total duration and the video width and height use the same sentinel.
     */
    private int currentDuration = -1;
    private int totalDuration = -1;
    private int videoWidth = -1;
    private int videoHeight = -1;

    private boolean isLogPlay = false;
    private boolean isLog5s = false;
    private boolean isLog30s = false;

    public AutoPlayVideoModel(){

    }

    public AutoPlayVideoModel(FeedModelOnMedia onMediaModel){
        this.onMediaModel = onMediaModel;
    }

    public AutoPlayVideoModel(String url){
        this.url = url;
    }

    public void bindHolder(AutoPlayHolder holder) {
        this.holder = holder;
    }

    /**
     * Writes to the wrapped feed content's mediaUrl, not to this model's own url field. The holder
     * is notified whether or not a feed model is set.
     */
    public void updateMediaUrl(String url){
        if(onMediaModel != null){
            onMediaModel.getFeedContent().setMediaUrl(url);
        }

        if(holder != null) holder.onUrlResponse();
    }

    private void resetStateLog(){
        isLogPlay = false;
        isLog5s = false;
        isLog30s = false;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    public boolean isUserPause() {
        return isUserPause;
    }

    public void setUserPause(boolean userPause) {
        isUserPause = userPause;
    }

    public int getCurrentDuration() {
        return currentDuration;
    }

    public void setCurrentDuration(int currentDuration) {
        this.currentDuration = currentDuration;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }

    public boolean isLogPlay() {
        return isLogPlay;
    }

    public void setLogPlay(boolean logPlay) {
        isLogPlay = logPlay;
    }

    public boolean isLog5s() {
        return isLog5s;
    }

    public void setLog5s(boolean log5s) {
        isLog5s = log5s;
    }

    public boolean isLog30s() {
        return isLog30s;
    }

    public void setLog30s(boolean log30s) {
        isLog30s = log30s;
    }

    public FeedModelOnMedia getOnMediaModel() {
        return onMediaModel;
    }

    public void setOnMediaModel(FeedModelOnMedia onMediaModel) {
        this.onMediaModel = onMediaModel;
    }

    @Override
    public int getVisibilityPercents(View view) {

        // Stays 100 unless one of the two clipping checks below matches.
        int percents = 100;
        view.getLocalVisibleRect(mCurrentViewRect);
        int height = view.getHeight();

        // The top check runs first, so a view clipped at both edges is measured only by its top
        // offset. Example: height 400 with visible top 100 gives (400 - 100) * 100 / 400 = 75.
        if (viewIsPartiallyHiddenTop()) {
            // view is partially hidden behind the top edge
            percents = (height - mCurrentViewRect.top) * 100 / height;
        } else if (viewIsPartiallyHiddenBottom(height)) {
            // Example: height 400 with visible bottom 300 gives 300 * 100 / 400 = 75; integer
            // division rounds down.
            percents = mCurrentViewRect.bottom * 100 / height;
        }

        LogHelper.logDebug(TAG, "<< getVisibilityPercents, percents " + percents);
        return percents;
    }

    private boolean viewIsPartiallyHiddenTop() {
        return mCurrentViewRect.top > 0;
    }

    /**
     * True only when the visible bottom lies strictly between 0 and the view height, meaning the
     * lower part is cut off.
     */
    private boolean viewIsPartiallyHiddenBottom(int screenHeight) {
        return mCurrentViewRect.bottom > 0 && mCurrentViewRect.bottom < screenHeight;
    }

    @Override
    public void setActive(View view, int position) {
        LogHelper.logDebug(TAG, "setActive ");

        if(holder!=null){
            holder.setActive();
        }
    }

    @Override
    public void deactivate(View view, int position) {
        LogHelper.logDebug(TAG, "deactivate ");

        if(holder!=null){
            holder.setInactive();
        }
    }
}
