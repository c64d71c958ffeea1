/*
 * Receives a pair of current and alternate labels, and whether the alternate is now shown.
 */
package app.callbacks;

public interface PairCallback {
    void onPair(String currentLabel, String alternateLabel);
    void onSwitched(boolean showAlternate);
}
