/*
 * Tests the automatic broadcaster. Each test writes the config and message files, starts the host,
 * joins players in chosen worlds, advances ticks and checks what players, the log and the console
 * received. Several tests use arrivals to pin the exact tick of each message. These ticks show the
 * timing rule the plug-in must keep: the gap before the next line is 20 ticks per second of the
 * current line's time, plus one.
 */
package me.obvavex.Broadcast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class AutoBroadcastTest extends HostTest {

    /** The ticks at which the player got each of its next messages. */
    private List<Integer> arrivals(StandInPlayer player, int ticks) {
        // Advances one tick at a time and records the current tick once for each new message, so
        // two messages in the same tick add that tick twice.
        List<Integer> arrivals = new ArrayList<Integer>();
        for (int tick = 1; tick <= ticks; tick++) {
            int before = player.getMessages().size();
            host.tick(1);
            for (int i = before; i < player.getMessages().size(); i++) {
                arrivals.add(tick);
            }
        }
        return arrivals;
    }

    @Test
    void autoEnabledFilesBroadcastTheirLinesInTurnAndWrap() throws Exception {
        config("Broadcaster Prefix: '&6[B]'", "Show Login Message: false");
        write("messages/default.txt", "time=\"1s\" one", "time=\"1s\" two");
        write("messages/other.txt", "time=\"2s\" other");
        start();
        StandInPlayer alice = host.join("Alice", "world");

        host.tick(60);

        // default.txt and other.txt run side by side, so their lines interleave, and default wraps
        // back to one within 60 ticks.
        assertEquals(Arrays.asList("[B] one", "[B] other", "[B] two", "[B] other", "[B] one"), plain(alice.getMessages()));
        // The "&6" in the configured prefix must reach the player translated to the section-sign
        // colour code "§6".
        assertTrue(alice.getMessages().get(0).startsWith("\u00A76[B]"));
        assertTrue(host.getLogLines().contains("[INFO] [Broadcast++] " + alice.getMessages().get(0)));
    }

    @Test
    void autoEnabledOffKeepsItOffUntilBcaStart() throws Exception {
        config("Auto-Enabled: false", "Show Login Message: false");
        write("messages/default.txt", "time=\"1s\" one", "time=\"1s\" two");
        start();
        StandInPlayer alice = host.join("Alice", "world");
        host.tick(100);
        assertTrue(host.getLogLines().contains("[INFO] [Broadcast++] Auto broadcaster disabled by default"));
        assertEquals(Collections.emptyList(), alice.getMessages());

        // Nothing arrives in 100 ticks while auto broadcasting is off; "bca start" with no file
        // name starts default.
        host.consoleCommand("bca start");
        host.tick(30);

        assertEquals(Arrays.asList("[Broadcast] one", "[Broadcast] two"), plain(alice.getMessages()));
    }

    @Test
    void noMinutesBetweenBroadcastsKeepsItOff() throws Exception {
        config("Message Interval: 0");
        start();
        StandInPlayer alice = host.join("Alice", "world");
        host.tick(100);

        // With a zero interval, a warning is logged at start. "bca start" and "bca restart" each
        // print the same warning to the console instead of starting.
        assertTrue(host.getLogLines().contains("[WARNING] [Broadcast++] not enough minutes between auto broadcasts"));
        host.consoleCommand("bca start");
        host.consoleCommand("bca restart");
        host.tick(100);
        assertEquals(Arrays.asList("not enough minutes between auto broadcasts", "not enough minutes between auto broadcasts"),
                plain(console()));
        // The login message is left on in this test, so only lines carrying the broadcast prefix
        // are checked.
        assertEquals(Collections.emptyList(), startingWith("[Broadcast]", alice.getMessages()));
    }

    @Test
    void headerLineGivesDefaultsThatALineOverrides() throws Exception {
        config("Auto-Enabled message files: default", "Show Login Message: false");
        // The bracketed first line only sets defaults and is never sent itself. "first" and
        // "third" take the prefix "News", the suffix "!" and 2s from it, while "second" overrides
        // all three.
        write("messages/default.txt", "[prefix=\"&aNews\" suffix=\"&7!\" time=\"2s\"]", "first",
                "prefix=\"P\" suffix=\"S\" time=\"1s\" second", "third");
        start();
        StandInPlayer alice = host.join("Alice", "world");

        // The tick trace is: first arrives at 2, second 41 ticks later after first's 2s, third 21
        // ticks later after second's 1s, and first again 41 ticks after that.
        assertEquals(Arrays.asList(2, 43, 64, 105), arrivals(alice, 110));
        assertEquals(Arrays.asList("News first !", "P second S", "News third !", "News first !"), plain(alice.getMessages()));
        assertTrue(alice.getMessages().get(0).startsWith("\u00A7aNews"));
    }

    @Test
    void timeIsInSecondsWithSAndInMinutesWithMOrBare() throws Exception {
        config("Auto-Enabled message files: default", "Show Login Message: false");
        write("messages/default.txt", "time=\"1m\" a", "time=\"1\" b", "time=\"3s\" c");
        start();
        StandInPlayer alice = host.join("Alice", "world");

        // "1m" and the bare "1" both give a gap of 1201 ticks (60 s × 20 + 1), while "3s" gives
        // 61, so a number without a unit counts as minutes.
        assertEquals(Arrays.asList(2, 1203, 2404, 2465), arrivals(alice, 2470));
    }

    @Test
    void aTimeWhoseNumberCantBeReadIsReportedAndTheFileGoesOn() throws Exception {
        config("Auto-Enabled message files: default", "Show Login Message: false");
        write("messages/default.txt", "time=\"1.5m\" a", "time=\"1s\" b");
        start();
        StandInPlayer alice = host.join("Alice", "world");

        // The unreadable "1.5m" is logged as a warning, but a is still sent and b follows only two
        // ticks later. b's 1s then gives the usual 21-tick gap back to a.
        assertEquals(Arrays.asList(2, 4, 25), arrivals(alice, 26));
        assertEquals(Arrays.asList("[Broadcast] a", "[Broadcast] b", "[Broadcast] a"), plain(alice.getMessages()));
        assertTrue(host.getLogLines().contains("[WARNING] [Broadcast++] The time is not set correctly!"));
    }

    @Test
    void permissionWorldAndConsoleSettingsChooseWhoGetsALine() throws Exception {
        // Console output of auto broadcasts is turned off, so no broadcast line may appear in the
        // log.
        config("Auto-Enabled message files: default", "Show Login Message: false", "auto broadcast in console: false");
        write("messages/default.txt", "time=\"1s\" permission=\"vip\" secret", "time=\"1s\" world=\"nether\" hot",
                "time=\"1s\" for all");
        start();
        StandInPlayer op = host.join("Op", "world");
        op.setOp(true);
        StandInPlayer bob = host.join("Bob", "world");
        StandInPlayer carl = host.join("Carl", "nether");

        host.tick(50);

        // Only Op, made operator, is expected to get the "vip" permission line. Only Carl, the one
        // player in nether, gets the world line, and everyone gets the unrestricted one.
        assertEquals(Arrays.asList("[Broadcast] secret", "[Broadcast] for all"), plain(op.getMessages()));
        assertEquals(Arrays.asList("[Broadcast] for all"), plain(bob.getMessages()));
        assertEquals(Arrays.asList("[Broadcast] hot", "[Broadcast] for all"), plain(carl.getMessages()));
        assertTrue(host.getLogLines().stream().noneMatch(line -> line.contains("for all")));
    }

    @Test
    void dynamicDataIsFilledIn() throws Exception {
        config("Auto-Enabled message files: default", "Show Login Message: false");
        // Uptime is 37 hours, 5 minutes and 7 seconds, i.e. 1 day 13 hours 5 minutes 7 seconds, in
        // milliseconds. The startup time written to data.yml is 300 ms further back still.
        long uptime = ((24 + 13) * 60 + 5) * 60_000L + 7_000L;
        write("data.yml", "server startup time: " + (System.currentTimeMillis() - uptime - 300));
        write("messages/default.txt", "time=\"1s\" %uptime-days% %uptime-hours% %uptime-minutes% %uptime-seconds%",
                "time=\"1s\" %mobs% %mobs-boss% %mobs-hostile% %mobs-passive% %players%", "time=\"1s\" &ahostile %mobs-hostile%");
        start();
        for (String mob : Arrays.asList("zombie", "slime", "angry-wolf", "angry-pig-zombie", "wolf", "pig-zombie",
                "ender-dragon", "wither", "animal")) {
            host.summon(mob, "world");
        }
        StandInPlayer alice = host.join("Alice", "world");
        host.join("Bob", "nether");

        host.tick(50);

        List<String> got = plain(alice.getMessages());
        // Ticks pass before the first line is sent, so the seconds may read 7, 8 or 9.
        assertTrue(got.get(0).matches("\\[Broadcast\\] 1 13 5 [789]"), got.get(0));
        // There are nine mobs, two of them bosses (the ender dragon and the wither). Four are
        // expected as hostile and three as passive, and the player count of two includes Bob in
        // nether.
        assertEquals(Arrays.asList("[Broadcast] 9 2 4 3 2", "[Broadcast] hostile 6"), got.subList(1, 3));
        assertTrue(alice.getMessages().get(2).contains("\u00A7ahostile"));
    }

    @Test
    void tenBadLinesInARowStopTheFile() throws Exception {
        config("Auto-Enabled message files: default");
        write("messages/default.txt", "", "", "");
        start();
        host.tick(200);

        // The three empty lines are tried in turn and wrap around until ten bad lines in a row
        // have been reported. The file then stops with a no-messages warning, and "bca info"
        // confirms it is not running.
        assertEquals(10, host.getLogLines().stream().filter(line -> line.contains("is empty or wrong configured")).count());
        assertTrue(host.getLogLines().contains("[WARNING] [Broadcast++] There are no messages available in message file default"));
        host.consoleCommand("bca info");
        assertEquals(Arrays.asList("default is not running"), plain(console()));
    }

    @Test
    void anEmptyFileWarnsAndStopsUntilBcaStart() throws Exception {
        // tips.txt is never written before start, so the file has no lines. That must give a
        // warning, not an exception.
        config("Auto-Enabled message files: tips", "Message files:\n  tips: tips.txt", "Show Login Message: false");
        start();
        StandInPlayer alice = host.join("Alice", "world");
        host.tick(40);

        assertTrue(host.getLogLines().contains("[WARNING] [Broadcast++] No Messages found, auto broadcaster will not start until messages are added"));
        assertFalse(printed.toString().contains("Exception"));
        host.consoleCommand("bca info tips");
        assertEquals(Arrays.asList("tips is not running"), plain(console()));

        // Writing the file and running "bca start tips" is enough for the line to go out within
        // five ticks.
        write("messages/tips.txt", "time=\"1s\" Drink water");
        host.consoleCommand("bca start tips");
        host.tick(5);
        assertEquals(Arrays.asList("[Broadcast] Drink water"), plain(alice.getMessages()));
    }

    @Test
    void stopBroadcastAndStartFileOptions() throws Exception {
        config("Auto-Enabled message files: default", "Show Login Message: false");
        // The "start file other at 2" option starts other.txt at its second line, so o1 is
        // skipped. "stop broadcast" stops the file its line is in after sending that line, so
        // "never" is never sent.
        write("messages/default.txt", "time=\"1s\" option=\"start file other at 2\" go", "option=\"stop broadcast\" last", "never");
        write("messages/other.txt", "o1", "time=\"1s\" o2", "option=\"stop broadcast\" o3");
        start();
        StandInPlayer alice = host.join("Alice", "world");

        host.tick(200);

        assertEquals(Arrays.asList("[Broadcast] go", "[Broadcast] o2", "[Broadcast] last", "[Broadcast] o3"), plain(alice.getMessages()));
        host.consoleCommand("bca info");
        host.consoleCommand("bca info other");
        assertEquals(Arrays.asList("default is not running", "other is not running"), plain(console()));
    }

    @Test
    void reloadAndStartNextAfterReloadOptions() throws Exception {
        config("Auto-Enabled: false", "Show Login Message: false");
        // A start by console begins the file. Within 150 ticks the test expects a to d but never
        // e, and exactly two completed reloads in the log.
        write("messages/default.txt", "time=\"1s\" a", "time=\"1s\" option=\"start next after reload\" b", "time=\"1s\" c",
                "time=\"1s\" option=\"reload\" d", "e");
        start();
        StandInPlayer alice = host.join("Alice", "world");
        host.consoleCommand("bca start");

        host.tick(150);

        assertEquals(Arrays.asList("[Broadcast] a", "[Broadcast] b", "[Broadcast] c", "[Broadcast] d"),
                plain(alice.getMessages()));
        assertEquals(2, host.getLogLines().stream().filter("[INFO] Reload complete."::equals).count());
    }

    @Test
    void stopServerOptionSavesAndStops() throws Exception {
        config("Auto-Enabled message files: default");
        write("messages/default.txt", "option=\"stop server\" bye");
        start();
        host.tick(5);

        // The "stop server" option must save the world before the host stops.
        assertTrue(host.getLogLines().contains("[INFO] Saved the world"));
        assertTrue(host.isStopped());
    }

    @Test
    void debugLinesShowByPriority() throws Exception {
        // Without a debug priority, no debug lines print. Each config below needs a shutdown and a
        // fresh start to take effect.
        start();
        assertFalse(printed.toString().contains("[DEBUG]"));
        host.shutdown();

        config("DEBUG_PRIORITY: HIGHEST");
        start();
        // HIGHEST shows only the highest-priority debug lines. HIGH also shows the startup-time
        // line that HIGHEST leaves out.
        assertTrue(host.getLogLines().contains("[INFO] [Broadcast++] [DEBUG] Setting old settings"));
        assertFalse(host.getLogLines().contains("[INFO] [Broadcast++] [DEBUG] Setting server startup time"));
        host.shutdown();

        config("DEBUG_PRIORITY: HIGH");
        start();
        assertTrue(host.getLogLines().contains("[INFO] [Broadcast++] [DEBUG] Setting server startup time"));
    }
}
