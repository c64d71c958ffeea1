/*
 * A final class with a public no-argument constructor and no members.
 */
package com.jalrolix.mocha.database.model;

public final class PollConstants {
    public PollConstants() {
    }
}
