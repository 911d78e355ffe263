// Stand-in SSH client library: hands the protocol to sshd-core.
package com.maverick.ssh;

import com.maverick.ssh.components.SshPublicKey;

public interface HostKeyVerification {

    boolean verifyHost(String host, SshPublicKey key);
}
