/*
 * Connects over SSH, authenticates with a password, asks the server to listen on six loopback
 * ports 8080 to 8085 and relay each to a remote host, then starts an interactive shell. A reader
 * thread prints the shell output and ends the process when that stream closes. A monitor thread
 * prints the active tunnel counts every ten seconds. The main thread opens a browser on each
 * forwarded URL and repeats that on every byte typed on standard input. All of this runs in the
 * constructor, in that order.
 */
import com.maverick.ssh.HostKeyVerification;
import com.maverick.ssh.PasswordAuthentication;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshConnector;
import com.maverick.ssh.SshSession;
import com.maverick.ssh.common.SshException;
import com.maverick.ssh.components.SshPublicKey;
import com.maverick.ssh1.Ssh1Client;
import com.sshtools.net.ForwardingClient;
import com.sshtools.net.SocketTransport;

import java.io.IOException;
import java.io.InputStream;

public class MutpleRemoteForwardsTest {

    public MutpleRemoteForwardsTest() {
        try {
            String hostname = "localhost:10022";
            // Splits off an optional ":port" suffix: "localhost:10022" gives idx 9, so port
            // becomes 10022 and hostname becomes "localhost"; without a colon the SSH default of
            // 22 is kept.
            int idx = hostname.indexOf(':');
            int port = 22;
            if (idx > -1) {
                port = Integer.parseInt(hostname.substring(idx + 1));
                hostname = hostname.substring(0, idx);
            }
            String username = "testuser";
            // A null or blank username falls back to the local account name from the JVM's
            // user.name property.
            if (username == null || username.trim().equals("")) {
                username = System.getProperty("user.name");
            }
            System.out.println("Connecting to " + hostname);
            SshConnector con = SshConnector.getInstance();
            // The verifier prints the key's algorithm name and fingerprint, then returns true so
            // any host key is accepted; a failure while reading the fingerprint is printed and the
            // key is still accepted.
            HostKeyVerification hkv = new HostKeyVerification() {
            	   public boolean verifyHost(String host, SshPublicKey key) {
                		try {
							System.out.println("The connected host's key (" + key.getName() + ") is");
							System.out.println(key.getFingerprint());
						} catch (SshException e1) {
							e1.printStackTrace();
						}

                    return true; // For simplicty we just accept
                }
            };
            // 1 = SSH1 context, 2 = SSH2 context
            con.getContext(1).setHostKeyVerification(hkv);
            // The same verifier is set on both protocol contexts, so it applies whichever protocol
            // version the server negotiates.
            con.getContext(2).setHostKeyVerification(hkv);
            // Only the SSH2 context is given a preferred host key algorithm.
            con.getContext(2).setPreferredPublicKey("ssh-dss");

            // The connector returns a client specific to the negotiated protocol, which the
            // instanceof check reports.
            final SshClient ssh = con.connect(new SocketTransport(hostname, port), username);
            if (ssh instanceof Ssh1Client) {
                System.out.println(hostname + " is an SSH1 server");
            } else {
                System.out.println(hostname + " is an SSH2 server");
            }

            // This example only deals with password authentication
            PasswordAuthentication pwd = new PasswordAuthentication();
            // Retry until authentication completes (1) or the connection drops
            do {
                pwd.setPassword("");
            } while (ssh.authenticate(pwd) != 1 && ssh.isConnected());
            // The retry loop also stops when the connection drops, so this check is needed; when
            // it fails, the constructor returns without forwarding and main ends.
            if (ssh.isAuthenticated()) {
                // The forwarding client wraps the authenticated connection and is shared with the
                // monitor thread below.
                final ForwardingClient fwd = new ForwardingClient(ssh);
                // Request that the server listen on 127.0.0.1:8080 and connect
                // outgoing channels to remote machine www.cnn.com:80
                fwd.requestRemoteForwarding("127.0.0.1", 8080, "www.cnn.com", 80);
                // Request that the server listen on 127.0.0.1:8081 and connect
                // outgoing channels to remote machine 203.0.113.10:8449
                fwd.requestRemoteForwarding("127.0.0.1", 8081, "203.0.113.10", 8449);
                // Request that the server listen on 127.0.0.1:8082 and connect
                // outgoing channels to remote machine www.pcworld.co.uk
                fwd.requestRemoteForwarding("127.0.0.1", 8082, "www.pcworld.co.uk", 80);
                // Request that the server listen on 127.0.0.1:8083 and connect
                // outgoing channels to remote machine www.vendor.example:8081
                fwd.requestRemoteForwarding("127.0.0.1", 8083, "www.vendor.example", 8081);
                // Request that the server listen on 127.0.0.1:8084 and connect
                // outgoing channels to remote machine www.partner-one.example:80
                fwd.requestRemoteForwarding("127.0.0.1", 8084, "www.partner-one.example", 80);
                // Request that the server listen on 127.0.0.1:8085 and connect
                // outgoing channels to remote machine www.partner-two.example:80
                fwd.requestRemoteForwarding("127.0.0.1", 8085, "www.partner-two.example", 80);
                final SshSession session = ssh.openSessionChannel();
                // The pseudo terminal (vt100, 80 columns by 24 rows) is requested before the shell
                // starts.
                session.requestPseudoTerminal("vt100", 80, 24, 0, 0);
                session.startShell();
                final InputStream in = session.getInputStream();
                // Reads the shell output one byte at a time and skips zero bytes; at end of stream
                // (-1) or on any error, the finally block exits the whole process, which also
                // stops the monitor thread.
                Thread t = new Thread() {
                    public void run() {
                        int read;
                        try {
                            while ((read = in.read()) > -1) {
                                if (read > 0)
                                    System.out.print((char) read);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        } finally {
                            System.exit(0);
                        }
                    }
                };
                t.start();
                // Loops until the session closes, waiting ten seconds between reports; an
                // interrupted sleep is ignored and the report still runs.
                Thread m = new Thread() {
                    public void run() {
                        while (!session.isClosed()) {
                            try {
                                Thread.sleep(10000);
                            } catch (Throwable t) {
                            }
                            try {
                                // For each local listener key, the length of its tunnel array is
                                // the number of connections it currently carries; a failure for
                                // one listener is printed and the loop moves on to the next.
                                String[] listeners = fwd.getLocalForwardings();
                                for (int i = 0; i < listeners.length; i++) {
                                    System.out.print("Local forwarding " + listeners[i]);
                                    try {
                                        ForwardingClient.ActiveTunnel[] tun = fwd.getLocalForwardingTunnels(listeners[i]);
                                        System.out.println(" has " + tun.length + " active tunnels");
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                }
                                // The same report for the remote listeners, printing lines such as
                                // "Remote forwarding <key> has 2 active tunnels".
                                listeners = fwd.getRemoteForwardings();
                                for (int i = 0; i < listeners.length; i++) {
                                    System.out.print("Remote forwarding " + listeners[i]);
                                    try {
                                        ForwardingClient.ActiveTunnel[] tun = fwd.getRemoteForwardingTunnels(listeners[i]);
                                        System.out.println(" has " + tun.length + " active tunnels");
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                }
                            } catch (Throwable t) {
                                // The outer catch keeps the monitor loop running if listing the
                                // forwardings fails.
                                t.printStackTrace();
                            }
                        }
                    }
                };
                m.start();
                // The sessions input stream is only used to display the remote
                // shell output

                // Open all the remote forwardings

                openForwardedURLs();
                while (System.in.read() > -1) {
                    openForwardedURLs();
                    ssh.cancelRemoteForwarding("127.0.0.1", 8080);
                }
                // An explicit exit is needed because the reader and monitor threads are not daemon
                // threads and would otherwise keep the JVM running.
                System.exit(0);
            }
        } catch (Throwable t) {
            // Any failure during connection, authentication or forwarding setup is printed, and
            // the constructor returns.
            t.printStackTrace();
        }
    }

    /**
     * Starts one browser process per forwarded loopback port without waiting for it to finish;
     * each URL argument carries literal quote characters.
     */
    public void openForwardedURLs() throws IOException {
        // Open all the remote forwardings
        Runtime.getRuntime().exec(new String[] { "C:\\Program Files\\Internet Explorer\\iexplore.exe", "\"http://localhost:8080\"" });
        Runtime.getRuntime().exec(new String[] { "C:\\Program Files\\Internet Explorer\\iexplore", "\"http://localhost:8081/SiteServer\"" });
        Runtime.getRuntime().exec(new String[] { "C:\\Program Files\\Internet Explorer\\iexplore.exe", "\"http://localhost:8082\"" });
        Runtime.getRuntime().exec(new String[] { "C:\\Program Files\\Internet Explorer\\iexplore.exe", "\"http://localhost:8083\"" });
        Runtime.getRuntime().exec(new String[] { "C:\\Program Files\\Internet Explorer\\iexplore.exe", "\"http://localhost:8084\"" });
        Runtime.getRuntime().exec(new String[] { "C:\\Program Files\\Internet Explorer\\iexplore.exe", "\"http://localhost:8085\"" });
    }

    public static void main(String[] args) {
        // Constructing the object runs the whole program, because all of the work is in the
        // constructor.
        new MutpleRemoteForwardsTest();
    }
}
