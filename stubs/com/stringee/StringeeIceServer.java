// Stand-in for the Stringee call SDK (com.stringee): not the real SDK; it has no media engine.
package com.stringee;

public class StringeeIceServer {
    public final String username;
    public final String password;
    public final String uri;

    public StringeeIceServer(String username, String password, String uri) {
        this.username = username;
        this.password = password;
        this.uri = uri;
    }
}
