/*
 * Drives the plug-in's chat commands through the test host and checks the exact lines each sender
 * gets back. Every test starts from the same setup: automatic broadcasting is off, Alice is an op,
 * Bob is a non-op in creative mode, and both have their join messages cleared. The as helper
 * clears the sender's messages, runs the command and returns the replies without colour codes, so
 * a test sees only that command's answers. Lines that other players receive are read raw from
 * their message lists, colour codes included.
 */
package me.obvavex.Broadcast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.bukkit.GameMode;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class CommandsTest extends HostTest {

    StandInPlayer alice;
    StandInPlayer bob;

    @BeforeEach
    void startWithAnOpAndAPlayer() throws Exception {
        // Automatic broadcasts are off, so the only lines Bob gets come from commands.
        config("Auto-Enabled: false");
        start();
        alice = host.join("Alice", "world");
        alice.setOp(true);
        bob = host.join("Bob", "world");
        bob.setGameMode(GameMode.CREATIVE);
        // Drops the welcome line each player gets on joining, which loginMessageOnJoin checks on
        // its own.
        alice.getMessages().clear();
        bob.getMessages().clear();
    }

    /** What the player is sent for the command. */
    private List<String> as(StandInPlayer player, String command) {
        // Clearing first matters: anything the player got earlier, such as a broadcast from
        // another player's command, would otherwise be returned too.
        player.getMessages().clear();
        host.playerCommand(player.getName(), command);
        return plain(player.getMessages());
    }

    @Test
    void loginMessageOnJoin() {
        StandInPlayer carl = host.join("Carl", "world");
        // Read raw, so the welcome keeps its yellow colour code.
        assertEquals(Arrays.asList("\u00A7eWelcome to the server, Carl!"), carl.getMessages());
    }

    @Test
    void bcBroadcastsBehindItsPrefix() {
        as(alice, "/bc hello &aworld");
        as(alice, "/bc prefix=\"&a[X]\" suffix=\"!\" hi");
        // Without a prefix option, /bc uses the red [Broadcast] prefix and leaves &a in the text
        // untranslated. A prefix option is translated into a colour code. Every broadcast ends
        // with a space, and the suffix follows after it.
        assertEquals(Arrays.asList("\u00A7c[Broadcast] hello &aworld ", "\u00A7a[X] hi !"), bob.getMessages());
    }

    @Test
    void hiAndByeReachTheNamedPlayers() {
        // Each named player gets its own line: an offline name is reported, and console matches
        // the console sender.
        assertEquals(Arrays.asList("You just said hi to Bob", "Zed is not online", "You just said hi to CONSOLE"),
                as(alice, "/hi Bob Zed console"));
        assertEquals(Arrays.asList("\u00A7aAlice says hi!"), bob.getMessages());
        alice.getMessages().clear();
        // With all, a single line is sent, and the following name Zed gets no reply of its own.
        assertEquals(Arrays.asList("You just said bye to all players on the server"), as(bob, "/bye all Zed"));
        as(bob, "/hello Alice");
        // /hello is answered with the same hi message as /hi.
        assertEquals(Arrays.asList("Bob says bye!", "Bob says hi!"), plain(alice.getMessages()));
    }

    @Test
    void sayCommandsBroadcastBehindTheirPrefixes() {
        as(alice, "/heroBrine boo &4now");
        as(alice, "/godSay let there be light");
        as(alice, "/server restart soon");
        // Unlike /bc, these commands translate & codes in the message text, so &4 arrives as a
        // colour code.
        assertEquals(Arrays.asList("\u00A74<Herobrine> boo \u00A74now ", "\u00A7e<God> let there be light ",
                "\u00A7d[Server] restart soon "), bob.getMessages());
    }

    @Test
    void gmCheckOwnModeNamedPlayersAndModes() {
        assertEquals(Arrays.asList("your gamemode is: CREATIVE"), as(bob, "/gmCheck"));
        host.consoleCommand("gmcheck");
        // The console has no game mode of its own, so a bare gmcheck is refused there.
        assertEquals(Arrays.asList("You must be a player to use this command!"), plain(console()));
        // Naming oneself gives the own-mode line instead of the third-person one.
        assertEquals(Arrays.asList("Bob is in CREATIVE mode", "Player Zed is not online", "Your gamemode is: SURVIVAL"),
                as(alice, "/gmCheck Bob Zed Alice"));
        // Bob has no op but may still check another player.
        assertEquals(Arrays.asList("Alice is in SURVIVAL mode"), as(bob, "/gmCheck Alice"));
    }

    @Test
    void gmCheckListsWhoIsInAMode() {
        assertEquals(Arrays.asList("There are no players in adventure mode"), as(alice, "/gmCheck adventure"));
        // With one player the wording is singular. When the asker is that player, the second line
        // says so instead of naming them.
        assertEquals(Arrays.asList("There is 1 player in creative mode", "The player in creative mode is: Bob"),
                as(alice, "/gmCheck creative"));
        assertEquals(Arrays.asList("There is 1 player in creative mode", "You are the only one in creative mode"),
                as(bob, "/gmCheck creative"));
        host.join("Carl", "world");
        // Carl joins in survival, so two players are listed, joined by a comma and a space.
        assertEquals(Arrays.asList("There are 2 players in survival mode", "The players in survival mode are: Alice, Carl"),
                as(bob, "/gmCheck survival"));
    }

    @Test
    void bcInfoAndBcHelp() {
        assertEquals(Arrays.asList("---------- Broadcast++ ----------", "plugin made by obvavex", "version: 1.1"),
                as(bob, "/bcInfo"));
        List<String> help = as(bob, "/bcHelp");
        // There are eleven lines: a header at index 0, then one per command, with /bc first and
        // /bcreload last.
        assertEquals(11, help.size());
        assertEquals("/bc: Broadcast a message", help.get(1));
        assertEquals("/bcreload: Reload the config", help.get(10));
    }

    @Test
    void bcReloadReadsTheConfigAgain() throws Exception {
        write("messages/default.txt", "one", "two");
        host.consoleCommand("bca start");
        host.tick(5);
        config("Auto-Enabled: false", "Message Interval: 1", "Broadcaster Prefix: '[New]'");

        // Bob's refused attempt also clears his messages, so only lines broadcast after the reload
        // are compared.
        assertEquals(Arrays.asList("You do not have permission to run this command."), as(bob, "/bcReload"));
        assertEquals(Arrays.asList("[Broadcast++] reloading configuration", "[Broadcast++] configuration succesful reloaded"),
                as(alice, "/bcReload"));
        // 6000 ticks is the bundled 5-minute interval at 20 ticks a second, and 1200 is the new
        // 1-minute one. Getting exactly these two lines in that span, under the new prefix and
        // starting at two, shows the reload read the config again.
        host.tick(6000 + 1200 + 10);

        assertEquals(Arrays.asList("[New] two", "[New] one"), startingWith("[", bob.getMessages()));
    }

    @Test
    void missingArgumentsGetTheUsage() {
        // Every listed command, given no argument, answers with exactly one usage line.
        for (String command : Arrays.asList("bc", "hi", "hello", "bye", "heroBrine", "godSay", "server")) {
            List<String> usage = as(alice, "/" + command);
            assertEquals(1, usage.size(), command);
            assertTrue(usage.get(0).startsWith("Usage: /"), command);
        }
        // Bob has no op, yet he gets the usage for /hi rather than a refusal.
        assertEquals(Arrays.asList("Usage: /hi <player>"), as(bob, "/hi"));
    }

    @Test
    void commandsRefuseASenderWithoutTheirPermission() {
        // Each of these needs a permission Bob lacks. The x argument rules out the usage reply as
        // the cause.
        for (String command : Arrays.asList("bc x", "heroBrine x", "godSay x", "server x", "bcReload")) {
            assertEquals(Arrays.asList("You do not have permission to run this command."), as(bob, "/" + command), command);
        }
    }
}
