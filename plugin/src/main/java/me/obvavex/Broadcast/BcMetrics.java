/*
 * Keeps usage counts per message file and reports their totals to two metrics graphs.
 * refreshAllData reads one message file line by line through its BcAutoBroadcast. It sums the
 * numbers that getData gives under "custom" and "dynamic", then stores them in the static maps
 * under that file's name, replacing the file's earlier counts. addCustomGraphs registers one
 * plotter per key, and each plotter's getValue sums the stored count across every refreshed file
 * at the moment the Metrics code asks. Files never refreshed add nothing, and all state is static,
 * shared by every caller.
 */
package me.obvavex.Broadcast;

import java.util.HashMap;

public class BcMetrics {
	/**
	 * Prefix counts, one entry per message file name; this map and the five below it hold the same
	 * kind of entry, and each refresh of a file overwrites its entry rather than adding to it, so
	 * a file is never counted twice.
	 */
	private static HashMap<String, Integer> prefix = new HashMap<String, Integer>();
	private static HashMap<String, Integer> suffix = new HashMap<String, Integer>();
	private static HashMap<String, Integer> time = new HashMap<String, Integer>();
	private static HashMap<String, Integer> permission = new HashMap<String, Integer>();
	private static HashMap<String, Integer> world = new HashMap<String, Integer>();
	private static HashMap<String, Integer> option = new HashMap<String, Integer>();
	/**
	 * Nested per file: the outer key is the message file name, the inner key an UPTIME constant,
	 * and the inner map is made on the first set for that file; mobs and players below follow the
	 * same shape.
	 */
	private static HashMap<String, HashMap<DynamicDataType.UPTIME, Integer>> uptime = new HashMap<String, HashMap<DynamicDataType.UPTIME, Integer>>();
	private static HashMap<String, HashMap<DynamicDataType.MOBS, Integer>> mobs = new HashMap<String, HashMap<DynamicDataType.MOBS, Integer>>();
	private static HashMap<String, HashMap<DynamicDataType.PLAYERS, Integer>> players = new HashMap<String, HashMap<DynamicDataType.PLAYERS, Integer>>();

	/**
	 * Only the nested enums key stored data; having no modifier they are package-private, so code
	 * outside this package can't name them when calling the public getters that take them.
	 */
	public enum DynamicDataType {
		NONE;

		enum UPTIME {
			DAYS, HOURS, MINUTES, SECONDS;
		}
		enum MOBS {
			MOBS, BOSS, HOSTILE, PASSIVE;
		}
		enum PLAYERS {
			ONLINE, MAX;
		}
	}

	/**
	 * Only wires plotters; every total reads 0 until refreshAllData has run for at least one file.
	 */
	protected static void addCustomGraphs(Metrics metrics) {
		addCustomMessagesGraph(metrics);
		addDynamicDataGraph(metrics);
	}

	/**
	 * Sums the prefix count of every refreshed file, e.g. "a" stored as 3 and "b" as 2 give 5. An
	 * empty map gives 0, and the int sum wraps if the total passes Integer.MAX_VALUE. The five
	 * getters below work the same way on their own maps.
	 */
	public static int getUsedPrefix() {
		int prefix = 0;
		// Keys are the names as passed to refreshAllData, so two different strings naming one file
		// are counted as two files.
		for (String messageFile:BcMetrics.prefix.keySet()) {
			prefix += BcMetrics.prefix.get(messageFile);
		}
		return prefix;
	}
	/**
	 * Replaces rather than adds: refreshing "a" again with 1 turns the example total of 5 into 3.
	 */
	private static void setUsedPrefix(String messageFile, int prefix) {
		BcMetrics.prefix.put(messageFile, prefix);
	}

	public static int getUsedSuffix() {
		int suffix = 0;
		for (String messageFile:BcMetrics.suffix.keySet()) {
			suffix += BcMetrics.suffix.get(messageFile);
		}
		return suffix;
	}
	private static void setUsedSuffix(String messageFile, int suffix) {
		BcMetrics.suffix.put(messageFile, suffix);
	}

	public static int getUsedTime() {
		int time = 0;
		for (String messageFile:BcMetrics.time.keySet()) {
			time += BcMetrics.time.get(messageFile);
		}
		return time;
	}
	private static void setUsedTime(String messageFile, int time) {
		BcMetrics.time.put(messageFile, time);
	}

	public static int getUsedPermission() {
		int permission = 0;
		for (String messageFile:BcMetrics.permission.keySet()) {
			permission += BcMetrics.permission.get(messageFile);
		}
		return permission;
	}
	private static void setUsedPermission(String messageFile, int permission) {
		BcMetrics.permission.put(messageFile, permission);
	}

	public static int getUsedWorld() {
		int world = 0;
		for (String messageFile:BcMetrics.world.keySet()) {
			world += BcMetrics.world.get(messageFile);
		}
		return world;
	}
	private static void setUsedWorld(String messageFile, int world) {
		BcMetrics.world.put(messageFile, world);
	}

	public static int getUsedOption() {
		int option = 0;
		for (String messageFile:BcMetrics.option.keySet()) {
			option += BcMetrics.option.get(messageFile);
		}
		return option;
	}
	private static void setUsedOption(String messageFile, int option) {
		BcMetrics.option.put(messageFile, option);
	}

	/**
	 * Recounts one file from scratch in a fresh map, so counts left by an earlier refresh never
	 * add into the new ones.
	 */
	private static void refreshCustomMessages(String messageFileName) {
		try {
			// The file is read through the broadcaster that holds its name (getBroadcast makes it
			// when there is none yet), so no other broadcaster is left registered.
			BcAutoBroadcast broadcast = BcAutoBroadcast.getBroadcast(messageFileName);
			HashMap<String, Integer> data = new HashMap<String, Integer>();
			for (int i = 0; i <= broadcast.getTotalLineNumber(); i++) {
				String line = broadcast.readLine(i);
				// getData gives a map of groups; only its "custom" group is read here, and a key
				// the group lacks adds 0.
				HashMap<String, HashMap<String, Integer>> messageData = broadcast.getData(line);
				// Each key adds this line's value to its running total: lines giving a prefix of
				// 1, nothing, then 2 leave 3.
				data.put("prefix", (data.get("prefix") != null
						? data.get("prefix") : 0)
						+ (messageData.get("custom").get("prefix") != null
								? messageData.get("custom").get("prefix") : 0));
				data.put("suffix", (data.get("suffix") != null
						? data.get("suffix") : 0)
						+ (messageData.get("custom").get("suffix") != null
								? messageData.get("custom").get("suffix") : 0));
				data.put("time", (data.get("time") != null
						? data.get("time") : 0)
						+ (messageData.get("custom").get("time") != null
								? messageData.get("custom").get("time") : 0));
				data.put("permission", (data.get("permission") != null
						? data.get("permission") : 0)
						+ (messageData.get("custom").get("permission") != null
								? messageData.get("custom").get("permission") : 0));
				data.put("world", (data.get("world") != null
						? data.get("world") : 0)
						+ (messageData.get("custom").get("world") != null
								? messageData.get("custom").get("world") : 0));
				data.put("option", (data.get("option") != null
						? data.get("option") : 0)
						+ (messageData.get("custom").get("option") != null
								? messageData.get("custom").get("option") : 0));
			}
			// The setters run only after every line has been read, and a key no line gave (a file
			// with no lines gives none) counts 0. If anything in the loop throws, the catch below
			// skips all of them, and this file keeps its previous totals for every key.
			BcMetrics.setUsedPrefix(messageFileName, data.getOrDefault("prefix", 0));
			BcMetrics.setUsedSuffix(messageFileName, data.getOrDefault("suffix", 0));
			BcMetrics.setUsedTime(messageFileName, data.getOrDefault("time", 0));
			BcMetrics.setUsedPermission(messageFileName, data.getOrDefault("permission", 0));
			BcMetrics.setUsedWorld(messageFileName, data.getOrDefault("world", 0));
			BcMetrics.setUsedOption(messageFileName, data.getOrDefault("option", 0));
		} catch(Exception e) {e.printStackTrace();}
	}
	/**
	 * Plotter names are the same strings refreshCustomMessages uses as data keys; each plotter
	 * computes its total anew whenever getValue is called, not when it is added.
	 */
	private static void addCustomMessagesGraph(Metrics metrics) {
		Metrics.Graph customMessagesUsedGraph = metrics.createGraph("Custom messages used");
		customMessagesUsedGraph.addPlotter(new Metrics.Plotter("prefix") {
			@Override
			public int getValue() {return BcMetrics.getUsedPrefix();}
		});
		customMessagesUsedGraph.addPlotter(new Metrics.Plotter("suffix") {
			@Override
			public int getValue() {return BcMetrics.getUsedSuffix();}
		});
		customMessagesUsedGraph.addPlotter(new Metrics.Plotter("time") {
			@Override
			public int getValue() {return BcMetrics.getUsedTime();}
		});
		customMessagesUsedGraph.addPlotter(new Metrics.Plotter("permission") {
			@Override
			public int getValue() {return BcMetrics.getUsedPermission();}
		});
		customMessagesUsedGraph.addPlotter(new Metrics.Plotter("world") {
			@Override
			public int getValue() {return BcMetrics.getUsedWorld();}
		});
		customMessagesUsedGraph.addPlotter(new Metrics.Plotter("option") {
			@Override
			public int getValue() {return BcMetrics.getUsedOption();}
		});
	}

	/**
	 * A file whose inner map lacks this constant is skipped instead of unboxing null, e.g. DAYS
	 * stored as 2 for one file and absent in another gives 2.
	 */
	public static int getUsedUptime(DynamicDataType.UPTIME dynamicDataType) {
		int uptime = 0;
		for (String messageFile : BcMetrics.uptime.keySet()) {
			if (BcMetrics.uptime.get(messageFile).get(dynamicDataType) != null)
				uptime += BcMetrics.uptime.get(messageFile).get(dynamicDataType);
		}
		return uptime;
	}
	/**
	 * When the file has no inner map yet, one is made and the method calls itself once; that
	 * second call finds the map and stores the value, so the recursion never goes deeper than one
	 * level.
	 */
	private static void setUsedUptime(String messageFileName, DynamicDataType.UPTIME dynamicDataType, int uptime) {
		if (BcMetrics.uptime.get(messageFileName) == null) {
			BcMetrics.uptime.put(messageFileName, new HashMap<DynamicDataType.UPTIME, Integer>());
			BcMetrics.setUsedUptime(messageFileName, dynamicDataType, uptime);
		} else {
			BcMetrics.uptime.get(messageFileName).put(dynamicDataType, uptime);
		}
	}

	/**
	 * Same summing and null skip as getUsedUptime, over the MOBS inner maps.
	 */
	public static int getUsedMobs(DynamicDataType.MOBS dynamicDataType) {
		int mobs = 0;
		for (String messageFile : BcMetrics.mobs.keySet()) {
			if (BcMetrics.mobs.get(messageFile).get(dynamicDataType) != null)
				mobs += BcMetrics.mobs.get(messageFile).get(dynamicDataType);
		}
		return mobs;
	}
	/**
	 * Same one-level recursion as setUsedUptime: make the inner map, then call again to store.
	 */
	private static void setUsedMobs(String messageFileName, DynamicDataType.MOBS dynamicDataType, int mobs) {
		if (BcMetrics.mobs.get(messageFileName) == null) {
			BcMetrics.mobs.put(messageFileName, new HashMap<DynamicDataType.MOBS, Integer>());
			BcMetrics.setUsedMobs(messageFileName, dynamicDataType, mobs);
		} else {
			BcMetrics.mobs.get(messageFileName).put(dynamicDataType, mobs);
		}
	}

	/**
	 * Same summing and null skip as getUsedUptime, over the PLAYERS inner maps.
	 */
	public static int getUsedPlayers(DynamicDataType.PLAYERS dynamicDataType) {
		int players = 0;
		for (String messageFile : BcMetrics.players.keySet()) {
			if (BcMetrics.players.get(messageFile).get(dynamicDataType) != null)
				players += BcMetrics.players.get(messageFile).get(dynamicDataType);
		}
		return players;
	}
	/**
	 * Same one-level recursion as setUsedUptime, for the PLAYERS inner maps.
	 */
	private static void setUsedPlayers(String messageFileName, DynamicDataType.PLAYERS dynamicDataType, int players) {
		if (BcMetrics.players.get(messageFileName) == null) {
			BcMetrics.players.put(messageFileName, new HashMap<DynamicDataType.PLAYERS, Integer>());
			BcMetrics.setUsedPlayers(messageFileName, dynamicDataType, players);
		} else {
			BcMetrics.players.get(messageFileName).put(dynamicDataType, players);
		}
	}

	/**
	 * Works like refreshCustomMessages but reads the "dynamic" group and ten keys; an exception in
	 * the loop again skips every setter, leaving this file's earlier counts for all ten keys.
	 */
	private static void refreshDynamicData(String messageFileName) {
		try {
			// Looks the broadcaster up by the same name that refreshCustomMessages uses.
			BcAutoBroadcast broadcast = BcAutoBroadcast.getBroadcast(messageFileName);
			HashMap<String, Integer> data = new HashMap<String, Integer>();
			for (int i = 0; i <= broadcast.getTotalLineNumber(); i++) {
				String line = broadcast.readLine(i);
				HashMap<String, HashMap<String, Integer>> messageData = broadcast.getData(line);
				data.put("uptime-days", (data.get("uptime-days") != null
						? data.get("uptime-days") : 0)
						+ (messageData.get("dynamic").get("uptime-days") != null
								? messageData.get("dynamic").get("uptime-days") : 0));
				data.put("uptime-hours", (data.get("uptime-hours") != null
						? data.get("uptime-hours") : 0)
						+ (messageData.get("dynamic").get("uptime-hours") != null
								? messageData.get("dynamic").get("uptime-hours") : 0));
				data.put("uptime-minutes", (data.get("uptime-minutes") != null
						? data.get("uptime-minutes") : 0)
						+ (messageData.get("dynamic").get("uptime-minutes") != null
								? messageData.get("dynamic").get("uptime-minutes") : 0));
				data.put("uptime-seconds", (data.get("uptime-seconds") != null
						? data.get("uptime-seconds") : 0)
						+ (messageData.get("dynamic").get("uptime-seconds") != null
								? messageData.get("dynamic").get("uptime-seconds") : 0));
				data.put("mobs", (data.get("mobs") != null
						? data.get("mobs") : 0)
						+ (messageData.get("dynamic").get("mobs") != null
								? messageData.get("dynamic").get("mobs") : 0));
				data.put("mobs-boss", (data.get("mobs-boss") != null
						? data.get("mobs-boss") : 0)
						+ (messageData.get("dynamic").get("mobs-boss") != null
								? messageData.get("dynamic").get("mobs-boss") : 0));
				data.put("mobs-hostile", (data.get("mobs-hostile") != null
						? data.get("mobs-hostile") : 0)
						+ (messageData.get("dynamic").get("mobs-hostile") != null
								? messageData.get("dynamic").get("mobs-hostile") : 0));
				data.put("mobs-passive", (data.get("mobs-passive") != null
						? data.get("mobs-passive") : 0)
						+ (messageData.get("dynamic").get("mobs-passive") != null
								? messageData.get("dynamic").get("mobs-passive") : 0));
				data.put("players-online", (data.get("players-online") != null
						? data.get("players-online") : 0)
						+ (messageData.get("dynamic").get("players-online") != null
								? messageData.get("dynamic").get("players-online") : 0));
				// The data key "players-total" is stored under PLAYERS.MAX, and the plotter with
				// that name reads MAX back.
				data.put("players-total", (data.get("players-total") != null
						? data.get("players-total") : 0)
						+ (messageData.get("dynamic").get("players-total") != null
								? messageData.get("dynamic").get("players-total") : 0));
			}
			// Each constant gets its own set call; the first call for a new file makes its inner
			// map, and later calls only put.
			BcMetrics.setUsedUptime(messageFileName, DynamicDataType.UPTIME.DAYS, data.getOrDefault("uptime-days", 0));
			BcMetrics.setUsedUptime(messageFileName, DynamicDataType.UPTIME.HOURS, data.getOrDefault("uptime-hours", 0));
			BcMetrics.setUsedUptime(messageFileName, DynamicDataType.UPTIME.MINUTES, data.getOrDefault("uptime-minutes", 0));
			BcMetrics.setUsedUptime(messageFileName, DynamicDataType.UPTIME.SECONDS, data.getOrDefault("uptime-seconds", 0));
			BcMetrics.setUsedMobs(messageFileName, DynamicDataType.MOBS.MOBS, data.getOrDefault("mobs", 0));
			BcMetrics.setUsedMobs(messageFileName, DynamicDataType.MOBS.BOSS, data.getOrDefault("mobs-boss", 0));
			BcMetrics.setUsedMobs(messageFileName, DynamicDataType.MOBS.HOSTILE, data.getOrDefault("mobs-hostile", 0));
			BcMetrics.setUsedMobs(messageFileName, DynamicDataType.MOBS.PASSIVE, data.getOrDefault("mobs-passive", 0));
			BcMetrics.setUsedPlayers(messageFileName, DynamicDataType.PLAYERS.ONLINE, data.getOrDefault("players-online", 0));
			BcMetrics.setUsedPlayers(messageFileName, DynamicDataType.PLAYERS.MAX, data.getOrDefault("players-total", 0));
		} catch(Exception e) {e.printStackTrace();}
	}
	/**
	 * Plotter names repeat the data keys of refreshDynamicData, each paired with the enum constant
	 * that key is stored under, so "mobs-boss" reads MOBS.BOSS.
	 */
	private static void addDynamicDataGraph(Metrics metrics) {
		Metrics.Graph dynamicDataUsedGraph = metrics.createGraph("Dynamic Data used");
		dynamicDataUsedGraph.addPlotter(new Metrics.Plotter("uptime-days") {
			@Override
			public int getValue() {return BcMetrics.getUsedUptime(DynamicDataType.UPTIME.DAYS);}
		});
		dynamicDataUsedGraph.addPlotter(new Metrics.Plotter("uptime-hours") {
			@Override
			public int getValue() {return BcMetrics.getUsedUptime(DynamicDataType.UPTIME.HOURS);}
		});
		dynamicDataUsedGraph.addPlotter(new Metrics.Plotter("uptime-minutes") {
			@Override
			public int getValue() {return BcMetrics.getUsedUptime(DynamicDataType.UPTIME.MINUTES);}
		});
		dynamicDataUsedGraph.addPlotter(new Metrics.Plotter("uptime-seconds") {
			@Override
			public int getValue() {return BcMetrics.getUsedUptime(DynamicDataType.UPTIME.SECONDS);}
		});
		dynamicDataUsedGraph.addPlotter(new Metrics.Plotter("mobs") {
			@Override
			public int getValue() {return BcMetrics.getUsedMobs(DynamicDataType.MOBS.MOBS);}
		});
		dynamicDataUsedGraph.addPlotter(new Metrics.Plotter("mobs-boss") {
			@Override
			public int getValue() {return BcMetrics.getUsedMobs(DynamicDataType.MOBS.BOSS);}
		});
		dynamicDataUsedGraph.addPlotter(new Metrics.Plotter("mobs-hostile") {
			@Override
			public int getValue() {return BcMetrics.getUsedMobs(DynamicDataType.MOBS.HOSTILE);}
		});
		dynamicDataUsedGraph.addPlotter(new Metrics.Plotter("mobs-passive") {
			@Override
			public int getValue() {return BcMetrics.getUsedMobs(DynamicDataType.MOBS.PASSIVE);}
		});
		dynamicDataUsedGraph.addPlotter(new Metrics.Plotter("players-online") {
			@Override
			public int getValue() {return BcMetrics.getUsedPlayers(DynamicDataType.PLAYERS.ONLINE);}
		});
		dynamicDataUsedGraph.addPlotter(new Metrics.Plotter("players-total") {
			@Override
			public int getValue() {return BcMetrics.getUsedPlayers(DynamicDataType.PLAYERS.MAX);}
		});
	}

	/**
	 * Must run for a message file before the graphs include its counts; calling it again replaces
	 * that file's counts in place. Custom counts are stored before dynamic ones, and a failure in
	 * one refresh does not stop the other, since each catches its own exceptions.
	 */
	public static void refreshAllData(String messageFileName) {
		BcMetrics.refreshCustomMessages(messageFileName);
		BcMetrics.refreshDynamicData(messageFileName);
	}
}
