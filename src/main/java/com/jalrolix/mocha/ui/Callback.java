/*
 * Declares one callback method, onDone, which takes no arguments and returns nothing.
 */
package com.jalrolix.mocha.ui;

public interface Callback {
    void onDone();
}
