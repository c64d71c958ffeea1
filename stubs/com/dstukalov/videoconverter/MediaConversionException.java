// Stand-in for com.dstukalov:VideoConverter (not served by Maven Central): not the real library.
package com.dstukalov.videoconverter;

public class MediaConversionException extends Exception {
    public MediaConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
