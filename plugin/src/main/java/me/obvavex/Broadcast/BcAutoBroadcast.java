/*
 * Runs named auto-broadcasters that cycle through the lines of a message file, or of a string
 * array, and post one line per cycle to online players. Every instance goes into a static registry
 * keyed by name. The constructors refuse a name already taken unless forced, and each
 * broadcaster's position can be read and restored as a map. A cycle is a delayed async task that
 * hands off to the main thread in sendBroadcast. There getBroadcastMessage advances the position,
 * applies the header line's defaults, fills in placeholders and parses per-line attributes; then
 * the message is sent, the next cycle is scheduled with the resulting delay, and any options run.
 * The attribute fields are per-cycle state that setDefaults and setCustomMessage fill and
 * resetOptions clears, so the order of these calls within a cycle matters.
 */
package me.obvavex.Broadcast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class BcAutoBroadcast {

    /**
     * Read once when the class initializes, so the plugin reference is fixed from then on.
     */
    private static Main plugin = Main.getInstance();
    /**
     * Exact option names accepted by setOptions and isValidOption; the "start file NAME at N"
     * option carries arguments, so it is matched by its leading text instead.
     */
    private static List<String> optionsList = Arrays.asList("reload", "stop server", "stop broadcast", "start next after reload");

    /**
     * Every broadcaster by name. The constructors add to it and the forcing constructor replaces
     * entries. sendBroadcast compares against it to tell whether an instance is still the current
     * one for its name.
     */
    private static HashMap<String, BcAutoBroadcast> broadcasts = new HashMap<String, BcAutoBroadcast>();

    static {
        // The broadcaster BcAPI.getCustomizedMessage parses with; it is never scheduled.
        try { new BcAutoBroadcast(new String[0], "CustomizedMessageBroadcast"); } catch (Exception e) { }
    }

    /**
     * Resolved against the server's working directory, so message files are looked up under
     * plugins/broad-cast/messages relative to where the server was started.
     */
    public static final File dir = new File("plugins/broad-cast");
    public static final File messageDir = new File(dir + "/messages");
    /**
     * Shared by all broadcasters: while false, no cycle sends or reschedules, and every call to
     * the one-argument scheduleNewAutoBroadcast sets it back to true.
     */
    public static boolean running = true;
    /**
     * Index of the line last broadcast; -1 means nothing has been sent yet, so the first advance
     * in getBroadcastMessage lands on index 0.
     */
    private int currentLine = -1;

    /**
     * Seconds until the next cycle; null means unset, and a cycle that ends with it null is not
     * rescheduled.
     */
    private Long broadcastDelay;
    private List<String> broadcastOptions = new ArrayList<String>();
    /**
     * Handle of the pending cycle; while non-null the one-argument scheduler throws, so it must be
     * cancelled (which nulls it) before rescheduling.
     */
    private BukkitTask broadcastTask = null;
    private String broadcastPrefix;
    private String broadcastSuffix;
    private String broadcastPermission;
    private List<String> broadcastWorlds = new ArrayList<String>();
    /**
     * Consecutive empty or unreadable lines; any good line resets it to 0, and once it passes 10
     * the broadcaster stops.
     */
    private int lineErrors = 0;
    /**
     * False for broadcasters built from a string array, which read from messages instead of
     * messageFile.
     */
    private boolean useFile = true;
    private List<String> messages = new ArrayList<String>();

    private String messageFileName;
    private File messageFile;

    // Constructors
    private BcAutoBroadcast(String messageFileName) throws Exception {
        this.messageFileName = messageFileName;
        // The file name comes from the config entry for this broadcast name; if the config returns
        // null, the File constructor throws NullPointerException and nothing is registered.
        this.messageFile = new File(messageDir, plugin.getMessageFileFromConfig(messageFileName));

        // Registration comes last, so a constructor that throws leaves the registry as it was, and
        // on a duplicate name the existing instance stays registered.
        if(!broadcasts.containsKey(messageFileName)) {
            broadcasts.put(messageFileName, this);
        } else {
            throw new Exception("Broadcast name already in use");
        }
    }

    /**
     * With forceNew the registry entry for this name is overwritten, and the task the older
     * instance scheduled is cancelled, so only the new one broadcasts.
     */
    private BcAutoBroadcast(String messageFileName, boolean forceNew) throws Exception {
        this.messageFileName = messageFileName;
        this.messageFile = new File(messageDir, plugin.getMessageFileFromConfig(messageFileName));

        if(forceNew) {
            if (broadcasts.containsKey(messageFileName)) { broadcasts.get(messageFileName).cancelScheduledBroadcast(); }
            broadcasts.put(messageFileName, this);
        } else {
            if (!broadcasts.containsKey(messageFileName)) {
                broadcasts.put(messageFileName, this);
            } else {
                throw new Exception("Broadcast name already in use");
            }
        }
    }

    /**
     * Registers a file-backed broadcaster with an explicit file, skipping the config lookup; the
     * same duplicate-name rule applies.
     */
    public BcAutoBroadcast(String messageFileName, File messageFile) throws Exception {
        this.messageFileName = messageFileName;
        this.messageFile = messageFile;

        if(!broadcasts.containsKey(messageFileName)) {
            broadcasts.put(messageFileName, this);
        } else {
            throw new Exception("Broadcast name already in use");
        }
    }

    /**
     * Builds an in-memory broadcaster: the array's elements are added to messages and messageFile
     * stays null, with useFile steering every read away from the file.
     */
    public BcAutoBroadcast(String[] messages, String messageFileName) throws Exception {
        this.messageFileName = messageFileName;
        this.messageFile = null;
        this.useFile = false;
        Collections.addAll(this.messages, messages);

        if(!broadcasts.containsKey(messageFileName)) {
            broadcasts.put(messageFileName, this);
        } else {
            throw new Exception("Broadcast name already in use");
        }
    }

    // Getters
    public String getMessageFileName() { return this.messageFileName; }
    public File getMessageFile() { return this.messageFile; }
    /**
     * Returns the live list, so changes made by a caller alter what an array-backed broadcaster
     * sends.
     */
    public List<String> getMessages() { return this.messages; }
    public static List<String> getOptionsList() { return optionsList; }

    // Methods
    public static BcAutoBroadcast getBroadcast(String messageFileName) throws Exception {
        // Returns the registered broadcaster or creates and registers a config-backed one, which
        // throws when the config has no file for the name.
        return broadcasts.get(messageFileName) != null ? broadcasts.get(messageFileName) : new BcAutoBroadcast(messageFileName);
    }

    /**
     * Schedule a new auto broadcast
     * @param interval Interval in seconds
     * @throws NullPointerException when there is already something running on broadcastTask
     */
    public void scheduleNewAutoBroadcast(long interval) throws NullPointerException {
        // Rescheduling needs a cleared handle; sendBroadcast cancels its own spent task first for
        // exactly this reason, otherwise this throws.
        if(broadcastTask != null) {
            BcMessages.sendDebugWarning("BroadcastTask is not null", BcMessages.Priority.HIGHEST);
            throw new NullPointerException();
        }
            // Re-enables every broadcaster, because running is shared.
            running = true;
            // The delay is in server ticks at 20 per second: interval 300 waits 6000 ticks, and
            // interval 0 fires on the next tick. The async body only queues the real work onto the
            // main thread.
            broadcastTask = Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, new Runnable() {
                public void run() {
                    sendBroadcast();
                }
            }, 20L * interval);
    }

    /**
     * Schedule a new auto broadcast for players with a specific permission
     * @param interval Interval in seconds
     */
    public void scheduleNewAutoBroadcast(long interval, final String permission) {
        // Unlike the one-argument version, this only logs a warning, does not throw and leaves
        // running as it is.
        if(broadcastTask != null) {
            BcMessages.sendDebugWarning("BroadcastTask is not null", BcMessages.Priority.HIGHEST);
        }
            // Same tick conversion; each cycle of this chain sends only to holders of the given
            // permission.
            broadcastTask = Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, new Runnable() {
                public void run() {
                    sendBroadcast(permission);
                }
            }, 20L * interval);
    }

    /**
     * cancel the scheduled broadcast.
     * @return true if there was a scheduled broadcast
     */
    public boolean cancelScheduledBroadcast() {
        // Cancelling and nulling the handle is what lets a later schedule call go through.
        if(this.isBroadcastTaskRunning()) {
            broadcastTask.cancel();
            broadcastTask = null;
            return true;
        }
        return false;
    }

    /**
     * Snapshot of each registered broadcaster's position, array-backed ones included;
     * setAllCurrentLines accepts the same shape.
     */
    public static HashMap<String, Integer> getAllCurrentLines() {
        HashMap<String, Integer> currentLines = new HashMap<String, Integer>();

        for(String messageFile: broadcasts.keySet()) { currentLines.put(messageFile, broadcasts.get(messageFile).getCurrentLine()); }

        return currentLines;
    }

    /**
     * A name of the config that has no broadcaster yet gets one; a name the config doesn't know
     * (as one another plug-in started) is passed over.
     */
    public static void setAllCurrentLines(HashMap<String, Integer> allCurrentLines) {
        for(String messageFile: allCurrentLines.keySet()) {
            try {
                // Restoring a position schedules nothing; it only sets where the next advance
                // starts, so a stored n makes the next cycle read index n + 1, or wrap.
                getBroadcast(messageFile).setCurrentLine(allCurrentLines.get(messageFile));
            } catch (Exception e) {
                BcMessages.sendDebugWarning("Unable to set the current line of " + messageFile, e, BcMessages.Priority.HIGH);
            }
        }
    }

    public int getCurrentLine() { return (this.currentLine); }

    /**
     * No range check here; getBroadcastMessage wraps any value at or past the last index back to
     * 0.
     */
    public void setCurrentLine(int currentLine) {
        BcMessages.sendDebugInfo("Setting current line of " + this.messageFileName + " to " + currentLine, BcMessages.Priority.MEDIUM);
        this.currentLine = currentLine;
    }

    /**
     * True if broadcastTask is set
     * @return true if broadcastTask is not null
     */
    public boolean isBroadcastTaskRunning() { return (this.broadcastTask != null); }
    /**
     * In file mode the file is reopened and read from the start on each call. A read past the end
     * returns null, and an exception before the line is read returns an empty string. Array mode
     * uses the index directly, without wrapping.
     */
    public String readLine(int lineNumber) {

        if(!this.useFile){ return this.messages.get(lineNumber); }

        // Indexes past the last one wrap: with three lines the last index is 2, so index 3 reads
        // index 0. If the file can't be read, the last index is -1 and every request becomes index
        // 0.
        if(lineNumber>getTotalLineNumber()) lineNumber = 0;
        String line = "";
        try{
            FileInputStream fs = new FileInputStream(this.messageFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(fs));
            for(int i = 0; i < lineNumber; i++)
                br.readLine();
            line = br.readLine();
            br.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return line;
    }

    /**
     * True for an exact optionsList entry (case-sensitive) or for any text that contains "start
     * file " anywhere.
     */
    public static boolean isValidOption(String option) {
        BcMessages.sendDebugInfo(option, BcMessages.Priority.HIGH);
        if(optionsList.contains(option)) {
            return true;
        } else {
            if(option.contains("start file ")) {
                return true;
            }
            return false;
        }
    }

    /**
     * Posts one message to everyone at once, outside any cycle. A missing config prefix falls back
     * to "[Broadcast] ", and a space is always ensured between prefix and message.
     */
    public static void broadcast(String message) {
        String chatPrefix = "";
        if (plugin.getConfig().getString("Broadcaster Prefix") != null) {
            chatPrefix = plugin.getConfig().getString("Broadcaster Prefix");
            chatPrefix = ChatColor.translateAlternateColorCodes('&', chatPrefix);
        } else {
            chatPrefix = "[Broadcast] ";
            BcMessages.sendWarning("unable to get custom auto broadcast prefix, using default", false);
        }
        if (!chatPrefix.endsWith(" ")) {
            chatPrefix += " ";
        }
        Bukkit.getServer().broadcastMessage(chatPrefix + message);
    }

    public static void cancelAllBroadcasts() {
        for(String messageFile: broadcasts.keySet())
            broadcasts.get(messageFile).cancelScheduledBroadcast();
    }

    //getBroadcastMessage
    private String getBroadcastMessage() throws IOException {
        // Returns the finished chat line, or an empty string when there is nothing to send; an
        // empty result still lets sendBroadcast reschedule.
        String broadcastMessage = "";

        // Last valid index; -1 for an empty source and also for a file that could not be read.
        int lastLine = this.getTotalLineNumber();
        BcMessages.sendDebugInfo("last line: " + lastLine, BcMessages.Priority.MEDIUM);

        if(lastLine >= 0) {
            // The test amounts to currentLine >= lastLine, so the position wraps after the last
            // index: with three lines it runs -1, 0, 1, 2, then 0 again.
            if(getCurrentLine() + 1 == lastLine + 1 || getCurrentLine() + 1 > lastLine + 1) {
                this.setCurrentLine(0);
            } else {
                this.setCurrentLine(getCurrentLine() + 1);
            }

            // Runs after the advance so that, when a header exists, a position of 0 is moved to 1
            // and the header is skipped. It also restores the prefix, suffix and delay that
            // resetOptions cleared.
            this.setDefaults();

            String line = this.readLine(getCurrentLine());
            if(line != null && !line.isEmpty()) {
                lineErrors = 0;

                // Colour codes are translated first, so & codes in the text and inside quoted
                // attribute values both become colours.
                line = ChatColor.translateAlternateColorCodes('&', line);

                line = this.getDynamicData(line);
                BcMessages.sendDebugInfo("Line " + line, BcMessages.Priority.LOW);
                // Line attributes are applied on top of the header's defaults: a line's prefix,
                // suffix, time or permission wins, its worlds are added to the header's, and its
                // options replace them. Only the text after the last quoted value is returned.
                line = this.setCustomMessage(line);
                BcMessages.sendDebugInfo("Line " + line, BcMessages.Priority.LOW);

                // Edges are stripped because the prefix and suffix are joined with single spaces
                // below.
                while (line.startsWith(" ")) { line = line.replaceFirst(" ", ""); }
                BcMessages.sendDebugInfo("Line " + line, BcMessages.Priority.LOW);

                while (line.endsWith(" ")) { line = line.substring(0, line.length() - 1);}
                BcMessages.sendDebugInfo("Line " + line, BcMessages.Priority.LOW);

                // A line made only of attributes, or one whose attributes failed to parse, is
                // empty here and is reported instead of sent, yet still counts as good for
                // lineErrors.
                if (!line.equals("")) {
                    broadcastMessage = broadcastPrefix + ChatColor.RESET + " " + line + ChatColor.RESET + " " + broadcastSuffix;
                    // Each replace is a single left-to-right sweep, so a doubled space becomes one
                    // but a run of four becomes two; spaces before a comma or full stop are
                    // dropped.
                    broadcastMessage = broadcastMessage.replace("  ", " ");
                    broadcastMessage = broadcastMessage.replace(" ,", ",");
                    broadcastMessage = broadcastMessage.replace(" .", ".");
                } else {
                    sendBroadcastException("Unable to broadcast message, no message found!");
                }

            } else {
                // A zero delay makes the next cycle, scheduled at zero ticks, try the following
                // line on the next tick.
                lineErrors++;
                if (lineErrors <= 10) {
                    if(useFile) {
                        sendBroadcastException("line " + (getCurrentLine() + 1) + " in " + this.messageFileName + " is empty or wrong configured");
                    } else {
                        sendBroadcastException("Line " + (getCurrentLine() + 1) + " in custom messages array " + this.messageFileName + " is empty or wrong configured");
                    }
                    broadcastDelay = 0l;
                } else {
                    // On the eleventh bad line in a row the task is cancelled, and because
                    // lineErrors stays above 10, sendBroadcast does not reschedule.
                    cancelScheduledBroadcast();
                    if(useFile) {
                        sendBroadcastException("There are no messages available in message file " + this.messageFileName);
                    } else {
                        sendBroadcastException("There are no messages available in custom messages array " + this.messageFileName);
                    }
                }
            }
        } else {
            // A read failure lands here too, since getTotalLineNumber reports -1 for both an empty
            // and an unreadable file.
            if(useFile) {
                sendBroadcastException("No Messages found, auto broadcaster will not start until messages are added");
            } else {
                sendBroadcastException("No Messages found in custom messages array " + this.messageFileName + ", auto broadcaster will not start until messages are added");
            }
        }
        BcMessages.sendDebugInfo("Final broadcast message: " + broadcastMessage, BcMessages.Priority.HIGHEST);
        return broadcastMessage;
    }

    /**
     * Reads the total amount of lines in the broadcastFile
     */
    public int getTotalLineNumber() {
        // Returns the last index, not the count: three lines give 2 and no lines give -1.
        if(!this.useFile) { return (this.messages.size() - 1); }

        int linenumber = -1;
        try {
            LineNumberReader lnr = new LineNumberReader(new FileReader(this.messageFile));
            while (lnr.readLine() != null) { }
            // LineNumberReader counts one per line that readLine returned, so subtracting 1 turns
            // the count into the last index.
            linenumber = lnr.getLineNumber() - 1;
            lnr.close();

        } catch (IOException e) {
            BcMessages.sendWarning("An error occurred while getting total line number of message file " + this.messageFileName, false);
            BcMessages.sendDebugWarning("An error occurred while getting total line number of message file " + this.messageFileName, e, BcMessages.Priority.HIGHEST);
        }
        return linenumber;
    }

    /**
     * Counts, without replacing anything, the placeholders ("dynamic") and attribute keywords
     * ("custom") that the text uses.
     */
    public HashMap<String, HashMap<String, Integer>> getData(String s) {
        HashMap<String, HashMap<String, Integer>> data = new HashMap<String, HashMap<String, Integer>>();

        data.put("dynamic", this.getDynamicDataMap(s));
        data.put("custom", this.getCustomizedMessageMap(s));

        return data;
    }

    private HashMap<String, Integer> getDynamicDataMap(String s) {
        BcMessages.sendDebugInfo("Getting dynamic data", BcMessages.Priority.MEDIUM);
        HashMap<String, Integer> dynamicData = new HashMap<String, Integer>();

        // Each loop removes and counts one occurrence per pass. The patterns hold no regex
        // metacharacters, and none contains another. %players% counts under players-online, so
        // "%players% %players-online%" gives players-online 2.
        while (s.contains("%uptime-days%")) {
            s = s.replaceFirst("%uptime-days%", "");
            dynamicData.put("uptime-days", ((dynamicData.get("uptime-days") != null) ? dynamicData.get("uptime-days") : 0) + 1);
        }
        while (s.contains("%uptime-hours%")) {
            s = s.replaceFirst("%uptime-hours%", "");
            dynamicData.put("uptime-hours", ((dynamicData.get("uptime-hours") != null) ? dynamicData.get("uptime-hours") : 0) + 1);
        }
        while (s.contains("%uptime-minutes%")) {
            s = s.replaceFirst("%uptime-minutes%", "");
            dynamicData.put("uptime-minutes", ((dynamicData.get("uptime-minutes") !=null ) ? dynamicData.get("uptime-minutes") : 0) + 1);
        }
        while (s.contains("%uptime-seconds%")) {
            s = s.replaceFirst("%uptime-seconds%", "");
            dynamicData.put("uptime-seconds", ((dynamicData.get("uptime-seconds") != null) ? dynamicData.get("uptime-seconds") : 0) + 1);
        }
        while (s.contains("%mobs%")) {
            s = s.replaceFirst("%mobs%", "");
            dynamicData.put("mobs", ((dynamicData.get("mobs") != null) ? dynamicData.get("mobs") : 0) + 1);
        }
        while (s.contains("%mobs-boss%")) {
            s = s.replaceFirst("%mobs-boss%", "");
            dynamicData.put("mobs-boss", ((dynamicData.get("mobs-boss") != null) ? dynamicData.get("mobs-boss") : 0) + 1);
        }
        while (s.contains("%mobs-hostile%")) {
            s = s.replaceFirst("%mobs-hostile%", "");
            dynamicData.put("mobs-hostile", ((dynamicData.get("mobs-hostile") != null) ? dynamicData.get("mobs-hostile") : 0) + 1);
        }
        while (s.contains("%mobs-passive%")) {
            s = s.replaceFirst("%mobs-passive%", "");
            dynamicData.put("mobs-passive", ((dynamicData.get("mobs-passive") != null) ? dynamicData.get("mobs-passive") : 0) + 1);
        }
        while (s.contains("%players-online%")) {
            s = s.replaceFirst("%players-online%", "");
            dynamicData.put("players-online", ((dynamicData.get("players-online") != null) ? dynamicData.get("players-online") : 0) + 1);
        }
        while (s.contains("%players-total%")) {
            s = s.replaceFirst("%players-total%", "");
            dynamicData.put("players-total", ((dynamicData.get("players-total") != null) ? dynamicData.get("players-total") : 0) + 1);
        }
        while (s.contains("%players%")) {
            s = s.replaceFirst("%players%", "");
            dynamicData.put("players-online", ((dynamicData.get("players-online") != null) ? dynamicData.get("players-online") : 0) + 1);
        }
        return dynamicData;
    }

    /**
     * Replaces every placeholder occurrence with live values. Each group is first checked by its
     * shared leading text, so the server is queried only when the text uses that group.
     */
    private String getDynamicData(String s) {
        BcMessages.sendDebugInfo("Getting dynamic data", BcMessages.Priority.MEDIUM);

        if (s.contains("%uptime")) {
            long serverCurrentTime = System.currentTimeMillis();
            // The elapsed time is read as a time of day in UTC, so the fields are hours 0-23,
            // minutes and seconds of the uptime whatever the server's time zone.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Elapsed milliseconds since the start time the plugin reports.
            calendar.setTimeInMillis(serverCurrentTime - plugin.getServerStartTime());

            // Whole days come from the raw difference and the calendar gives the rest: 90,061,000
            // ms gives 1 day, 1 hour, 1 minute and 1 second. Values are not zero-padded.
            s = s.contains("%uptime-days%") ? s.replace("%uptime-days%", Integer.toString((int)((serverCurrentTime - plugin.getServerStartTime()) / (24 * 60 * 60 * 1000)))) : s;
            s = s.contains("%uptime-hours%") ? s.replace("%uptime-hours%", Integer.toString(calendar.get(Calendar.HOUR_OF_DAY))) : s;
            s = s.contains("%uptime-minutes%") ? s.replace("%uptime-minutes%", Integer.toString(calendar.get(Calendar.MINUTE))) : s;
            s = s.contains("%uptime-seconds%") ? s.replace("%uptime-seconds%", Integer.toString(calendar.get(Calendar.SECOND))) : s;
        }

        if(s.contains("%mobs")) {
            // Index 0 is used as hostile, 1 as boss and 2 as passive below.
            int[] dynamicData = plugin.getEntityData();
            int totalEntities = dynamicData[0] + dynamicData[1] + dynamicData[2];

            s = s.replace("%mobs%", Integer.toString(totalEntities));

            // When the text shows bosses separately, hostile leaves them out; otherwise bosses
            // count as hostile. With {5, 1, 7}, %mobs% is 13 and passive is 7; hostile is 5 beside
            // a boss count of 1, or 6 without it.
            if(s.contains("%mobs-boss%")) {
                s = s.replace("%mobs-boss%", Integer.toString(dynamicData[1]));
                s = s.replace("%mobs-hostile%", Integer.toString(dynamicData[0]));
            } else {
                s = s.replace("%mobs-hostile%", Integer.toString(dynamicData[0] + dynamicData[1]));
            }

            s = s.replace("%mobs-passive%", Integer.toString(dynamicData[2]));
        }

        if(s.contains("%players")) {
            // %players% and %players-online% both give the online count; %players-total% gives the
            // limit from getMaxPlayers.
            int onlinePlayers = Bukkit.getServer().getOnlinePlayers().length;

            s = s.replace("%players-online%", Integer.toString(onlinePlayers));
            s = s.replace("%players-total%", Integer.toString(Bukkit.getServer().getMaxPlayers()));
            s = s.replace("%players%", Integer.toString(onlinePlayers));
        }

        return s;
    }

    /**
     * Set the default values from a message file line
     */
    private void setDefaults() {
        //set default prefix
        if (plugin.getConfig().getString("Broadcaster Prefix") != null) {
            // Each cycle starts from the config prefix, so a prefix from an earlier line does not
            // carry over.
            broadcastPrefix = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Broadcaster Prefix"));
        } else {
            // No trailing space is needed, because getBroadcastMessage joins with one.
            broadcastPrefix = "[Broadcast]";
            BcMessages.sendWarning("unable to get custom auto broadcast prefix, using default", false);
        }
        BcMessages.sendDebugInfo("Broadcast prefix: " + broadcastPrefix, BcMessages.Priority.MEDIUM);

        //set default suffix
        broadcastSuffix = plugin.getConfig().getString("Broadcaster Suffix");
        if (broadcastSuffix != null) { broadcastSuffix = ChatColor.translateAlternateColorCodes('&', broadcastSuffix); }
        // Message Interval is read as minutes and stored as seconds: 5 gives 300.
        broadcastDelay = plugin.getConfig().getLong("Message Interval") * 60l;
        if (broadcastSuffix == null) {
            broadcastSuffix = "";
            BcMessages.sendWarning("No suffix found in config!", false);
        }

        // The first line is a header only when it is wrapped in square brackets; otherwise it is
        // an ordinary message and is not skipped.
        String defaults = readLine(0);

        if (defaults != null && defaults.startsWith("[") && defaults.substring(defaults.length() - 1).equals("]")) {
            // Only position 0 is bumped, which is where every wrap lands, so the header is skipped
            // on each round.
            if (getCurrentLine() == 0) { this.setCurrentLine(1); }

            //handle custom prefix, suffix, time, permission, world and options
            if (defaults.contains("prefix=")) {
                BcMessages.sendDebugInfo("Setting default prefix", BcMessages.Priority.MEDIUM);
                // Each setter takes the first quoted value in the text and returns what follows,
                // so attributes parse correctly only in this order: prefix, suffix, time,
                // permission, world, option. Example: [prefix="&6[Info]" time="5m"] sets the
                // translated prefix, then leaves time="5m"] behind, which gives 300 seconds.
                defaults = this.setPrefix(defaults);
                BcMessages.sendDebugInfo("Default prefix set to: " + broadcastPrefix, BcMessages.Priority.LOW);
            }
            if (defaults.contains("suffix=")) {
                BcMessages.sendDebugInfo("Setting default suffix", BcMessages.Priority.MEDIUM);
                defaults = this.setSuffix(defaults);
                BcMessages.sendDebugInfo("Default suffix set to: " + broadcastSuffix, BcMessages.Priority.LOW);
            }
            if (defaults.contains("time=")) {
                BcMessages.sendDebugInfo("Setting default time", BcMessages.Priority.MEDIUM);
                defaults = this.setTime(defaults);
                BcMessages.sendDebugInfo("Default time set to: " + broadcastDelay, BcMessages.Priority.LOW);
            }
            if (defaults.contains("permission=")) {
                BcMessages.sendDebugInfo("Setting default permission", BcMessages.Priority.MEDIUM);
                defaults = this.setPermission(defaults);
                BcMessages.sendDebugInfo("Default permission set to: " + broadcastPermission, BcMessages.Priority.LOW);
            }
            if (defaults.contains("world=")) {
                BcMessages.sendDebugInfo("Setting default worlds", BcMessages.Priority.MEDIUM);
                defaults = this.setWorld(defaults);
                BcMessages.sendDebugInfo("Default worlds set to: " + broadcastWorlds.toString(), BcMessages.Priority.LOW);
            }
            if (defaults.contains("option=")) {
                BcMessages.sendDebugInfo("Setting default options", BcMessages.Priority.MEDIUM);
                // Options are the last attribute, so the rest of the text is not kept.
                this.setOptions(defaults);
                BcMessages.sendDebugInfo("Default options set to: " + broadcastOptions.toString(), BcMessages.Priority.LOW);
            }
        }
    }

    /**
     * Counts bare keywords, with or without "=", anywhere in the text, so an ordinary word such as
     * "world" in a message counts too; each loop removes one match per pass.
     */
    private HashMap<String, Integer> getCustomizedMessageMap(String message) {
        BcMessages.sendDebugInfo("Getting customized message", BcMessages.Priority.HIGH);
        HashMap<String, Integer> customizedMessageMap = new HashMap<String, Integer>();

        while (message.contains("prefix")) {
            message = message.replaceFirst("prefix", "");
            customizedMessageMap.put("prefix", ((customizedMessageMap.get("prefix") != null) ? customizedMessageMap.get("prefix") : 0) + 1);
        }
        while (message.contains("suffix")) {
            message = message.replaceFirst("suffix", "");
            customizedMessageMap.put("suffix", ((customizedMessageMap.get("suffix") != null) ? customizedMessageMap.get("suffix") : 0) + 1);
        }
        while (message.contains("time")) {
            message = message.replaceFirst("time", "");
            customizedMessageMap.put("time", ((customizedMessageMap.get("time") != null) ? customizedMessageMap.get("time") : 0) + 1);
        }
        while (message.contains("permission")) {
            message = message.replaceFirst("permission", "");
            customizedMessageMap.put("permission", ((customizedMessageMap.get("permission") != null) ? customizedMessageMap.get("permission") : 0) + 1);
        }
        while (message.contains("world")) {
            message = message.replaceFirst("world", "");
            customizedMessageMap.put("world", ((customizedMessageMap.get("world") != null) ? customizedMessageMap.get("world") : 0) + 1);
        }
        while (message.contains("option")) {
            message = message.replaceFirst("option", "");
            customizedMessageMap.put("option", ((customizedMessageMap.get("option") != null) ? customizedMessageMap.get("option") : 0) + 1);
        }

        return customizedMessageMap;
    }

    /**
     * This parses through setCustomMessage after resetOptions, so the map holds only what this line
     * gives (without time= the config's interval). It overwrites this instance's values as it goes.
     */
    public HashMap<String, Object> getCustomizedMessage(String message) {
        this.resetOptions();
        String customizedMessage = this.setCustomMessage(message);

        HashMap<String, Object> customizedMessageMap = new HashMap<String, Object>();

        customizedMessageMap.put("message", customizedMessage);
        customizedMessageMap.put("prefix", this.broadcastPrefix);
        customizedMessageMap.put("suffix", this.broadcastSuffix);
        customizedMessageMap.put("time", this.broadcastDelay);
        customizedMessageMap.put("permission", this.broadcastPermission);
        customizedMessageMap.put("world", this.broadcastWorlds);
        // The lists go in by reference; resetOptions assigns new lists instead of clearing these.
        customizedMessageMap.put("option", this.broadcastOptions);

        return customizedMessageMap;
    }

    /**
     * set the custom attributes from the given line
     * @param message line
     */
    private String setCustomMessage(String message) {
        // Parses attributes in a fixed order and returns the text after the last quoted value,
        // with leading spaces removed. A missing closing quote gives an index of -1, a substring
        // call then throws, and the catch turns that into an empty result.
        BcMessages.sendDebugInfo("Setting custom message", BcMessages.Priority.MEDIUM);
        //get prefix, suffix, time, permission, worlds and options
        try {
            if (message.contains("prefix=")) {
                message = this.setPrefix(message);
            }
            if (message.contains("suffix=")) {
                message = this.setSuffix(message);
            }

            // Without a delay from the defaults, the config interval is used. A time= on this line
            // overrides the header time.
            if (broadcastDelay == null) { broadcastDelay = plugin.getConfig().getLong("Message Interval") * 60l; }

            if (message.contains("time=")) {
                message = this.setTime(message);
            }
            BcMessages.sendDebugInfo("Broadcast delay: " + broadcastDelay, BcMessages.Priority.MEDIUM);

            if (message.contains("permission=")) {
                message = this.setPermission(message);
            }
            // Worlds are appended to any the header gave, while options replace earlier ones.
            if (message.contains("world=")) {
                message = this.setWorld(message);
            }
            if (message.contains("option=")) {
                message = this.setOptions(message);
            }

            while (message.startsWith(" ")) {
                message = message.replaceFirst(" ", "");
            }

            return message;

        } catch (StringIndexOutOfBoundsException e) {
            BcMessages.sendWarning("Unable to broadcast message", false);
            BcMessages.sendWarning("Something is wrong with the custom prefix/suffix/time/permission/world/option", false);
            return ("");
        }
    }

    /**
     * Shared by every attribute setter: the first quote's index is taken and that quote removed,
     * then the next quote's index is taken and it is removed too. substring(first, last) is then
     * exactly the quoted value, and substring(last) is what follows. The keyword itself is never
     * checked; whatever quoted value comes first is used.
     */
    private String setPrefix(String message) {
        int first = message.indexOf("\"");
        message = message.replaceFirst("\"", "");
        int last = message.indexOf("\"");
        message = message.replaceFirst("\"", "");
        broadcastPrefix = ChatColor.translateAlternateColorCodes('&', message.substring(first, last));
        return message.substring(last);
    }

    private String setSuffix(String message) {
        int first = message.indexOf("\"");
        message = message.replaceFirst("\"", "");
        int last = message.indexOf("\"");
        message = message.replaceFirst("\"", "");
        broadcastSuffix = ChatColor.translateAlternateColorCodes('&', message.substring(first, last));
        return message.substring(last);
    }

    /**
     * A value ending in s is seconds; one ending in m, or with no unit, is minutes. "30s" gives
     * 30, while "5m" and "5" give 300. A number that fails to parse logs a warning and leaves 0,
     * so the next cycle runs on the next tick.
     */
    private String setTime(String message) {
        long broadcastInterval = 0l;
        int first = message.indexOf("\"");
        message = message.replaceFirst("\"", "");
        int last = message.indexOf("\"");
        message = message.replaceFirst("\"", "");

        String time = message.substring(first, last);
        String lastChar = time.substring(time.length() - 1);

        if (lastChar.equals("m") || lastChar.equals("s")) {
            try {
                broadcastInterval = Long.parseLong(time.substring(0, time.length() - 1));
            } catch (NumberFormatException e) {
                this.sendBroadcastException("The time is not set correctly!", e);
            }
            if (lastChar.equals("m")) {
                broadcastInterval = broadcastInterval * 60l;
            } else if (!lastChar.equals("s")) {
                BcMessages.sendWarning("Something went wrong while getting time value!", false);
            }
        } else {
            try {
                broadcastInterval = Long.parseLong(time);
                broadcastInterval = broadcastInterval * 60l;
            } catch (NumberFormatException e) {
                this.sendBroadcastException("The time is not set correctly!", e);
            }
        }
        BcMessages.sendDebugInfo("Broadcast Interval: " + broadcastInterval, BcMessages.Priority.MEDIUM);
        broadcastDelay = broadcastInterval;
        return message.substring(last);
    }

    /**
     * The value is appended to a fixed node: permission="vip" becomes broadcast.bca.message.vip.
     */
    private String setPermission(String message) {
        int first = message.indexOf("\"");
        message = message.replaceFirst("\"", "");
        int last = message.indexOf("\"");
        message = message.replaceFirst("\"", "");
        String permission = message.substring(first, last);
        broadcastPermission = "broadcast.bca.message." + permission;
        return message.substring(last);
    }

    /**
     * Names are split on comma plus space exactly: "world, world_nether" gives two names,
     * "world,world_nether" gives one. sendBroadcastMessage compares them case-sensitively.
     */
    private String setWorld(String message) {
        int first = message.indexOf("\"");
        message = message.replaceFirst("\"", "");
        int last = message.indexOf("\"");
        message = message.replaceFirst("\"", "");
        Collections.addAll(broadcastWorlds, message.substring(first, last).split(", "));
        return message.substring(last);
    }

    /**
     * Splits like setWorld and drops any entry that is neither an exact optionsList name nor
     * starts with "start file "; "reload, fly" keeps only reload. The result replaces the earlier
     * options.
     */
    private String setOptions(String message) {
        int first = message.indexOf("\"");
        message = message.replaceFirst("\"", "");
        int last = message.indexOf("\"");
        message = message.replaceFirst("\"", "");
        List<String> options = new ArrayList<String>(Arrays.asList(message.substring(first, last).split(", ")));
        for (Iterator<String> iterator = options.iterator(); iterator.hasNext();) {
            String option = iterator.next();
            if (!optionsList.contains(option)) {
                if (!option.startsWith("start file ")) { iterator.remove(); }
            }
        }
        this.broadcastOptions = options;
        return message.substring(last);
    }

    /**
     * "Wrapper" method
     * Inorder to broadcast "thread-safe"
     */
    private void sendBroadcast() {
        // runTask queues this for a main-thread tick, so one cycle spans two scheduled tasks; by
        // then the forcing constructor may have replaced this instance, which the check below
        // catches.
        Bukkit.getScheduler().runTask(plugin, new Runnable() {
            public void run() {
                // A broadcaster that a start file option replaced in the same tick stops here.
                if (broadcasts.get(messageFileName) != BcAutoBroadcast.this) { return; }
                try {
                	String broadcastMessage = getBroadcastMessage();
                    if (!broadcastMessage.equals("")) {
                    	if (running) {
                            boolean toConsole = plugin.getConfig().getBoolean("auto broadcast in console");
                        	// An empty world list means every world; a missing permission becomes
                        	// "" when the filters are passed on.
                        	if (broadcastPermission == null && (broadcastWorlds == null || broadcastWorlds.isEmpty())) {
                        	    sendBroadcastMessage(broadcastMessage, toConsole);
                        	} else if(broadcastPermission != null && (broadcastWorlds == null || broadcastWorlds.isEmpty())) {
                                sendBroadcastMessage(broadcastMessage, broadcastPermission, toConsole);
                            } else if(broadcastPermission == null) {
                                sendBroadcastMessage(broadcastMessage, "", broadcastWorlds, toConsole);
                            } else {
                                sendBroadcastMessage(broadcastMessage, broadcastPermission, broadcastWorlds, toConsole);
                            }
                    	}
                    }
                    // The handle still points at the task that just fired; clearing it is what
                    // lets scheduleNewAutoBroadcast go through instead of throwing.
                    cancelScheduledBroadcast();
                    BcMessages.sendDebugInfo("Broadcast delay: " + broadcastDelay, BcMessages.Priority.MEDIUM);

                    // Scheduling comes before options are handled so that "stop broadcast" can
                    // cancel this freshly scheduled cycle.
                    // With no lines there is no delay either: the file stops, as its warning says.
                    if (running && lineErrors <= 10 && broadcastDelay != null) { scheduleNewAutoBroadcast(broadcastDelay); }
                    // Options run after rescheduling, and the reset then clears prefix, suffix,
                    // delay, permission, worlds and options, so the next cycle rebuilds them from
                    // the header and its own line.
                    handleBroadcastOption();
                    resetOptions();
                }
                catch(IOException e) {
                    sendBroadcastException("An error occurred while sending a broadcast", e);
                }
            }
        });
    }

    /**
     * @param permission players who have this permission will receive the broadcast message
     */
    private void sendBroadcast(final String permission) {
        // Same cycle as sendBroadcast, but sending is filtered only by the given permission; a
        // line's own permission and worlds are parsed but not used for sending, and there is no
        // registry check.
        Bukkit.getServer().getScheduler().runTask(plugin, new Runnable() {
			@SuppressWarnings("deprecation")
            public void run() {
                try {
                	String broadcastMessage = getBroadcastMessage();
                    if (!broadcastMessage.equals("")) {
                    	if (running) {
							sendBroadcastMessage(broadcastMessage, permission, plugin.getConfig().getBoolean("auto broadcast in console"));
                    	}
                    }
                    cancelScheduledBroadcast();
                    // Reschedules through the permission variant, so the permission carries from
                    // cycle to cycle.
                    if (running && broadcastDelay != null) { scheduleNewAutoBroadcast(broadcastDelay, permission); }
                    handleBroadcastOption();
                    resetOptions();
                }
                catch(IOException e) {
                    sendBroadcastException("An error occurred while sending a private broadcast", e);
                }
			}
		});
    }

    /**
     * The warning is queued as a new main-thread task, so it appears after the current task rather
     * than in the middle of it.
     */
    private void sendBroadcastException(final String message) {
        Bukkit.getScheduler().runTask(plugin, new Runnable() {
            public void run() { BcMessages.sendWarning(message, true); }
        });
    }

    /**
     * Same as the warning above, plus a debug entry carrying the exception.
     */
    private static void sendBroadcastException(final String message, final Exception exception) {
        Bukkit.getScheduler().runTask(plugin, new Runnable() {
            public void run() {
                BcMessages.sendWarning(message, true);
                BcMessages.sendDebugWarning(message, exception, BcMessages.Priority.HIGHEST);
            }
        });
    }

    /**
     * An empty permission and an empty world list select the unfiltered branch.
     */
    private static void sendBroadcastMessage(final String message, final boolean toConsole) {
        sendBroadcastMessage(message, "", toConsole);
    }

    private static void sendBroadcastMessage(final String message, final String permission, final boolean toConsole) {
        sendBroadcastMessage(message, permission, new ArrayList<String>(), toConsole);
    }


    /**
     * "" means no permission check, and an empty list means any world. With worlds, a player gets
     * the message once per matching entry, so a world listed twice sends it twice. With toConsole
     * the message is also logged once, whether or not any player matched.
     */
    private static void sendBroadcastMessage(String message, String permission, List<String> worlds, boolean toConsole) {
        if(toConsole) {
            if (permission.equals("") && worlds.isEmpty()) {
                BcMessages.sendDebugInfo("No permission and world given", BcMessages.Priority.HIGH);
                for (Player player : Bukkit.getOnlinePlayers()) { player.sendMessage(message); }
                BcMessages.sendInfo(message, false);
            } else if (!permission.equals("") && worlds.isEmpty()) {
                BcMessages.sendDebugInfo("Permission given, but no world", BcMessages.Priority.HIGH);
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (player.hasPermission(permission)) {
                        player.sendMessage(message);
                    }
                }
                BcMessages.sendInfo(message, false);
            } else if (permission.equals("")) {
                BcMessages.sendDebugInfo("World given, but no permission", BcMessages.Priority.HIGH);
                for (Player player : Bukkit.getOnlinePlayers()) {
                    for (String world : worlds) {
                        if (player.getWorld().getName().equals(world)) {
                            player.sendMessage(message);
                        }
                    }
                }
                BcMessages.sendInfo(message, false);
            } else {
                BcMessages.sendDebugInfo("Permission and world given", BcMessages.Priority.HIGH);
                for (Player player : Bukkit.getOnlinePlayers()) {
                    for (String world : worlds) {
                        if (player.hasPermission(permission) && player.getWorld().getName().equals(world)) {
                            player.sendMessage(message);
                        }
                    }
                }
                BcMessages.sendInfo(message, false);
            }
        } else {
            if (permission.equals("") && worlds.isEmpty()) {
                for (Player player : Bukkit.getOnlinePlayers()) { player.sendMessage(message); }
            } else if (!permission.equals("") && worlds.isEmpty()) {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (player.hasPermission(permission)) {
                        player.sendMessage(message);
                    }
                }
            } else if (permission.equals("")) {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    for (String world : worlds) {
                        if (player.getWorld().getName().equals(world)) {
                            player.sendMessage(message);
                        }
                    }
                }
            } else {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    for (String world : worlds) {
                        if (player.hasPermission(permission) && player.getWorld().getName().equals(world)) {
                            player.sendMessage(message);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handle the different broadcastOptions
     */
    private void handleBroadcastOption() {
        // Options are handled in list order, with names compared here ignoring case. Header
        // options are parsed again every cycle and so run every cycle; a line's options run only
        // when that line is sent.
        if (broadcastOptions != null && !broadcastOptions.isEmpty()) {
            for (String option : broadcastOptions) {
                if (option.equalsIgnoreCase("reload")) {
                    BcMessages.sendDebugInfo("Reloading server by option", BcMessages.Priority.HIGH);
                    Bukkit.reload();
                    continue;
                } else if (option.equalsIgnoreCase("stop broadcast")) {
                    BcMessages.sendDebugInfo("Stopping broadcast by option", BcMessages.Priority.HIGH);
                    // The instance stays registered with its position, so scheduling it again
                    // resumes after the line just sent.
                    cancelScheduledBroadcast();
                    continue;
                } else if (option.contains("start file ")) {
                    option = option.replace("start file ", "");
                    String fileNameToStart;
                    int lineNumber;
                    // Parses "start file NAME at N", with N counted from 1: "news at 3" gives the
                    // name news and index 2. Without " at" the file starts from index 0, and the
                    // first " at" in the text is where it splits.
                    if(option.contains(" at")) {
                        fileNameToStart = option.substring(0, option.indexOf(" at"));
                        option = option.substring(option.indexOf(" at") + 1, option.length());
                        lineNumber = Integer.parseInt(option.replace("at ", "")) - 1;
                    } else { fileNameToStart = option; lineNumber = 0; }

                    while(fileNameToStart.endsWith(" ")) { fileNameToStart = fileNameToStart.substring(0, fileNameToStart.length() - 1); }

                    BcMessages.sendDebugInfo("Starting file " + fileNameToStart + " from file " + this.messageFileName + " at line " + (lineNumber + 1) + " by option", BcMessages.Priority.HIGH);

                    // Only names the config maps to a file are started; any other name is passed
                    // over without a warning.
                    if(plugin.getMessageFileFromConfig(fileNameToStart.trim()) != null) {
                        try {
                            Bukkit.getLogger().warning("Name: " + fileNameToStart.trim() + ".");
                            // The forcing constructor cancels and replaces any broadcaster already
                            // registered under this name, including this one when a file starts
                            // itself.
                            BcAutoBroadcast newBroadcast = new BcAutoBroadcast(fileNameToStart.trim(), true);
                            // One less than the target because each cycle advances before reading:
                            // position 1 makes the first cycle read index 2, and the zero delay
                            // runs that cycle on the next tick.
                            newBroadcast.setCurrentLine(lineNumber - 1);
                            newBroadcast.scheduleNewAutoBroadcast(0);
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                    continue;
                } else if (option.equalsIgnoreCase("start next after reload")) {
                    BcMessages.sendDebugInfo("Starting next line after reload by option", BcMessages.Priority.HIGH);
                    // Stores this file's position under "start after reload.<name>" and writes the
                    // data file before reloading, so the value survives the reload.
                    SettingsManager.getInstance().getData().set("start after reload." + this.messageFileName, this.getCurrentLine());
                    SettingsManager.getInstance().saveData();
                    Bukkit.reload();
                    continue;
                } else if (option.equalsIgnoreCase("stop server")) {
                    BcMessages.sendDebugInfo("Stopping server by option", BcMessages.Priority.HIGH);
                    // The save is requested through the console command first; a false return only
                    // logs a warning, and the shutdown goes ahead.
                    if (!Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "save-all")) {
                        BcMessages.sendWarning("Unable to save-all before stopping the server!", true);
                    }
                    Bukkit.getServer().shutdown();
                    continue;
                } else {
                    BcMessages.sendDebugWarning("Something went wrong when handling options", BcMessages.Priority.HIGHEST);
                    BcMessages.sendDebugWarning("A unknown broadcast option came through", BcMessages.Priority.HIGHEST);
                }
            }
            BcMessages.sendDebugInfo("Removing all broadcast options for this message", BcMessages.Priority.HIGHEST);
            // Clears the list shared with setOptions, so nothing from this cycle's options is left
            // for the next one unless a header or line sets them again.
            this.broadcastOptions.clear();
        }
    }

    /**
     * Reset customizable values back to default (null)
     */
    private void resetOptions() {
        // Nulls rather than config values: setDefaults refills prefix, suffix and delay at the
        // start of each cycle that has lines, and setCustomMessage falls back to the config
        // interval for a null delay.
        this.broadcastPrefix = null;
        this.broadcastSuffix = null;
        this.broadcastDelay = null;
        this.broadcastPermission = null;
        // New lists are assigned instead of clearing, so lists already handed out by
        // getCustomizedMessage keep their contents.
        this.broadcastOptions = new ArrayList<String>();
        this.broadcastWorlds = new ArrayList<String>();
    }

}
