package com.jalrolix.mocha.ui;

/**
 * Empty marker interface; it declares no members, so implementing it adds no behaviour.
 */
public interface Marker2 {
}
