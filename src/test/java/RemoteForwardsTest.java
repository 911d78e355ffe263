import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Runs the program as the README does, against the server of stubs/start-sshd. */
public class RemoteForwardsTest {

    private Path dir;

    @Test
    public void showsKeyForwardsTunnelsAndCancels() throws Exception {
        dir = Files.createTempDirectory("run");
        Files.writeString(dir.resolve("hosts"), "127.0.0.1 localhost\n127.0.0.2 www.vendor.example\n");
        ProcessBuilder builder = new ProcessBuilder("java", "-Djdk.net.hosts.file=hosts", "-cp",
                System.getProperty("java.class.path"), "MutpleRemoteForwardsTest").directory(dir.toFile())
                .redirectErrorStream(true).redirectOutput(dir.resolve("out").toFile());
        // This path resolves against the test's own working directory, not dir, so commands the
        // child runs are looked up in stubs/bin first.
        builder.environment().put("PATH", Path.of("stubs/bin").toAbsolutePath() + ":" + System.getenv("PATH"));
        Process program = builder.start();
        try (ServerSocket vendor = new ServerSocket(8081, 1, InetAddress.getByName("127.0.0.2"))) {
            // (?s) lets .* cross lines, and 43 characters is an unpadded Base64 SHA-256 digest:
            // 256 bits at 6 bits per character, rounded up.
            waitFor(() -> read("out").matches("(?s).*The connected host's key \\(ssh-dss\\) is\\s+SHA256:[\\w+/]{43}\\s+"
                    + "localhost is an SSH2 server\\s.*testuser@.*"));
            waitFor(() -> read("iexplore.log").split("\n").length == 6);

            vendor.setSoTimeout(20000);
            try (Socket socket = new Socket("127.0.0.1", 8083); Socket tunnelled = vendor.accept()) {
                socket.setSoTimeout(20000);
                socket.getOutputStream().write('a');
                assertEquals('a', tunnelled.getInputStream().read());
                tunnelled.getOutputStream().write('b');
                assertEquals('b', socket.getInputStream().read());
                waitFor(() -> read("out").contains("Remote forwarding 127.0.0.1:8083 has 1 active tunnels"));
            }

            program.getOutputStream().write('\n');
            program.getOutputStream().flush();
            waitFor(() -> read("iexplore.log").split("\n").length == 12);
            // Done once a connection to 8080 is refused; a connect that succeeds returns false and
            // keeps polling.
            waitFor(() -> {
                try (Socket socket = new Socket("127.0.0.1", 8080)) {
                    return false;
                } catch (ConnectException e) {
                    return true;
                }
            });
            // The next whole monitor round
            int start = roundEnd(read("out").length());
            int end = roundEnd(start + 1);
            String round = read("out").substring(start, end);
            assertTrue(round, round.contains("Remote forwarding 127.0.0.1:8081 has 0 active tunnels"));
            assertFalse(round, round.contains("8080"));

            program.getOutputStream().close();
            assertTrue(program.waitFor(30, TimeUnit.SECONDS));
            assertEquals(0, program.exitValue());
        } finally {
            program.destroyForcibly();
        }
    }

    /**
     * Returns where the next 8085 line starts at or after from; that line is taken as the last of
     * each round.
     */
    private int roundEnd(int from) throws Exception {
        String last = "Remote forwarding 127.0.0.1:8085";
        waitFor(() -> read("out").indexOf(last, from) > -1);
        return read("out").indexOf(last, from);
    }

    private String read(String file) throws Exception {
        return Files.exists(dir.resolve(file)) ? new String(Files.readAllBytes(dir.resolve(file))) : "";
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each 200 ms sleep, so one that is already true returns
        // at once.
        for (long end = System.currentTimeMillis() + 30000; !condition.call(); Thread.sleep(200)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }
}
