/*
 * Tests the plug-in's public API the way another plug-in would call it. Before each test, the host
 * starts with automatic broadcasting off and a one-minute message interval, and Alice joins
 * "world". Each test then calls an API method by name through api(...) and checks the plain text
 * Alice receives. The tests cover starting, stopping, appending to and swapping the lines of named
 * broadcasts, parsing a single line's settings, and surviving a reload.
 */
package me.obvavex.Broadcast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Calls BcAPI as another plug-in does, through the classes of the enabled plug-in. */
class ApiTest extends HostTest {

    StandInPlayer alice;

    @BeforeEach
    void startAndJoin() throws Exception {
        // With Auto-Enabled off, only broadcasts started through the API reach Alice, and with the
        // login message off she starts with an empty inbox.
        config("Auto-Enabled: false", "Show Login Message: false", "Message Interval: 1");
        start();
        alice = host.join("Alice", "world");
    }

    /**
     * Clears Alice's inbox before ticking, so the returned list holds only what arrived during
     * these ticks and not messages from earlier API calls.
     */
    private List<String> received(int ticks) {
        alice.getMessages().clear();
        host.tick(ticks);
        return plain(alice.getMessages());
    }

    @Test
    void sendNewBroadcast() throws Exception {
        // No ticks are run, so sendNewBroadcast must deliver at once, with the default
        // "[Broadcast]" prefix.
        api("sendNewBroadcast", "hello");
        assertEquals(Arrays.asList("[Broadcast] hello"), plain(alice.getMessages()));
    }

    @Test
    void startFromAnArraySendsInTurnAndANameInUseIsRefused() throws Exception {
        // Once "news" is running, a second start under the same name is refused whether the lines
        // come as an array or as a File.
        assertEquals(true, api("startNewAutoBroadcast", "news", new String[] { "time=\"1s\" a", "time=\"1s\" b" }));
        assertEquals(false, api("startNewAutoBroadcast", "news", new String[] { "c" }));
        assertEquals(false, api("startNewAutoBroadcast", "news", new File("x.txt")));

        // With two one-second lines, 50 ticks give a, b and then a again, showing the list wraps
        // back to its start.
        assertEquals(Arrays.asList("[Broadcast] a", "[Broadcast] b", "[Broadcast] a"), received(50));
    }

    @Test
    void startFromAFile() throws Exception {
        write("extra.txt", "time=\"1s\" x", "time=\"1s\" y");
        assertEquals(true, api("startNewAutoBroadcast", "extra", new File(DATA, "extra.txt")));

        // Thirty ticks are enough for two one-second lines but not for a third, so x and y arrive
        // exactly once each.
        assertEquals(Arrays.asList("[Broadcast] x", "[Broadcast] y"), received(30));
    }

    @Test
    void stopAutoBroadcast() throws Exception {
        api("startNewAutoBroadcast", "news", new String[] { "time=\"1s\" a" });
        host.tick(5);
        // Stopping after five ticks must silence the broadcast for the next 100 ticks. A second
        // stop of the same name, and a stop of a name never started, both return false.
        assertEquals(true, api("stopAutoBroadcast", "news"));
        assertEquals(Collections.emptyList(), received(100));
        assertEquals(false, api("stopAutoBroadcast", "news"));
        assertEquals(false, api("stopAutoBroadcast", "nothing"));
    }

    @Test
    void addToBroadcast() throws Exception {
        api("startNewAutoBroadcast", "news", new String[] { "time=\"1s\" a" });
        // The added line goes to the end of the running list, so it comes between a and the
        // wrapped a.
        api("addToBroadcast", "news", "time=\"1s\" added");

        assertEquals(Arrays.asList("[Broadcast] a", "[Broadcast] added", "[Broadcast] a"), received(50));
    }

    @Test
    void changeBroadcastMessagesContinuesOrStartsOver() throws Exception {
        api("startNewAutoBroadcast", "news", new String[] { "time=\"1s\" a", "time=\"1s\" b", "time=\"1s\" c" });
        // After 25 ticks a and b have gone out. Passing true keeps the position, so the next line
        // is the third new one, z, and then the list wraps to x. Passing false starts the new list
        // over at p.
        host.tick(25);
        api("changeBroadcastMessages", "news", new String[] { "time=\"1s\" x", "time=\"1s\" y", "time=\"1s\" z" }, true);
        assertEquals(Arrays.asList("[Broadcast] z", "[Broadcast] x"), received(40));

        api("changeBroadcastMessages", "news", new String[] { "time=\"1s\" p", "time=\"1s\" q", "time=\"1s\" r" }, false);
        assertEquals(Arrays.asList("[Broadcast] p", "[Broadcast] q"), received(45));
    }

    @Test
    void getCustomizedMessageParsesTheSettings() throws Exception {
        // Time comes back as a Long in seconds, the permission gets the "broadcast.bca.message."
        // prefix, and world and option come back as lists.
        @SuppressWarnings("unchecked")
        Map<String, Object> parsed = (Map<String, Object>) api("getCustomizedMessage",
                "prefix=\"[P]\" suffix=\"!\" time=\"30s\" permission=\"vip\" world=\"nether\" option=\"stop broadcast\" Hello");

        Map<String, Object> expected = new HashMap<String, Object>();
        expected.put("message", "Hello");
        expected.put("prefix", "[P]");
        expected.put("suffix", "!");
        expected.put("time", 30L);
        expected.put("permission", "broadcast.bca.message.vip");
        expected.put("world", Arrays.asList("nether"));
        expected.put("option", Arrays.asList("stop broadcast"));
        assertEquals(expected, parsed);
    }

    @Test
    void getCustomizedMessageGivesOnlyWhatItsOwnLineSays() throws Exception {
        api("getCustomizedMessage", "prefix=\"[Tip]\" time=\"2m\" world=\"nether\" Hello");
        // The second parse inherits nothing from the first. With no prefix the key holds null, and
        // with no time it gets 60 rather than the earlier 2m.
        Map<?, ?> parsed = (Map<?, ?>) api("getCustomizedMessage", "world=\"end\" Plain words");

        assertEquals(null, parsed.get("prefix"));
        assertEquals(60L, parsed.get("time"));
        assertEquals(Arrays.asList("end"), parsed.get("world"));
    }

    @Test
    void apiBroadcastsOutliveAReloadOfTheirLines() throws Exception {
        api("startNewAutoBroadcast", "news", new String[] { "a" });
        api("getCustomizedMessage", "x");
        host.consoleCommand("reload");

        // Exactly two enable lines mean the plug-in enabled once at start and once after the
        // reload, and the API must still answer afterwards.
        assertTrue(host.getLogLines().stream().filter("[INFO] [Broadcast++] v1.1 is now enabled"::equals).count() == 2);
        assertFalse(printed.toString().contains("Error while enabling"));
        assertEquals("y", ((Map<?, ?>) api("getCustomizedMessage", "y")).get("message"));
    }
}
