package me.obvavex.Broadcast;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.ServerCommandEvent;

public class BcListener implements Listener {

	public Main plugin; //init the main class
	private SettingsManager settings = SettingsManager.getInstance();


	public BcListener(Main instance) { //init the instance
		plugin = instance;
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		if (plugin.getConfig().getBoolean("Show Login Message")) { //if config says to send login message
			String message = plugin.getConfig().getString("Login Message"); //get the message
			message = ChatColor.translateAlternateColorCodes('&', message); //convert the color codes
			// `replaceAll` takes a regex, but "%username%" has no special characters, so it
			// matches literally.
			message  = message.replaceAll("%username%", e.getPlayer().getName());
			e.getPlayer().sendMessage(message); //send the message to player
		}
		if (plugin.getConfig().getBoolean("Auto update")) {
			// Only operators are told about updates; any nonzero result from `updateNeeded`
			// counts. The checker is set only once the asynchronous check has run.
			if (e.getPlayer().isOp() && plugin.updatechecker != null) {
				if (plugin.updatechecker.updateNeeded() != 0) {
					e.getPlayer().sendMessage(ChatColor.RED + "A new version of Broadcast++ can be downloaded, check server log for the link");
				}
			}
		}
	}

	@EventHandler
	public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
		// Takes the first word and strips every "/", e.g. "/rl now" gives "rl".
		String commandLabel = event.getMessage().split(" ")[0].replace("/", "");
		if(commandLabel.equalsIgnoreCase("reload") || commandLabel.equalsIgnoreCase("rl")) {
			// Preprocess events fire before the command runs, so startup time and position are
			// stored before the reload happens.
			settings.getData().set("server startup time", Main.serverStartTime);
			settings.getData().set("current line", BcAutoBroadcast.currentLine);
		}

	}

	@EventHandler
	public void onConsoleCommand(ServerCommandEvent event) {
		// The whole console line is compared, so only a bare "reload" or "rl" with no arguments
		// matches.
		String commandLabel = event.getCommand();
		if(commandLabel.equalsIgnoreCase("reload") || commandLabel.equalsIgnoreCase("rl")) {
			settings.getData().set("server startup time", Main.serverStartTime);
			settings.getData().set("current line", BcAutoBroadcast.currentLine);
		}
	}

}
