/*
 * Bukkit plugin entry point that wires up commands, config, message files, the event listener,
 * automatic broadcasts, an optional asynchronous update check and stats reporting. onEnable runs
 * these steps in a fixed order: the interval is read before setupAutoBroadcaster uses it,
 * firstRunSettings writes the config and message files before msgFile and the broadcaster look
 * them up, and settings.setup runs before its data is read. State is shared through static fields:
 * plugin holds the enabled instance, running gates scheduling, and configValues carries old config
 * values from setConfigValues to updateConfig.
 */
package me.obvavex.Broadcast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Player;
import org.bukkit.entity.Slime;
import org.bukkit.entity.Wither;
import org.bukkit.entity.Wolf;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The enabled instance is stored in the static plugin field at the start of onEnable, and the
 * class also serves as the source of config lookups, usage text and entity counts.
 */
public class Main extends JavaPlugin {


    /**
     * Variables (Bukkit plugin stuff)
     **/

    public static Main plugin;
    /**
     * Every message goes to the shared server logger, so chatPrefix is prepended by hand on each
     * call.
     */
    public static final Logger logger = Logger.getLogger("Minecraft");
    /**
     * Compared with the "config version" value in firstRunSettings, where any difference makes the
     * bundled config.yml replace the existing one, after which the old values are restored.
     */
    private static final double CONFIG_VERSION = 1.0;
    /**
     * Static and true from the start. setupAutoBroadcaster only ever sets it to false, and it only
     * schedules broadcasts while it is still true.
     */
    public static boolean running = true;
    public boolean autoEnabled;
    public boolean autoUpdate;
    public long interval;
    protected BcUpdateChecker updateChecker;
    private BcListener bcListener = new BcListener(this);
    /**
     * Static snapshot of every config path and value, filled by setConfigValues just before the
     * bundled config overwrites the file and read back by updateConfig.
     */
    private static Map<String, Object> configValues = new HashMap<String, Object>();


    /**
     * Data
     **/

    public final File dir = new File("plugins/broad-cast");
    /**
     * Built from dir's string form, so it resolves to plugins/broad-cast/messages relative to the
     * server's working directory.
     */
    public final File messageDir = new File(dir + "/messages");
    public File msgFile;
    /**
     * Whether this file exists decides between a first run and a version check in
     * firstRunSettings.
     */
    public final File yml = new File(dir, "config.yml");
    public String chatPrefix = "[Broadcast++]";
    /**
     * Set when the class loads; onEnable then replaces it with either a stored startup time or the
     * current time.
     */
    public static long serverStartTime = System.currentTimeMillis();


    /**
     * Singleton settings store that holds the server startup time; setup(this) must run before
     * getData is read.
     */
    private SettingsManager settings = SettingsManager.getInstance();

    /**
     * Messages
     **/

    public String noPermMessage = ChatColor.RED + "You don't have permission to do that!";


    //called on server shut down or reload
    @Override
    public void onDisable() {
        // Persists the settings data, including any startup time written to it, when the plugin
        // shuts down.
        settings.saveData();
        logger.info(String.format("%s v%s is now disabled", this.chatPrefix, this.getDescription().getVersion()));
    }

    //called as soon as the server starts
    @Override
    public void onEnable() {

        plugin = this;

        //settings
        autoUpdate = getConfig().getBoolean("Auto update");
        // The config value is in minutes and is stored here multiplied by 60, so 5 becomes 300.
        // setupAutoBroadcaster reads this, so it has to be set before that call.
        interval = getConfig().getLong("Message Interval");
        interval *= 60;

        //command executor
        setupCommands();

        //Config
        firstRunSettings();

        // Resolves the config value under Message files.default to a file inside messageDir; File
        // throws a NullPointerException if that value is null.
        msgFile = new File(this.messageDir, getConfig().getString("Message files.default"));

        //set gameState of the plugin
        setupAutoBroadcaster();

        /** Listener for events (broadcasts certain messages for events **/

        //plugin manager
        PluginManager pm = getServer().getPluginManager();
        //events/listeners
        pm.registerEvents(bcListener, this);

        settings.setup(this);

        try {
            // A nonzero stored startup time is used once and then reset to 0 and saved; 0 means a
            // fresh start, which counts from now. If the key is missing, get yields null, equals
            // throws, and the catch falls back to the current time too.
            if (!settings.getData().get("server startup time").equals(0)) {
                serverStartTime = settings.getData().getLong("server startup time");
                settings.getData().set("server startup time", 0);
                settings.saveData();
            } else {
                serverStartTime = System.currentTimeMillis();
            }
        } catch (NullPointerException e) {
            serverStartTime = System.currentTimeMillis();
        }

        printLog(String.format("v%s is now enabled", this.getDescription().getVersion()));

        if (!autoUpdate) {
            logger.info(String.format("%s Auto update check disabled", this.chatPrefix));
        } else {
            // The update check runs on a scheduler thread so the fetch does not block server
            // startup; it only logs its results.
            Bukkit.getScheduler().runTaskAsynchronously(this, new Runnable() {
                @Override
                public void run() {
                    checkForUpdates();
                }
            });
        }


        try {
            // Failure to start stats reporting only logs a line and does not stop the plugin from
            // enabling.
            Metrics metrics = new Metrics(this);
            metrics.start();
            System.out.println(this.chatPrefix + " Sending stats to mcstats");
        } catch (IOException e) {
            System.out.println("Failed to submit stats to metrics");
        }
    }

    /**
     * First run events
     */

    public void firstRunSettings() {

        // A missing config.yml gets the bundled default; otherwise a version mismatch snapshots
        // the old values, overwrites the file with the bundled one, reloads it and copies the old
        // values back. For example, an old file with config version 0.9 and Message Interval 10
        // ends with version 1.0 and interval 10.
        if (!yml.exists()) {
            saveDefaultConfig();
        } else if (getConfig().getDouble("config version") != CONFIG_VERSION) {
            setConfigValues();
            saveResource("config.yml", true);
            reloadConfig();
            updateConfig();
        }

        // Runs in both branches, so message files are checked on every enable.
        this.createMessageFiles();
    }

    /**
     * creates the message files
     */

    public void createMessageFiles() {
        // getKeys(true) returns nested paths as well as top-level keys; when the section has none,
        // the names default and other are used instead.
        Set<String> messageFiles = getConfig().getConfigurationSection("Message files").getKeys(true);
        if (messageFiles.isEmpty()) {
            messageFiles.add("default");
            messageFiles.add("other");
        }
        for (String messageFile : messageFiles) {
            // The file name is the config value, not the key, so the key default with the value
            // messages.txt becomes messages/messages.txt.
            File file = new File(this.messageDir, getConfig().getString("Message files." + messageFile));
            if (!file.exists()) {
                // mkdir is attempted for each missing file and returns false when the directory
                // already exists, so the warning also appears in that case.
                if (this.messageDir.mkdir()) {
                    logger.info("message directory made!");
                } else {
                    logger.warning("unable to make message directory!");
                }
                try {
                    logger.info(this.chatPrefix + " creating " + messageFile + " messages file");
                    FileWriter fileWriter = new FileWriter(file);
                    BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

                    // Only the file under the default key gets sample lines, and any other file is
                    // created empty. Each line may start with quoted prefix, suffix or time
                    // attributes, and %name% placeholders appear in the text; the last line has no
                    // trailing newline.
                    if (messageFile.equalsIgnoreCase("default")) {
                        bufferedWriter.write("prefix=\"[plugin]\" This server is running &6Broadcast++\n");
                        bufferedWriter.write("prefix=\"[uptime]\" time=\"0\" Server up time: %uptime-days% days, %uptime-hours% hours, %uptime-minutes% minutes, %uptime-seconds% seconds\n");
                        bufferedWriter.write("prefix=\"[mobs]\" time=\"0\" Mobs on the server: %mobs% mobs total, %mobs-boss% bosses, %mobs-hostile% hostile mobs, %mobs-passive% passive mobs\n");
                        bufferedWriter.write("prefix=\"[players]\" Online players: %players%\n");
                        bufferedWriter.write("suffix=\", or use /bca add!\" Add more messages to the messages.txt\n");
                        bufferedWriter.write("suffix=\", or use /bca add!\" Add more messages to the messages.txt");
                    }
                    bufferedWriter.close();
                } catch (IOException e) {
                    logger.warning(this.chatPrefix + " unable to create " + file.getName());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Test to see if the plugin needs an update
     */

    public void checkForUpdates() {
        this.updateChecker = new BcUpdateChecker(this, "http://dev.bukkit.org/server-mods/broad-cast/files.rss");
        // updateNeeded runs first, then isUpdateNeeded, isUpdateBeta, getVersion and getLink are
        // read from the same checker.
        updateChecker.updateNeeded();
        if (updateChecker.isUpdateNeeded()) {
            // A stable release is always announced, a beta only when "check beta" is true, and
            // otherwise nothing is logged.
            if (!updateChecker.isUpdateBeta()) {
                logger.info(String.format("%s a new version is available: %s", this.chatPrefix, updateChecker.getVersion()));
                logger.info(String.format("Get it from: %s", updateChecker.getLink()));
            } else if (getConfig().getBoolean("check beta")) {
                logger.info(String.format("%s There is a new beta build available for download\nPlease note, Beta builds will most likely contain bugs", this.chatPrefix));
                logger.info(String.format("%s the last stable build is: %s", this.chatPrefix, updateChecker.getVersion()));
            }
        } else {
            logger.info(String.format("%s You are running the most up to date version", this.chatPrefix));
        }
    }

    /**
     * creates the commands for the plugin
     */

    public void setupCommands() {

        // Every command gets its own executor instance; getCommand returns null for a name that
        // plugin.yml does not declare.
        getCommand("bc").setExecutor(new BcCommandExecutor(this));
        getCommand("hi").setExecutor(new BcCommandExecutor(this));
        getCommand("heroBrine").setExecutor(new BcCommandExecutor(this));
        getCommand("godSay").setExecutor(new BcCommandExecutor(this));
        getCommand("bca").setExecutor(new BcCommandExecutor(this));
        getCommand("bcInfo").setExecutor(new BcCommandExecutor(this));
        getCommand("bcHelp").setExecutor(new BcCommandExecutor(this));
        getCommand("server").setExecutor(new BcCommandExecutor(this));
        getCommand("gmCheck").setExecutor(new BcCommandExecutor(this));
        getCommand("bcReload").setExecutor(new BcCommandExecutor(this));
        getCommand("bye").setExecutor(new BcCommandExecutor(this));
    }

    /**
     * sets the state of the broadcaster, and starts the auto-broadcasts
     */

    public void setupAutoBroadcaster() {
        autoEnabled = getConfig().getBoolean("Auto-Enabled");

        // The auto broadcaster is off when disabled in config or when the interval is below 1.
        // Both cases clear running and return before anything is scheduled.
        if (!autoEnabled) {
            running = false;
            logger.info(String.format("%s Auto broadcaster disabled by default", this.chatPrefix));
            return;
        } else if (interval < 1) {
            running = false;
            logger.warning(String.format("%s not enough minutes between auto broadcasts", this.chatPrefix));
            logger.warning(String.format("%s auto broadcaster will not start until there is at least 1 minute between the auto broadcasts", this.chatPrefix));
            return;
        } else if (running) {
            try {
                // Splits only on a comma followed by a space, so "default, other" schedules two
                // broadcasts with no delay, while "default,other" is looked up as one name. Any
                // exception, such as a missing key making getString return null, is caught and
                // printed.
                String[] messageFiles = getConfig().getString("Auto-Enabled message files").split(", ");
                for (String messageFile : messageFiles) {
                    BcAutoBroadcast.scheduleNewAutoBroadcast(0L, this.getMessageFileFromConfig(messageFile));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * returns the mob count
     */

    public int[] getEntityData() {
        // Returns three counts across all worlds. Index 0 holds hostile mobs, index 1 bosses and
        // index 2 the rest. Players are not counted.
        String[] worldNames = new String[Bukkit.getServer().getWorlds().size()];
        int count = 0;
        int[] entity = new int[3];

        // World names are gathered first, and each world is then fetched again by name for its
        // entity list.
        for (World w : Bukkit.getServer().getWorlds()) {
            worldNames[count] = w.getName();
            count++;
        }

        for (String worldName : worldNames) {
            List<Entity> entities = Bukkit.getServer().getWorld(worldName).getEntities();


            for (Entity e : entities) {
                if (e instanceof LivingEntity) {
                    // Wolves and pig zombies count as hostile only while angry and otherwise as
                    // passive; they are tested before Monster, so an unangered pig zombie is not
                    // counted as hostile.
                    if (e instanceof Wolf) {
                        if (((Wolf) e).isAngry()) {
                            entity[0]++;
                        } else {
                            entity[2]++;
                        }
                    } else if (e instanceof PigZombie) {
                        if (((PigZombie) e).isAngry()) {
                            entity[0]++;
                        } else {
                            entity[2]++;
                        }
                    } else if (e instanceof EnderDragon || e instanceof Wither) {
                        entity[1]++;
                    } else if (e instanceof Slime) {
                        entity[0]++;
                    } else if (e instanceof Monster) {
                        entity[0]++;
                    } else if (!(e instanceof Player)) {
                        entity[2]++;
                    }

                }
            }
        }
        return entity;
    }

    /**
     * sends the usage of the command
     */

    public void sendUsage(CommandSender sender, int option) {
        // option picks the usage block: 1 is the full /bca list, 2 is the see forms, and 3 to 9
        // are single commands; any other value sends nothing.
        String usagePrefix = ChatColor.RED + "Usage: /";
        switch (option) {
            case 1:
                sender.sendMessage(usagePrefix + "bca start");
                sender.sendMessage(usagePrefix + "bca stop");
                sender.sendMessage(usagePrefix + "bca info");
                sender.sendMessage(usagePrefix + "bca restart");
                sender.sendMessage(usagePrefix + "bca see help");
                sender.sendMessage(usagePrefix + "bca next <number>");
                sender.sendMessage(usagePrefix + "bca previous <number>");
                sender.sendMessage(usagePrefix + "bca say");
                sender.sendMessage(usagePrefix + "bca add");
                sender.sendMessage(usagePrefix + "bca help");
                break;
            case 2:
                sender.sendMessage(usagePrefix + "bca see <number>");
                sender.sendMessage(usagePrefix + "bca see next <number>");
                sender.sendMessage(usagePrefix + "bca see previous <number>");
                break;
            case 3:
                sender.sendMessage(usagePrefix + "herobrine <message>");
                break;
            case 4:
                sender.sendMessage(usagePrefix + "godsay <message>");
                break;
            case 5:
                sender.sendMessage(usagePrefix + "bca see <number>");
                break;
            case 6:
                sender.sendMessage(usagePrefix + "bca next <number>");
                break;
            case 7:
                sender.sendMessage(usagePrefix + "bca previous <number>");
                break;
            case 8:
                sender.sendMessage(usagePrefix + "server <message>");
                break;
            case 9:
                sender.sendMessage(usagePrefix + "bca remove <number>");
                break;
        }
    }

    /**
     * returns the name of the file, from the name of the config
     */

    public String getMessageFileFromConfig(String name) {
        // Maps a config key such as default to its file name; returns null when the key is absent.
        return getConfig().getString("Message files." + name);
    }

    /**
     * returns the name in the config from the name of the file
     */

    public String getMessageFileNameFromConfig(String fileName) {

        // Reverse lookup that scans keys in order and returns the first whose file name equals
        // fileName, or null when none matches.
        Set<String> messageFiles = getConfig().getConfigurationSection("Message files").getKeys(true);
        for (String messageFile : messageFiles) {
            if (getMessageFileFromConfig(messageFile).equals(fileName)) {
                return messageFile;
            }
        }
        return null;
    }

    /**
     * update the config to the newest version, when a new release comes
     */

    private void setConfigValues() {
        // getValues(true) flattens nested sections into dotted paths, so the snapshot holds every
        // level of the old config.
        configValues = getConfig().getValues(true);
    }

    private void updateConfig() {
        for (String key : configValues.keySet()) {
            // Only the exact paths "config version" and "message files" keep their new values;
            // nested paths such as "Message files.default" still pass this check and are restored.
            if (!key.equalsIgnoreCase("config version") && !key.equalsIgnoreCase("message files")) {
                getConfig().set(key, configValues.get(key));
            }
        }

        // Writes the merged values back to config.yml so the restored settings survive the next
        // load.
        saveConfig();
        printLog("updated config!");
    }

    /**
     * prints stuff in the console
     */

    public void printLog(String message) {
        logger.info(this.chatPrefix + " " + message);
    }

    public void printDebug(String message) {
        // The DEBUG flag is read on every call, so a config reload turns debug output on or off
        // without restarting.
        if (getConfig().getBoolean("DEBUG")) {
            logger.info(this.chatPrefix + " [DEBUG] " + message);
        }
    }
}
