package me.obvavex.Broadcast.commands;

import java.util.ArrayList;

import me.obvavex.Broadcast.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Answers the gamemode query command; every reply goes only to the sender, nothing is broadcast.
 */
public class Gmcheck
{

    static String noPlayer = ChatColor.RED + "You must be a player to use this command!";

    /**
     * With two or more arguments every argument is taken as a player name, so a gamemode name is
     * only recognised when it is the sole argument.
     */
    public static void checkGM(CommandSender sender, String[] args) {

        //if no arguments are provided, the sender must be a player, then get their mode
        //if one argument is given, check if a player is online or a gamemode is being searched for
        //if multiple args are given, check the gamemode of each named player

        if (args.length < 1) {
            if (sender instanceof Player) {
                getOwnGamemode((Player) sender);
            } else {
                sender.sendMessage(noPlayer);
            }
        } else if (args.length > 1) {
            getGamemodeByPlayer(sender, args);
        } else {
            getGamemodeByGamemode(sender, args[0]);
        }
    }

    private static void getOwnGamemode(Player p) {
        //get player's gamemode
        p.sendMessage("your gamemode is: " + p.getGameMode());
    }

    /**
     * Each name gets its own reply line, and an offline or unknown name does not stop the rest of
     * the list.
     */
    private static void getGamemodeByPlayer(CommandSender sender, String[] players) {
        for (String p : players) {
            // The reference check below sends the second-person reply when the named player is the
            // sender.
            Player checkPlayer = Bukkit.getServer().getPlayer(p);
            if (checkPlayer == null) {
                sender.sendMessage("Player " + p + " is not online");
            } else if (checkPlayer != sender) {
                sender.sendMessage(ChatColor.AQUA + checkPlayer.getName() + ChatColor.WHITE + " is in " + checkPlayer.getGameMode() + " mode");
            } else {
                sender.sendMessage("Your gamemode is: " + checkPlayer.getGameMode());
            }
        }
    }

    /**
     * Only creative, survival and adventure count as gamemodes. Any other word, including any
     * other mode, is looked up as a player name, so a player named after one of these three words
     * can't be looked up with one argument.
     */
    private static void getGamemodeByGamemode(CommandSender sender, String gamemode) {
        if (gamemode.equalsIgnoreCase("creative") || gamemode.equalsIgnoreCase("survival") || gamemode.equalsIgnoreCase("adventure")){

            String[] stats = getPlayerGM(gamemode);
            // The count comes back as text in stats[1] and is parsed here. stats[0] holds the
            // comma-separated names.
            int count = Integer.parseInt(stats[1]);

            if (count == 0) {
                sender.sendMessage(String.format("There are no players in %s mode", gamemode));
            } else if (count == 1) {
                sender.sendMessage(String.format("There is 1 player in %s mode", gamemode));
                // With exactly one match stats[0] is that player's name alone, so a
                // case-insensitive name check tells whether the sender is that player.
                if (stats[0].equalsIgnoreCase(sender.getName())){
                    sender.sendMessage(String.format("You are the only one in %s mode", gamemode));
                }else{
                    sender.sendMessage(String.format("The player in %s mode is: %s", gamemode, stats[0]));
                }
            } else {
                sender.sendMessage(String.format("There are %s players in %s mode", count, gamemode));
                sender.sendMessage(String.format("The players in %s mode are: %s", gamemode, stats[0]));
            }
        } else {
            Player checkPlayer = Main.getInstance().getServer().getPlayer(gamemode);
            if (checkPlayer == null) {
                sender.sendMessage("Player " + gamemode + " is not online");
            } else if (checkPlayer != sender) {
                sender.sendMessage(ChatColor.AQUA + checkPlayer.getName() + ChatColor.WHITE + " is in " + checkPlayer.getGameMode() + " mode");
            } else {
                sender.sendMessage("Your gamemode is: " + checkPlayer.getGameMode());
            }
        }
    }

    /**
     * Returns {names, count}, for example {"Alice, Bob", "2"}. The list's toString "[Alice, Bob]"
     * has its brackets and any single quotes stripped. An unrecognised mode leaves iGMCheck at 3,
     * which matches no case, and gives {"", "0"}.
     */
    public static String[] getPlayerGM(String GMCheck) {

        //instantiate array list
        ArrayList<String> gmPlayerList = new ArrayList<>();
        //get online players
        Player[] onlinePlayers = Bukkit.getOnlinePlayers();
        //make an array for two objects
        String[] stats = new String[2];
        //set count to zero, this one is used for checking the size of the gamemode list
        int iCount = 0;
        //initialize the gamemode to check, this is used in the switch
        int iGMCheck = 3;

        //turn the string to the corresponding gamemode
        if (GMCheck.equalsIgnoreCase("survival")) {
            iGMCheck = 0;
        } else if (GMCheck.equalsIgnoreCase("creative")) {
            iGMCheck = 1;
        } else if (GMCheck.equalsIgnoreCase("adventure")) {
            iGMCheck = 2;
        }

        //loop through all online players, and add the correct player to array
        switch (iGMCheck){
            // Cases follow the numbers set above: 0 survival, 1 creative, 2 adventure. iCount
            // always ends equal to gmPlayerList's size.
            case 0 :
                for (Player player : onlinePlayers){
                    if (player.getGameMode().equals(GameMode.SURVIVAL)){
                        gmPlayerList.add(player.getName());
                        iCount++;
                    }
                }
                break;
            case 1 :
                for (Player player : onlinePlayers){
                    if (player.getGameMode().equals(GameMode.CREATIVE)){
                        gmPlayerList.add(player.getName());
                        iCount++;
                    }
                }
                break;
            case 2 :
                for (Player player : onlinePlayers){
                    if (player.getGameMode().equals(GameMode.ADVENTURE)){
                        gmPlayerList.add(player.getName());
                        iCount++;
                    }
                }
                break;
        }
        //array list output is [name], where [] are not needed wherefore they are replaced
        String gmPlayers = gmPlayerList.toString().replaceAll("[\\['']|['\\]'']", "");
        //add the created string and integer into the string array
        stats[0] = gmPlayers;
        stats[1] = Integer.toString(iCount);
        //return string array for future use
        return stats;
    }
}
