package me.obvavex.Broadcast.commands;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.obvavex.Broadcast.BcAutoBroadcast;
import me.obvavex.Broadcast.BcMessages;
import me.obvavex.Broadcast.BcMessages.Priority;
import me.obvavex.Broadcast.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class Bca {
	
	/**
	 * As at enable, a Message Interval below 1 minute keeps a broadcast from starting or restarting.
	 * @return true, after telling the sender, when the interval is too small
	 */
	private static boolean tooFewMinutes(CommandSender sender) {
		
		if (Main.getInstance().getConfig().getLong("Message Interval") < 1) {
			sender.sendMessage(ChatColor.RED + "not enough minutes between auto broadcasts");
			return true;
		}
		return false;
		
	}
	
// start
	
	/**
	 * This will start the broadcasting and if it has been started already it will tell this to the sender.
	 * @param sender The CommanSender to inform someone
	 * @throws Exception
	 */
	public static void start(CommandSender sender, String msgFile) throws Exception {
		
		if (tooFewMinutes(sender)) {
			return;
		}
		
		try {
			
			// A delay of 0 starts the broadcast at once. Any NullPointerException in this block is
			// reported to the sender as the file already running.
			BcAutoBroadcast.getBroadcast(msgFile).scheduleNewAutoBroadcast(0L);

			// Bukkit.broadcast with a permission reaches only senders that hold
			// broadcast.bca.info.
			Bukkit.broadcast(ChatColor.GREEN + sender.getName() + " has started " + BcAutoBroadcast.getBroadcast(msgFile).getMessageFileName(), "broadcast.bca.info");
			
		} catch (NullPointerException e) {
			
			sender.sendMessage(BcAutoBroadcast.getBroadcast(msgFile).getMessageFileName() + " is already running!");
			
		}
		
	}
	
	/**
	 * Start the default message file.
	 * @param sender
	 * @throws Exception
	 */
	public static void start(CommandSender sender) throws Exception {
		
		start(sender, "default");
		
	}
	
// stop
	
	/**
	 * This will cancel the scheduled broadcasting and gives a message if someone already did this.
	 * @param sender The CommandSender to inform
	 * @throws Exception
	 */
	public static void stop(CommandSender sender, String messageFile) throws Exception {
		
		// A false return from cancelScheduledBroadcast is reported to the sender as not running.
		if(BcAutoBroadcast.getBroadcast(messageFile).cancelScheduledBroadcast()) {
			
			Bukkit.broadcast(ChatColor.GREEN + sender.getName() + " has cancelled " + BcAutoBroadcast.getBroadcast(messageFile).getMessageFileName(), "broadcast.bca.info");
			
		} else {

			sender.sendMessage(ChatColor.RED + BcAutoBroadcast.getBroadcast(messageFile).getMessageFileName() + " is not running!");
			
		}
		
	}
	
	/**
	 * Stop the default message file
	 * @param sender
	 * @throws Exception
	 */
	public static void stop(CommandSender sender) throws Exception {
		
		stop(sender, "default");
		
	}
	
// info
	
	/**
	 * Is there a scheduled broadcast running and send this to the sender
	 * @param sender The CommandSender to inform
	 * @throws Exception
	 */
	public static void info(CommandSender sender, String messageFile) throws Exception {
		
		BcMessages.sendDebugInfo("message file: " + messageFile, Priority.HIGH);
		
		if(BcAutoBroadcast.getBroadcast(messageFile).isBroadcastTaskRunning()) {
			
			sender.sendMessage(ChatColor.GREEN + BcAutoBroadcast.getBroadcast(messageFile).getMessageFileName() + " is running");
			
		} else {
			
			sender.sendMessage(ChatColor.GREEN + BcAutoBroadcast.getBroadcast(messageFile).getMessageFileName() + " is not running");
			
		}
		
	}
	
	public static void info(CommandSender sender) throws Exception {
		
		info(sender, "default");
		
	}
	
// restart
	
	/**
	 * This will restart the broadcast.
	 * @param sender The CommandSender to inform
	 * @throws Exception
	 */
	public static void restart(CommandSender sender, String messageFile) throws Exception {

		if (tooFewMinutes(sender)) {
			return;
		}
		// The old schedule is cancelled before the line is reset and a new schedule starts.
		BcAutoBroadcast.getBroadcast(messageFile).cancelScheduledBroadcast();
		// -1 is one before index 0. This matches the offset next() and previous() apply when they
		// set the line before scheduling.
		BcAutoBroadcast.getBroadcast(messageFile).setCurrentLine(-1);
		BcAutoBroadcast.getBroadcast(messageFile).scheduleNewAutoBroadcast(0L);
		
		// This announcement uses broadcast.bca.restart, not the broadcast.bca.info node used by
		// start and stop.
		Bukkit.broadcast(ChatColor.GREEN + sender.getName() + " has restarted " + BcAutoBroadcast.getBroadcast(messageFile).getMessageFileName(), "broadcast.bca.restart");
		
	}
	
	/**
	 * Restart the default message file
	 * @param sender
	 * @throws Exception
	 */
	public static void restart(CommandSender sender) throws Exception {
		
		restart(sender, "default");
		
	}
	
// test
	
	/**
	 * This will test the message line of a message file and send informations about incorrect configured message lines.
	 * @param sender Tell the CommandSender about anything he has to know
	 * @throws Exception
	 */
	public static void test(CommandSender sender, String messageFile) throws Exception {
		
		BcAutoBroadcast messages = BcAutoBroadcast.getBroadcast(messageFile);
		
		sender.sendMessage(ChatColor.YELLOW + "Test result of message file " + messages.getMessageFileName() + ":");
		
//		count some errors
		int errors = 0;
		
		// getTotalLineNumber is the highest line index, and -1 means an empty file. A file with 3
		// lines gives 2.
		int totalLineNumber = BcAutoBroadcast.getBroadcast(messageFile).getTotalLineNumber();
		
		// The increment turns the highest index into a count, so -1 becomes 0 for an empty file
		// and 2 becomes 3 as the loop bound.
		if (++totalLineNumber == 0) {
			
			errors++;
			sender.sendMessage(ChatColor.RED + "There are no messages available in message file " + messages.getMessageFileName());
		}
		
//		test for all lines if they are configured well
		for (int i = 0; i < totalLineNumber; i++) {

//			make a new list to put the error messages in
			List<String> errorList = new ArrayList<String>();
			
			String message = messages.readLine(i);
			
			// A null or empty line only adds to the total count.
			if (message != null && !message.isEmpty()) {
				
				// A first line in [ ] gives the file's defaults, written as on any line.
				if (i == 0 && message.startsWith("[") && message.endsWith("]")) {
					message = message.substring(1, message.length() - 1);
				}
				
				// Each check strips its own pattern, so the patterns must open the line in the
				// same order that getCustomization reads them.
				if (message.contains("prefix=")) {
					
//					check if there is a \"
					if (!message.startsWith("prefix=\"")) {
						
						errors++;
						errorList.add("The prefix is not set correctly");
						
					}
					
					BcMessages.sendDebugInfo(message, Priority.LOW);
					
					// Example: prefix="[A]" suffix="!" Hi is reduced to suffix="!" Hi. A value without
					// quotes is left as it is, as are the checks after it.
					message = message.replaceFirst("prefix=\"", "");
					message = message.substring(Math.max(0, message.indexOf("\"")));
					message = message.replaceFirst("\" ", "");
					
				}
				
				if (message.contains("suffix=")) {
					
					if(!message.startsWith("suffix=\"")) {
						
						errors++;
						errorList.add("The suffix is not set correctly");
						
					}
					
					BcMessages.sendDebugInfo(message, Priority.LOW);
					
					message = message.replaceFirst("suffix=\"", "");
					message = message.substring(Math.max(0, message.indexOf("\"")));
					message = message.replaceFirst("\" ", "");
					
				}
				
				if (message.contains("time=")) {
					
					if(!message.startsWith("time=\"")) {
						
						errors++;
						errorList.add("The time is not set correctly");
						
					} else {
						
						message = message.replaceFirst("time=\"", "");
						
						try {
							
							// A value ending in s or m has only its digits before the unit parsed,
							// so "30s" parses "30". A bare value is parsed whole.
							if(message.substring(0, message.indexOf("\"")).endsWith("s") || message.substring(0, message.indexOf("\"")).endsWith("m")) {
								
								Integer.parseInt(message.substring(0, message.indexOf("\"") - 1));
								
							} else {
								
								Integer.parseInt(message.substring(0, message.indexOf("\"")));
								
							}
							
						} catch (NumberFormatException e) {
							
							errors++;
							errorList.add("The time set is not a valid time");
							
						}
						
					}
					
					BcMessages.sendDebugInfo(message, Priority.LOW);
					
					// If the time was valid the marker is already gone and this finds nothing. It
					// only removes the marker after a malformed time.
					message = message.replaceFirst("time=\"", "");
					message = message.substring(Math.max(0, message.indexOf("\"")));
					message = message.replaceFirst("\" ", "");
					
				}
				
				if (message.contains("permission=")) {
					
					if(!message.startsWith("permission=\"")) {
						
						errors++;
						errorList.add("The permission is not set correctly");
						
					}
					
					BcMessages.sendDebugInfo(message, Priority.LOW);
					
					message = message.replaceFirst("permission=\"", "");
					message = message.substring(Math.max(0, message.indexOf("\"")));
					message = message.replaceFirst("\" ", "");
					
				}
				
				if (message.contains("world=")) {
					
					if(!message.startsWith("world=\"")) {
						
						errors++;
						errorList.add("The world is not set correctly");
						
					} else {
						
						message = message.replaceFirst("world=\"", "");
						String[] worlds = message.substring(0, message.indexOf("\"")).split(", ");
						
						for ( String world : worlds) {
							
							// Every world that does not exist adds its own error.
							if(Bukkit.getWorld(world) == null) {
								
								errors++;
								errorList.add("The world specified doesn't exist!");
								
							}
							
						}
						
					}
					
					BcMessages.sendDebugInfo(message, Priority.LOW);
					
					message = message.replaceFirst("world=\"", "");
					message = message.substring(Math.max(0, message.indexOf("\"")));
					message = message.replaceFirst("\" ", "");
					
				}
				
				if (message.contains("option=")) {
					
					if(!message.startsWith("option=\"")) {
						
						errors++;
						errorList.add("The option is not set correctly");
						
					} else {
						
						message = message.replaceFirst("option=\"", "");
						String[] optionList = message.substring(0, message.indexOf("\"")).split(", ");
						
						for (String option : optionList) {
							
							if (!BcAutoBroadcast.isValidOption(option)) {
								
								errors++;
								errorList.add("The option '" + option + "' is not a valid option");
								
							} else if (option.contains("start file ")) {
								
//								gets the file that needs to be started
								final String input = option.replace("start file ", "").split(" at")[0];
								
								// A "start file" option must name a file known to the config.
								if (Main.getInstance().getMessageFileFromConfig(input) == null) {
									
									errors++;
									errorList.add("The option '" + option + "' is starting a unknown file");
									
								}
								
							}
							
						}
						
					}
					
					BcMessages.sendDebugInfo(message, Priority.LOW);
					
					message = message.replaceFirst("option=\"", "");
					message = message.substring(Math.max(0, message.indexOf("\"")));
					message = message.replaceFirst("\" ", "");

					BcMessages.sendDebugInfo("final message: " + message, Priority.HIGH);
					
				}
				
//				if the list aren't empty there has to be an error
				if (!errorList.isEmpty()) {
					
					// Line numbers are shown 1-based.
					sender.sendMessage(ChatColor.RED + "Line " + (i + 1) + " in " + messages.getMessageFileName() + " is wrong configured:");
					
					for(String error : errorList) {
						
						sender.sendMessage(ChatColor.RED + "  - " + error);
						
					}
					
				}
				
			} else {
				
				errors++;
				errorList.add("line is empty");
				
			}
			
		}
		
		if(errors == 0) {
			
			sender.sendMessage(ChatColor.GREEN + "There are no errors found in message file " + messages.getMessageFileName());
			
		} else {
			
			sender.sendMessage(ChatColor.YELLOW + "There are a total of " + errors + " errors found in message file " + messages.getMessageFileName());
			// The total also goes to the console as a warning.
			BcMessages.sendWarning("There are a total of " + errors + " errors found in message file " + messages.getMessageFileName(), false);
			
		}
		
	}
	
	/**
	 * Test the default message file
	 * @param sender
	 * @throws Exception
	 */
	public static void test(CommandSender sender) throws Exception {
		
		test(sender, "default");
		
	}
	
// add
	
	/**
	 * This will add a broadcast message in the messagefile.
	 * @param sender The CommandSender to inform
	 * @param args The message
	 * @throws Exception
	 */
	public static void add(CommandSender sender, String messageFile, ArrayList<String> args) throws Exception {
		
		Main plugin = Main.getInstance();
		
		try {
			String message = "";
			
			for (String arg : args) {
				
				BcMessages.sendDebugInfo("Arguments adding to message: " + arg, Priority.MEDIUM);
				
				// The words are joined with a leading space, which the next step removes, so
				// ["a","b"] becomes "a b".
				message = message + " " + arg;
				
			}
			
			message = message.replaceFirst(" ", "");
			
			// Colour codes are translated before writing, so the file stores the translated text.
			message = ChatColor.translateAlternateColorCodes('&', message);

            File file = new File(plugin.getMessageDir(), plugin.getMessageFileFromConfig(messageFile));
            
			// true opens the file in append mode, keeping the existing lines.
			FileWriter fStream = new FileWriter(file, true);
			BufferedWriter bufferedWriter = new BufferedWriter(fStream);

			BcMessages.sendDebugInfo("message adding to file: " + message, Priority.HIGH);

			// The line break is written first, so the message starts a new line when the file does
			// not end in one.
			bufferedWriter.newLine();
			bufferedWriter.write(message);
			bufferedWriter.close();

			sender.sendMessage("The message is successfully added to " + BcAutoBroadcast.getBroadcast(messageFile).getMessageFileName());
			
			
		} catch (IOException e) {
			
			e.printStackTrace();
			sender.sendMessage(ChatColor.RED + "Unable to add the message to " + BcAutoBroadcast.getBroadcast(messageFile).getMessageFileName());
			
		}
		
	}
	
	/**
	 * Add a message line to the default message file.
	 * @param sender
	 * @param args
	 * @throws Exception
	 */
	public static void add(CommandSender sender, ArrayList<String> args) throws Exception {
		
		add(sender, "default", args);
		
	}
	
// see
	
	/**
	 * This will send the broadcasted message to the sender.
	 * @param sender The CommandSender to inform
	 * @param args Some arguments
	 * @throws Exception
	 */
	public static void see(CommandSender sender, String messageFile, ArrayList<String> args) throws Exception {
		
    	BcAutoBroadcast messages = BcAutoBroadcast.getBroadcast(messageFile);
    	
    	try {
    		
    		int currentLine = messages.getCurrentLine();
    		int line;
    		
        	if (args.get(0).equalsIgnoreCase("next")) {
        		
        		if (args.size() > 1) {
        			
        			// With a current line of 4, "next 2" shows index 6. With no count the step is
        			// 1.
        			line = currentLine + Integer.parseInt(args.get(1));
        			
        			sender.sendMessage(messages.readLine(line));
        			
        		} else {
        			
        			line = currentLine + 1;
        			
        			sender.sendMessage(messages.readLine(line));
        			
        		}
        		
        	} else if (args.get(0).equalsIgnoreCase("previous")) {
        		
        		if (args.size() > 1) {
        			
        			line = currentLine - Integer.parseInt(args.get(1));
        			
        			sender.sendMessage(messages.readLine(line));
        			
        		} else {
        			
        			line = currentLine - 1;
        			
        			sender.sendMessage(messages.readLine(line));
        			
        		}
        		
        	} else if (args.get(0).equalsIgnoreCase("help")) {
        		
        		BcMessages.sendDescriptionHeader(sender, "bca see help");
        		BcMessages.sendDescription(sender, "bca see next");
        		BcMessages.sendDescription(sender, "bca see previous");
        		BcMessages.sendDescription(sender, "bca see all");
        		BcMessages.sendDescription(sender, "bca see help");
        		BcMessages.sendDescription(sender, "bca see <number>");

        	} else if (args.get(0).equalsIgnoreCase("all")) {
        		
        		sender.sendMessage(ChatColor.YELLOW + "All messages from message file " + messages.getMessageFileName() + ":");
        		sender.sendMessage(ChatColor.YELLOW + "There are a total of " + (messages.getTotalLineNumber() + 1) + " messages");
        		
        		// The loop is inclusive because getTotalLineNumber is the highest index, not the
        		// count.
        		for(int i = 0; i <= messages.getTotalLineNumber(); i++) {
        			
        			sender.sendMessage(messages.readLine(i));
        			
        		}
        		
        	} else {
        		
        		// A user number is 1-based, so "1" reads index 0.
        		line = Integer.parseInt(args.get(0)) - 1;
        		
        		sender.sendMessage(messages.readLine(line));
        		
        	}
    		
    	} catch (NumberFormatException e) {
    		
    		// A count or line number that is not a number shows the usage.
    		BcMessages.sendDescriptionHeader(sender, "bca see usage");
    		BcMessages.sendUsage(sender, "bca see");
    		
    	} catch (NullPointerException e) {
    		
    		// Any NullPointerException here is reported as a missing line.
    		sender.sendMessage(ChatColor.RED + "That line doesn't exist");
    		
    	}
		
	}
	
	/**
	 * See a line or more of the default message file.
	 * @param sender
	 * @param args
	 * @throws Exception
	 */
	public static void see(CommandSender sender, ArrayList<String> args) throws Exception {
		
		see(sender, "default", args);
		
	}
	
// say
	
	public static void say(String[] args) {
		
		if (args.length > 0) {
			
			String message = "";
			
			// args[0] is skipped, and each later word is followed by one space. A single argument
			// broadcasts an empty message.
			for (int i = 1; i < args.length; i++) {
				
				message = message + args[i] + " ";
				
			}
			
			message = ChatColor.translateAlternateColorCodes('&', message);
			
			BcAutoBroadcast.broadcast(message);
			
		}
		
	}
	
// next
	
	/**
	 * This will broadcast the next scheduled message.
	 * @param sender The CommandSender to inform
	 * @param args Some arguments
	 * @throws Exception
	 */
	public static void next(CommandSender sender, String messageFile, ArrayList<String> args) throws Exception {
		
		BcAutoBroadcast messages = BcAutoBroadcast.getBroadcast(messageFile);
		
		if (args.size() > 0) {
			
			try {
				
				// The line is set one short of the target. With a current line of 4, "next 3"
				// stores 6.
				messages.setCurrentLine(messages.getCurrentLine() + (Integer.parseInt(args.get(0)) - 1));
				
			} catch (NumberFormatException e) {
				
				// After the usage message the broadcast is left as it is.
				BcMessages.sendUsage(sender, "bca next");
				return;
				
			}
			
		}
		
		// The pending schedule is cancelled before a new one starts with delay 0.
		messages.cancelScheduledBroadcast();
		messages.scheduleNewAutoBroadcast(0L);
		
	}
	
	/**
	 * Broadcast the next line of the default message file
	 * @param sender
	 * @param args
	 * @throws Exception
	 */
	public static void next(CommandSender sender, ArrayList<String> args) throws Exception {
		
		next(sender, "default", args);
		
	}
	
// previous
	
	/**
	 * This will broadcast the previous scheduled message.
	 * @param sender The CommandSender to inform
	 * @param args Some arguments
	 * @throws Exception
	 */
	public static void previous(CommandSender sender, String messageFile, ArrayList<String> args) throws Exception {
		
		BcAutoBroadcast messages = BcAutoBroadcast.getBroadcast(messageFile);
		
		if (args.size() > 0) {
			
			try {
				BcMessages.sendDebugInfo("args 0: " + args.get(0), Priority.LOW);
				BcMessages.sendDebugInfo("int: " + Integer.parseInt(args.get(0)), Priority.LOW);
				
				// With a current line of 5, "previous 2" stores 2, so the cycle broadcasts line 3.
				messages.setCurrentLine(messages.getCurrentLine() - Integer.parseInt(args.get(0)) - 1);
				
				BcMessages.sendDebugInfo("current line: " + messages.getCurrentLine(), Priority.LOW);
				
			} catch (NumberFormatException e) {
				
				BcMessages.sendUsage(sender, "bca previous");
				return;
				
			}
			
		} else {
			
			// With no count, a current line of 5 becomes 3.
			messages.setCurrentLine(messages.getCurrentLine() - 2);
			
			BcMessages.sendDebugInfo("current line: " + messages.getCurrentLine(), Priority.LOW);
			BcMessages.sendDebugInfo("current message: " + messages.readLine(messages.getCurrentLine()), Priority.LOW);
			
		}
		
		messages.cancelScheduledBroadcast();
		messages.scheduleNewAutoBroadcast(0L);
		
	}
	
	/**
	 * Broadcast the previous line of the default message file.
	 * @param sender
	 * @param args
	 * @throws Exception
	 */
	public static void previous(CommandSender sender, ArrayList<String> args) throws Exception {
		
		previous(sender, "default", args);
		
	}
	
// help
	
	/**
	 * This will show the auto-broadcast options to the sender.
	 * @param sender The CommandSender to inform
	 */
	public static void help(CommandSender sender) {
		
		BcMessages.sendDescriptionHeader(sender, "bca help");
		BcMessages.sendDescription(sender, "bca start");
		BcMessages.sendDescription(sender, "bca stop");
		BcMessages.sendDescription(sender, "bca info");
		BcMessages.sendDescription(sender, "bca restart");
		BcMessages.sendDescription(sender, "bca test");
		BcMessages.sendDescription(sender, "bca see");
		BcMessages.sendDescription(sender, "bca next");
		BcMessages.sendDescription(sender, "bca previous");
		BcMessages.sendDescription(sender, "bca say");
		BcMessages.sendDescription(sender, "bca add");
		BcMessages.sendDescription(sender, "bca help");
		
	}
	
}
