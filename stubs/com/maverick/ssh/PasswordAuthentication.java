// Stand-in SSH client library: hands the protocol to sshd-core.
package com.maverick.ssh;

public class PasswordAuthentication {

    private String password;

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}
