/*
 * Handles the plugin's chat commands by checking the label each command was invoked with:
 * greetings, prefixed server-wide announcements, the auto-broadcaster controls, plugin info and
 * help, game mode lookups and a config reload. Settings come from the plugin's config through the
 * shared Main instance. The auto-broadcaster's task id and running flag are Main's static fields,
 * so every executor and Main.setupAutoBroadcaster read and change the same state. When the method
 * returns false, Bukkit also sends the usage text registered for the command.
 */
package me.obvavex.Broadcast;

import java.io.IOException;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BcCommandExecutor implements CommandExecutor {

	/**
	 * Static, so each construction overwrites it. Every instance created in Main.setupCommands
	 * passes the same Main, so all instances see one plugin.
	 */
	private static Main plugin;
	public BcCommandExecutor(Main plugin) {
	    BcCommandExecutor.plugin = plugin;
	}
	/**
	 * Refreshed from plugin.chatPrefix at the start of every call, so every command uses the
	 * prefix Main read at enable.
	 */
	String chatPrefix;
	public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) {
		chatPrefix = plugin.chatPrefix;
		//hi
		if (commandLabel.equalsIgnoreCase("hi")) {
			if (sender.hasPermission("broadcast.hi")) {
				// The %username% placeholder is swapped for the sender's name before the colour
				// codes are turned into chat colours.
				String hiMessage = plugin.getConfig().getString("/hi message");
				hiMessage = hiMessage.replaceAll("%username%", sender.getName().toString());
				hiMessage = plugin.colors(hiMessage);
				sender.sendMessage(hiMessage);
			} else {
				sender.sendMessage("You don't have the permissions");
			}
			//herobrine
		} else if (commandLabel.equalsIgnoreCase("herobrine")) {
			if (sender.hasPermission("broadcast.say.herobrine")) {
				// Arguments are joined with a space after each word, so "hi there" becomes "hi
				// there " with a trailing space.
				if (args.length > 0) {
					String message = "";
					for(String s: args) {
						message += s + " ";
					}
					String herobrinePrefix = plugin.getConfig().getString("/herobrine prefix") + " ";
					herobrinePrefix = plugin.colors(herobrinePrefix);
					// RESET after the prefix keeps the prefix's colour from running into the
					// message. The godsay, server and universal branches omit it, so their message
					// takes on the prefix's last colour.
					Bukkit.broadcastMessage(herobrinePrefix + ChatColor.RESET + message);
					return true;
			} 
				// Reached only with no arguments; control then falls through to the final return
				// false.
				sender.sendMessage(ChatColor.RED + "Usage: /herobrine <message>");	
			} else {
				sender.sendMessage("You don't have the permissions");
			}
			//godsay
		} else if (commandLabel.equalsIgnoreCase("godsay")) {
			if (sender.hasPermission("broadcast.say.godsay")) {
				if (args.length > 0) {
					String message = "";
					for(String s: args) {
						message += s + " ";
					}
					String godsayPrefix = plugin.getConfig().getString("/godsay prefix") + " ";
					godsayPrefix = plugin.colors(godsayPrefix);
					plugin.colors(godsayPrefix);
					Bukkit.broadcastMessage(godsayPrefix + message);
					return true;
				} 
				sender.sendMessage(ChatColor.RED + "Usage: /godsay <message>");	
			} else {
				sender.sendMessage("You don't have the permissions");
			}
			//Auto-Broadcast
		} else if (commandLabel.equalsIgnoreCase("bca")) {
			// Entry gate for every subcommand, and each subcommand then needs its own permission
			// too. A sender without this one gets no message and the method returns false.
			if (sender.hasPermission("broadcast.bca.*")) {
				if (args.length > 0) {
					if (args[0].equalsIgnoreCase("stop")) {
						if (sender.hasPermission("broadcast.bca.stop")) {
							// Main.running and Main.tid are static, shared by every executor and
							// by Main.setupAutoBroadcaster().
							if (Main.running == true) {
								// Main.tid holds the id from the last scheduleSyncRepeatingTask,
								// and that task is the one cancelled here.
								Bukkit.getServer().getScheduler().cancelTask(Main.tid);
								sender.sendMessage("Cancelled broadcasts.");
								Bukkit.broadcastMessage(ChatColor.GREEN + sender.getName() + " has Cancelled the auto broadcaster");
								Main.running = false;
							} else {
								sender.sendMessage("They aren't running!");
							}	
						} else {
							sender.sendMessage("You don't have the permissions");
						}
					} else if (args[0].equalsIgnoreCase("start")) {
						if (sender.hasPermission("broadcast.bca.start")) {
						if (Main.running == true) {
							sender.sendMessage("They are still running!");
						} else if (plugin.interval < 1) {
							// As in Main.setupAutoBroadcaster, a period of 0 would broadcast every tick.
							sender.sendMessage(chatPrefix + "not enough minutes between auto broadcasts");
						} else {
							// A delay of 0 sends the first message at once. interval is in seconds
							// and Bukkit runs 20 ticks per second, so a Message Interval of 5
							// minutes gives 300 seconds and a period of 6000 ticks. The new id
							// replaces Main.tid so stop and restart can cancel this task.
							Main.tid = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {
								public void run() {
									try {
										BcAutoBroadcast.broadcastMessage("plugins/Broadcast/messages.yml");
									} catch (IOException e) {
										// An unreadable messages.yml only logs a warning; the task
										// keeps repeating and tries again next period.
										Main.logger.warning(chatPrefix + "unable to read messages.yml: " + e.getMessage());
									}
								}
							}, 0L, plugin.interval * 20L);
							sender.sendMessage("Started Broadcast");
							Bukkit.broadcastMessage(ChatColor.GREEN + sender.getName() + " has started the auto broadcaster");
							Main.running = true;
						}	
						} else {
							sender.sendMessage("You don't have the permissions");
						}
						
					} else if (args[0].equalsIgnoreCase("info")) {
						if (sender.hasPermission("broadcast.bca.info")) {
						if (Main.running == true) {
							sender.sendMessage(ChatColor.GREEN + "The auto broadcaster is on");
						} else {
							sender.sendMessage(ChatColor.GREEN + "The auto broadcaster is off");
						}	
						} else {
							sender.sendMessage("You don't have the permissions");
						}
						
					} else if (args[0].equalsIgnoreCase("restart")){
						// With the restart permission but an interval below 1, the task is left as
						// it is. A sender without the permission gets no message at all.
						if (sender.hasPermission("broadcast.bca.restart") && plugin.interval < 1) {
							sender.sendMessage(chatPrefix + "not enough minutes between auto broadcasts");
						} else if (sender.hasPermission("broadcast.bca.restart")) {
							// Resetting the rotation index makes the restarted broadcaster begin
							// again from the first message in messages.yml.
							BcAutoBroadcast.currentLine = 0;
							if (Main.running == true) {
								// The old task is cancelled before the new one is scheduled, so
								// only one repeating task stays active.
								Bukkit.getServer().getScheduler().cancelTask(Main.tid);
								Main.tid = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {
									public void run() {
										try {
											BcAutoBroadcast.broadcastMessage("plugins/Broadcast/messages.yml");
										} catch (IOException e) {
											Main.logger.warning(chatPrefix + "unable to read messages.yml: " + e.getMessage());
										}
									}
								}, 0L, plugin.interval * 20L);
								sender.sendMessage("Restarted Broadcast");
								Bukkit.broadcastMessage(ChatColor.GREEN + sender.getName() + " has restarted the auto broadcaster");
								Main.running = true;
								
							} else {
								// When nothing was running, restart works like start, apart from
								// the index reset above.
								Main.tid = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {
									public void run() {
										try {
											BcAutoBroadcast.broadcastMessage("plugins/Broadcast/messages.yml");
										} catch (IOException e) {
											Main.logger.warning(chatPrefix + "unable to read messages.yml: " + e.getMessage());
										}
									}
								}, 0L, plugin.interval * 20L);
								sender.sendMessage("restarted Broadcast");
								Bukkit.broadcastMessage(ChatColor.GREEN + sender.getName() + " has restarted the auto broadcaster");
								Main.running = true;
							}
						}
					}
				} else {
					// Shown when /bca has no arguments. An unrecognised subcommand sends nothing
					// and falls through to return false.
					sender.sendMessage(ChatColor.RED + "Usage: /bca start");
					sender.sendMessage(ChatColor.RED + "Usage: /bca stop");
					sender.sendMessage(ChatColor.RED + "Usage: /bca info");
					sender.sendMessage(ChatColor.RED + "Usage: /bca restart");
				}
				
			}
			
		} else if (commandLabel.equalsIgnoreCase("server")) {
			if (sender.hasPermission("broadcast.say.server")) {
				if (args.length > 0) {
					String message = "";
					for(String s: args) {
						message += s + " ";
					}
					String serverPrefix = plugin.getConfig().getString("/server prefix") + " ";
					serverPrefix = plugin.colors(serverPrefix);
					Bukkit.broadcastMessage(serverPrefix + message);
					return true;
				} 
				sender.sendMessage(ChatColor.RED + "Usage: /server <message>");	
			} else {
				sender.sendMessage("You don't have the permissions");
			}
			//bcinfo
		} else if (commandLabel.equalsIgnoreCase("bcinfo")) {
			if (sender.hasPermission("broadcast.info")) {
				sender.sendMessage(ChatColor.GOLD + "----------" + ChatColor.YELLOW + "Broadcast++" + ChatColor.GOLD + "----------");
				sender.sendMessage(ChatColor.BLUE + "plugin made by harborfinch");
				sender.sendMessage(ChatColor.BLUE + "version: " + plugin.getDescription().getVersion());
			} else {
				sender.sendMessage("You don't have the permissions");
			}
			//bchelp
		} else if (commandLabel.equalsIgnoreCase("bchelp")) {
			if (sender.hasPermission("broadcast.help")) {
				sender.sendMessage(ChatColor.GOLD + "----------" + ChatColor.YELLOW + "Broadcast++" + ChatColor.GOLD + "----------");
				sender.sendMessage(ChatColor.YELLOW + "/bc: " + ChatColor.BLUE + "Broadcasts a message");
				sender.sendMessage(ChatColor.YELLOW + "/hi: " + ChatColor.BLUE + "Say hi to the server");
				sender.sendMessage(ChatColor.YELLOW + "/herobrine: " + ChatColor.BLUE + "Lets Herobrine say something");
				sender.sendMessage(ChatColor.YELLOW + "/godsay: " + ChatColor.BLUE + "Lets god say something");
				sender.sendMessage(ChatColor.YELLOW + "/server: " + ChatColor.BLUE + "Lets the server say something");
				sender.sendMessage(ChatColor.YELLOW + "/bca start: " + ChatColor.BLUE + "Starts the auto broadcaster");
				sender.sendMessage(ChatColor.YELLOW + "/bca stop: " + ChatColor.BLUE + "Stops the auto broadcaster");
				sender.sendMessage(ChatColor.YELLOW + "/bca info: " + ChatColor.BLUE + "Tells you if the auto broadcaster is on or off");
				sender.sendMessage(ChatColor.YELLOW + "/bcinfo: " + ChatColor.BLUE + "Shows info about this plugin");
				sender.sendMessage(ChatColor.YELLOW + "/gmcheck: " + ChatColor.BLUE + "Checks you're own, or someone elses gamemode");
			} else {
				sender.sendMessage("You don't have the permissions");
			}
		} else if (commandLabel.equalsIgnoreCase("gmcheck")) {
			// gmcheck checks no permission. With no names given, the sender's own mode is shown,
			// which needs a Player because the console has no game mode.
			if (args.length < 1) {
				if (!(sender instanceof Player)) {
					sender.sendMessage(ChatColor.RED + "You must be a player to use this command");
				} else {
				Player player = (Player) sender;
				sender.sendMessage("you're gamemode is: " + player.getGameMode());
				}
			} else {
				if (args.length > 1) {
					// Each name is looked up on its own; offline names are reported and do not
					// stop the loop.
					for(int i=0;i<args.length;i++) {
						Player checkPlayer = plugin.getServer().getPlayer(args[i]);
						if (checkPlayer == null) {
							sender.sendMessage("Player " + args[i] + " is not online");
						} else if(checkPlayer != sender) {
							sender.sendMessage(ChatColor.AQUA + checkPlayer.getName() + ChatColor.WHITE + " is in " + checkPlayer.getGameMode() + " mode");
						} else {
							sender.sendMessage("You're gamemode is: " + checkPlayer.getGameMode() + "mode");
						}
					}
				return true;
				}
				// Only a single name reaches this point, because the branch for more than one name
				// returned above.
				Player checkPlayer = plugin.getServer().getPlayer(args[0]);
				if (checkPlayer == null) {
					sender.sendMessage("Player " + args[0] + " is not online");
				} else if(checkPlayer != sender) {
					sender.sendMessage(ChatColor.AQUA + checkPlayer.getName() + ChatColor.WHITE + " is in " + checkPlayer.getGameMode() + " mode");
				} else {
					sender.sendMessage("you're gamemode is: " + checkPlayer.getGameMode());
				}
			}
		// gmcheck always reports success, so Bukkit never adds its usage text.
		return true;
		} else if (commandLabel.equalsIgnoreCase(plugin.getConfig().getString("universal command"))) {
			// Ops pass even without broadcast.universal.
			if (sender.hasPermission("broadcast.universal") || sender.isOp()) {
			if (args.length > 0) {
				String message = "";
				for(String s: args) {
					message += s + " ";
				}
				String universalPrefix = plugin.getConfig().getString("universal prefix") + " ";
				universalPrefix = plugin.colors(universalPrefix);
				plugin.colors(universalPrefix);
				Bukkit.broadcastMessage(universalPrefix + message);
				return true;
			} 
				sender.sendMessage(ChatColor.RED + "Usage: /godsay <message>");	
			} else {
				sender.sendMessage("You do not have permission");
			}
		} else if (commandLabel.equalsIgnoreCase("bcreload")) {
			if (sender.hasPermission("broadcast.reload") || sender.isOp()) {
				// Players get the progress messages in chat as well as in the log; the console
				// gets only the log lines.
				if (sender instanceof Player) {
					sender.sendMessage(chatPrefix + "reloading configuration");
	    	      	Logger.getLogger("Minecraft").info(chatPrefix + "reloading configuration");
	    	      	// reloadConfig re-reads config.yml from disk, and interval is then recomputed
	    	      	// as onEnable does it, minutes times 60.
	    	      	plugin.reloadConfig();
	    	      	// A task that is already running keeps its old period; the new interval
	    	      	// applies at the next /bca start or restart. chatPrefix is not re-read, so the
	    	      	// prefix read at enable stays.
	    	      	plugin.interval = plugin.getConfig().getLong("Message Interval");
	    	      	plugin.interval = plugin.interval * 60L;
	    	      	sender.sendMessage(chatPrefix + "configuration succesful reloaded");
	    	      	Logger.getLogger("Minecraft").info(chatPrefix + "configuration succesful reloaded");
				} else {
					Logger.getLogger("Minecraft").info(chatPrefix + "reloading configuration");
	    	      	plugin.reloadConfig();
	    	      	plugin.interval = plugin.getConfig().getLong("Message Interval");
	    	      	plugin.interval = plugin.interval * 60L;
	    	      	Logger.getLogger("Minecraft").info(chatPrefix + "configuration succesful reloaded");
				}
			} else {
				sender.sendMessage("you do not have permission");
			}
	    	return true;
		}
		// Reached for labels that no branch matches and for branches that finish without
		// returning, such as after a usage message.
		return false;
	}
	
}
