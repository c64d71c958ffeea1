/*
 * Request priority levels; compareTo sorts higher ordinals first.
 */
package app.transfer;

public enum Priority {
    LOW,
    NORMAL,
    HIGH,
    IMMEDIATE
}
