// Stand-in for the connection settings of the app's patched Smack fork: not part of upstream Smack
// and not the real fork. Upstream ConnectionConfiguration (Smack 3.2.1) plus the fork's login
// fields (user, token, resource, client details) and a connect timeout.
package org.jivesoftware.smack;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

public class ReengConnectionConfiguration extends ConnectionConfiguration {
    private static int connectTimeout;

    private String username;
    private String password;
    private String resource;
    private String revision;
    private String fullName;
    private String code;
    private String userPassword;

    public ReengConnectionConfiguration(String host, int port, String serviceName) {
        super(host, port, serviceName);
    }

    /** Timeout in ms for opening the socket; 0 waits as long as the system does. */
    public static void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    public static int getConnectTimeout() {
        return connectTimeout;
    }

    /** The configured factory, with each socket opened under the connect timeout. */
    @Override
    public SocketFactory getSocketFactory() {
        final SocketFactory base = super.getSocketFactory() != null
                ? super.getSocketFactory() : SocketFactory.getDefault();
        return new SocketFactory() {
            @Override
            public Socket createSocket() throws IOException {
                return base.createSocket();
            }

            @Override
            public Socket createSocket(String host, int port) throws IOException {
                Socket socket;
                try {
                    socket = base.createSocket();
                } catch (java.net.SocketException e) {
                    // a factory without unconnected sockets (Smack's direct one) connects at once
                    return base.createSocket(host, port);
                }
                socket.connect(new InetSocketAddress(host, port), connectTimeout);
                return socket;
            }

            @Override
            public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
                return base.createSocket(host, port, localHost, localPort);
            }

            @Override
            public Socket createSocket(InetAddress host, int port) throws IOException {
                Socket socket = base.createSocket();
                socket.connect(new InetSocketAddress(host, port), connectTimeout);
                return socket;
            }

            @Override
            public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
                return base.createSocket(address, port, localAddress, localPort);
            }
        };
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /** The login secret: the session token when connecting by token. */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }
}
