// Stand-in for the game server (the host that loads the plug-in): its console program.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.GameMode;

/**
 * Starts a host with the plug-in jars given, or those in plugins/ of the working folder, runs 20
 * ticks a second, and takes console lines (README.md lists them). The end of input stops it.
 */
public final class Console {

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        List<File> jars = new ArrayList<File>();
        for (String arg : args) {
            jars.add(new File(arg));
        }
        File[] found = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        if (jars.isEmpty() && found != null) {
            Arrays.sort(found);
            jars.addAll(Arrays.asList(found));
        }
        Host host = new Host(System.out);
        // One thread runs the ticks and the typed lines, as the server's main thread does.
        ScheduledExecutorService server = Executors.newSingleThreadScheduledExecutor();
        server.submit(() -> host.start(jars)).get();
        server.scheduleAtFixedRate(() -> {
            host.tick(1);
            if (host.isStopped()) {
                System.exit(0);
            }
        }, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !host.isStopped()) {
            String typed = line.trim();
            if (!typed.isEmpty()) {
                run(server, () -> type(host, typed));
            }
        }
        run(server, host::shutdown);
        System.exit(0);
    }

    private static void run(ExecutorService server, Runnable task) throws Exception {
        server.submit(task).get();
    }

    private static void type(Host host, String line) {
        String[] words = line.split(" +");
        try {
            switch (words[0].toLowerCase(Locale.ROOT)) {
            case "join":
                host.join(words[1], words.length > 2 ? words[2] : "world");
                break;
            case "quit":
                host.quit(words[1]);
                break;
            case "op":
                host.setOp(words[1], true);
                break;
            case "deop":
                host.setOp(words[1], false);
                break;
            case "gamemode":
                host.player(words[1]).setGameMode(GameMode.valueOf(words[2].toUpperCase(Locale.ROOT)));
                break;
            case "as":
                host.playerCommand(words[1], line.split(" +", 3)[2]);
                break;
            case "summon":
                host.summon(words[1], words.length > 2 ? words[2] : "world");
                break;
            default:
                host.consoleCommand(line);
            }
        } catch (RuntimeException e) {
            System.out.println("Not understood: " + line + " (" + e + ")");
        }
    }
}
