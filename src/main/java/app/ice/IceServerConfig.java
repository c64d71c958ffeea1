package app.ice;

import java.io.Serializable;

/**
 * A STUN/TURN server handed to the call engine: uri with its credentials. When the call is
 * end-to-end encrypted, the uri is also kept encrypted and encoded for sending.
 */
public class IceServerConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private String username;
    private String password;
    private String uri;
    private String encryptedUri;

    public IceServerConfig(String username, String password, String uri) {
        this.username = username;
        this.password = password;
        this.uri = uri;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getUri() {
        return uri;
    }

    public String getEncryptedUri() {
        return encryptedUri;
    }

    public void setEncryptedUri(String encryptedUri) {
        this.encryptedUri = encryptedUri;
    }
}
