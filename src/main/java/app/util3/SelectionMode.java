/*
 * Enumerates two selection modes, Single and Multiple.
 */
package app.util3;

public enum SelectionMode {

    Single,

    Multiple;

}
