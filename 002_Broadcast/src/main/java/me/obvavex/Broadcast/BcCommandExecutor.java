package me.obvavex.Broadcast;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/**
 * Handles every command of the plugin from one label switch. `plugin` is static, so the instance
 * passed to the most recent constructor is the one all instances use.
 */
public class BcCommandExecutor implements CommandExecutor, Listener {
	private static Main plugin; //get the main class
	String chatPrefix;
	private String noPermMessage; 

	/**
	 * The prefix and no-permission text are copied once here, so a later reassignment of those
	 * fields in `plugin` is not seen by this executor.
	 */
	public BcCommandExecutor(Main instance) { //some initialization
		plugin = instance;
		this.noPermMessage = plugin.noPermMessage;
		this.chatPrefix = plugin.chatPrefix;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command,
			String commandLabel, String[] args) { //when one of the plugin's commands is run
		if(commandLabel.equalsIgnoreCase("hi")) { //if it is /hi
			if(args.length > 0) { //if there are 1 or more arguments specified
				for(int i = 0; i < args.length; i++) { 
					// `Bukkit.getPlayer` also matches by name prefix, so an online player whose
					// name matches "console" or "all" is greeted instead of the keyword.
					Player player = Bukkit.getPlayer(args[i]); //get the player object, if any player is found
					String hiMessage = plugin.getConfig().getString("/hi message"); //get the message in config
					hiMessage = ChatColor.translateAlternateColorCodes('&', hiMessage); //translate color codes
					hiMessage = hiMessage.replace("%username%", sender.getName()); //place the username
					if(player == (null)) { //if the player argument is not found
						if(args[i].equalsIgnoreCase("console")) { //if it is the console
							// The message is built inside the loop, so it is read from config
							// again for every argument.
							Main.logger.info(hiMessage); //say hi on behalf of the player
							sender.sendMessage("You just said hi to CONSOLE");
						} else if (args[i].equalsIgnoreCase("all")) { //if it is all players
							for(Player p : Bukkit.getOnlinePlayers()) { //iterate through all people
								if(p.getName()!= (sender.getName())) { //except yourself
									p.sendMessage(hiMessage); //say hi on behalf of the player
								}
							}
							sender.sendMessage("You just said hi to all players on the server");
							// "all" ends the command at once, so any arguments after it are
							// skipped.
							return(true);
						} else {
							sender.sendMessage(ChatColor.RED + args[i] + " is not online"); //if the player does not exists, tell it
							continue;
						}
					} else {
						player.sendMessage(hiMessage); //say hi on behalf of the player
						sender.sendMessage("You just said hi to " + player.getName());
					}
				}return true;
			} else {
				sender.sendMessage("hi " + sender.getName()); //if no arguments are specified, say 'hi you!'
			}
		} else if(commandLabel.equalsIgnoreCase("bye")) { //if the command is /bye
			if(args.length > 0) { //if there are 1 or more arguments
				for(int i = 0; i < args.length; i++) {
					// Same rules as /hi: a matching online player takes precedence over "console"
					// and "all", and "all" stops the loop.
					Player player = Bukkit.getPlayer(args[i]); //get the player object
					String byeMessage = plugin.getConfig().getString("/bye message"); //get the bye message
					byeMessage = ChatColor.translateAlternateColorCodes('&', byeMessage); //translate color codes
					byeMessage = byeMessage.replace("%username%", sender.getName()); //place username
					if(player == (null)) { //if player is not present
						if(args[i].equalsIgnoreCase("console")) { //if it is console
							Main.logger.info(byeMessage); //say bye on behalf of the player
							sender.sendMessage("You just said bye to CONSOLE");
						} else if (args[i].equalsIgnoreCase("all")) { //if it is all people
							for(Player p : Bukkit.getOnlinePlayers()) { //iterate through all people
								if(p.getName()!= (sender.getName())) { //except yourself
									p.sendMessage(byeMessage); //say bye on behalf of the player
								}
							}
							sender.sendMessage("You just said bye to all players on the server");
							return(true);
						} else {
							sender.sendMessage(ChatColor.RED + args[i] + " is not online"); //if the player is not online, tell it
							continue;
						}
					} else {
						player.sendMessage(byeMessage); //say bye on behalf of the player
						sender.sendMessage("You just said bye to " + player.getName());
					}
				}return true;
			} else {
				sender.sendMessage("bye " + sender.getName()); //if there are no arguments, say bye you!
			}
		} else if(commandLabel.equalsIgnoreCase("herobrine")) { // if the command is /herobrine
			if(sender.hasPermission("broadcast.say.herobrine")) { //if the player has permission
				if (args.length > 0){ //if there are 1 or more arguments
					String toBroadcast = ""; //create empty string for the message
					// Every word gets a trailing space, e.g. ["a","&cb"] becomes "a &cb ". Colors
					// are translated after joining, so senders can use & codes.
					for(String arg : args) { //contruct the message
						toBroadcast += arg + " ";
					}
					String herobrinePrefix = plugin.getConfig().getString("/herobrine prefix") + " "; //get the prefix from config
					herobrinePrefix = ChatColor.translateAlternateColorCodes('&', herobrinePrefix); //translate the prefix
					toBroadcast = ChatColor.translateAlternateColorCodes('&', toBroadcast); //translate the message
					// RESET keeps the prefix's last color or format from carrying into the
					// message. /godsay and /server don't add it, so their prefix styling does
					// carry over.
					Bukkit.broadcastMessage(herobrinePrefix + ChatColor.RESET + toBroadcast); //broadcast the message with prefix
				} else {
					plugin.sendUsage(sender, 3); //if there are no arguments, send usage
				}
			} else {
				sender.sendMessage(noPermMessage); //if player does not have the permission
			}
		} else if(commandLabel.equalsIgnoreCase("godsay")) { //if it is /godsay
			if(sender.hasPermission("broadcast.say.godsay")) { //if player has permission
				if (args.length > 0){ //if there were 1 or more arguments
					String toBroadcast = ""; //create empty string for message
					for(String arg : args) { //contruct message
						toBroadcast += arg + " ";
					}
					String godsayPrefix = plugin.getConfig().getString("/godsay prefix") + " "; //get prefix from config
					godsayPrefix = ChatColor.translateAlternateColorCodes('&', godsayPrefix); //translate prefix
					toBroadcast = ChatColor.translateAlternateColorCodes('&', toBroadcast); //translate message
					Bukkit.broadcastMessage(godsayPrefix + toBroadcast); //say message with prefix
				} else {
					plugin.sendUsage(sender, 4); //if there are no arguments, send usage
				}
			} else {
				sender.sendMessage(noPermMessage); //if player has no permission, send no permission message
			}
		} else if(commandLabel.equalsIgnoreCase("bca")) { //if the command is /bca
			if (args.length > 0) { //if there 1 ore more arguments were given
		 		if (args[0].equalsIgnoreCase("stop")) { //if args[0] is stop
		 			if(sender.hasPermission("broadcast.bca.stop") || sender.hasPermission("broadcast.bca.*")) { //if the playes has permission
		 				if(Main.running == true) { //if its already running
		 					// This only clears the flag; the scheduled task is left as it is.
		 					Main.running = false; //change the variable to stop the broadcaster
		 					Bukkit.broadcast(ChatColor.GREEN + sender.getName() + " has cancelled the auto broadcaster", "broadcast.bca.info");
		 				} else {
		 					sender.sendMessage("They aren't running!");
		 				}
		 			} else {
		 				sender.sendMessage(noPermMessage); //if player has no permission, send no permission message
		 			}
		 		} else if (args[0].equalsIgnoreCase("start")) { //if args[0] is start
		 			if(sender.hasPermission("broadcast.bca.start") || sender.hasPermission("broadcast.bca.*")) { //if player has permission
		 				if (Main.running == true) { //if it is already running
		 					sender.sendMessage("They are still running!"); //send message that it is still running
		 				} else { 
		 					Main.running = true; //change the variable to true
		 					// The old task is cancelled first, so it doesn't keep running
		 					// alongside the one `startAutoBroadcast` sets up. `autoBroadcastTask`
		 					// must already exist here.
		 					plugin.autoBroadcastTask.cancel(); //restart auto broadcast
		 					plugin.startAutoBroadcast(0);
		 					Bukkit.broadcast(ChatColor.GREEN + sender.getName() + " has started the auto broadcaster", "broadcast.bca.info");
		 				}
		 			} else {
		 				sender.sendMessage(noPermMessage);
		 			}
		 		} else if (args[0].equalsIgnoreCase("info")) { //if args[0] equals info
		 			if(sender.hasPermission("broadcast.bca.info")|| sender.hasPermission("broadcast.bca.*")) { //if player has permission
		 				if (Main.running == true) { //if it is running
		 					sender.sendMessage(ChatColor.GREEN + "The auto broadcaster is on"); //send that it is on
		 				} else {
		 					sender.sendMessage(ChatColor.GREEN + "The auto broadcaster is off"); //send that it is off
		 				}
		 			} else {
		 				sender.sendMessage(noPermMessage); // send no permission
		 			}
				} else if(args[0].equalsIgnoreCase("restart")) {
					if(sender.hasPermission("broadcast.bca.restart") || sender.hasPermission("broadcast.bca.*")) {
						// Forcing running to true and the position to -1 lets restart work whether
						// the broadcaster was stopped or not.
						Main.running = true;
						BcAutoBroadcast.currentLine = -1;
						plugin.autoBroadcastTask.cancel();
						plugin.startAutoBroadcast(0);
						// This notice goes to holders of broadcast.bca.restart, while start and
						// stop notify broadcast.bca.info.
						Bukkit.broadcast(ChatColor.GREEN + sender.getName() + " has restarted the auto broadcaster", "broadcast.bca.restart");
					} else {
						sender.sendMessage(noPermMessage);
					}
		 		} else if (args [0].equalsIgnoreCase("add")) { //if args[0] equals add
		 			if(sender.hasPermission("broadcast.bca.add")|| sender.hasPermission("broadcast.bca.*")) { //if player has permission
		 				try { //use try to catch errors
		 					String message = ""; //create empty string 
		 					// Words start at args[1]. A bare "/bca add" appends an empty line, and
		 					// otherwise the line ends with a space.
		 					for (int i=1; i<args.length; i++) { //iterate from args[1] to the end of the array
		 						message += args[i] + " "; //add the word to the message with a space in between
		 					}
		 					message = ChatColor.translateAlternateColorCodes('&', message); //translate the color codes

		 					// `true` opens the file in append mode, so existing lines are kept.
		 					// Colors are translated before writing, so the file stores the
		 					// converted codes.
		 					FileWriter fStream = new FileWriter(plugin.msgFile, true); //construct file writer for msg.txt
		 					PrintWriter out = new PrintWriter(fStream); //construct the printwriter for the file writer
		 					out.println(message); //send the message to the file writer
		 					out.flush(); //flush to be on the safe side
		 					out.close(); //close the file connection
		 					sender.sendMessage("The message is succesfully added to the file");
		 				} catch(IOException e) { //catch any potential error
		 					e.printStackTrace(); //print the stack trace
		 					sender.sendMessage(ChatColor.RED + "Unable to add the message to the file");
		 				}
		 			} else {
		 				sender.sendMessage(noPermMessage); //send no permission
		 			}
		 		} else if (args[0].equalsIgnoreCase("see")) { //if args[0] equals see
		 			if(sender.hasPermission("broadcast.bca.see")|| sender.hasPermission("broadcast.bca.*")) { //if player has permission
		 				if(args.length > 1) { //if there is a second argument
		 					try {
		 						int bcLine = BcAutoBroadcast.currentLine; //get the current line
		 						String file = plugin.msgFile.getCanonicalPath(); //get the file path
		 						if (args[1].equalsIgnoreCase("next")) { //if args[1] equals next
		 							if(args.length > 2) { //if there is a third argument
		 								// The offset is relative to the current position and may
		 								// be negative, e.g. line 5 with "next 3" reads 8 and "next
		 								// -2" reads 3.
		 								int line = bcLine + Integer.parseInt(args[2]); //get current line + args[2] 
		 								sender.sendMessage(BcAutoBroadcast.readLine(line, file)); //read the specified line
		 							} else {
		 								int line = bcLine + 1; //get the next line
		 								sender.sendMessage(BcAutoBroadcast.readLine(line, file)); //send the next line
		 							}
		 						} else if (args[1].equalsIgnoreCase("previous")) {
		 							if(args.length > 2) { //if there is a third argument
		 								int line = bcLine - Integer.parseInt(args[2]); //get current line - args[2] 
		 								sender.sendMessage(BcAutoBroadcast.readLine(line, file)); //read the specified line
		 							} else {
		 								int line = bcLine - 1; //get the previous line
		 								sender.sendMessage(BcAutoBroadcast.readLine(line, file)); //send the previous line
		 							}
		 						} else if (args[1].equalsIgnoreCase("help")) {
		 							sender.sendMessage(BcStrings.getHeader("bca see help"));
		 							sender.sendMessage(BcStrings.getCommandDescription("bca see"));
		 							sender.sendMessage(BcStrings.getCommandDescription("bca see next"));
		 							sender.sendMessage(BcStrings.getCommandDescription("bca see previous"));
		 						} else {
		 						// Any other second argument is taken as an absolute line number.
		 						// "help" is tested before parsing, so it never reaches here.
		 						int line = Integer.parseInt(args[1]); //get the specified line number
		 						sender.sendMessage(BcAutoBroadcast.readLine(line, file)); //readd the specified line
		 						}
		 					} catch(NumberFormatException e) {
		 						plugin.sendUsage(sender, 5); //if no valid number was entered, send usage
		 					} catch(IOException e) {
		 						e.printStackTrace(); //print errors
		 						sender.sendMessage(ChatColor.RED + "Something went wrong, if you see this, please make a ticket on the bukkitdev page!"); //send message
		 					} catch(NullPointerException e) { //if an empty line is tried
		 						sender.sendMessage(ChatColor.RED + "That line doesn't exist");
		 					}
		 				} else {
		 					plugin.sendUsage(sender, 2); //if there are no arguments, send usage
		 				}
		 			} else {
		 				sender.sendMessage(noPermMessage);
		 			}

		 		} else if (args[0].equalsIgnoreCase("say")) { //if args[0] equals say
		 			if(sender.hasPermission("broadcast.bca.say")|| sender.hasPermission("broadcast.bca.*")) { //if player has permission
		 				// args[0] is "say", so a message needs at least one more word.
		 				if (args.length > 1) { //if there are words after "say"
		 					String message = ""; //create empty string
		 					for(int i=1; i<args.length; i++) {
		 						message += args[i] + " ";
		 					}
		 					message = ChatColor.translateAlternateColorCodes('&', message);

		 					BcAutoBroadcast.broadcast(message);

		 				} else {
		 					sender.sendMessage(ChatColor.RED + "Usage: /bca say <message>");
		 				}
		 			} else {
		 				sender.sendMessage(noPermMessage);
		 			}
		 		} else if (args[0].equalsIgnoreCase("next")) {
		 			// Only broadcast.bca.next is checked here; the broadcast.bca.* node is not.
		 			if(sender.hasPermission("broadcast.bca.next")) {
		 				if (args.length > 1) {
		 					try {
		 						// Skips ahead by the given count before restarting, e.g. line 4
		 						// with "next 3" becomes 7. Without a count the position is
		 						// unchanged before the restart.
		 						BcAutoBroadcast.currentLine += Integer.parseInt(args[1]);
		 					} catch(NumberFormatException e) {
		 						plugin.sendUsage(sender, 6);
		 						return true;
		 					}
		 				}
		 				// After a bad number the usage is all that happens.
		 				if (Main.running==false) {
		 					sender.sendMessage("The auto broadcaster is not started, starting it right now");
		 					Main.running=true;
		 				}
		 				plugin.autoBroadcastTask.cancel();
		 				plugin.startAutoBroadcast(0);
		 			} else {
		 				sender.sendMessage(noPermMessage);
		 			}
		 		} else if (args[0].equalsIgnoreCase("previous")) {
		 			// This checks the broadcast.bca.last node rather than one named after
		 			// "previous", and it leaves `Main.running` unchanged.
		 			if(sender.hasPermission("broadcast.bca.last")) {
		 				if(args.length > 1) {
		 					try {
		 						BcAutoBroadcast.currentLine -= Integer.parseInt(args[1]);
		 					} catch(NumberFormatException e) {
		 						plugin.sendUsage(sender, 7);
		 						return true;
		 					}
		 				} else {
		 					BcAutoBroadcast.currentLine--;
		 				}
		 				plugin.autoBroadcastTask.cancel();
		 				plugin.startAutoBroadcast(0);
		 			} else {
		 				sender.sendMessage(noPermMessage);
		 			}
		 		} else if (args[0].equalsIgnoreCase("help")) {
		 			if (sender.hasPermission("broadcast.bca.help")) {
		 				sender.sendMessage(BcStrings.getHeader("bca help"));
		 				sender.sendMessage(BcStrings.getCommandDescription("bca start"));
		 				sender.sendMessage(BcStrings.getCommandDescription("bca stop"));
		 				sender.sendMessage(BcStrings.getCommandDescription("bca info"));
		 				sender.sendMessage(BcStrings.getCommandDescription("bca restart"));
		 				sender.sendMessage(BcStrings.getCommandDescription("bca see"));
		 				sender.sendMessage(BcStrings.getCommandDescription("bca next"));
		 				sender.sendMessage(BcStrings.getCommandDescription("bca previous"));
		 				sender.sendMessage(BcStrings.getCommandDescription("bca say"));
		 				sender.sendMessage(BcStrings.getCommandDescription("bca add"));
		 				sender.sendMessage(BcStrings.getCommandDescription("bca help"));
		 			} else {
		 				sender.sendMessage(noPermMessage);
		 			}
		 		} else {
		 			sender.sendMessage(ChatColor.RED + "This is not a valid command, please use /bca help to see what commands you can use");
		 		}
			} else {
				plugin.sendUsage(sender, 1);
			}
		} else if(commandLabel.equalsIgnoreCase("server")) {
			if(sender.hasPermission("broadcast.say.server")) {
				if (args.length > 0){
					String toBroadcast = "";
					for(String arg : args) {
						toBroadcast += arg + " ";
					}
					String serverPrefix = plugin.getConfig().getString("/server prefix") + " ";
					serverPrefix = ChatColor.translateAlternateColorCodes('&', serverPrefix);
					toBroadcast = ChatColor.translateAlternateColorCodes('&', toBroadcast);
					Bukkit.broadcastMessage(serverPrefix + toBroadcast);
				} else {
					plugin.sendUsage(sender, 8);
				}
			} else {
				sender.sendMessage(noPermMessage);
			}
		} else if (commandLabel.equalsIgnoreCase("gmcheck")) {
			// With no arguments only a player can ask for their own mode.
			if (args.length < 1) {
				if (sender instanceof Player) {
					Player player = (Player)sender;
			        sender.sendMessage("your gamemode is: " + player.getGameMode());
				} else {
					sender.sendMessage(ChatColor.RED + "You must be a player to use this command");
				}
			} else {
				// With several arguments each is treated as a player name; the mode keywords are
				// only recognized when given alone.
				if (args.length > 1) {
					for (int i=0; i<args.length; i++){
						Player checkPlayer = plugin.getServer().getPlayer(args[i]);
						if (checkPlayer == null) {
							sender.sendMessage("Player " + args[i] + " is not online");
						} else if (checkPlayer != sender) {
					        sender.sendMessage(ChatColor.AQUA + checkPlayer.getName() + ChatColor.WHITE + " is in " + checkPlayer.getGameMode() + " mode");
						} else {
							sender.sendMessage("Your gamemode is: " + checkPlayer.getGameMode());
						}
					}
				} else if (args[0].equalsIgnoreCase("creative")||args[0].equalsIgnoreCase("survival")||args[0].equalsIgnoreCase("adventure")){
					// stats[1] holds the count as text and stats[0] the player names shown to the
					// sender.
					String[] stats = plugin.getPlayerGM(args[0]);
					int count = Integer.parseInt(stats[1]);
					if (count == 0) {
						sender.sendMessage(String.format("There are no players in %s mode", args[0]));
					} else if (count == 1) {
						sender.sendMessage(String.format("There is 1 player in %s mode", args[0]));
						if (stats[0].equalsIgnoreCase(sender.getName().toString())){
							sender.sendMessage(String.format("You are the only one in %s mode", args[0]));
						} else {
							sender.sendMessage(String.format("The player in %s mode is: %s", args[0], stats[0]));
						}
					} else {
						sender.sendMessage(String.format("There are %s players in %s mode", count, args[0]));
						sender.sendMessage(String.format("The players in %s mode are: %s", args[0], stats[0]));
					}
				} else {
					Player checkPlayer = plugin.getServer().getPlayer(args[0]);
					if (checkPlayer == null) {
						sender.sendMessage("Player " + args[0] + " is not online");
					} else if (checkPlayer != sender) {
						sender.sendMessage(ChatColor.AQUA + checkPlayer.getName() + ChatColor.WHITE + " is in " + checkPlayer.getGameMode() + " mode");
					} else {
						sender.sendMessage("Your gamemode is: " + checkPlayer.getGameMode());
					}
				}
			}

			// Returning true keeps Bukkit from adding the usage text.
			return true;
		} else if (commandLabel.equalsIgnoreCase("bcreload")){
			if(sender.hasPermission("broadcast.reload")) {
				if (sender instanceof Player) {
					sender.sendMessage(chatPrefix + "reloading configuration");
					Logger.getLogger("Minecraft").info(chatPrefix + "reloading configuration");
					plugin.reloadConfig();
					// The config value is multiplied by 60, e.g. 5 gives an interval of 300.
					plugin.interval = plugin.getConfig().getInt("Message Interval")*60;
					sender.sendMessage(chatPrefix + "configuration succesful reloaded");
					Logger.getLogger("Minecraft").info(chatPrefix + "configuration succesful reloaded");
				} else {
					Logger.getLogger("Minecraft").info(chatPrefix + "reloading configuration");
					plugin.reloadConfig();
					plugin.interval = plugin.getConfig().getInt("Message Interval")*60;
					Logger.getLogger("Minecraft").info(chatPrefix + "configuration succesful reloaded");
				}
			} else {
				sender.sendMessage("you do not have permission");
			}
			return true;
		} else if (commandLabel.equalsIgnoreCase("bcinfo")) {
			sender.sendMessage(BcStrings.getHeader(""));
			sender.sendMessage(ChatColor.BLUE + "plugin made by examplemaker");
			sender.sendMessage(ChatColor.BLUE + "version: " + plugin.getDescription().getVersion());
		} else if (commandLabel.equalsIgnoreCase("bchelp")) {
			sender.sendMessage(BcStrings.getHeader(""));
			sender.sendMessage(BcStrings.getCommandDescription("bc"));
			sender.sendMessage(BcStrings.getCommandDescription("hi"));
			sender.sendMessage(BcStrings.getCommandDescription("bye"));
			sender.sendMessage(BcStrings.getCommandDescription("say herobrine"));
			sender.sendMessage(BcStrings.getCommandDescription("say godsay"));
			sender.sendMessage(BcStrings.getCommandDescription("say server"));
			sender.sendMessage(BcStrings.getCommandDescription("bca help"));
			sender.sendMessage(BcStrings.getCommandDescription("gmcheck"));
			sender.sendMessage(BcStrings.getCommandDescription("bcinfo"));
			sender.sendMessage(BcStrings.getCommandDescription("bcreload"));
		}
		// Commands that reach here, such as /bcinfo, /bchelp and /hi or /bye without arguments,
		// return false, so Bukkit also sends the plugin.yml usage text.
		return(false);
	}
	public void startApproval() {
		// 200 ticks is 10 seconds at the normal 20 ticks per second.
		Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
			@Override
			public void run() {
			}
		}, 200L);
	}
}
