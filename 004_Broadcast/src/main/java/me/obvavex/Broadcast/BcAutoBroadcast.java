/*
 * Runs rotating automatic broadcasts of lines from text files in the plugin's message directory,
 * one chain per file name. scheduleNewAutoBroadcast queues an asynchronous delayed task,
 * converting its interval from seconds to ticks, and that task hands off to sendBroadcast on the
 * main thread. sendBroadcast asks getBroadcastMessage for the next line, sends it and reschedules
 * with that file's stored delay. getBroadcastMessage advances the file's index, reads the line,
 * translates & colour codes, fills placeholders through getDynamicData and applies inline prefix,
 * suffix and time options through setCustomMessage. Three static maps keyed by file name are
 * shared: the last index sent, the delay until the next broadcast and the pending task.
 */
package me.obvavex.Broadcast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class BcAutoBroadcast
{

	/**
	 * Captured once at class load; broadcast and getBroadcastMessage read Main.plugin again before
	 * use.
	 */
	private static Main plugin = Main.plugin;
	/**
	 * Zero-based index of the line last chosen for each file; getCurrentLine reports a missing
	 * entry as -1.
	 */
	private static HashMap<String, Integer> currentLines = new HashMap<String, Integer>();
	/**
	 * Seconds until a file's next broadcast; a file with no entry is not rescheduled by
	 * sendBroadcast.
	 */
	private static HashMap<String, Long> broadcastDelay = new HashMap<String, Long>();
	/**
	 * The pending task for each file, used to reject a second schedule of the same file and to
	 * cancel one.
	 */
	private static HashMap<String, BukkitTask> broadcastTasks = new HashMap<String, BukkitTask>();
	private static final Logger logger = Logger.getLogger("Minecraft");
	/**
	 * Set by broadcast and getBroadcastMessage, then reused as the lead-in of the error notices.
	 */
	private static String chatPrefix;
	/**
	 * Uptime placeholders are measured from this value, copied when the class loads.
	 */
	private static long serverStartTime = Main.serverStartTime;
	/**
	 * Shared with setCustomMessage, which can replace either value for the current line only.
	 */
	private static String broadcastPrefix;
	private static String broadcastSuffix;
	private static int lineErrors = 0;

	/**
	 * Throws NullPointerException when the file already has a pending task. The interval is in
	 * seconds: 300 becomes 6000 ticks.
	 */
	public static void scheduleNewAutoBroadcast(final long interval, final String messageFile) throws NullPointerException
	{
		if (broadcastTasks.containsKey(messageFile))
		{
			throw new NullPointerException();
		}
		if (!isStringValid(messageFile))
		{
			sendBroadcastException("messageFile is invalid!", messageFile);
			return;
		}
		final BukkitTask task = Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, new Runnable()
		{
			@Override
			public void run()
			{
				// When the plugin is no longer running, nothing is sent and the chain for this
				// file ends, because only sendBroadcast reschedules.
				if (Main.running)
				{
					BcAutoBroadcast.sendBroadcast(messageFile);
				}
			}
		}, interval * 20L);
		broadcastTasks.put(messageFile, task);

	}

	/**
	 * Unlike the single-argument form, this checks neither for a pending task nor Main.running,
	 * and put replaces any task already stored for the file.
	 */
	public static void scheduleNewAutoBroadcast(final long interval, final String messageFile, final String permission)
	{
		final BukkitTask task = Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, new Runnable()
		{
			@Override
			public void run()
			{
				sendBroadcast(messageFile, permission);
			}
		}, interval * 20L);
		broadcastTasks.put(messageFile, task);
	}

	public static void cancelScheduledBroadcast(String messageFile)
	{
		if (broadcastTasksContains(messageFile))
		{
			// The entry is removed as well so the file can be scheduled again without the
			// duplicate check throwing.
			broadcastTasks.get(messageFile).cancel();
			broadcastTasks.remove(messageFile);
		}
	}

	public static int getCurrentLine(String fileName)
	{
		return currentLines.get(fileName) != null ? currentLines.get(fileName) : -1;
	}

	public static void setCurrentLine(String fileName, int value)
	{
		currentLines.put(fileName, value);
	}

	public static boolean broadcastTasksContains(String key)
	{
		return broadcastTasks.containsKey(key);
	}

	public static String readLine(int lineNumber, String fileName)
	{
		String line = "";
		try
		{
			FileInputStream fs = new FileInputStream(new File(plugin.messageDir, fileName));
			BufferedReader br = new BufferedReader(new InputStreamReader(fs));
			// The index is zero-based: a lineNumber of 2 skips two lines and returns the third.
			for (int i = 0; i < lineNumber; i++)
			{
				br.readLine();
			}
			line = br.readLine();
			br.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// A read past the end falls back to the first line, or gives null when the file has none;
		// after an exception the empty string is returned.
		return line != null || lineNumber == 0 ? line : readLine(0, fileName);

	}

	/**
	 * No wrap-around here: a read past the end gives null, and a failed read gives the empty
	 * string. getBroadcastMessage treats both as a bad line.
	 */
	private static String readLine(int lineNumber, File file)
	{
		String line = "";
		try
		{
			FileInputStream fs = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(fs));
			for (int i = 0; i < lineNumber; i++)
			{
				br.readLine();
			}
			line = br.readLine();
			br.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return line;

	}

	/**
	 * Sends one message to all players with the configured prefix, translating & codes and adding
	 * a trailing space when it lacks one, so "&6[News]" becomes a gold "[News] " before the
	 * message.
	 */
	public static void broadcast(String message)
	{
		plugin = Main.plugin;
		if (plugin.getConfig().getString("Broadcaster Prefix") != null)
		{
			chatPrefix = plugin.getConfig().getString("Broadcaster Prefix");
			chatPrefix = ChatColor.translateAlternateColorCodes('&', chatPrefix);
		} else
		{
			chatPrefix = "[Broadcast] ";
			Logger.getLogger("Minecraft").warning(chatPrefix + "unable to get custom auto broadcast prefix, using default");
		}
		if (!chatPrefix.endsWith(" "))
		{
			chatPrefix = chatPrefix + " ";
		}
		Bukkit.getServer().broadcastMessage(chatPrefix + message);
	}

	@SuppressWarnings("deprecation")
	private static String getBroadcastMessage(String fileName) throws IOException
	{
		plugin = Main.plugin;
		String broadcastMessage = "";
		File messageFile = new File(plugin.messageDir, fileName);
		if (plugin.getConfig().getString("Broadcaster Prefix") != null)
		{
			chatPrefix = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Broadcaster Prefix"));
		} else
		{
			// This default has no trailing space; the message assembly below inserts one after the
			// prefix.
			chatPrefix = "[Broadcast]";
			Logger.getLogger("Minecraft").warning("unable to get custom auto broadcast prefix, using default");
		}
		int lastLine = getTotalLineNumber(messageFile);
		if (lastLine >= 0)
		{
			// Wraps to index 0 once the current index reaches lastLine. With lastLine 2, the
			// indices run 0, 1, 2, 0; an unset index of -1 advances to 0.
			if ((getCurrentLine(fileName) + 1 == (lastLine + 1)) || (getCurrentLine(fileName) + 1 > (lastLine + 1)))
			{
				setCurrentLine(fileName, 0);
			} else
			{
				setCurrentLine(fileName, getCurrentLine(fileName) + 1);
			}
			String line = readLine(getCurrentLine(fileName), messageFile);
			if ((line == null) || line.isEmpty() == true)
			{
				// lineErrors counts consecutive bad lines across all files, and only the first 10
				// are reported. A zero delay makes the next line be tried on the next tick; after
				// that the file has no delay and stops.
				lineErrors += 1;
				if (lineErrors <= 10)
				{
					sendBroadcastException("line " + (getCurrentLine(fileName) + 1) + " in " + fileName + " is empty or wrong configured");
					broadcastDelay.put(fileName, 0L);
				} else
				{
					broadcastDelay.remove(fileName);
				}
			} else
			{
				// A good line resets the counter, so reports resume after a later bad line.
				lineErrors = 0;
				line = ChatColor.translateAlternateColorCodes('&', line);
				line = getDynamicData(line);
				broadcastPrefix = chatPrefix;
				broadcastSuffix = plugin.getConfig().getString("Broadcaster Suffix");
				// Default delay of the configured minutes times 60 seconds. setCustomMessage
				// overwrites it, but it remains in force when that method fails on a malformed
				// option.
				broadcastDelay.put(fileName, plugin.getConfig().getLong("Message Interval") * 60L);
				if (broadcastSuffix == null)
				{
					broadcastSuffix = "";
					logger.warning("No suffix found in config!");
				}
				broadcastSuffix = ChatColor.translateAlternateColorCodes('&', broadcastSuffix);
				line = setCustomMessage(line, fileName);
				while (line.startsWith(" "))
				{
					line = line.replaceFirst(" ", "");
				}
				while (line.endsWith(" "))
				{
					line = line.substring(0, line.length() - 1);
				}
				if (!(line.equals("")))
				{
					// ChatColor.RESET keeps the colours of the prefix and of the line from running
					// into the parts that follow.
					broadcastMessage = broadcastPrefix + ChatColor.RESET + " " + line + ChatColor.RESET + " " + broadcastSuffix;
					// A single replace pass turns three spaces into two. The other two
					// replacements attach a suffix that starts with a comma or period directly to
					// what precedes it.
					broadcastMessage = broadcastMessage.replace("  ", " ");
					broadcastMessage = broadcastMessage.replace(" ,", ",");
					broadcastMessage = broadcastMessage.replace(" .", ".");

				} else
				{
					sendBroadcastException("Unable to broadcast message, no message found!");
				}
			}
		} else
		{
			// broadcastDelay is left unchanged here, so a file that already had a delay is tried
			// again later, while one that never had a delay stops.
			sendBroadcastException("No Messages found, auto broadcaster will not start until messages are added");
		}
		return broadcastMessage;
	}

	/**
	 * Returns the line count, not the highest index as the File overload does; an unreadable file
	 * gives 0.
	 */
	public static int getTotalLineNumber(String fileName)
	{
		int lineNumber = 0;
		try
		{
			LineNumberReader lnr = new LineNumberReader(new FileReader(new File(plugin.messageDir, fileName)));
			// Each line is read, so the count is the number of lines: "a\nb\n" and "a\nb" both
			// give 2.
			while (lnr.readLine() != null) { }
			lineNumber = lnr.getLineNumber();
			lnr.close();
		} catch (IOException ignored)
		{
		}
		return lineNumber;

	}

	/**
	 * When the file cannot be opened, the exception skips the assignment and 0 is returned.
	 */
	private static int getTotalLineNumber(File file)
	{
		int lineNumber = 0;
		try
		{
			LineNumberReader lnr = new LineNumberReader(new FileReader(file));
			// The highest index: one less than the lines, so -1 for an empty file.
			while (lnr.readLine() != null) { }
			lineNumber = lnr.getLineNumber() - 1;
			lnr.close();
		} catch (IOException ignored)
		{
		}
		return lineNumber;

	}

	private static String getDynamicData(String s)
	{
		// Uptime is split from milliseconds: 90061000 ms gives 1 day, 1 hour, 1 minute and 1
		// second.
		if (s.contains("%uptime"))
		{
			long serverCurrentTime = System.currentTimeMillis();
			long serverUpTime = serverCurrentTime - serverStartTime;
			s = s.contains("%uptime-days%") ? s.replace("%uptime-days%", Long.toString(serverUpTime / 86400000)) : s;
			s = s.contains("%uptime-hours%") ? s.replace("%uptime-hours%", Long.toString((serverUpTime / 3600000) % 24)) : s;
			s = s.contains("%uptime-minutes%") ? s.replace("%uptime-minutes%", Long.toString((serverUpTime / 60000) % 60)) : s;
			s = s.contains("%uptime-seconds%") ? s.replace("%uptime-seconds%", Long.toString((serverUpTime / 1000) % 60)) : s;
		}
		if (s.contains("%mobs"))
		{
			// Going by the replacements, index 0 is used for hostile, 1 for boss and 2 for passive
			// counts.
			int[] dynamicData = plugin.getEntityData();
			int totalEntities = dynamicData[0] + dynamicData[1] + dynamicData[2];
			s = s.replace("%mobs%", Integer.toString(totalEntities));
			// With [5, 1, 8], a line holding %mobs-boss% shows 5 hostile and 1 boss; without it,
			// hostile shows 6. %mobs% is 14 in both cases.
			if (s.contains("%mobs-boss%"))
			{
				s = s.replace("%mobs-boss%", Integer.toString(dynamicData[1]));
				s = s.replace("%mobs-hostile%", Integer.toString(dynamicData[0]));
			} else
			{
				s = s.replace("%mobs-hostile%", Integer.toString(dynamicData[0] + dynamicData[1]));
			}
			s = s.replace("%mobs-passive%", Integer.toString(dynamicData[2]));
		}
		if (s.contains("%players%"))
		{
			int onlinePlayers = Bukkit.getServer().getOnlinePlayers().length;
			s = s.replace("%players%", Integer.toString(onlinePlayers));
		}
		return s;
	}

	/**
	 * Parses inline options from the colour-translated line. For prefix="X" Hello, the two quotes
	 * are removed, X becomes broadcastPrefix and the message becomes " Hello". Any missing quote
	 * makes a substring index fail, which is caught below.
	 */
	private static String setCustomMessage(String message, String fileName)
	{
		try
		{
			if (message.contains("prefix="))
			{
				int place = message.indexOf("prefix=");
				int first = message.indexOf("\"", place);
				message = message.substring(0, place) + message.substring(place).replaceFirst("\"", "");
				int last = message.indexOf("\"", place);
				message = message.substring(0, place) + message.substring(place).replaceFirst("\"", "");
				broadcastPrefix = message.substring(first, last);
				message = message.substring(0, place) + message.substring(last);
			}
			if (message.contains("suffix="))
			{
				int place = message.indexOf("suffix=");
				int first = message.indexOf("\"", place);
				message = message.substring(0, place) + message.substring(place).replaceFirst("\"", "");
				int last = message.indexOf("\"", place);
				message = message.substring(0, place) + message.substring(place).replaceFirst("\"", "");
				broadcastSuffix = message.substring(first, last);
				message = message.substring(0, place) + message.substring(last);
			}
			long broadcastInterval = -1;
			if (message.contains("time="))
			{
				// Takes the first pair of quotes still in the message, so it relies on the prefix
				// and suffix quotes having been removed above.
				int first = message.indexOf("\"");
				message = message.replaceFirst("\"", "");
				int last = message.indexOf("\"");
				message = message.replaceFirst("\"", "");
				String time = message.substring(first, last);
				// For time="5m" the value is "5m" and its last character "m", giving 5 × 60 = 300
				// seconds; "30s" gives 30, and a bare "5" is read as minutes, giving 300.
				String lastChar = message.substring(last - 1, (last));
				if (lastChar.equals("m") || lastChar.equals("s"))
				{
					broadcastInterval = Long.parseLong(message.substring(first, last - 1));
					if (lastChar.equals("m"))
					{
						broadcastInterval = broadcastInterval * 60L;
					} else if (!lastChar.equals("s"))
					{
						logger.warning("Something went wrong!");
					}
				} else
				{
					try
					{
						broadcastInterval = Long.parseLong(message.substring(first, last));
						broadcastInterval = broadcastInterval * 60L;
					} catch (NumberFormatException e)
					{
						sendBroadcastException("The time is not set correctly!", "An Error Occurred: " + e.getMessage());
					}
				}
				message = message.replaceFirst("time=", "").replaceFirst(time, "");
			}
			// Always written, so a line without time= resets the delay to the configured interval.
			broadcastDelay.put(fileName, broadcastInterval != -1 ? broadcastInterval : (plugin.getConfig().getLong("Message Interval") * 60L));
			while (message.startsWith(" "))
			{
				message = message.replaceFirst(" ", "");
			}
		} catch (StringIndexOutOfBoundsException e)
		{
			logger.warning("Unable to broadcast message");
			logger.warning("Something is wrong with the custom prefix/suffix/time");
			return "";
		}
		return message;
	}

	/**
	 * runTask moves the work onto the main server thread, because the scheduled task that calls
	 * this runs asynchronously.
	 */
	private static void sendBroadcast(String fileName)
	{
		final String file = fileName;
		Bukkit.getScheduler().runTask(plugin, new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String broadcastMessage = getBroadcastMessage(file);
					if (!broadcastMessage.equals(""))
					{
						// The configuration flag chooses between Bukkit.broadcastMessage and a
						// loop that messages only online players.
						sendBroadcastMessage(broadcastMessage, plugin.getConfig().getBoolean("auto broadcast in console"));
					}
				} catch (IOException e)
				{
					sendBroadcastException("An error occurred while sending a broadcast", e.getMessage());
				} finally
				{
					broadcastTasks.remove(file);
					// The entry is removed first so the single-argument scheduler does not see the
					// file as already pending and throw; this runs in finally, so the chain
					// continues even after an IOException. A file with no delay (no lines, or too
					// many bad ones) stops.
					if (broadcastDelay.get(file) != null)
					{
						scheduleNewAutoBroadcast(broadcastDelay.get(file), file);
					}
				}
			}
		});

	}

	/**
	 * The entry in broadcastTasks is not removed here; the three-argument scheduler replaces it
	 * instead.
	 */
	private static void sendBroadcast(String fileName, String permission)
	{
		final String file = fileName;
		final String permissionName = permission;
		Bukkit.getScheduler().runTask(plugin, new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String broadcastMessage = getBroadcastMessage(file);
					if (!broadcastMessage.equals(""))
					{
						sendBroadcastMessage(broadcastMessage, permissionName, plugin.getConfig().getBoolean("auto broadcast in console"));
					}
				} catch (IOException e)
				{
					sendBroadcastException("An error occurred while sending a private broadcast", e.getMessage());
					// The return does not skip the finally block, so the chain continues after an
					// IOException.
					return;
				} finally
				{
					if (broadcastDelay.get(file) != null)
					{
						scheduleNewAutoBroadcast(broadcastDelay.get(file), file, permissionName);
					}
				}
			}
		});
	}

	/**
	 * Queued with runTask, so the notice is sent on the main thread whichever thread calls this.
	 * It reaches only holders of broadcast.bca.info.
	 */
	private static void sendBroadcastException(final String message)
	{
		Bukkit.getScheduler().runTask(plugin, new Runnable()
		{
			@Override
			public void run()
			{
				Bukkit.broadcast(chatPrefix + message, "broadcast.bca.info");
			}
		});

	}

	/**
	 * Players with the info permission get a short notice, and the detail goes to the server log.
	 */
	private static void sendBroadcastException(final String message, final String errorMessage)
	{
		Bukkit.getScheduler().runTask(plugin, new Runnable()
		{
			@Override
			public void run()
			{
				Bukkit.broadcast(chatPrefix + message + "\n" + chatPrefix + "See console for error message", "broadcast.bca.info");
				logger.warning(chatPrefix + errorMessage);
			}
		});
	}

	/**
	 * When toConsole is true, Bukkit.broadcastMessage is used; otherwise the message goes only to
	 * each online player.
	 */
	private static void sendBroadcastMessage(String message, boolean toConsole)
	{
		if (toConsole)
		{
			Bukkit.broadcastMessage(message);
		}
		else
		{
			for (Player player : Bukkit.getOnlinePlayers())
			{
				player.sendMessage(message);
			}
		}

	}

	/**
	 * When toConsole is true, Bukkit.broadcast is used with the permission; otherwise only online
	 * players holding it are messaged.
	 */
	private static void sendBroadcastMessage(String message, String permission, boolean toConsole)
	{
		if (toConsole)
		{
			Bukkit.broadcast(message, permission);
		}
		else
		{
			for (Player player : Bukkit.getOnlinePlayers())
			{
				if (player.hasPermission(permission))
				{
					player.sendMessage(message);
				}
			}
		}

	}

	/**
	 * A string of spaces passes; only null and "" are rejected.
	 */
	private static boolean isStringValid(String string)
	{
		return string != null && !string.isEmpty();
	}
}
