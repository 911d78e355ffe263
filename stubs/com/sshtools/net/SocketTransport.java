// Stand-in SSH client library: hands the protocol to sshd-core.
package com.sshtools.net;

public class SocketTransport {

    public final String host;
    public final int port;

    public SocketTransport(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
