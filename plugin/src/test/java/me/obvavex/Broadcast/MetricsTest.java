/*
 * Checks the counts the plug-in gives the Metrics graphs at enable, reading them from the server
 * log, where the Metrics class used here writes each graph as one line. The message files written
 * before start decide the counts. One test lists a message file that is never written and watches
 * standard error. Another reloads the server to see a second count.
 */
package me.obvavex.Broadcast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class MetricsTest extends HostTest {

    @Test
    void theGraphsCountTheSettingsAndDynamicDataOfEachMessageFile() throws Exception {
        // Counts cover both message files together: prefix is 2, from one line in each, and
        // %players% and %players-total% count as players-online and players-total.
        write("messages/default.txt", "prefix=\"[a]\" time=\"1s\" one %uptime-days%", "suffix=\"!\" world=\"world\" two %mobs% %players%",
                "option=\"stop broadcast\" permission=\"x\" three %mobs-boss%");
        write("messages/other.txt", "prefix=\"[b]\" four %uptime-hours% %players-total%");
        start();

        assertTrue(host.getLogLines().contains(
                "[INFO] [Metrics] broad-cast Custom messages used: prefix=2 suffix=1 time=3 permission=1 world=2 option=1"));
        assertTrue(host.getLogLines().contains("[INFO] [Metrics] broad-cast Dynamic Data used: uptime-days=1 uptime-hours=1"
                + " uptime-minutes=0 uptime-seconds=0 mobs=1 mobs-boss=1 mobs-hostile=0 mobs-passive=0 players-online=1 players-total=1"));
    }

    @Test
    void anEmptyFileCountsNothingAndThrowsNothing() throws Exception {
        // The replaced line adds a tips entry ahead of the bundled default and other entries, and
        // tips.txt is never written.
        config("Message files:\n  tips: tips.txt");
        write("messages/default.txt", "prefix=\"[a]\" one %mobs%");
        write("messages/other.txt", "two");
        PrintStream err = System.err;
        // Standard error is captured only while the plug-in starts, so an exception printed during
        // counting would fail the empty-string check.
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        System.setErr(new PrintStream(errors, true, StandardCharsets.UTF_8));
        try {
            start();
        } finally {
            System.setErr(err);
        }

        assertEquals("", errors.toString(StandardCharsets.UTF_8));
        assertTrue(host.getLogLines().stream().anyMatch(line -> line.contains("Custom messages used: prefix=1 suffix=0 time=0 ")));
        assertTrue(host.getLogLines().stream().anyMatch(line -> line.contains("Dynamic Data used: uptime-days=0 ")));
    }

    @Test
    void countingLeavesNoOtherBroadcasterAndAReloadCountsAgain() throws Exception {
        config("Auto-Enabled: false", "DEBUG_PRIORITY: HIGH");
        write("messages/default.txt", "prefix=\"[a]\" one");
        start();
        assertEquals(true, api("startNewAutoBroadcast", "default_TEMP", new String[] { "a" }));
        api("stopAutoBroadcast", "default_TEMP");

        write("messages/default.txt", "prefix=\"[a]\" one", "prefix=\"[b]\" two");
        // The reload enables the plug-in again, so a second count is logged, this time with both
        // prefixed lines.
        host.consoleCommand("reload");

        assertTrue(host.getLogLines().contains("[INFO] [Broadcast++] v1.1 is now enabled"));
        assertEquals(2, host.getLogLines().stream().filter(line -> line.contains("Custom messages used: prefix=")).count());
        assertTrue(host.getLogLines().stream().anyMatch(line -> line.contains("Custom messages used: prefix=2 ")));
    }
}
