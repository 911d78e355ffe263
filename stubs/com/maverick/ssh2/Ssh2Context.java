// Stand-in SSH client library: hands the protocol to sshd-core.
package com.maverick.ssh2;

import com.maverick.ssh.HostKeyVerification;

public class Ssh2Context {

    private HostKeyVerification hostKeyVerification;
    private String preferredPublicKey;

    public void setHostKeyVerification(HostKeyVerification hostKeyVerification) {
        this.hostKeyVerification = hostKeyVerification;
    }

    public HostKeyVerification getHostKeyVerification() {
        return hostKeyVerification;
    }

    public void setPreferredPublicKey(String preferredPublicKey) {
        this.preferredPublicKey = preferredPublicKey;
    }

    public String getPreferredPublicKey() {
        return preferredPublicKey;
    }
}
