// Stand-in SSH client library: hands the protocol to sshd-core.
package com.sshtools.net;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.maverick.ssh.SshClient;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.forward.ForwardingTunnelEndpointsProvider;
import org.apache.sshd.common.session.ConnectionService;
import org.apache.sshd.common.session.helpers.AbstractConnectionService;
import org.apache.sshd.common.util.net.SshdSocketAddress;

public class ForwardingClient {

    public static class ActiveTunnel {
    }

    private final ClientSession session;
    // The session keeps the port of each remote forwarding, not the address the server listens on
    private final Map<Integer, String> bindAddresses = new HashMap<>();

    public ForwardingClient(SshClient ssh) {
        session = ssh.getSession();
    }

    public void requestRemoteForwarding(String bindAddress, int bindPort, String host, int port) throws IOException {
        session.startRemotePortForwarding(new SshdSocketAddress(bindAddress, bindPort), new SshdSocketAddress(host, port));
        bindAddresses.put(bindPort, bindAddress);
    }

    public String[] getLocalForwardings() {
        return session.getStartedLocalPortForwards().stream().map(String::valueOf).toArray(String[]::new);
    }

    public String[] getRemoteForwardings() {
        return session.getStartedRemotePortForwards().stream()
                .map(port -> new SshdSocketAddress(bindAddresses.get(port), port).toString()).toArray(String[]::new);
    }

    /**
     * This matches channels exactly as for remote forwardings, unlike the library, which keeps the
     * tunnels of local and remote forwardings apart.
     */
    public ActiveTunnel[] getLocalForwardingTunnels(String name) {
        return getRemoteForwardingTunnels(name);
    }

    /** One tunnel per channel open through the forwarding that listens on name. */
    public ActiveTunnel[] getRemoteForwardingTunnels(String name) {
        return ((AbstractConnectionService) session.getService(ConnectionService.class)).getChannels().stream()
                .filter(channel -> channel instanceof ForwardingTunnelEndpointsProvider && name.equals(
                        String.valueOf(((ForwardingTunnelEndpointsProvider) channel).getTunnelEntrance())))
                .map(channel -> new ActiveTunnel()).toArray(ActiveTunnel[]::new);
    }
}
