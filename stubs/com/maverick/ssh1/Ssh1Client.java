// Stand-in SSH client library: it speaks SSH2 only, so nothing is an Ssh1Client.
package com.maverick.ssh1;

public interface Ssh1Client {
}
