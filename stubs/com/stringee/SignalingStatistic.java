// Stand-in for the Stringee call SDK (com.stringee): not the real SDK; it has no media engine.
package com.stringee;

/** One named line of the call's signalling log. */
public class SignalingStatistic {
    public final String name;
    public final String value;
    public final long time;

    public SignalingStatistic(String name, String value) {
        this.name = name;
        this.value = value;
        this.time = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return time + " " + name + ": " + value;
    }
}
