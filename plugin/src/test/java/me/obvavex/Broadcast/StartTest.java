/*
 * Starts the plug-in once on an empty plugins folder, then checks that its four data files exist
 * and that bcinfo answers the console with three coloured lines.
 */
package me.obvavex.Broadcast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.Test;

class StartTest extends HostTest {

    @Test
    void firstEnableMakesTheFilesAndBcinfoAnswers() {
        start();

        for (String made : Arrays.asList("config.yml", "data.yml", "messages/default.txt", "messages/other.txt")) {
            assertTrue(new File(DATA, made).isFile(), made);
        }
        host.consoleCommand("bcinfo");
        // The console list is compared raw, so the gold, yellow and blue codes must match exactly.
        assertEquals(Arrays.asList(
                ChatColor.GOLD + "---------- " + ChatColor.YELLOW + "Broadcast++ " + ChatColor.GOLD + "----------",
                ChatColor.BLUE + "plugin made by obvavex",
                ChatColor.BLUE + "version: 1.1"), console());
    }
}
