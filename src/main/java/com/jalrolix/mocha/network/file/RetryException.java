package com.jalrolix.mocha.network.file;

/**
 * Thrown by a transfer's retry policy when no retries are left.
 */
public class RetryException extends Exception {

    public RetryException() {
        super("no retries left");
    }
}
