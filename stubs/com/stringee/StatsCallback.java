// Stand-in for the Stringee call SDK (com.stringee): not the real SDK; it has no media engine.
package com.stringee;

public interface StatsCallback {
    void onSuccess(String stats);
}
