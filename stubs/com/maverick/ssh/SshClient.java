// Stand-in SSH client library: hands the protocol to sshd-core.
package com.maverick.ssh;

import java.io.IOException;
import java.util.Collections;

import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.util.net.SshdSocketAddress;

public class SshClient {

    private final ClientSession session;

    public SshClient(ClientSession session) {
        this.session = session;
    }

    public ClientSession getSession() {
        return session;
    }

    public int authenticate(PasswordAuthentication pwd) throws IOException {
        // A provider, as addPasswordIdentity refuses the empty password
        session.setPasswordIdentityProvider(context -> Collections.singletonList(pwd.getPassword()));
        session.auth().await();
        return session.isAuthenticated() ? 1 : 2;
    }

    public boolean isConnected() {
        return session.isOpen();
    }

    public boolean isAuthenticated() {
        return session.isAuthenticated();
    }

    /**
     * Opens no channel here, and startShell creates the shell channel later, whereas the library
     * opens the session channel at once.
     */
    public SshSession openSessionChannel() {
        return new SshSession(session);
    }

    public void cancelRemoteForwarding(String bindAddress, int bindPort) throws IOException {
        session.stopRemotePortForwarding(new SshdSocketAddress(bindAddress, bindPort));
    }
}
