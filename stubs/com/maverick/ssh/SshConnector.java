// Stand-in SSH client library: hands the protocol to sshd-core.
package com.maverick.ssh;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import com.maverick.ssh.common.SshException;
import com.maverick.ssh.components.SshPublicKey;
import com.maverick.ssh2.Ssh2Context;
import com.sshtools.net.SocketTransport;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.client.session.ClientSession.ClientSessionEvent;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.common.signature.Signature;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;

public class SshConnector {

    private final Ssh2Context context = new Ssh2Context();

    public static SshConnector getInstance() {
        return new SshConnector();
    }

    /**
     * The version is ignored and the one Ssh2Context is always returned, whereas the library keeps
     * a separate context per protocol version.
     */
    public Ssh2Context getContext(int version) {
        return context;
    }

    /** Connects and completes the key exchange; the client is not yet authenticated. */
    public SshClient connect(SocketTransport transport, String username) throws IOException {
        org.apache.sshd.client.SshClient client = org.apache.sshd.client.SshClient.setUpDefaultClient();
        if (context.getPreferredPublicKey() != null) {
            List<NamedFactory<Signature>> signatures = new ArrayList<>(client.getSignatureFactories());
            BuiltinSignatures preferred = BuiltinSignatures.fromFactoryName(context.getPreferredPublicKey());
            signatures.remove(preferred);
            signatures.add(0, preferred);
            client.setSignatureFactories(signatures);
        }
        client.setServerKeyVerifier((session, address, key) ->
                context.getHostKeyVerification().verifyHost(transport.host, new SshPublicKey(key)));
        // Accept the server's forwarded-tcpip channels
        client.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        client.start();
        ClientSession session = client.connect(username, transport.host, transport.port).verify(30000).getSession();
        if (!session.waitFor(EnumSet.of(ClientSessionEvent.WAIT_AUTH, ClientSessionEvent.CLOSED), 30000)
                .contains(ClientSessionEvent.WAIT_AUTH)) {
            throw new SshException("The key exchange with " + transport.host + " failed");
        }
        return new SshClient(session);
    }
}
