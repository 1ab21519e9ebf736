/*
 * Drives every /bca subcommand from the console and checks the reply lines and the broadcasts they
 * cause. Setup turns automatic broadcasting off with a one-minute interval. It writes default.txt
 * with five lines, l1 to l5, and other.txt with two lines, o1 and o2, and joins an operator who
 * serves as the listener. run returns only the console lines a single command produced, and
 * broadcasts returns only the prefixed messages the operator received during the given ticks.
 */
package me.obvavex.Broadcast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class BcaCommandTest extends HostTest {

    /**
     * Joins as operator so the same player can both receive broadcasts and pass the permission
     * checks that a non-operator fails in the help test.
     */
    StandInPlayer op;

    @BeforeEach
    void startWithTwoFiles() throws Exception {
        config("Auto-Enabled: false", "Show Login Message: false", "Message Interval: 1");
        write("messages/default.txt", "l1", "l2", "l3", "l4", "l5");
        write("messages/other.txt", "o1", "o2");
        start();
        op = host.join("Op", "world");
        op.setOp(true);
    }

    private List<String> run(String command) {
        // Notes the console length first, so earlier output is excluded from the returned reply.
        int before = console().size();
        host.consoleCommand(command);
        return plain(console().subList(before, console().size()));
    }

    private List<String> broadcasts(int ticks) {
        int before = op.getMessages().size();
        host.tick(ticks);
        // Keeps only lines with the broadcast prefix, so any other messages the operator gets are
        // ignored.
        return startingWith("[Broadcast]", op.getMessages().subList(before, op.getMessages().size()));
    }

    @Test
    void startStopInfoRestartWithAndWithoutAFile() {
        assertEquals(Arrays.asList("default is not running"), run("bca info"));
        // A command without a file name acts on default. A second start of a running file is
        // refused with a message rather than starting it twice.
        assertEquals(Arrays.asList("CONSOLE has started default"), run("bca start"));
        assertEquals(Arrays.asList("default is already running!"), run("bca start"));
        assertEquals(Arrays.asList("[Broadcast] l1"), broadcasts(5));
        assertEquals(Arrays.asList("default is running"), run("bca info default"));
        assertEquals(Arrays.asList("other is not running"), run("bca info other"));
        assertEquals(Arrays.asList("CONSOLE has started other"), run("bca start other"));
        assertEquals(Arrays.asList("[Broadcast] o1"), broadcasts(5));
        assertEquals(Arrays.asList("CONSOLE has cancelled default"), run("bca stop"));
        assertEquals(Arrays.asList("default is not running!"), run("bca stop default"));
        // Restart begins again at the first line, so o1 is sent a second time.
        assertEquals(Arrays.asList("CONSOLE has restarted other"), run("bca restart other"));
        assertEquals(Arrays.asList("[Broadcast] o1"), broadcasts(5));
        assertEquals(Arrays.asList("CONSOLE has restarted default"), run("bca restart"));
        assertEquals(Arrays.asList("[Broadcast] l1"), broadcasts(5));
        // The same reply for every subcommand that names a file shows each one checks that the
        // file exists.
        for (String command : Arrays.asList("start", "stop", "info", "restart", "test")) {
            assertEquals(Arrays.asList("That message file does not exist!"), run("bca " + command + " nope"));
        }
    }

    @Test
    void nextAndPreviousMoveTheBroadcast() {
        run("bca start");
        broadcasts(5);
        // After line n is sent, "next k" sends line n+k and "previous k" sends line n−k. Trace:
        // l1, next to l2, next 2 to l4, previous to l3, previous 2 to l1, next 3 to l4, previous 1
        // to l3.
        run("bca next");
        assertEquals(Arrays.asList("[Broadcast] l2"), broadcasts(5));
        run("bca next 2");
        assertEquals(Arrays.asList("[Broadcast] l4"), broadcasts(5));
        run("bca previous");
        assertEquals(Arrays.asList("[Broadcast] l3"), broadcasts(5));
        run("bca previous 2");
        assertEquals(Arrays.asList("[Broadcast] l1"), broadcasts(5));
        run("bca next default 3");
        assertEquals(Arrays.asList("[Broadcast] l4"), broadcasts(5));
        run("bca previous default 1");
        assertEquals(Arrays.asList("[Broadcast] l3"), broadcasts(5));
        // other is not running, so "bca next other" starts it at its first line.
        run("bca next other");
        assertEquals(Arrays.asList("[Broadcast] o1"), broadcasts(5));
    }

    @Test
    void seeShowsLinesOfAFile() {
        run("bca start");
        broadcasts(5);
        // Line numbers given to "see" count from 1, and "see next" without a number shows the line
        // after the one last sent.
        assertEquals(Arrays.asList("l3"), run("bca see 3"));
        assertEquals(Arrays.asList("l2"), run("bca see next"));
        assertEquals(Arrays.asList("l4"), run("bca see next 3"));
        assertEquals(Arrays.asList("o2"), run("bca see other 2"));
        // "see all" prints a header and the line count before the lines themselves.
        assertEquals(Arrays.asList("All messages from message file other:", "There are a total of 2 messages", "o1", "o2"),
                run("bca see other all"));
        List<String> help = run("bca see help");
        assertEquals("---------- Broadcast++ | bca see help ----------", help.get(0));
        assertEquals(6, help.size());
        // A bare "see" prints a usage block whose second line gives the syntax.
        assertEquals("Usage: /bca see [message file] next", run("bca see").get(1));
    }

    @Test
    void seePreviousShowsTheLineBefore() {
        run("bca start");
        broadcasts(5);
        // After l1, "next 2" sends l3, so "see previous" shows l2.
        run("bca next 2");
        broadcasts(5);
        assertEquals(Arrays.asList("l2"), run("bca see previous"));
    }

    @Test
    void addAppendsALineThatIsBroadcastInItsTurn() throws Exception {
        assertEquals(Arrays.asList("The message is successfully added to other"), run("bca add other &ahello there"));
        // The added text is appended after a newline, with "&a" already turned into "§a". Without
        // a file name, the line goes to default.
        assertEquals("o1\no2\n\u00A7ahello there", read("messages/other.txt"));
        run("bca add l6");
        assertTrue(read("messages/default.txt").endsWith("l5\nl6"));

        run("bca start other");
        // These lines carry no time, so each one waits the one-minute interval (1200 ticks). Two
        // gaps plus a margin are enough for all three lines.
        assertEquals(Arrays.asList("[Broadcast] o1", "[Broadcast] o2", "[Broadcast] hello there"), broadcasts(2 * 1200 + 10));
    }

    @Test
    void testReportsEachBadLine() throws Exception {
        // Only the bad lines are reported, by their line number counted from 1. A prefix without
        // quotes counts as an error, while "good", the fully valid line and the empty last line
        // pass.
        write("messages/other.txt", "good", "time=\"abc\" bad time", "world=\"nowhere\" bad world", "option=\"explode\" bad option",
                "prefix=\"x\" world=\"world\" option=\"stop broadcast\" fine", "prefix=x bad prefix", "");
        assertEquals(Arrays.asList("Test result of message file other:",
                "Line 2 in other is wrong configured:", "- The time set is not a valid time",
                "Line 3 in other is wrong configured:", "- The world specified doesn't exist!",
                "Line 4 in other is wrong configured:", "- The option 'explode' is not a valid option",
                "Line 6 in other is wrong configured:", "- The prefix is not set correctly",
                "There are a total of 4 errors found in message file other"), run("bca test other"));

        // A header line, a "start file" option naming an existing file and a trailing empty line
        // are all accepted.
        write("messages/default.txt", "[prefix=\"x\" time=\"2s\"]", "option=\"start file other at 2\" a", "b", "");
        assertEquals(Arrays.asList("Test result of message file default:", "There are no errors found in message file default"),
                run("bca test"));
    }

    @Test
    void sayBroadcastsLikeTheAutoBroadcaster() {
        // "bca say" broadcasts with the same prefix and colour translation as automatic lines.
        // Without a message it prints a usage block.
        run("bca say hello &aworld");
        assertEquals("Usage: /bca say <message>", run("bca say").get(1));
        assertEquals(Arrays.asList("[Broadcast] hello world"), plain(op.getMessages()));
        assertTrue(op.getMessages().get(0).contains("\u00A7aworld"));
    }

    @Test
    void helpBareUnknownAndRefusals() {
        List<String> help = run("bca help");
        assertEquals("---------- Broadcast++ | bca help ----------", help.get(0));
        assertTrue(help.contains("/bca start: Starts the auto broadcaster for the specified message file, if no message file is given, message file default will be used"));
        List<String> bare = run("bca");
        assertEquals("---------- Broadcast++ | bca usage ----------", bare.get(0));
        // A bare "bca" prints a 12-line usage block, and an unknown subcommand gets a single
        // refusal line.
        assertEquals(12, bare.size());
        assertEquals(Arrays.asList("This is not a valid command!"), run("bca dance"));

        StandInPlayer bob = host.join("Bob", "world");
        // Bob is not an operator. He may still read help, but every other subcommand must be
        // refused with the permission message.
        host.playerCommand("Bob", "/bca help");
        assertEquals("---------- Broadcast++ | bca help ----------", plain(bob.getMessages()).get(0));
        for (String sub : Arrays.asList("stop", "start", "info", "restart", "test", "add x", "see all", "say x", "next", "previous")) {
            bob.getMessages().clear();
            host.playerCommand("Bob", "/bca " + sub);
            assertEquals(Arrays.asList("You do not have permission to use this command"), plain(bob.getMessages()), sub);
        }
    }
}
