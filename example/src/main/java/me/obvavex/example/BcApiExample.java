package me.obvavex.example;

import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

import me.obvavex.Broadcast.BcAPI;

/**
 * Another plug-in that calls BcAPI, as README.md shows: the calls when it is enabled, the stop when
 * it is disabled. It logs what each call returned.
 */
public class BcApiExample extends JavaPlugin {

    @Override
    public void onEnable() {
        BcAPI.sendNewBroadcast("Restart in 5 minutes");
        log("startNewAutoBroadcast", BcAPI.startNewAutoBroadcast("tips", new String[] { "time=\"30s\" Drink water", "Sleep at night" }));
        log("addToBroadcast", BcAPI.addToBroadcast("tips", "Be kind"));
        log("changeBroadcastMessages", BcAPI.changeBroadcastMessages("tips", new String[] { "New tip" }, false));
        Map<String, Object> parsed = BcAPI.getCustomizedMessage("prefix=\"[Tip]\" time=\"2m\" Hello");
        log("getCustomizedMessage", parsed);
    }

    @Override
    public void onDisable() {
        log("stopAutoBroadcast", BcAPI.stopAutoBroadcast("tips"));
    }

    private void log(String method, Object returned) {
        getServer().getLogger().info("[" + getDescription().getName() + "] " + method + " returned " + returned);
    }
}
