/*
 * Reacts to player joins and to reload commands. On join it may send a configured greeting and, to
 * holders of broadcast.bca.info, an update notice. On a reload or rl command from a player or the
 * console, it writes the server start time into the shared settings data. If configured, it also
 * writes each broadcast's current line, and all of this happens before the command itself runs.
 */
package me.obvavex.Broadcast;

import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.ServerCommandEvent;

public class BcListener implements Listener {

    public Main plugin;
    /**
     * Fetched once when the listener is built; saveData writes into the data object it holds.
     */
    private SettingsManager settings = SettingsManager.getInstance();

    public BcListener(final Main instance) {
        this.plugin = instance;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (plugin.getConfig().getBoolean("Show Login Message")) {
            String message = plugin.getConfig().getString("Login Message");
            message = ChatColor.translateAlternateColorCodes('&', message);
            // The &-codes become colors first, then every %username% is replaced with the joining
            // player's name.
            message = message.replaceAll("%username%", event.getPlayer().getName());
            event.getPlayer().sendMessage(message);
        }
        // These debug lines are sent on every join, before the update check, whatever the result.
        BcMessages.sendDebugInfo("Auto update: " + plugin.getConfig().getBoolean("Auto update"), BcMessages.Priority.MEDIUM);
        BcMessages.sendDebugInfo("Has permission: " + event.getPlayer().hasPermission("broadcast.bca.info"), BcMessages.Priority.MEDIUM);
        BcMessages.sendDebugInfo("is update needed: " + BcUpdateChecker.isUpdateNeeded(), BcMessages.Priority.MEDIUM);
        // All three conditions must hold. A stable release is then always announced, a beta only
        // when check beta is enabled.
        if (plugin.getConfig().getBoolean("Auto update") && event.getPlayer().hasPermission("broadcast.bca.info") && BcUpdateChecker.isUpdateNeeded()) {
            if (!BcUpdateChecker.isUpdateBeta()) {
                event.getPlayer().sendMessage(ChatColor.RED + "A new version of Broadcast++ can be downloaded");
            } else if (plugin.getConfig().getBoolean("check beta")) {
                event.getPlayer().sendMessage(ChatColor.YELLOW + "A new BETA version of Broadcast++ can be downloaded");
            }
        }
    }

    @EventHandler
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        // A command some listener already cancelled saves nothing.
        if (event.isCancelled())
            return;
        // Takes the first word and strips slashes, so /reload confirm becomes reload.
        String commandLabel = event.getMessage().split(" ")[0].replace("/", "");
        if (commandLabel.equalsIgnoreCase("reload") || commandLabel.equalsIgnoreCase("rl")) {
            saveData();
        }
    }

    @EventHandler
    public void onConsoleCommand(ServerCommandEvent event) {
        // Console commands have no slash. Only the first word is compared, so "reload confirm"
        // matches too.
        String commandLabel = event.getCommand().split(" ")[0];
        if (commandLabel.equalsIgnoreCase("reload") || commandLabel.equalsIgnoreCase("rl")) {
            saveData();
        }
    }

    public void saveData() {
        // Written on every call, whatever the option below says.
        settings.getData().set("server startup time",Main.getInstance().getServerStartTime());
        if (plugin.getConfig().getBoolean("keep current line on reload")) {
            HashMap<String, Integer> currentLines = BcAutoBroadcast.getAllCurrentLines();
            for (String key : currentLines.keySet()) {
                // One key per broadcast name: a map of {news=3} sets current line.news to 3.
                settings.getData().set("current line." + key, currentLines.get(key));
            }
        }
    }

}
