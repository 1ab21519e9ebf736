/*
 * Starts a Host that loads the example jar and the broad-cast jar, joins one player and runs a few
 * ticks before shutting down. It then checks that each BcAPI call the example makes in onEnable
 * and onDisable logged its expected return value, and that the player received the changed
 * message.
 */
package me.obvavex.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.StandInPlayer;

class BcApiExampleTest {

    @Test
    void theExampleReachesBcApiOfTheBroadcastItDependsOn() throws Exception {
        // The update check goes to a loopback port where nothing listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            // Port 0 picks a free port, and closing the socket when the try ends leaves no
            // listener there, so HTTP requests routed through this proxy fail at once.
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Everything the host prints is collected here, flushed on each write.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Host host = new Host(new PrintStream(printed, true, StandardCharsets.UTF_8));
        // The example's jar comes first: the host still enables broad-cast before it.
        host.start(Arrays.asList(new File(System.getProperty("exampleJar")), new File(System.getProperty("pluginJar"))));
        StandInPlayer alice = host.join("Alice", "world");
        host.tick(5);
        // Shutdown disables the example, so its onDisable logs stopAutoBroadcast before the log is
        // read.
        host.shutdown();
        // The captured output is saved in the working directory for inspection.
        Files.write(new File("BcApiExampleTest.log").toPath(), printed.toByteArray());

        List<String> log = host.getLogLines();
        assertTrue(printed.toString(StandardCharsets.UTF_8).contains("[Broadcast] Restart in 5 minutes"));
        assertTrue(log.contains("[INFO] [broad-cast-example] startNewAutoBroadcast returned true"));
        assertTrue(log.contains("[INFO] [broad-cast-example] addToBroadcast returned false"));
        assertTrue(log.contains("[INFO] [broad-cast-example] changeBroadcastMessages returned false"));
        // The map's entry order is not fixed, so each entry is matched on its own; "2m" shows as
        // 120.
        assertTrue(log.stream().anyMatch(line -> line.matches(".*getCustomizedMessage returned \\{.*message=Hello.*")
                && line.contains("prefix=[Tip]") && line.contains("time=120")));
        assertTrue(log.contains("[INFO] [broad-cast-example] stopAutoBroadcast returned true"));
        // Colour codes, a section sign plus one character, and outer spaces are stripped before
        // comparing.
        assertTrue(alice.getMessages().stream().anyMatch(message -> message.replaceAll("\u00A7.", "").trim().equals("[Broadcast] New tip")));
        // The stop call must be logged on the line right after Disabling; if both were absent the
        // indexes would be 0 and -1 and this would fail.
        assertEquals(log.indexOf("[INFO] Disabling broad-cast-example v1.1") + 1, log.indexOf("[INFO] [broad-cast-example] stopAutoBroadcast returned true"));
    }
}
