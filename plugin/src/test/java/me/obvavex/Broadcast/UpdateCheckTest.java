/*
 * Tests the update check by serving a small RSS feed from a local HTTP server and pointing the
 * JVM's HTTP proxy at it, so the plug-in's request for the feed lands there whatever host it
 * names. Each test sets the title of the newest item, starts the plug-in, advances a tick, and
 * then reads the log and the messages ops get on joining. A test that starts several servers stops
 * each one in turn, because the after-each step stops only the last.
 */
package me.obvavex.Broadcast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import standin.FeedServer;

class UpdateCheckTest extends HostTest {

    private HttpServer feedServer;

    /** Serves a feed whose newest item has the title, and points the proxy settings at it. */
    private void feed(String newestTitle) throws Exception {
        // The newest item comes first, followed by a second item for v1.0.
        File feed = new File("feed.xml");
        Files.write(feed.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rss version=\"2.0\">\n  <channel>\n"
                + "    <title>files</title>\n    <item>\n      <title>" + newestTitle + "</title>\n"
                + "      <link>http://files.invalid/newest</link>\n    </item>\n    <item>\n      <title>broadcast v1.0</title>\n"
                + "      <link>http://files.invalid/older</link>\n    </item>\n  </channel>\n</rss>\n").getBytes(StandardCharsets.UTF_8));
        feedServer = FeedServer.start(0, feed.toPath());
        // HostTest already sets the proxy host to loopback, so only the port changes.
        System.setProperty("http.proxyPort", String.valueOf(feedServer.getAddress().getPort()));
    }

    @AfterEach
    void stopFeed() {
        if (feedServer != null) {
            feedServer.stop(0);
        }
    }

    @Test
    void aHigherVersionIsLoggedAndOpsAreToldOnJoin() throws Exception {
        feed("broadcast v1.2");
        config("Show Login Message: false");
        start();
        host.tick(1);

        // The title v1.2 is logged as 12, with the version's digits joined.
        assertTrue(host.getLogLines().contains("[INFO] [Broadcast++] a new version is available: 12"));
        assertTrue(host.getLogLines().contains("[INFO] [Broadcast++] Get it from: http://files.invalid/newest"));
        // Bob is not an op and the login message is off, so he gets nothing.
        assertEquals(Collections.emptyList(), host.join("Bob", "world").getMessages());
        host.setOp("Alice", true);
        assertEquals(Arrays.asList("\u00A7cA new version of Broadcast++ can be downloaded"), host.join("Alice", "world").getMessages());
    }

    @Test
    void theSameOrALowerVersionIsUpToDate() throws Exception {
        // An equal version and two lower ones, one of them with a third part, all count as
        // current.
        for (String title : Arrays.asList("broadcast v1.1", "broadcast v1.0", "broadcast v1.0.9")) {
            feed(title);
            config("Show Login Message: false");
            start();
            host.tick(1);
            assertTrue(host.getLogLines().contains("[INFO] [Broadcast++] You are running the most up to date version"), title);
            host.setOp("Alice", true);
            assertEquals(Collections.emptyList(), host.join("Alice", "world").getMessages());
            host.shutdown();
            // Each round's feed() starts a new server, so this one is stopped before the next.
            feedServer.stop(0);
        }
    }

    @Test
    void aNewerVersionOfFewerDigitsIsStillNewer() throws Exception {
        feed("broadcast v2");
        start();
        host.tick(1);

        // Version 2 counts as newer than 1.1 even though it has fewer digits.
        assertTrue(host.getLogLines().contains("[INFO] [Broadcast++] a new version is available: 2"));
    }

    @Test
    void aBetaIsReportedOnlyWithCheckBeta() throws Exception {
        feed("broadcast v1.2 BETA");
        config("Show Login Message: false");
        start();
        host.tick(1);
        // Without check beta, a beta feed gives neither the beta notice nor the up-to-date line,
        // and ops are not told.
        assertFalse(printed.toString().contains("beta build"));
        assertFalse(printed.toString().contains("up to date"));
        host.setOp("Alice", true);
        assertEquals(Collections.emptyList(), host.join("Alice", "world").getMessages());
        host.shutdown();

        // With check beta on, the same feed is reported in the log and, in yellow, to an op on
        // joining.
        config("Show Login Message: false", "check beta: true");
        start();
        host.tick(1);
        assertTrue(host.getLogLines().contains("[INFO] [Broadcast++] There is a new beta build available for download"));
        host.setOp("Alice", true);
        assertEquals(Arrays.asList("\u00A7eA new BETA version of Broadcast++ can be downloaded"), host.join("Alice", "world").getMessages());
    }

    @Test
    void autoUpdateOffMakesNoCheck() throws Exception {
        feed("broadcast v1.2");
        config("Auto update: false");
        start();
        host.tick(20);

        assertTrue(host.getLogLines().contains("[INFO] [Broadcast++] Auto update check disabled"));
        assertFalse(printed.toString().contains("new version"));
    }

    @Test
    void anUnreachableOrMalformedFeedGivesADebugWarning() throws Exception {
        // No feed server runs here, and nothing listens on the proxy port HostTest set, so the
        // request fails. The warning shows only with debug output, and the plug-in still enables.
        config("DEBUG_PRIORITY: HIGH");
        start();
        host.tick(1);
        assertTrue(host.getLogLines().contains("[WARNING] [Broadcast++] [DEBUG] Something went wrong when checking for an update"));
        assertTrue(host.getLogLines().contains("[INFO] [Broadcast++] v1.1 is now enabled"));
        host.shutdown();

        feed("broadcast v1.2");
        // The server was given this path, and the file now holds text that is not a feed.
        Files.write(new File("feed.xml").toPath(), "no feed here".getBytes(StandardCharsets.UTF_8));
        start();
        host.tick(1);
        assertTrue(host.getLogLines().contains("[WARNING] [Broadcast++] [DEBUG] Something went wrong when checking for an update"));
    }
}
