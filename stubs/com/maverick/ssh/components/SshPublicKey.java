// Stand-in SSH client library: hands the protocol to sshd-core.
package com.maverick.ssh.components;

import java.security.PublicKey;

import com.maverick.ssh.common.SshException;
import org.apache.sshd.common.config.keys.KeyUtils;

public class SshPublicKey {

    private final PublicKey key;

    public SshPublicKey(PublicKey key) {
        this.key = key;
    }

    public String getName() {
        return KeyUtils.getKeyType(key);
    }

    public String getFingerprint() throws SshException {
        return KeyUtils.getFingerPrint(key);
    }
}
