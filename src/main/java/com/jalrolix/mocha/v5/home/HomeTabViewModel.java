/*
 * Keeps one fragment tag in a ViewModel, which survives configuration changes.
 */
package com.jalrolix.mocha.v5.home;

import androidx.lifecycle.ViewModel;

public class HomeTabViewModel extends ViewModel {
    /**
     * Null until same-package code assigns it.
     */
    String currentFragmentTag = null;
}
