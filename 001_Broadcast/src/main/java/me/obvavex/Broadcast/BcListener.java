package me.obvavex.Broadcast;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class BcListener implements Listener {
	public Main plugin;
	
	public BcListener(Main instance) {
		plugin = instance;
	}
	
    /**
     * HIGHEST runs after lower-priority join handlers.
     */
    @EventHandler(priority=EventPriority.HIGHEST) 
	 public void onPlayerJoin(PlayerJoinEvent e) {
    	if (plugin.getConfig().getBoolean("Show Login Message")) {
		  String message = plugin.getConfig().getString("Login Message");
		  message = plugin.colors(message);
		  // The username is substituted after colors(), so '&' sequences inside a name are not
		  // translated.
		  message = message.replaceAll("%username%", e.getPlayer().getName());
		  e.getPlayer().sendMessage(message);
    	}
    	// Only ops are told. updatechecker is made by checkForUpdates only when Auto update is on at
    	// enable, so there is nothing to tell without it.
    	if (plugin.getConfig().getBoolean("Auto update") && e.getPlayer().isOp() && plugin.updatechecker != null) {
    		if (plugin.updatechecker.updateNeeded()) {
    			e.getPlayer().sendMessage(ChatColor.RED + "A new version of Broadcast++ can be downloaded, check server log for the link");
    		}
    	}
	}
}
