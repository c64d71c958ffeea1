/*
 * Holder type with no members of its own; it is both a SupportBase and a View click listener.
 */
package com.jalrolix.mocha.activity;

import android.view.View;

import support.SupportBase;

public class FeedbackActivity$PhotoAdapter$PhotoHolder extends SupportBase implements View.OnClickListener {
}
