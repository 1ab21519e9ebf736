/*
 * Checks what a server reload keeps: the place of each running message file, the recorded startup
 * time behind the uptime placeholders, and the config and message files on disk. Most tests use
 * one message file of five lines, each due every second, the last of which prints the four uptime
 * placeholders. uptimeSeconds turns that line back into seconds. Other tests cover the files made
 * on first run, the upgrade of an older config, and a current config that must stay untouched.
 */
package me.obvavex.Broadcast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class ReloadTest extends HostTest {

    private StandInPlayer startAndJoin(String... settings) throws Exception {
        config(settings);
        write("messages/default.txt", "time=\"1s\" l1", "time=\"1s\" l2", "time=\"1s\" l3", "time=\"1s\" l4",
                "time=\"1s\" %uptime-days% %uptime-hours% %uptime-minutes% %uptime-seconds%");
        start();
        return host.join("Alice", "world");
    }

    private long uptimeSeconds(String line) {
        // After the prefix, the fields are days, hours, minutes and seconds, so "0 1 0 5" gives
        // ((0*24+1)*60+0)*60+5 = 3605.
        String[] fields = line.replace("[Broadcast] ", "").split(" ");
        return ((Long.parseLong(fields[0]) * 24 + Long.parseLong(fields[1])) * 60 + Long.parseLong(fields[2])) * 60
                + Long.parseLong(fields[3]);
    }

    @Test
    void reloadKeepsTheUptimeStartAndEachCurrentLine() throws Exception {
        // The startup time is set an hour back. After a reload, the uptime line must still count
        // from it, giving at least 3600 seconds.
        write("data.yml", "server startup time: " + (System.currentTimeMillis() - 3_600_000L));
        StandInPlayer alice = startAndJoin("Auto-Enabled message files: default", "Show Login Message: false");
        alice.setOp(true);
        host.tick(50);
        assertEquals(Arrays.asList("[Broadcast] l1", "[Broadcast] l2", "[Broadcast] l3"), plain(alice.getMessages()));

        host.playerCommand("Alice", "/reload");
        host.tick(50);

        List<String> got = plain(alice.getMessages());
        // The first three lines came before the reload. The fourth shows the file resumed at l4
        // rather than starting again at l1.
        assertEquals(Arrays.asList("[Broadcast] l4"), got.subList(3, 4));
        assertTrue(uptimeSeconds(got.get(4)) >= 3600, got.get(4));
    }

    @Test
    void aConsoleReloadWithAnArgumentKeepsTheCurrentLine() throws Exception {
        StandInPlayer alice = startAndJoin("Auto-Enabled message files: default", "Show Login Message: false");
        host.tick(50);
        // With the confirm argument, the line is kept just as with a bare reload.
        host.consoleCommand("reload confirm");
        host.tick(5);

        assertEquals("[Broadcast] l4", plain(alice.getMessages()).get(3));
    }

    @Test
    void reloadWithoutKeepingLinesStartsOver() throws Exception {
        // With keep current line on reload set to false, the file restarts, so the fourth line
        // received is l1 again.
        StandInPlayer alice = startAndJoin("Auto-Enabled message files: default", "Show Login Message: false",
                "keep current line on reload: false");
        host.tick(50);
        host.consoleCommand("rl");
        host.tick(5);

        assertEquals("[Broadcast] l1", plain(alice.getMessages()).get(3));
    }

    @Test
    void reloadRestoresAFileStartedByHandOrOnlyLookedAt() throws Exception {
        StandInPlayer alice = startAndJoin("Auto-Enabled: false", "Show Login Message: false");
        // The other file is only inspected, and default is started by hand, with automatic
        // broadcasting off.
        host.consoleCommand("bca info other");
        host.consoleCommand("bca start");
        host.tick(25);
        host.consoleCommand("reload");
        host.tick(5);

        // Two enable lines show the reload enabled the plug-in again.
        assertEquals(2, host.getLogLines().stream().filter("[INFO] [Broadcast++] v1.1 is now enabled"::equals).count());
        host.consoleCommand("bca start");
        host.tick(5);
        assertEquals(Arrays.asList("[Broadcast] l1", "[Broadcast] l2", "[Broadcast] l3"), plain(alice.getMessages()));
    }

    @Test
    void aFullStartCountsTheUptimeAfresh() throws Exception {
        write("data.yml", "server startup time: " + (System.currentTimeMillis() - 3_600_000L));
        StandInPlayer alice = startAndJoin("Auto-Enabled message files: default", "Show Login Message: false");
        host.consoleCommand("reload");
        // Unlike the reload before it, a shutdown followed by a fresh start records a new startup
        // time, so the hour-old value is dropped.
        host.shutdown();
        alice = startAndJoin("Auto-Enabled message files: default", "Show Login Message: false");
        host.consoleCommand("bca next 5");
        host.tick(5);

        assertTrue(uptimeSeconds(plain(alice.getMessages()).get(0)) < 60, plain(alice.getMessages()).toString());
    }

    @Test
    void firstRunMakesTheFilesAndALaterStartKeepsThem() throws Exception {
        start();
        // The first run writes out the bundled files.
        assertTrue(read("messages/default.txt").startsWith("prefix=\"[plugin]\" This server is running &6Broadcast++\n"));
        assertTrue(read("messages/other.txt").startsWith("This is a second broadcasting file"));
        assertTrue(read("config.yml").contains("Message Interval: 5"));
        host.shutdown();

        // The next start does not overwrite files that are already present.
        write("messages/default.txt", "mine");
        config("Message Interval: 9");
        start();
        assertEquals("mine", read("messages/default.txt"));
        assertTrue(read("config.yml").contains("Message Interval: 9"));
    }

    @Test
    void anOlderConfigIsUpgradedWithItsValuesKept() throws Exception {
        // A version 1.0 config with a custom interval, a custom prefix and an extra news file.
        write("config.yml", "Message Interval: 7", "Auto-Enabled: false", "Broadcaster Prefix: '[Old]'",
                "Message files:", "  default: default.txt", "  other: other.txt", "  news: news.txt",
                "DEBUG_PRIORITY: NONE", "config version: 1.0");
        start();

        YamlConfiguration upgraded = YamlConfiguration.loadConfiguration(new java.io.File(DATA, "config.yml"));
        assertEquals(7, upgraded.getInt("Message Interval"));
        assertEquals("[Old]", upgraded.getString("Broadcaster Prefix"));
        assertEquals("news.txt", upgraded.getString("Message files.news"));
        assertEquals("default.txt", upgraded.getString("Message files.default"));
        // The upgrade keeps the old values and file list, adds the keys the old file lacked,
        // raises the version, makes the news file and puts nothing config-related into data.yml.
        assertTrue(upgraded.contains("check beta"));
        assertEquals(1.1, upgraded.getDouble("config version"));
        assertTrue(new java.io.File(MESSAGES, "news.txt").isFile());
        assertFalse(read("data.yml").contains("config"));
    }

    @Test
    void aConfigAtTheCurrentVersionIsLeftAsItIs() throws Exception {
        config("Message Interval: 3");
        String written = read("config.yml");
        start();

        // The file must be byte-for-byte equal, and no update notice may be logged.
        assertEquals(written, read("config.yml"));
        assertFalse(host.getLogLines().contains("[INFO] [Broadcast++] Config.yml successfully updated!"));
    }
}
