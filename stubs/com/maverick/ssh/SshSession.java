// Stand-in SSH client library: hands the protocol to sshd-core.
package com.maverick.ssh;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import org.apache.sshd.client.channel.ChannelShell;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.channel.PtyChannelConfiguration;

public class SshSession {

    private final ClientSession session;
    private final PtyChannelConfiguration pty = new PtyChannelConfiguration();
    private ChannelShell shell;

    public SshSession(ClientSession session) {
        this.session = session;
    }

    /**
     * This only stores the settings for startShell, whereas the library requests the terminal at
     * once and returns whether it was granted.
     */
    public void requestPseudoTerminal(String term, int columns, int rows, int width, int height) {
        pty.setPtyType(term);
        pty.setPtyColumns(columns);
        pty.setPtyLines(rows);
        pty.setPtyWidth(width);
        pty.setPtyHeight(height);
    }

    public void startShell() throws IOException {
        shell = session.createShellChannel(pty, Collections.emptyMap());
        shell.open().verify();
    }

    public InputStream getInputStream() {
        return shell.getInvertedOut();
    }

    public boolean isClosed() {
        return shell.isClosed();
    }
}
