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

/**
 * This BcAutoBroadcast class controls the individual auto broadcasts and keeps track of all
 * broadcasts that were created, mapped by their message file name.
 */
public class BcAutoBroadcast {
    /**
     * These static fields read Main.getInstance() once, when the class loads, so the plugin
     * instance must exist first.
     */
    private static Main plugin = Main.getInstance();
    private static List<String> optionsList = Arrays.asList(
            "reload", "stop server", "stop broadcast", "start next after reload"
    );
    private static long serverStartTime = Main.getInstance().getServerStartTime();

    private static HashMap<String, BcAutoBroadcast> broadcasts = new HashMap<>();
    public static final File dir = new File("plugins/broad-cast");
    public static final File messageDir = new File(dir + "/messages");

    /**
     * Global state when messages are broadcasted
     */
    public static boolean running = true;

    //Variables for each broadcast individually
    private int currentLine = -1;
    /**
     * Measured in seconds; it is null between resetOptions and the next setDefaults.
     */
    private Long broadcastDelay;
    private List<String> broadcastOptions = new ArrayList<>();

    private BukkitTask broadcastTask = null;
    private String broadcastPrefix;
    private String broadcastSuffix;
    private String broadcastPermission;
    private List<String> broadcastWorlds = new ArrayList<>();
    /**
     * Counts consecutive empty or unreadable lines.
     */
    private int lineErrors = 0;

    private boolean useFile = true;
    private List<String> messages = new ArrayList<>();
    private String messageFileName;
    private File messageFile;

    /**
     * Constructor that looks up the message file in the config
     * @param messageFileName Name of the file to use
     * @throws Exception Broadcast name is already in use
     */
    private BcAutoBroadcast(String messageFileName) throws Exception {
        this.messageFileName = messageFileName;
        // The file name is looked up in the config by broadcast name.
        this.messageFile = new File(BcAutoBroadcast.messageDir, plugin.getMessageFileFromConfig(messageFileName));

        // Names are unique keys in the registry. A duplicate throws, and the new object is not
        // registered.
        if (!BcAutoBroadcast.broadcasts.containsKey(messageFileName)) {
            BcAutoBroadcast.broadcasts.put(messageFileName, this);
        } else {
            throw new Exception("Broadcast name already in use");
        }
    }

    /**
     * Constructor that may replace an existing broadcast with the same name
     * @param messageFileName Name of the file to use
     * @param forceNew The previous state of the broadcast will be replaced by new one
     * @throws Exception Broadcast name is already in use
     */
    private BcAutoBroadcast(String messageFileName, boolean forceNew) throws Exception {
        this.messageFileName = messageFileName;
        this.messageFile = new File(BcAutoBroadcast.messageDir, plugin.getMessageFileFromConfig(messageFileName));

        // forceNew overwrites the registered entry and cancels the old instance's task.
        if (forceNew) {
            if (BcAutoBroadcast.broadcasts.containsKey(messageFileName)) {
                BcAutoBroadcast.broadcasts.get(messageFileName).cancelScheduledBroadcast();
            }
            BcAutoBroadcast.broadcasts.put(messageFileName, this);
        } else {
            //If forceNew is false, default to normal constructor (see above)
            if (BcAutoBroadcast.broadcasts.containsKey(messageFileName)) {
                throw new Exception("Broadcast name already in use");
            } else {
                BcAutoBroadcast.broadcasts.put(messageFileName, this);
            }
        }
    }

    /**
     * Default constructor
     * @param messageFileName Name of the file to use
     * @param messageFile The file itself
     * @throws Exception Broadcast name is already in use
     */
    public BcAutoBroadcast(String messageFileName, File messageFile) throws Exception {
        this.messageFileName = messageFileName;
        this.messageFile = messageFile;

        if (!BcAutoBroadcast.broadcasts.containsKey(messageFileName)) {
            BcAutoBroadcast.broadcasts.put(messageFileName, this);
        } else {
            throw new Exception("Broadcast name already in use");
        }
    }

    /**
     * Constructor for messages array
     * @param messages The messages to broadcast
     * @param messageArrayName Name of the broadcast
     * @throws Exception Broadcast name is already in use
     */
    public BcAutoBroadcast(String[] messages, String messageArrayName) throws Exception {
        this.messageFileName = messageArrayName;
        this.messageFile = null;
        this.useFile = false;
        // The elements are copied into the list, so later changes to the caller's array don't
        // affect this broadcast.
        Collections.addAll(this.messages, messages);

        if (!BcAutoBroadcast.broadcasts.containsKey(messageArrayName)) {
            BcAutoBroadcast.broadcasts.put(messageArrayName, this);
        } else {
            throw new Exception("Broadcast name already in use");
        }
    }

    /**
     * Get the name of the file used for this broadcast
     * @return String with file name
     */
    public String getMessageFileName() {
        return this.messageFileName;
    }

    /**
     * Get the file
     * @return File used for this broadcast
     */
    public File getMessageFile() {
        return this.messageFile;
    }
    /**
     * Get the messages
     * @return List of messages used for this broadcast
     */
    public List<String> getMessages() {
        return messages;
    }

    /**
     * Get the list of valid broadcast options
     * @return List with options
     */
    public static List<String> getOptionsList() {
        return BcAutoBroadcast.optionsList;
    }

    /**
     * Get the broadcast object from the broadcasts HashMap
     * @param broadcastName Name of the broadcast
     * @return The existing broadcast object, or a new one if none exists yet
     * @throws Exception Broadcast name is already in use
     */
    public static BcAutoBroadcast getBroadcast(String broadcastName) throws Exception {
        // Get-or-create: a new broadcast registers itself through the constructor and resolves its
        // file from the config.
        return BcAutoBroadcast.broadcasts.get(broadcastName) != null ? BcAutoBroadcast.broadcasts.get(broadcastName) : new BcAutoBroadcast(broadcastName);
    }

    /**
     * Run an Auto Broadcast with a given interval and then make a new one and so on
     * @param interval The time until next broadcast
     */
    public void scheduleNewAutoBroadcast(long interval) throws NullPointerException {
        // A task must not still be stored here; callers clear it with cancelScheduledBroadcast
        // first.
        if (this.broadcastTask != null) {
            BcMessages.sendDebugWarning("BroadcastTask is not null", BcMessages.Priority.HIGHEST);
            throw new NullPointerException();
        }

        // Delays are in seconds and Bukkit counts 20 ticks per second, so 300 s becomes 6000
        // ticks. The timer fires off the main thread, and sendBroadcast moves the work back onto
        // it.
        this.broadcastTask = Bukkit
                .getScheduler()
                .runTaskLaterAsynchronously(BcAutoBroadcast.plugin,
                        new Runnable() {
                            @Override
                            public void run() {
                                sendBroadcast();
                            }
                        },
                        interval * 20L
                );
    }

    /**
     * Overloading of the scheduleNewAutoBroadcast() method
     * This will use the perms given
     * @param interval The time until next broadcast
     * @param permission The permission that the players must have to see this broadcast
     */
    public void scheduleNewAutoBroadcast(long interval, final String permission) {
        // Unlike the other overload, this one only logs and then replaces the stored task
        // reference.
        if (this.broadcastTask != null) {
            BcMessages.sendDebugWarning("BroadcastTask is not null", BcMessages.Priority.HIGHEST);
        }

        this.broadcastTask = Bukkit
                .getScheduler()
                .runTaskLaterAsynchronously(BcAutoBroadcast.plugin,
                        new Runnable() {
                            @Override
                            public void run() {
                                sendBroadcast(permission);
                            }
                        },
                        interval * 20L
                );
    }

    /**
     * Cancel current broadcast
     * @return Whether the broadcast was running (true) or not (false)
     */
    public boolean cancelScheduledBroadcast() {
        if (this.isBroadcastTaskRunning()) {
            // Nulling after cancel lets isBroadcastTaskRunning and scheduleNewAutoBroadcast see
            // that no task is stored.
            this.broadcastTask.cancel();
            broadcastTask = null;
            return true;
        }
        return false;
    }

    /**
     * Get the current line of every broadcaster
     * @return An hashMap containing the message file name and the current line
     */
    public static HashMap<String, Integer> getAllCurrentLines() {
        HashMap<String, Integer> currentLines = new HashMap<>();

        for (String messageFile : BcAutoBroadcast.broadcasts.keySet()) {
            currentLines.put(messageFile, broadcasts.get(messageFile).getCurrentLine());
        }
        return currentLines;
    }

    /**
     * Set the current lines for all the broadcasters in the hashMap
     * @param allCurrentLines HashMap with message file name and current line variable
     */
    public static void setAllCurrentLines(HashMap<String, Integer> allCurrentLines) {
        // Every key must already be registered; otherwise get returns null and the call throws
        // NullPointerException.
        for (String messageFile : allCurrentLines.keySet()) {
            broadcasts.get(messageFile).setCurrentLine(allCurrentLines.get(messageFile));
        }
    }

    /**
     * @return The value of current line variable
     */
    public int getCurrentLine() {
        return currentLine;
    }

    /**
     * Set the current line variable
     * @param currentLine The new line value
     */
    public void setCurrentLine(int currentLine) {
        BcMessages.sendDebugInfo("Setting current line of " + this.messageFileName + " to " + currentLine, BcMessages.Priority.MEDIUM);
        this.currentLine = currentLine;
    }

    /**
     * @return Whether the broadcast runs (true) or not (false)
     */
    public boolean isBroadcastTaskRunning() {
        return (this.broadcastTask != null);
    }

    /**
     * Read one line of the broad-cast file
     * @param lineNumber The line you want to read
     * @return the String from the line
     */
    public String readLine(int lineNumber) {
        // For arrays the index is used as is and must be in range. For files the file is reopened
        // and the earlier lines skipped on every call. Past the end the result is null, and an
        // error before the line is read returns "".
        if (!this.useFile) {
            return messages.get(lineNumber);
        }

        String s;
        // An index above the total restarts at 0.
        if (lineNumber > getTotalLineNumber()) {
            lineNumber = 0;
        }

        s = "";
        try {
            FileInputStream fs = new FileInputStream(this.messageFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(fs));

            for(int i = 0; i < lineNumber; i++) {
                br.readLine();
            }
            s = br.readLine();
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * Search for a string in the options Array list
     * @param option String you want to search for in the Array list
     * @return False if the option is unknown and true if the options are valid
     */
    public static boolean isValidOption(String option) {
        BcMessages.sendDebugInfo(option, BcMessages.Priority.HIGH);
        // Anything containing "start file " anywhere is accepted without checking the rest.
        if (optionsList.contains(option)) {
            return true;
        } else if (option.contains("start file ")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Send a broadcast after a few checks
     * @param message The message that you want to send
     */
    public static void broadcast(String message) {
        String chatPrefix;
        if (plugin.getConfig().getString("Broadcaster Prefix") != null) {
            chatPrefix = plugin.getConfig().getString("Broadcaster Prefix");
            chatPrefix = ChatColor.translateAlternateColorCodes('&', chatPrefix);
        } else {
            chatPrefix = "[Broadcast] ";
            BcMessages.sendWarning("unable to get custom auto broadcast prefix, using default", false);
        }

        // Keeps exactly one separating space between the prefix and the message.
        if(!chatPrefix.endsWith(" ")) {
            chatPrefix = chatPrefix + " ";
        }

        Bukkit.getServer().broadcastMessage(chatPrefix + message);
    }

    /**
     * Cancel ALL broadcasters
     */
    public static void cancelAllBroadcasts() {
        for (String messageFile : broadcasts.keySet()) {
            broadcasts.get(messageFile).cancelScheduledBroadcast();
        }
    }

    /**
     * Get the line which needs to get the message from the file and read it with the prefix and suffix
     * @return String with the message that will be broadcasted
     * @throws IOException Will be thrown if file is not found
     */
    private String getBroadcastMessage() throws IOException {
        String broadcastMessage = "";
        String bMsg;
        int lastLine;

        // This is the highest index: size - 1 for a message array, and for a file one less than its
        // lines, or -1 when it is empty or can't be read, which the check below treats as having no
        // messages.
        lastLine = getTotalLineNumber();
        BcMessages.sendDebugInfo("last line: " + lastLine, BcMessages.Priority.MEDIUM);

        if (lastLine>=0) {
            // The index cycles from 0 to lastLine inclusive, so with lastLine 2 the sequence is 0,
            // 1, 2, 0. Since currentLine starts at -1, the first broadcast reads index 0.
            if ((getCurrentLine() + 1 == lastLine + 1) || getCurrentLine() + 1 > lastLine + 1) {
                setCurrentLine(0);
            } else {
                setCurrentLine(getCurrentLine() + 1);
            }

            // This must run after the index is advanced. When line 0 is a "[...]" header, it moves
            // index 0 on to 1, so the header itself is never broadcast.
            this.setDefaults();
            bMsg = this.readLine(getCurrentLine());

            if (bMsg != null && !bMsg.isEmpty()) {
                this.lineErrors = 0;

                //Start replacing & with color codes
                bMsg = ChatColor.translateAlternateColorCodes('&', bMsg);
                // Color codes were translated before prefix= and suffix= values are cut out of the
                // line, so those values keep their colors, as do the config prefix and suffix that
                // setDefaults translates.
                bMsg = getDynamicData(bMsg);
                BcMessages.sendDebugInfo("Line " + bMsg, BcMessages.Priority.LOW);
                bMsg = setCustomMessage(bMsg);
                BcMessages.sendDebugInfo("Line " + bMsg, BcMessages.Priority.LOW);

                //remove spaces in front of the message
                while (bMsg.startsWith(" ")) {
                    bMsg = bMsg.replaceFirst(" ", "");
                }
                BcMessages.sendDebugInfo("Line " + bMsg, BcMessages.Priority.LOW);

                //remove spaces at the end of the message
                for (; bMsg.endsWith(" "); bMsg = bMsg.substring(0, bMsg.length() - 1)) {
                }
                BcMessages.sendDebugInfo("Line " + bMsg, BcMessages.Priority.LOW);

                if (!bMsg.equals("")) {
                    // Example: prefix "[B]", message "Hi ." and an empty suffix give "[B]§r Hi.§r
                    // " after the replacements below. The double-space replace is a single pass,
                    // so three spaces shrink to two, not one.
                    broadcastMessage = this.broadcastPrefix + ChatColor.RESET + " " + bMsg + ChatColor.RESET + " " + this.broadcastSuffix;
                    broadcastMessage = broadcastMessage.replace("  ", " ");
                    broadcastMessage = broadcastMessage.replace(" ,", ",");
                    broadcastMessage = broadcastMessage.replace(" .", ".");
                } else {
                    this.sendBroadcastException("Unable to broadcast message, no message found!");
                }
            } else {
                // Up to 10 consecutive empty or unreadable lines are reported, each with the delay
                // set to 0 so the next line is tried at once; the 11th cancels the task. A good
                // line resets the count.
                this.lineErrors+=1;
                if (this.lineErrors <= 10) {
                    if (this.useFile) {
                        this.sendBroadcastException("line " + (getCurrentLine() + 1) + " in " + this.messageFileName + " is empty or wrong configured");
                    } else {
                        this.sendBroadcastException("Line " + (getCurrentLine() + 1) + " in custom messages array " + this.messageFileName + " is empty or wrong configured");
                    }
                    this.broadcastDelay = 0L;
                } else {
                    this.cancelScheduledBroadcast();
                    if (this.useFile) {
                        this.sendBroadcastException("There are no messages available in message file " + this.messageFileName);
                    } else {
                        this.sendBroadcastException("There are no messages available in custom messages array " + this.messageFileName);
                    }
                }
            }
        } else {
            if (this.useFile) {
                this.sendBroadcastException("No Messages found, auto broadcaster will not start until messages are added");
            } else {
                this.sendBroadcastException("No Messages found in custom messages array " + this.messageFileName + ", auto broadcaster will not start until messages are added");
            }
        }
        BcMessages.sendDebugInfo("Final broadcast message: " + broadcastMessage, BcMessages.Priority.HIGHEST);
        return broadcastMessage;
    }

    /**
     * This method needs to be called when updating the current line to see if the new line is not higher than
     * the total line number
     * @return Total line number of the file
     */
    public int getTotalLineNumber() {
        if (!this.useFile) {
            // This is the highest valid index, so an empty array gives -1.
            return this.messages.size() - 1;
        }

        // Stays -1 if the file can't be read.
        int lineNumber = -1;

        try {
            // Each line is read, so "a\nb" and "a\nb\n" both give 1 and an empty file gives -1.
            LineNumberReader lnr = new LineNumberReader(new FileReader(this.messageFile));
            while (lnr.readLine() != null) { }
            lineNumber = lnr.getLineNumber() - 1;
            lnr.close();
        } catch (IOException e) {
            BcMessages.sendWarning("An error occurred while getting total line number of message file " + this.messageFileName, false);
            BcMessages.sendDebugWarning("An error occurred while getting total line number of message file " + this.messageFileName, e, BcMessages.Priority.HIGHEST);
        }
        return lineNumber;
    }

    /**
     * This will replace the dynamic data keywords with actual data
     * @param s String of the string in broad-cast file
     * @return the string but with the dynamic data instead of the keywords
     */
    private String getDynamicData(String s) {
        BcMessages.sendDebugInfo("Getting dynamic data", BcMessages.Priority.MEDIUM);
        if (s.contains("%uptime")) {
            long serverCurrentTime = System.currentTimeMillis();
            // The elapsed time read as a time of day in UTC gives hours 0-23 whatever the zone.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

            calendar.setTimeInMillis(serverCurrentTime - BcAutoBroadcast.serverStartTime);

            // Example: 90,000,000 ms of uptime gives %uptime-days% = 1. Hours, minutes and seconds
            // below come from a Calendar set to the elapsed milliseconds.
            s = s.contains("%uptime-days%") ? s.replace("%uptime-days%", Integer.toString( (int) ((serverCurrentTime - BcAutoBroadcast.serverStartTime) / 86400000) )) : s;
            s = s.contains("%uptime-hours%") ? s.replace("%uptime-hours%", Integer.toString(calendar.get(Calendar.HOUR_OF_DAY))) : s;
            s = s.contains("%uptime-minutes%") ? s.replace("%uptime-minutes%", Integer.toString(calendar.get(Calendar.MINUTE))) : s;
            s = s.contains("%uptime-seconds%") ? s.replace("%uptime-seconds%", Integer.toString(calendar.get(Calendar.SECOND))) : s;
        }
        // Index 0 is counted as hostile, 1 as boss and 2 as passive, and %mobs% is the sum of all
        // three. When the line also shows %mobs-boss%, bosses are left out of %mobs-hostile%;
        // otherwise they are counted in it.
        if (s.contains("%mobs")) {
            int[] dynamicData = plugin.getEntityData();

            int totalEntities = dynamicData[0] + dynamicData[1] + dynamicData[2];

            s = s.replace("%mobs%", Integer.toString(totalEntities));

            if (s.contains("%mobs-boss%")) {
                s = s.replace("%mobs-boss%", Integer.toString(dynamicData[1]));
                s = s.replace("%mobs-hostile%", Integer.toString(dynamicData[0]));
            } else {
                s = s.replace("%mobs-hostile%", Integer.toString(dynamicData[0] + dynamicData[1]));
            }
            s = s.replace("%mobs-passive%", Integer.toString(dynamicData[2]));
        }
        if (s.contains("%players%")) {
            // getOnlinePlayers returns an array in this API, hence length.
            int onlinePlayers = Bukkit.getServer().getOnlinePlayers().length;
            s = s.replace("%players%", Integer.toString(onlinePlayers));
        }
        return s;

    }

    /**
     * Set the default values of variables
     */
    private void setDefaults() {
        // Fallbacks are prefix "[Broadcast]", suffix "", and a delay of "Message Interval" minutes
        // times 60 (5 gives 300 seconds).
        if (plugin.getConfig().getString("Broadcaster Prefix") != null) {
            this.broadcastPrefix = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Broadcaster Prefix"));
        } else {
            this.broadcastPrefix = "[Broadcast]";
            BcMessages.sendWarning("unable to get custom auto broadcast prefix, using default", false);
        }
        BcMessages.sendDebugInfo("Broadcast prefix: " + this.broadcastPrefix, BcMessages.Priority.MEDIUM);
        this.broadcastSuffix = plugin.getConfig().getString("Broadcaster Suffix");
        this.broadcastDelay = plugin.getConfig().getLong("Message Interval") * 60L;

        if (this.broadcastSuffix == null) {
            this.broadcastSuffix = "";
            BcMessages.sendWarning("No suffix found in config!", false);
        }
        this.broadcastSuffix = ChatColor.translateAlternateColorCodes('&', this.broadcastSuffix);

        String defaults = readLine(0);
        // A header is line 0 wrapped in "[" and "]". It is read again before every broadcast, so
        // its values are reapplied after resetOptions. It is parsed with the same setters and the
        // same key order as a message line.
        if (defaults != null && defaults.startsWith("[") && defaults.substring(defaults.length()-1).equals("]")) {
            if (getCurrentLine() ==  0) {
                setCurrentLine(1);
            }

            if (defaults.contains("prefix=")) {
                BcMessages.sendDebugInfo("Setting default prefix", BcMessages.Priority.MEDIUM);
                defaults = this.setPrefix(defaults);
                BcMessages.sendDebugInfo("Default prefix set to: " + this.broadcastPrefix, BcMessages.Priority.LOW);
            }
            if (defaults.contains("suffix=")) {
                BcMessages.sendDebugInfo("Setting default suffix", BcMessages.Priority.MEDIUM);
                defaults = this.setSuffix(defaults);
                BcMessages.sendDebugInfo("Default suffix set to: " + this.broadcastSuffix, BcMessages.Priority.LOW);
            }
            if (defaults.contains("time=")) {
                BcMessages.sendDebugInfo("Setting default time", BcMessages.Priority.MEDIUM);
                defaults = this.setTime(defaults);
                BcMessages.sendDebugInfo("Default time set to: " + this.broadcastDelay, BcMessages.Priority.LOW);
            }
            if (defaults.contains("permission=")) {
                BcMessages.sendDebugInfo("Setting default permission", BcMessages.Priority.MEDIUM);
                defaults = this.setPermission(defaults);
                BcMessages.sendDebugInfo("Default permission set to: " + this.broadcastPermission, BcMessages.Priority.LOW);
            }
            if (defaults.contains("world=")) {
                BcMessages.sendDebugInfo("Setting default worlds", BcMessages.Priority.MEDIUM);
                defaults = this.setWorld(defaults);
                BcMessages.sendDebugInfo("Default worlds set to: " + this.broadcastWorlds.toString(), BcMessages.Priority.LOW);
            }
            if (defaults.contains("option=")) {
                BcMessages.sendDebugInfo("Setting default options", BcMessages.Priority.MEDIUM);
                this.setOptions(defaults);
                BcMessages.sendDebugInfo("Default options set to: " + this.broadcastOptions.toString(), BcMessages.Priority.LOW);
            }
        }

    }

    /**
     * This method is used to get a customized message and all the customizations without actually broadcasting it
     * @param message The message you want to adapt
     * @return HashMap with the message and its customizations mapped by a key
     */
    public HashMap<String, Object> getCustomizedMessage(String message) {
        // Parsing sets this broadcaster's own fields, and those values may carry into its next
        // broadcast.
        String customizedMessage = this.setCustomMessage(message);
        HashMap<String, Object> customizedMessageMap = new HashMap<>();

        customizedMessageMap.put("message", customizedMessage);
        customizedMessageMap.put("prefix", this.broadcastPrefix);
        customizedMessageMap.put("suffix", this.broadcastSuffix);
        customizedMessageMap.put("time", this.broadcastDelay);
        customizedMessageMap.put("permission", this.broadcastPermission);
        customizedMessageMap.put("world", this.broadcastWorlds);
        customizedMessageMap.put("option", this.broadcastOptions);

        return customizedMessageMap;
    }

    /**
     * This will set the custom message parts (prefix, suffix, time, ect.)
     * @param message The whole message including all the customization
     * @return Only the message part of the whole string
     */
    private String setCustomMessage(String message){
        // Each setter consumes the first remaining quoted pair, so keys in a line must appear in
        // the order prefix, suffix, time, permission, world, option; otherwise a value lands on
        // the wrong key. Parsing also sets this broadcaster's prefix, suffix, delay, permission,
        // worlds and options.
        String bMsg = message;

        BcMessages.sendDebugInfo("Setting custom message", BcMessages.Priority.MEDIUM);

        try {
            if (bMsg.contains("prefix=")) {
                //the prefix variable in the message replaces the default prefix
                bMsg = this.setPrefix(bMsg);
            }
            if (bMsg.contains("suffix=")) {
                //the suffix variable in the message replaces the default suffix
                bMsg = this.setSuffix(bMsg);
            }

            //First, set broadcast delay to default (based on config value) so a custom time
            //of a previous message is not kept
            broadcastDelay = plugin.getConfig().getLong("Message Interval") * 60L;
            if (bMsg.contains("time=")) {
                bMsg = this.setTime(bMsg);
            }
            BcMessages.sendDebugInfo("Broadcast delay: " + this.broadcastDelay, BcMessages.Priority.MEDIUM);
            if (bMsg.contains("permission=")) {
                bMsg = this.setPermission(bMsg);
            }
            if (bMsg.contains("world=")) {
                bMsg = this.setWorld(bMsg);
            }
            if (bMsg.contains("option=")) {
                bMsg = this.setOptions(bMsg);
            }

            //final cleaning of string (remove spaces)
            while (bMsg.startsWith(" ")) {
                bMsg = bMsg.replaceFirst(" ", "");
            }
        } catch (StringIndexOutOfBoundsException e) {
            BcMessages.sendWarning("Unable to broadcast message", false);
            BcMessages.sendWarning("Something is wrong with the custom prefix/suffix/time/permission/world/option", false);
            bMsg = "";
        }

        return bMsg;
    }

    /**
     * This will set the custom prefix variable if you enter a message with a different custom prefix
     * @param message Whole message without color codes
     * @return Message without prefix
     */
    private String setPrefix(String message){
        // The value is the text between the first two double quotes in the whole string, which
        // need not be the ones after "prefix=", and everything up to the closing quote is dropped
        // from the result. Example: `prefix="[A]" Hello` gives i = 7. Once that quote is removed
        // the closing quote sits at y = 10, so the prefix is "[A]" and " Hello" is returned. A
        // missing closing quote makes y -1, and substring then throws
        // StringIndexOutOfBoundsException.
        int i = 0;
        i = message.indexOf("\"");
        message = message.replaceFirst("\"", "");

        int y = message.indexOf("\"");
        message = message.replaceFirst("\"", "");

        this.broadcastPrefix = message.substring(i, y);

        return message.substring(y);
    }

    /**
     * This will set the custom suffix variable if you enter a message with a different custom suffix
     * @param message Whole message without color codes
     * @return Message without suffix
     */
    private String setSuffix(String message){
        int i = 0;
        i = message.indexOf("\"");
        message = message.replaceFirst("\"", "");

        int y = message.indexOf("\"");
        message = message.replaceFirst("\"", "");

        this.broadcastSuffix = message.substring(i, y);

        return message.substring(y);
    }

    /**
     * This will set the custom delay variable if you enter a message with a different custom delay
     * @param message Whole message with delay
     * @return Message without delay
     */
    private String setTime(String message){
        // The result is in seconds: "10" and "10m" both give 600, and "30s" gives 30. A value that
        // is not a number, with or without m or s, leaves the delay at 0 and reports it.
        String s;
        long broadcastInterval = 0L;
        int i = 0;

        i = message.indexOf("\"");
        message = message.replaceFirst("\"", "");

        int last = message.indexOf("\"");
        message = message.replaceFirst("\"", "");

        s = message.substring(i, last);

        String lastChar = s.substring(s.length()-1);

        if (!lastChar.equals("m") && !lastChar.equals("s")) {
            try {
                broadcastInterval = Long.parseLong(s);
                broadcastInterval *= 60L;
            } catch (NumberFormatException e) {
                this.sendBroadcastException("The time is not set correctly!", e);
            }
        } else {
            try {
                broadcastInterval = Long.parseLong(s.substring(0, s.length()-1));
            } catch (NumberFormatException e) {
                this.sendBroadcastException("The time is not set correctly!", e);
            }
            if (lastChar.equals("m")) {
                broadcastInterval *= 60L;
            } else if (!lastChar.equals("s")) {
                BcMessages.sendWarning("Something went wrong while getting time value!", false);
            }
        }
        BcMessages.sendDebugInfo("Broadcast Interval: " + broadcastInterval, BcMessages.Priority.MEDIUM);
        this.broadcastDelay = broadcastInterval;

        return message.substring(last);
    }

    /**
     * This will set the custom permission variable if you enter a message with a different custom permission
     * @param message Whole message with permission
     * @return Message without permission
     */
    private String setPermission(String message) {
        int first = message.indexOf("\"");
        message = message.replaceFirst("\"", "");

        int last = message.indexOf("\"");
        message = message.replaceFirst("\"", "");

        String permission = message.substring(first, last);

        // The quoted value becomes a node under "broadcast.bca.message.", so "vip" gives
        // "broadcast.bca.message.vip".
        this.broadcastPermission = "broadcast.bca.message." + permission;

        return message.substring(last);
    }

    /**
     * This will set the custom world variable if you enter a message with a different custom world/worlds
     * @param message Whole message with worlds who can see this message
     * @return Message without worlds
     */
    private String setWorld(String message) {
        int first = message.indexOf("\"");
        message = message.replaceFirst("\"", "");

        int last = message.indexOf("\"");
        message = message.replaceFirst("\"", "");

        // Worlds are appended rather than replaced, so header and line worlds combine until
        // resetOptions. Names are split on ", " exactly.
        Collections.addAll(this.broadcastWorlds,
                message.substring(first, last).split(", ")
        );

        return message.substring(last);
    }

    /**
     * This will set the custom options variable if you enter a message with different option/options
     * @param message Whole message with options
     * @return Message without options
     */
    private String setOptions(String message) {
        int first = message.indexOf("\"");
        message = message.replaceFirst("\"", "");

        int last = message.indexOf("\"");
        message = message.replaceFirst("\"", "");

        List<String> options = new ArrayList<>(Arrays.asList(
                message.substring(first, last).split(", ")
        ));
        Iterator<String> iterator = options.iterator();
        while (iterator.hasNext()) {
            String option = iterator.next();
            // Unknown options are dropped here. Matching is exact and case-sensitive, while
            // handleBroadcastOption compares ignoring case, so only the lowercase forms get
            // through.
            if (!optionsList.contains(option) && !option.startsWith("start file ")) {
                iterator.remove();
            }
        }

        this.broadcastOptions = options;

        return message.substring(last);
    }

    /**
     * Sends the broadcast on the main server thread
     */
    private void sendBroadcast() {
        // Player, permission and config access all happen inside this task, so it runs on the main
        // server thread.
        Bukkit.getScheduler().runTask(BcAutoBroadcast.plugin, new Runnable() {
            @Override
            public void run()
            {
                // A broadcast that a start file option replaced in the same tick stops here.
                if (BcAutoBroadcast.broadcasts.get(messageFileName) != BcAutoBroadcast.this) {
                    return;
                }
                try
                {
                    String broadcastMessage = getBroadcastMessage();
                    if (!broadcastMessage.equals("") && BcAutoBroadcast.running) {
                        boolean toConsole = BcAutoBroadcast.plugin.getConfig().getBoolean("auto broadcast in console");

                        // A null permission means no permission filter. The worlds-only case
                        // passes "" because the lower method treats "" as no filter.
                        if (broadcastPermission == null && (broadcastWorlds == null || broadcastWorlds.isEmpty())) {
                            sendBroadcastMessage(broadcastMessage, toConsole);
                        } else if (broadcastPermission != null && (broadcastWorlds == null || broadcastWorlds.isEmpty())){
                            sendBroadcastMessage(broadcastMessage, broadcastPermission, toConsole);
                        } else if (broadcastPermission == null) {
                            sendBroadcastMessage(broadcastMessage, "", broadcastWorlds, toConsole);
                        } else {
                            sendBroadcastMessage(broadcastMessage, broadcastPermission, broadcastWorlds, toConsole);
                        }
                    }

                    // Clearing the finished task first keeps scheduleNewAutoBroadcast from
                    // throwing.
                    cancelScheduledBroadcast();
                    BcMessages.sendDebugInfo("Broadcast delay: " + broadcastDelay, BcMessages.Priority.MEDIUM);
                    // The next delay must be read here, before resetOptions sets it to null. A
                    // time= value therefore sets the gap that follows its own line.
                    // With no delay set (no lines) or after the eleventh bad line, the file stops.
                    if (BcAutoBroadcast.running && lineErrors <= 10 && broadcastDelay != null) {
                        scheduleNewAutoBroadcast(broadcastDelay);
                    }
                    // Options are handled after the next run is scheduled, so "stop broadcast"
                    // cancels that new run.
                    handleBroadcastOption();
                    resetOptions();
                }
                catch (IOException e)
                {
                    sendBroadcastException("An error occurred while sending a broadcast", e);
                }
            }
        });
    }

    /**
     * Sends the private broadcast on the main server thread
     * @param permission The permission needed to get the broadcast
     */
    private void sendBroadcast(final String permission) {
        Bukkit.getScheduler().runTask(BcAutoBroadcast.plugin, new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    String broadcastMessage = getBroadcastMessage();
                    if (!broadcastMessage.equals("") && BcAutoBroadcast.running) {
                        sendBroadcastMessage(broadcastMessage, permission, BcAutoBroadcast.plugin.getConfig().getBoolean("auto broadcast in console"));
                    }

                    cancelScheduledBroadcast();
                    if (BcAutoBroadcast.running && lineErrors <= 10 && broadcastDelay != null) {
                        scheduleNewAutoBroadcast(broadcastDelay, permission);
                    }
                    handleBroadcastOption();
                    resetOptions();
                }
                catch (IOException e)
                {
                    sendBroadcastException("An error occurred while sending a private broadcast", e);
                }
            }
        });
    }

    /**
     * Send the exception message as a warning on the main server thread
     * @param message The message to send in chat
     */
    private void sendBroadcastException(final String message) {
        // The warning is deferred to a later tick on the main thread.
        Bukkit.getScheduler().runTask(BcAutoBroadcast.plugin, new Runnable() {
            @Override
            public void run()
            {
                BcMessages.sendWarning(message, true);
            }
        });
    }

    /**
     * Send the exception message as a warning and a debug warning on the main server thread
     * @param message The message to send in chat
     * @param exception The exception that occurred
     */
    private static void sendBroadcastException(final String message, final Exception exception) {
        Bukkit.getScheduler().runTask(BcAutoBroadcast.plugin, new Runnable() {
            @Override
            public void run()
            {
                BcMessages.sendWarning(message, true);
                BcMessages.sendDebugWarning(message, exception, BcMessages.Priority.HIGHEST);
            }
        });
    }

    /**
     * Send a broadcast message to the server
     * @param broadcastMessage The message you want to broadcast
     * @param toConsole Also send the message to the console
     */
    private static void sendBroadcastMessage(String broadcastMessage, boolean toConsole) {
        sendBroadcastMessage(broadcastMessage, "", toConsole);
    }

    /**
     * Send the message only to the online players with a certain permission
     * @param broadcastMessage The message you want to broadcast
     * @param permission The permission needed to get the message
     * @param toConsole Also send the message to the console
     */
    private static void sendBroadcastMessage(String broadcastMessage, String permission, boolean toConsole) {
        sendBroadcastMessage(broadcastMessage, permission, new ArrayList<String>(), toConsole);
    }

    /**
     * Send the message only to the online players with a certain permission and in certain worlds
     * @param broadcastMessage The message you want to broadcast
     * @param permission The permission needed to get the message
     * @param worlds The worlds the players must be in to get the message
     * @param toConsole Also send the message to the console
     */
    private static void sendBroadcastMessage(String broadcastMessage, String permission, List<String> worlds, boolean toConsole) {
        // An empty permission means no permission check, and an empty list means every world. A
        // player gets the message once for each listed entry that equals their world's name
        // (case-sensitive), so a world listed twice sends it twice. toConsole only adds a copy via
        // sendInfo.
        if (toConsole) {
            if (permission.equals("") && worlds.isEmpty()) {
                BcMessages.sendDebugInfo("No permission and world given", BcMessages.Priority.HIGH);
                for (Player player : Bukkit.getOnlinePlayers()) {
                    player.sendMessage(broadcastMessage);
                }
                BcMessages.sendInfo(broadcastMessage, false);
            } else if (!permission.equals("") && worlds.isEmpty()) {
                BcMessages.sendDebugInfo("Permission given, but no world", BcMessages.Priority.HIGH);
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (player.hasPermission(permission)) {
                        player.sendMessage(broadcastMessage);
                    }
                }
                BcMessages.sendInfo(broadcastMessage, false);
            } else if (permission.equals("")) {
                BcMessages.sendDebugInfo("World given, but no permission", BcMessages.Priority.HIGH);
                for (Player player : Bukkit.getOnlinePlayers()) {
                    for (String world : worlds) {
                        if (player.getWorld().getName().equals(world)) {
                            player.sendMessage(broadcastMessage);
                        }
                    }
                }
                BcMessages.sendInfo(broadcastMessage, false);
            } else {
                BcMessages.sendDebugInfo("Permission and world given", BcMessages.Priority.HIGH);
                for (Player player : Bukkit.getOnlinePlayers()) {
                    for (String world : worlds) {
                        if (player.hasPermission(permission) && player.getWorld().getName().equals(world)) {
                            player.sendMessage(broadcastMessage);
                        }
                    }
                }
                BcMessages.sendInfo(broadcastMessage, false);
            }
        } else if (permission.equals("") && worlds.isEmpty()) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                player.sendMessage(broadcastMessage);
            }
        } else if (!permission.equals("") && worlds.isEmpty()) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.hasPermission(permission)) {
                    player.sendMessage(broadcastMessage);
                }
            }
        } else if (permission.equals("")) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                for (String world : worlds) {
                    if (player.getWorld().getName().equals(world)) {
                        player.sendMessage(broadcastMessage);
                    }
                }
            }
        } else {
            for (Player player : Bukkit.getOnlinePlayers()) {
                for (String world : worlds) {
                    if (player.hasPermission(permission) && player.getWorld().getName().equals(world)) {
                        player.sendMessage(broadcastMessage);
                    }
                }
            }
        }
    }

    /**
     * Gets the broadcaster options list. First it checks if its null or empty, to skip this action.
     * Then the broadcaster performs the options: reload, stop broadcast, start file, start next after reload
     * or stop server.
     */
    private void handleBroadcastOption() {
        if (this.broadcastOptions != null && !this.broadcastOptions.isEmpty()) {
            for (String option : this.broadcastOptions) {
                if (option.equalsIgnoreCase("reload")) {
                    BcMessages.sendDebugInfo("Reloading server by option", BcMessages.Priority.HIGH);
                    Bukkit.reload();
                } else if (option.equalsIgnoreCase("stop broadcast")) {
                    BcMessages.sendDebugInfo("Stopping broadcast by option", BcMessages.Priority.HIGH);
                    this.cancelScheduledBroadcast();
                } else if (option.contains("start file ")) {
                    option = option.replace("start file ", "");
                    String fileNameToStart;
                    int lineNumber;

                    if (option.contains(" at")) {
                        fileNameToStart = option.substring(0, option.indexOf(" at"));

                        option = option.substring(option.indexOf(" at") + 1, option.length());
                        lineNumber = Integer.parseInt( option.replace("at ", "") ) - 1;
                    } else {
                        fileNameToStart = option;
                        lineNumber = 0;
                    }

                    // Trailing spaces are trimmed from the name before it is used as the registry
                    // key.
                    while (fileNameToStart.endsWith(" ")) {
                        fileNameToStart = fileNameToStart.substring(0, fileNameToStart.length()-1);
                    }

                    BcMessages.sendDebugInfo("Starting file " + fileNameToStart + " from file " + this.messageFileName + " at line " + (lineNumber+1) + " by option", BcMessages.Priority.HIGH);
                    if (plugin.getMessageFileFromConfig(fileNameToStart.trim()) != null) {
                        try {
                            Bukkit.getLogger().warning("Name: " + fileNameToStart.trim() + ".");
                            // forceNew replaces any broadcast registered under this name and
                            // cancels the replaced instance's task.
                            BcAutoBroadcast newBroadcast = new BcAutoBroadcast(fileNameToStart.trim(), true);
                            // The current line is set two below n because the next broadcast
                            // advances before reading. For example, "at 3" gives lineNumber 2 and
                            // currentLine 1, so index 2 is read. Without "at", currentLine is -1
                            // and reading starts at index 0.
                            newBroadcast.setCurrentLine(lineNumber-1);
                            newBroadcast.scheduleNewAutoBroadcast(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (option.equalsIgnoreCase("start next after reload")) {
                    BcMessages.sendDebugInfo("Starting next line after reload by option", BcMessages.Priority.HIGH);
                    // The current line is stored under "start after reload.<name>" before
                    // reloading, so the position can be picked up after the reload.
                    SettingsManager.getInstance().getData().set("start after reload." + this.messageFileName, this.getCurrentLine());
                    SettingsManager.getInstance().saveData();
                    Bukkit.reload();
                } else if (option.equalsIgnoreCase("stop server")) {
                    BcMessages.sendDebugInfo("Stopping server by option", BcMessages.Priority.HIGH);
                    // A world save is requested before shutting down; if it fails, this only
                    // warns.
                    if (!Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "save-all")) {
                        BcMessages.sendWarning("Unable to save-all before stopping the server!", true);
                    }
                    Bukkit.getServer().shutdown();
                } else {
                    BcMessages.sendDebugWarning("Something went wrong when handling options", BcMessages.Priority.HIGHEST);
                    BcMessages.sendDebugWarning("A unknown broadcast option came through", BcMessages.Priority.HIGHEST);
                }
            }
            BcMessages.sendDebugInfo("Removing all broadcast options for this message", BcMessages.Priority.HIGHEST);
            // Options belong to a single message, and clearing them keeps them from firing again
            // on the next run.
            this.broadcastOptions.clear();
        }
    }

    /**
     * Reset the options back to default value
     */
    private void resetOptions() {
        // Runs after every broadcast so per-line values never carry over. setDefaults refills
        // prefix, suffix and delay before the next line is read.
        this.broadcastPrefix = null;
        this.broadcastSuffix = null;
        this.broadcastDelay = null;
        this.broadcastPermission = null;
        this.broadcastOptions = new ArrayList<String>();
        this.broadcastWorlds = new ArrayList<>();
    }

}
