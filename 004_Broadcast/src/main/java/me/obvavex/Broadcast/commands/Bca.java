/*
 * Static handlers for the "bca" subcommands, each taking the sender, a message file name and the
 * name shown to players. They hand scheduling, the per-file current line and line reads to
 * BcAutoBroadcast, and announce changes with Bukkit.broadcast only to holders of the given
 * permission node. The restart, next and previous handlers always cancel the file's scheduled
 * broadcast before scheduling a new one with zero delay. The add handler writes to files under
 * Main.plugin.messageDir, and next also sets the shared Main.running flag.
 */
package me.obvavex.Broadcast.commands;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import me.obvavex.Broadcast.BcAutoBroadcast;
import me.obvavex.Broadcast.BcStrings;
import me.obvavex.Broadcast.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class Bca 	{
	
				public static void start (CommandSender sender, String msgFile, String  messageName) {
					try {
						// A NullPointerException from scheduling is taken to mean the file is
						// already running, and the sender is told so instead of the failure
						// propagating.
						BcAutoBroadcast.scheduleNewAutoBroadcast(0L, msgFile);
						Bukkit.broadcast(ChatColor.GREEN + sender.getName() + " has started " + messageName, "broadcast.bca.info");
					} catch (NullPointerException e)	{
						sender.sendMessage ("They are still running!");
					}
				}
				
				public static void stop (CommandSender sender, String msgFile, String messageName)	{
					try {
						// Cancelling a file that has no scheduled broadcast is expected to throw
						// NullPointerException, which the catch below turns into a message to the
						// sender.
						BcAutoBroadcast.cancelScheduledBroadcast(msgFile);
						Bukkit.broadcast(ChatColor.GREEN + sender.getName() + " has cancelled " + messageName, "broadcast.bca.info");
					} catch (NullPointerException e)	{
						sender.sendMessage (ChatColor.RED + "That message file is not used!");
					}
				}
	
				public static void info (CommandSender sender, String msgFile, String messageName)	{
					if (BcAutoBroadcast.broadcastTasksContains(msgFile)) {
						sender.sendMessage (ChatColor.GREEN + messageName + " is running");
					} else {
					sender.sendMessage (ChatColor.GREEN + messageName + " is not running");
					}
				}
				
				/**
				 * The order matters: cancel the old task, reset the line counter, then schedule
				 * again with zero delay. No exception is caught here, unlike start and stop.
				 */
				public static void restart (CommandSender sender, String msgFile, String  messageName)	{
						BcAutoBroadcast.cancelScheduledBroadcast(msgFile);
						// -1 is one below the first line index, 0, so the counter sits before the
						// start of the file.
						BcAutoBroadcast.setCurrentLine(msgFile, -1);
						BcAutoBroadcast.scheduleNewAutoBroadcast(0L, msgFile);
						Bukkit.broadcast(ChatColor.GREEN + sender.getName() + " has restarted "  + messageName, "broadcast.bca.restart");
				}
				
				public static void test (CommandSender sender, String msgFile, String  messageName)	{
						sender.sendMessage(ChatColor.YELLOW + "Test result of message file " + messageName);
						// The line count is asked for on every pass, and lines are indexed from 0
						// as in "see".
						for(int i = 0; i < BcAutoBroadcast.getTotalLineNumber(msgFile); i++)
						{
							String message = BcAutoBroadcast.readLine(i, msgFile);
							if(message == null || message.isEmpty()) 
							{
								sender.sendMessage(ChatColor.RED + "Line " + i + " in " + messageName + " is empty!");
							}
							else if(message.contains("prefix=") && !message.startsWith("prefix=")) 
							{
								sender.sendMessage(ChatColor.RED + "Line " + i + " in " + messageName + " is wrong configured!");
							}
						}
				}
				
				public static void add (CommandSender sender, String msgFile, String  messageName, ArrayList<String> args)	{
					Main plugin = Main.plugin;
					 try
					 {
					 		String message = "";
					 		// Starting at index 1 skips args.get(0), and each word gets a trailing
					 		// space. For example, ["add", "&aHi", "there"] becomes "&aHi there "
					 		// before translation.
					 		for (int i = 1; i < args.size(); i++) 
					 		{
					 			message = message + args.get(i) + " ";
					 		}
					 		// The '&' codes are turned into real colour codes before writing, so
					 		// the file stores translated text.
					 		message = ChatColor.translateAlternateColorCodes('&', message);
					 		File file = new File (plugin.messageDir, msgFile);
					 		// Passing true to FileWriter appends, so existing lines are kept and
					 		// println adds the message as a new last line.
					 		FileWriter fStream = new FileWriter (file, true);
					 		PrintWriter out = new PrintWriter(fStream);
					 		out.println(message);
					 		out.flush();
					 		out.close();
					 		sender.sendMessage("The message is successfully added to " + messageName);
					 }	catch (IOException e) {
						 e.printStackTrace();
						 sender.sendMessage(ChatColor.RED + "Unable to add the message to " + messageName);
					 }
				}
				
				public static void see (CommandSender sender, String msgFile, ArrayList<String> args)	{
					Main plugin = Main.plugin;
					System.out.println (args.size());
		            if (args.size() > 0)
		            {
		            	try 
		            	{ 
		            		int bcLine = BcAutoBroadcast.getCurrentLine(msgFile);
		            		if (args.get(0).equalsIgnoreCase("next")) {
		            			if (args.size() > 1) 
		            			{
		            				int line = bcLine + Integer.parseInt(args.get(1));
		            				sender.sendMessage(BcAutoBroadcast.readLine(line, msgFile));
		            			} else 
		            			{
		            				int line = bcLine + 1;
		            				sender.sendMessage(BcAutoBroadcast.readLine(line, msgFile));
		            			}
		            		} else if (args.get(0).equalsIgnoreCase("previous"))
		            		{
		            			if (args.size() > 1) 
		            			{
		            				int line = bcLine - Integer.parseInt(args.get(1));
		            				sender.sendMessage(BcAutoBroadcast.readLine(line, msgFile));
		            			} else 
		            			{
		            				int line = bcLine - 1;
		            				sender.sendMessage(BcAutoBroadcast.readLine(line, msgFile));
		            			}
		            		}
		            		else if (args.get(0).equalsIgnoreCase("help"))
		            		{
		            			sender.sendMessage (BcStrings.getHeader("bca see help"));
		            			sender.sendMessage (BcStrings.getCommandDescription("bca see"));
		            			sender.sendMessage (BcStrings.getCommandDescription("bca see next"));
		            			sender.sendMessage (BcStrings.getCommandDescription("bca see previous"));
		            		}
		            		else
		            		{ 
		            			// Any other first argument is read as an absolute line index. If
		            			// it is not a number, the NumberFormatException catch shows usage
		            			// 5.
		            			int line = Integer.parseInt(args.get(0));
		            			sender.sendMessage(BcAutoBroadcast.readLine(line, msgFile)); 
		            		}
		            	}	catch (NumberFormatException e) {
		    							plugin.sendUsage(sender, 5);
		    			}
		            	catch(NullPointerException e)
		            	{
		            		sender.sendMessage(ChatColor.RED + "That line doesn't exist");
		            	}
		            } 
		            else 
		            {
		            	plugin.sendUsage(sender, 2);
		            }
				}
				
				public static void say (String[] args) 
	            {
			        if (args.length > 0) 
			        {
			            String message = "";
			            // As in add, args[0] is skipped. With exactly one argument the broadcast
			            // message is an empty string.
			            for (int i = 1; i < args.length; i++) 
			            {
			                message = message + args[i] + " ";
			            }
			            message = ChatColor.translateAlternateColorCodes('&', message);
			            BcAutoBroadcast.broadcast(message);
			                        
	            	}
	            }
				
				
				public static void next (CommandSender sender, String msgFile, String messageName, ArrayList<String> args)	{
					Main plugin = Main.plugin;
					// Without an argument the current line is left as it is, and the file is only
					// rescheduled. A non-numeric offset shows usage 6 but still falls through to
					// the rescheduling below.
					if (args.size() > 0)
					{
						try
						{
							BcAutoBroadcast.setCurrentLine(msgFile, BcAutoBroadcast.getCurrentLine(msgFile) + Integer.parseInt(args.get(0)));
						} catch (NumberFormatException e) 
						{
							plugin.sendUsage(sender, 6);
						}
					}
					// Only the shared flag is set here. The actual (re)start comes from the
					// cancel-and-schedule steps that follow.
					if (Main.running == false) 
					{
						sender.sendMessage (messageName + " is not started, starting it right now");
						Main.running = true;
					}
					// Cancelling first lets the zero-delay task replace the existing one, so the
					// chosen line is broadcast right away.
					BcAutoBroadcast.cancelScheduledBroadcast(msgFile);
					try {
							BcAutoBroadcast.scheduleNewAutoBroadcast(0L, msgFile);
					} catch (Exception e) {
							e.printStackTrace();
					}
				}
				
				public static void previous (CommandSender sender, String msgFile, ArrayList<String> args)	{
					Main plugin = Main.plugin;
					if (args.size() > 0)
					{
						try 
						{
							// With the current line at 4, "previous 2" sets it to 2. With no
							// argument the default step is 1.
							BcAutoBroadcast.setCurrentLine(msgFile, BcAutoBroadcast.getCurrentLine(msgFile) - Integer.parseInt(args.get(0)));
						} catch (NumberFormatException e) 
						{
							// A bad number shows usage 7 but still reschedules with the line
							// unchanged.
							plugin.sendUsage(sender, 7);
						}
					} else
					{
						try {
							BcAutoBroadcast.setCurrentLine(msgFile, BcAutoBroadcast.getCurrentLine(msgFile) - 1);
						} catch (Exception e) {
								e.printStackTrace();
						}
					}
					BcAutoBroadcast.cancelScheduledBroadcast(msgFile);
					try {
							BcAutoBroadcast.scheduleNewAutoBroadcast(0L, msgFile);
					} catch (Exception e) {
							e.printStackTrace();
					}
				}
				
				/**
				 * Prints the header and then one description per subcommand, in a fixed order.
				 */
				public static void help (CommandSender sender)	{
					sender.sendMessage (BcStrings.getHeader("bca help"));
			        sender.sendMessage (BcStrings.getCommandDescription("bca start"));
			        sender.sendMessage (BcStrings.getCommandDescription("bca stop"));
			        sender.sendMessage (BcStrings.getCommandDescription("bca info"));
			        sender.sendMessage (BcStrings.getCommandDescription("bca restart"));
			        sender.sendMessage (BcStrings.getCommandDescription("bca see"));
			        sender.sendMessage (BcStrings.getCommandDescription("bca next"));
			        sender.sendMessage (BcStrings.getCommandDescription("bca previous"));
			        sender.sendMessage (BcStrings.getCommandDescription("bca say"));
			        sender.sendMessage (BcStrings.getCommandDescription("bca add"));
			        sender.sendMessage (BcStrings.getCommandDescription("bca help"));
				}

}
