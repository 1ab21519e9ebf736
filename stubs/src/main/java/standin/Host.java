// Stand-in for the game server (the host that loads the plug-in): no game server can be had here,
// so this does the host's part for the plug-in and no more.
package standin;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Player;
import org.bukkit.entity.Slime;
import org.bukkit.entity.Wither;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Loads plug-in jars, each through a class loader of its own, enables them, runs their commands
 * and events, and stands in for the players and worlds. Everything it logs and sends is printed,
 * and kept for the tests.
 */
public class Host implements Server, PluginManager {

    /** The log handler of the latest host; a new host takes its place. */
    private static Handler logHandler;

    private final Logger logger = Logger.getLogger("Minecraft");
    private final PrintStream out;
    private final List<String> logLines = new ArrayList<String>();
    private final Scheduler scheduler = new Scheduler();
    private final ConsoleSender console = new ConsoleSender();
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<String, StandInWorld>();
    private final List<StandInPlayer> players = new ArrayList<StandInPlayer>();
    private final List<File> jars = new ArrayList<File>();
    private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
    private final Map<String, Object> permissionDefaults = new HashMap<String, Object>();
    private final List<Object[]> eventHandlers = new ArrayList<Object[]>();
    private final Set<String> ops = new HashSet<String>();
    private boolean stopped;

    /** The console: it holds every permission, and prints what it is sent. */
    public final class ConsoleSender implements CommandSender {

        private final List<String> messages = new ArrayList<String>();

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(String message) {
            messages.add(message);
            print(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        public List<String> getMessages() {
            return messages;
        }
    }

    public Host(PrintStream out) {
        this.out = out;
        Bukkit.setServer(this);
        if (logHandler != null) {
            logger.removeHandler(logHandler);
        }
        logHandler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                String line = "[" + record.getLevel() + "] " + record.getMessage();
                logLines.add(line);
                print(line);
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        logger.setUseParentHandlers(false);
        logger.addHandler(logHandler);
        world("world");
    }

    void print(String line) {
        out.println(line.replaceAll(ChatColor.COLOR_CHAR + "[0-9a-fk-or]", ""));
    }

    // Plug-ins

    /** Loads and enables the plug-in jars. */
    public void start(List<File> pluginJars) {
        jars.addAll(pluginJars);
        loadAndEnable();
    }

    private void loadAndEnable() {
        List<PluginClassLoader> loaders = new ArrayList<PluginClassLoader>();
        for (File jar : jars) {
            try {
                loaders.add(new PluginClassLoader(jar, this));
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Could not load " + jar, e);
            }
        }
        // Each plug-in comes after the plug-ins its plugin.yml depends on, whatever its jar is called.
        for (boolean created = true; created;) {
            created = false;
            for (Iterator<PluginClassLoader> waiting = loaders.iterator(); waiting.hasNext();) {
                PluginClassLoader loader = waiting.next();
                List<PluginClassLoader> dependencies = new ArrayList<PluginClassLoader>();
                for (String name : loader.getDescription().getDepend()) {
                    JavaPlugin dependency = getPlugin(name);
                    if (dependency != null) {
                        dependencies.add((PluginClassLoader) dependency.getClass().getClassLoader());
                    }
                }
                if (dependencies.size() < loader.getDescription().getDepend().size()) {
                    continue;
                }
                waiting.remove();
                created = true;
                try {
                    JavaPlugin plugin = loader.createPlugin(dependencies);
                    registerCommands(plugin);
                    plugins.add(plugin);
                } catch (Exception | LinkageError e) {
                    logger.log(Level.SEVERE, "Could not load " + loader.getDescription().getName(), e);
                }
            }
        }
        for (PluginClassLoader loader : loaders) {
            logger.severe("Could not load " + loader.getDescription().getName() + ": it depends on "
                    + loader.getDescription().getDepend() + ", which are not all there");
        }
        for (JavaPlugin plugin : plugins) {
            logger.info("Enabling " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
            try {
                plugin.onEnable();
            } catch (Throwable thrown) {
                logger.log(Level.SEVERE, "Error while enabling " + plugin.getDescription().getName(), thrown);
            }
        }
    }

    private void registerCommands(JavaPlugin plugin) {
        for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
            Map<String, Object> settings = entry.getValue();
            PluginCommand command = new PluginCommand((String) settings.get("permission"), (String) settings.get("usage"));
            commands.put(entry.getKey().toLowerCase(Locale.ROOT), command);
            Object aliases = settings.get("aliases");
            for (Object alias : aliases instanceof List ? (List<?>) aliases : Arrays.asList(aliases)) {
                if (alias != null) {
                    commands.putIfAbsent(String.valueOf(alias).toLowerCase(Locale.ROOT), command);
                }
            }
        }
        for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getPermissions().entrySet()) {
            permissionDefaults.put(entry.getKey(), entry.getValue().get("default"));
        }
    }

    /** Disables the plug-ins in the reverse of their enabling, so each goes before those it depends on. */
    private void disableAll() {
        Collections.reverse(plugins);
        for (JavaPlugin plugin : plugins) {
            logger.info("Disabling " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
            try {
                plugin.onDisable();
            } catch (Throwable thrown) {
                logger.log(Level.SEVERE, "Error while disabling " + plugin.getDescription().getName(), thrown);
            }
            scheduler.cancelTasks(plugin);
        }
        plugins.clear();
        commands.clear();
        permissionDefaults.clear();
        eventHandlers.clear();
    }

    /** The enabled plug-in of that name, or null. */
    public JavaPlugin getPlugin(String name) {
        for (JavaPlugin plugin : plugins) {
            if (plugin.getDescription().getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    @Override
    public void reload() {
        disableAll();
        loadAndEnable();
        logger.info("Reload complete.");
    }

    @Override
    public void shutdown() {
        if (!stopped) {
            logger.info("Stopping the server");
            disableAll();
            stopped = true;
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    /** Makes the player of that name op or not, online or not. */
    public void setOp(String name, boolean op) {
        if (op) {
            ops.add(name.toLowerCase(Locale.ROOT));
        } else {
            ops.remove(name.toLowerCase(Locale.ROOT));
        }
    }

    boolean isOp(String name) {
        return ops.contains(name.toLowerCase(Locale.ROOT));
    }

    boolean isDefaultPermission(String permission) {
        return Boolean.TRUE.equals(permissionDefaults.get(permission));
    }

    // Events

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, the plugin argument is ignored, and priority and
        // ignoreCancelled are not read, so handlers run in the order they were registered; real
        // Bukkit also takes a listener's non-public handlers and orders the calls by priority.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1) {
                eventHandlers.add(new Object[] { listener, method });
            }
        }
    }

    private void callEvent(Object event) {
        for (Object[] handler : new ArrayList<Object[]>(eventHandlers)) {
            Method method = (Method) handler[1];
            if (method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(handler[0], event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    logger.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName()
                            + " to " + handler[0].getClass().getName(), e.getCause() != null ? e.getCause() : e);
                }
            }
        }
    }

    // Commands

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * Runs a command line, without its slash: the server's own reload, save-all and stop, or a
     * plug-in's command after the permission plugin.yml gives it is checked. False when there is
     * no such command.
     */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        String label = words[0].toLowerCase(Locale.ROOT);
        // Only these four server commands exist here; any other, such as help, op or plugins, goes
        // on to the plug-ins' commands and is unknown if none of them has it.
        if (label.equals("reload") || label.equals("rl") || label.equals("save-all") || label.equals("stop")) {
            if (!sender.hasPermission("bukkit.command." + label)) {
                sender.sendMessage(ChatColor.RED + "You do not have permission to run this command.");
            } else if (label.equals("save-all")) {
                // Nothing is written; the real save-all saves each world, while this only logs the
                // line.
                logger.info("Saved the world");
            } else if (label.equals("stop")) {
                // On the real server stopping also ends the process; here shutdown only disables
                // the plug-ins and marks the host stopped, and the JVM keeps running.
                shutdown();
            } else {
                reload();
            }
            return true;
        }
        PluginCommand command = commands.get(label);
        if (command == null) {
            return false;
        }
        if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to run this command.");
            return true;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        try {
            boolean handled = command.getExecutor() != null && command.getExecutor().onCommand(sender, command, label, args);
            if (!handled && command.getUsage() != null) {
                for (String line : command.getUsage().replace("<command>", label).split("\n")) {
                    sender.sendMessage(line);
                }
            }
        } catch (Throwable thrown) {
            logger.log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "'", thrown);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while running this command");
        }
        return true;
    }

    /** A line typed at the console. */
    public void consoleCommand(String line) {
        // The line is run as typed, whatever the handlers set on the event, where the real server
        // runs the command the event holds after the handlers.
        callEvent(new ServerCommandEvent(line));
        if (!dispatchCommand(console, line)) {
            console.sendMessage("Unknown command: " + line);
        }
    }

    /** A command the player types, with or without its slash. */
    public void playerCommand(String name, String line) {
        StandInPlayer player = player(name);
        String typed = line.startsWith("/") ? line : "/" + line;
        // Neither the event's cancel flag nor a changed message is read, unlike the real server,
        // which skips a cancelled command and runs the message the event holds.
        callEvent(new PlayerCommandPreprocessEvent(typed));
        if (!dispatchCommand(player, typed.substring(1))) {
            player.sendMessage("Unknown command: " + typed);
        }
    }

    @Override
    public CommandSender getConsoleSender() {
        return console;
    }

    public ConsoleSender getConsole() {
        return console;
    }

    // Players and worlds

    /** A player connects into the world of that name. */
    public StandInPlayer join(String name, String worldName) {
        StandInPlayer player = new StandInPlayer(this, name, world(worldName));
        players.add(player);
        logger.info(name + " joined the game");
        // The event's join message is never sent to the players, as the real server does; the join
        // is only logged.
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(String name) {
        players.remove(player(name));
        // No PlayerQuitEvent is called, unlike on the real server, so plug-ins never hear that the
        // player left.
        logger.info(name + " left the game");
    }

    /** The online player of that name; an error when there is none. */
    public StandInPlayer player(String name) {
        StandInPlayer player = (StandInPlayer) getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private StandInWorld world(String name) {
        StandInWorld world = worlds.get(name);
        if (world == null) {
            world = new StandInWorld(this, name);
            worlds.put(name, world);
        }
        return world;
    }

    /**
     * Puts a mob into the world: zombie, slime, wolf, pig-zombie, ender-dragon, wither or animal (a
     * passive one); "angry-" before wolf or pig-zombie makes it angry.
     */
    public void summon(String kind, String worldName) {
        final StandInWorld world = world(worldName);
        final boolean angry = kind.startsWith("angry-");
        Map<String, Class<?>> kinds = new HashMap<String, Class<?>>();
        kinds.put("zombie", Monster.class);
        kinds.put("slime", Slime.class);
        kinds.put("wolf", Wolf.class);
        kinds.put("pig-zombie", PigZombie.class);
        kinds.put("ender-dragon", EnderDragon.class);
        kinds.put("wither", Wither.class);
        kinds.put("animal", LivingEntity.class);
        Class<?> type = kinds.get(kind.replaceFirst("^angry-", ""));
        if (type == null) {
            throw new IllegalArgumentException("no mob of kind " + kind);
        }
        world.add((Entity) Proxy.newProxyInstance(Host.class.getClassLoader(), new Class<?>[] { type },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "isAngry":
                        return angry;
                    case "getWorld":
                        return world;
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return kind;
                    }
                }));
    }

    @Override
    public Player[] getOnlinePlayers() {
        return players.toArray(new Player[0]);
    }

    @Override
    public int getMaxPlayers() {
        // Fixed at 20; the real server reads the limit from its settings.
        return 20;
    }

    @Override
    public Player getPlayer(String name) {
        // Matches the whole name, ignoring case; Bukkit's getPlayer also takes the start of a name
        // and picks the closest online player.
        for (StandInPlayer player : players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<World>(worlds.values());
    }

    @Override
    public World getWorld(String name) {
        // The name must match in case; the real server finds a world whatever the case of the
        // name.
        return worlds.get(name);
    }

    @Override
    public int broadcastMessage(String message) {
        for (Player player : getOnlinePlayers()) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
        return players.size();
    }

    @Override
    public int broadcast(String message, String permission) {
        int count = 0;
        for (Player player : getOnlinePlayers()) {
            if (player.hasPermission(permission)) {
                player.sendMessage(message);
                count++;
            }
        }
        console.sendMessage(message);
        return count;
    }

    // Scheduler and log

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** Runs the given number of ticks, 20 to a second of the server's time. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    /** Every line logged, each behind its level, as "[INFO] ...". */
    public List<String> getLogLines() {
        return logLines;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }
}
