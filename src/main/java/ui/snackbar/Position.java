/*
 * Lists the three placements setPosition accepts, each carrying a lowercase string value.
 */
package ui.snackbar;

public enum Position {
    TOP("top"),
    BOTTOM("bottom"),
    CENTER("center");

    public String VALUE;

    Position(String value) {
        this.VALUE = value;
    }
}
