package me.obvavex.Broadcast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class BcAutoBroadcast {

    private static Main plugin;
    public static int currentLine = -1;
    public static final Logger logger = Logger.getLogger("Minecraft");
    public static String chatPrefix;
    //Uptime
    public static long serverCurrentTime;
    public static long serverStartTime = Main.serverStartTime;
    public static long serverUptime;
    public static String uptimeD = "", uptimeH = "", uptimeM = "", uptimeS = "";
    //Custom message
    private static String broadcastPrefix = "";
    private static String broadcastSuffix = "";
    private static long broadcastInterval;

    /**
     * Advances to the next line of the messages file, builds its message and broadcasts it, then
     * reschedules the timer with that line's interval, so every call moves the rotation by exactly
     * one line.
     */
    public static void broadcastMessage(String fileName) throws IOException {

        plugin = Main.plugin;
        if (plugin.getConfig().getString("Broadcaster Prefix") != null) {		//Auto broadcast prefix
            chatPrefix = plugin.getConfig().getString("Broadcaster Prefix");
            chatPrefix = ChatColor.translateAlternateColorCodes('&', chatPrefix);
        } else {
            chatPrefix = "[Broadcast]";
            Logger.getLogger("Minecraft").warning("unable to get custom auto broadcast prefix, using default");
        }
        //END Auto broadcast prefix

        LineNumberReader lnr = new LineNumberReader(new FileReader(new File(fileName)));
        // Each line is read, so "a\nb\nc" and "a\nb\nc\n" both give the last index 2, and an empty
        // file gives -1.
        while (lnr.readLine() != null) { }
        int lastLine = lnr.getLineNumber() - 1;
        lnr.close();

        if (lastLine >= 0) {

            // currentLine starts at -1, so the first call shows index 0; with lastLine 2 the
            // indices cycle 0,1,2,0.
            if ((currentLine + 1) == (lastLine + 1)) {
                currentLine = 0;
            } else if ((currentLine + 1) <= (lastLine + 1)) {
                currentLine++;
            } else {
                // Reached when the file got shorter than the saved position; restart from the
                // first line.
                currentLine = 0;
            }

            String line = BcAutoBroadcast.readLine(currentLine, fileName);

            if (line == null || line.isEmpty()) {
                // An empty first line is taken to mean the file holds no messages at all.
                if (currentLine == 0) {
                    Logger.getLogger("Minecraft").warning(chatPrefix + " Please add messages to the messages.txt file");
                } else {
                    Logger.getLogger("Minecraft").warning(String.format("%s line %s is empty or wrong configured!", chatPrefix, currentLine + 1));
                    Bukkit.broadcast(plugin.chatPrefix + " Line " + (currentLine + 1) + " is empty or wrong configured!", "broadcast.bca.info");
                }
            } else {

                line = ChatColor.translateAlternateColorCodes('&', line);
                // Placeholders are filled before the prefix/suffix/time tags are parsed, so a
                // placeholder inside a tag value is already replaced.
                line = getDynamicData(line);
                // These fields are static and setCustomMessage may override them per line, so they
                // are reset to the config values before every message.
                broadcastPrefix = chatPrefix; //Set default broadcastPrefix to chatPrefix
                broadcastSuffix = plugin.getConfig().getString("Broadcaster Suffix");
                if (broadcastSuffix == null) {
                    broadcastSuffix = "";
                    logger.warning("No suffix found in config!");
                }
                broadcastInterval = plugin.interval;
                // Returns "" when a tag is malformed, which leads to the "no message found"
                // warning below.
                line = setCustomMessage(line);

                /*
                 * Cut the message so we don't have a trailing space at the beginning or end
                 */
                while (line.startsWith(" ")) {
                    line = line.replaceFirst(" ", "");
                }
                while (line.endsWith(" ")) {
                    line = line.substring(0, line.length() - 1);
                }

                if (!(line.equals(""))) {
                    String broadcastMessage = broadcastPrefix + ChatColor.RESET + " " + line + ChatColor.RESET + " " + broadcastSuffix;  //Add prefix before and suffix after message
                    // A single pass only: four spaces become two, not one.
                    broadcastMessage = broadcastMessage.replace("  ", " ");	//Clean-up.
                    broadcastMessage = broadcastMessage.replace(" ,", ",");//Clean-up.
                    broadcastMessage = broadcastMessage.replace(" .", ".");//Clean-up.
                    // Server broadcastMessage also writes to the console; the loop reaches players
                    // only.
                    if (plugin.getConfig().getBoolean("show auto broadcast messages in console", true)) {
                        Bukkit.getServer().broadcastMessage(broadcastMessage);
                    } else {
                        for (Player p : Bukkit.getOnlinePlayers()) {
                            p.sendMessage(broadcastMessage);
                        }
                    }
                } else {
                    logger.warning("Unable to broadcast message, no message found!");
                }
                // Rescheduled so a time="..." tag on this line sets the delay until the next
                // message.
                plugin.autoBroadcastTask.cancel();
                plugin.startAutoBroadcast(broadcastInterval);
            }

        } else {
            Logger.getLogger("Minecraft").warning(chatPrefix + "No Messages found, auto broadcaster will not start until messages are added");
            Bukkit.broadcast(chatPrefix + "No messages found, auto broadcaster will not start until messages are added", "broadcast.bca.info");
        }
    }

    public static void broadcast(String message) {

        plugin = Main.plugin;
        if (plugin.getConfig().getString("Broadcaster Prefix") != null) {		//Auto broadcast prefix
            // The trailing space separates prefix and text here, unlike broadcastMessage, which
            // inserts it after a colour reset.
            chatPrefix = plugin.getConfig().getString("Broadcaster Prefix") + " ";
            chatPrefix = ChatColor.translateAlternateColorCodes('&', chatPrefix);
        } else {
            chatPrefix = "[Broadcast] ";
            Logger.getLogger("Minecraft").warning(chatPrefix + "unable to get custom auto broadcast prefix, using default");
        }
        Bukkit.getServer().broadcastMessage(chatPrefix + message);

    }

    public static String getDynamicData(String s) {

        if (s.contains("%uptime")) {
            serverCurrentTime = System.currentTimeMillis();
            // Milliseconds.
            serverUptime = serverCurrentTime - serverStartTime;
            // Example: 90061000 ms gives 1 day, 1 hour, 1 minute, 1 second.
            uptimeD = Long.toString(serverUptime / 86400000);
            uptimeH = Long.toString((serverUptime / 3600000) % 24);
            uptimeM = Long.toString((serverUptime / 60000) % 60);
            uptimeS = Long.toString((serverUptime / 1000) % 60);

            s = s.replace("%uptime-days%", uptimeD);
            s = s.replace("%uptime-hours%", uptimeH);
            s = s.replace("%uptime-minutes%", uptimeM);
            s = s.replace("%uptime-seconds%", uptimeS);
        }
        /*
         * get mobData[0] = hostileMobs, mobData[1] = bossMobs, mobData[2] = passiveMobs
         * These holds the total amount of each type
         * Parse them back to string
         * Put them in one string that will be set back to s
         */
        if (s.contains("%mobs")) {
            int[] dynamicData = plugin.getEntityData();
            int totalEntities = dynamicData[0] + dynamicData[1] + dynamicData[2];
            s = s.replace("%mobs%", Integer.toString(totalEntities));
            // With a boss tag present the hostile count excludes bosses, otherwise it includes
            // them, so the categories shown add up without double counting.
            if (s.contains("%mobs-boss%")) {
                s = s.replace("%mobs-boss%", Integer.toString(dynamicData[1]));
                s = s.replace("%mobs-hostile%", Integer.toString(dynamicData[0]));  // NOT hostile + boss, but just hostile!
            } else {
                s = s.replace("%mobs-hostile%", Integer.toString(dynamicData[0] + dynamicData[1]));// NOW hostile + boss mobs
            }
            s = s.replace("%mobs-passive%", Integer.toString(dynamicData[2]));
        }
        /*
         * count online players and set value to appropriate tags
         */
        if (s.contains("%players%")) {
            int onlinePlayers = Bukkit.getServer().getOnlinePlayers().length;
            s = s.replace("%players%", Integer.toString(onlinePlayers));
        }
        return s;
    }

    /**
     * Removes prefix="...", suffix="..." and time="..." tags from the message and stores their
     * values; any index error, or a time with a unit whose number can't be read, makes the whole
     * message "".
     */
    public static String setCustomMessage(String message) {
        try {
            /*
             * Look for custom prefix
             * If it can find custom prefix, replace broadcastPrefix
             */
            if (message.contains("prefix=")) {
                // first and last count from the start of the message, and text before the tag is
                // kept: prefix="[X]" hello gives first 7, last 10, prefix "[X]" and message " hello".
                int place = message.indexOf("prefix=");
                int first = message.indexOf("\"", place);
                message = message.substring(0, place) + message.substring(place).replaceFirst("\"", "");
                int last = message.indexOf("\"", place);
                message = message.substring(0, place) + message.substring(place).replaceFirst("\"", "");
                broadcastPrefix = message.substring(first, last);
                message = message.substring(0, place) + message.substring(last);
            }
            // Strips one leading space left behind by the removed tag.
            if (message.startsWith(" ")) {
                message = message.replaceFirst(" ", "");
            }
            /*
             * Look for custom suffix
             * If it can find custom suffix, replace broadcastSuffix
             */
            if (message.contains("suffix=")) {
                // With the tag at the start, suffix="!" hi gives first 7, last 8, suffix "!" and
                // message " hi".
                int place = message.indexOf("suffix=");
                int first = message.indexOf("\"", place);
                message = message.substring(0, place) + message.substring(place).replaceFirst("\"", "");
                int last = message.indexOf("\"", place);
                message = message.substring(0, place) + message.substring(place).replaceFirst("\"", "");
                broadcastSuffix = message.substring(first, last);
                message = message.substring(0, place) + message.substring(last);
            }
            if (message.startsWith(" ")) {
                message = message.replaceFirst(" ", "");
            }
            /*
             * Look for custom broadcast time
             * If it can find custom broadcast time, replace broadcastInterval
             */
            if (message.contains("time=")) {
                // Interval is in seconds: time="5m" gives 300, time="30s" gives 30, and a bare
                // number is read as minutes.
                int place = message.indexOf("time=");
                int first = message.indexOf("\"", place);
                message = message.substring(0, place) + message.substring(place).replaceFirst("\"", "");
                int last = message.indexOf("\"", place);
                message = message.substring(0, place) + message.substring(place).replaceFirst("\"", "");
                String lastChar = message.substring(last - 1, last);
                if (lastChar.equals("m") || lastChar.equals("s")) {
                    broadcastInterval = Long.parseLong(message.substring(first, last - 1));
                    if (lastChar.equals("m")) {
                        broadcastInterval *= 60; //Minutes, so multiply with 60 for our loops
                    } else if (lastChar.equals("s")) {
                        /*
                         * Do nothing, the minutes is multiplied with 60 because we are using seconds as our timer (20 ticks = 1 sec)
                         */
                    } else {
                        logger.warning("Something went wrong!");
                    }
                } else {
                    try {
                        broadcastInterval = Long.parseLong(message.substring(first, last));
                        broadcastInterval *= 60; //Minutes, so multiply with 60 for our loops
                    } catch (NumberFormatException e) {
                        logger.warning("The time is not set correctly!");
                        Bukkit.broadcast("The time is not set correctly!", "broadcast.bca.info");
                    }
                }
                message = message.substring(0, place) + message.substring(last);
            }
            if (message.startsWith(" ")) {
                message = message.replaceFirst(" ", "");
            }

        } catch (StringIndexOutOfBoundsException | NumberFormatException e) {
            logger.warning("Unable to broadcast message");
            logger.warning("Something is wrong with the custom prefix/suffix/time");
            return "";
        }

        return message;
    }

    /**
     * Reopens the file and skips lines on every call; returns null past the end and "" if the file
     * cannot be opened.
     */
    public static String readLine(int lineNumber, String file) { //lineNumber is zero-based
        String line = "";
        try {
            FileInputStream fs = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(fs));
            for (int i = 0; i < lineNumber; i++) {
                br.readLine();
            }
            line = br.readLine();
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return line;
    }
}
