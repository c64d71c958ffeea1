// Stand-in for com.dstukalov:VideoConverter (not served by Maven Central): not the real library.
package com.dstukalov.videoconverter;

public class BadMediaException extends Exception {
    public BadMediaException(String message) {
        super(message);
    }
}
