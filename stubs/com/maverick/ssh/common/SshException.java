// Stand-in SSH client library: hands the protocol to sshd-core.
package com.maverick.ssh.common;

import java.io.IOException;

public class SshException extends IOException {

    public SshException(String message) {
        super(message);
    }
}
