/*
 * Routes each command this plugin receives to a handler, chosen by the label the sender typed and
 * compared without regard to case. The simple labels only check for arguments, and a few also
 * check a permission, before calling their handler. For bca, the first argument picks a subcommand
 * and its permission comes from BcMessages.getPermission. Most bca subcommands try the second
 * argument as a message-file name through the shared plugin field. Handler exceptions in bca are
 * caught, so the sender sees a short failure line and a HIGH priority debug warning is logged.
 */
package me.obvavex.Broadcast;

import java.util.ArrayList;
import java.util.Arrays;

import me.obvavex.Broadcast.commands.Bc;
import me.obvavex.Broadcast.commands.Bca;
import me.obvavex.Broadcast.commands.Bye;
import me.obvavex.Broadcast.commands.Gmcheck;
import me.obvavex.Broadcast.commands.Hi;
import me.obvavex.Broadcast.commands.Say;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * As a Bukkit CommandExecutor, one instance can serve every command it is registered for; which
 * command arrived is told apart only by the label string.
 */
public class BcCommandExecutor implements CommandExecutor {

    /**
     * Static, so it is shared by all instances and each construction replaces it. The bca branches
     * call it outside their try blocks. It must therefore be set by the constructor before any bca
     * subcommand with a second argument arrives; while it is null, those calls throw straight out
     * of onCommand.
     */
    private static Main plugin;

    public BcCommandExecutor(final Main instance) {
        // The only place the shared field is written.
        plugin = instance;
    }

    /**
     * Returns true for every label handled here, even when only usage or a denial was sent, which
     * keeps Bukkit from printing its own usage text. False is returned only for labels not listed
     * below.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) {
        // commandLabel is the alias the sender typed, not the command's registered name, so each
        // alias needs its own comparison, as hi and hello show.
        if (commandLabel.equalsIgnoreCase("bc")) {
            // Any argument at all is enough. The whole array is passed on unchanged, and with none
            // the usage for bc is sent instead.
            if (args.length > 0) {
                Bc.broadcastMessage(args);
            } else {
                BcMessages.sendUsage(sender, commandLabel);
            }
            return true;
        } else if (commandLabel.equalsIgnoreCase("hi")
                || commandLabel.equalsIgnoreCase("hello")) {
            if (args.length > 0) {
                // hi and bye check a literal permission node here. The bca subcommands look theirs
                // up instead, and bc, heroBrine, godSay and server do no permission check in this
                // class.
                if (sender.hasPermission("broadcast.hi")) {
                    Hi.sayHi(sender, args);
                } else {
                    sender.sendMessage(BcMessages.NO_PERMISSION);
                }
            } else {
                // The alias hello has no usage of its own: it is hi's.
                BcMessages.sendUsage(sender, "hi");
            }
            return true;
        } else if (commandLabel.equalsIgnoreCase("bye")) {
            if (args.length > 0) {
                if (sender.hasPermission("broadcast.bye")) {
                    Bye.sayBye(sender, args);
                } else {
                    sender.sendMessage(BcMessages.NO_PERMISSION);
                }
            } else {
                BcMessages.sendUsage(sender, commandLabel);
            }
            return true;
        } else if (commandLabel.equalsIgnoreCase("heroBrine")) {
            if (args.length > 0) {
                Say.sayHerobrine(args);
            } else {
                BcMessages.sendUsage(sender, commandLabel);
            }
            return true;
        } else if (commandLabel.equalsIgnoreCase("godSay")) {
            if (args.length > 0) {
                Say.sayGod(args);
            } else {
                BcMessages.sendUsage(sender, commandLabel);
            }
            return true;
        } else if (commandLabel.equalsIgnoreCase("server")) {
            if (args.length > 0) {
                Say.sayServer(args);
            } else {
                BcMessages.sendUsage(sender, commandLabel);
            }
            return true;
        } else if (commandLabel.equalsIgnoreCase("bca")) {
            // A bare bca sends a header and its usage. Otherwise args[0] picks the subcommand,
            // compared without case, and any unmatched word gets WRONG_COMMAND.
            if (args.length > 0) {
                // stop, start, info, restart and test share one shape. After the permission check,
                // a second argument must name a message file known to the config, or the sender
                // gets WRONG_MESSAGE_FILE. With no second argument, the overload without a name is
                // called for the default file. Words after args[1] are ignored.
                if (args[0].equalsIgnoreCase("stop")) {
                    // The permission comes from passing the subcommand text to
                    // BcMessages.getPermission, the same pattern every bca subcommand follows.
                    if (sender.hasPermission(BcMessages.getPermission("bca stop"))) {
                        if (args.length > 1) {
                            // fileName is used only for the null check; the name handed on is
                            // args[1] exactly as typed, not the value returned here.
                            String fileName = plugin.getMessageFileFromConfig(args[1]);
                            if (fileName != null) {
                                // The try covers only the handler call. The sender gets a fixed
                                // text, and the debug warning carries the file name and the
                                // exception.
                                try {
                                    Bca.stop(sender,args[1]);
                                } catch (Exception e) {
                                    sender.sendMessage("Unable to stop message file");
                                    BcMessages.sendDebugWarning("Unable to stop message file " + args[1], e, BcMessages.Priority.HIGH);
                                }
                            } else {
                                sender.sendMessage(BcMessages.WRONG_MESSAGE_FILE);
                            }
                        } else {
                            try {
                                Bca.stop(sender);
                            } catch (Exception e) {
                                sender.sendMessage("Unable to stop message file");
                                // The word default in the warning marks the call made without a
                                // file name.
                                BcMessages.sendDebugWarning("Unable to stop message file default", e, BcMessages.Priority.HIGH);
                            }
                        }
                    } else {
                        sender.sendMessage(BcMessages.NO_PERMISSION);
                    }
                }else if (args[0].equalsIgnoreCase("start")) {
                    if (sender.hasPermission(BcMessages.getPermission("bca start"))) {
                        if (args.length > 1) {
                            String fileName = plugin.getMessageFileFromConfig(args[1]);
                            if (fileName != null) {
                                try {
                                    Bca.start(sender,args[1]);
                                } catch (Exception e) {
                                    sender.sendMessage("Unable to start message file");
                                    BcMessages.sendDebugWarning("Unable to start message file " + args[1], e, BcMessages.Priority.HIGH);
                                }
                            } else {
                                sender.sendMessage(BcMessages.WRONG_MESSAGE_FILE);
                            }
                        } else {
                            try {
                                Bca.start(sender);
                            } catch (Exception e) {
                                sender.sendMessage("Unable to start message file");
                                BcMessages.sendDebugWarning("Unable to start message file default", e, BcMessages.Priority.HIGH);
                            }
                        }
                    } else {
                        sender.sendMessage(BcMessages.NO_PERMISSION);
                    }
                } else if (args[0].equalsIgnoreCase("info")) {
                    if (sender.hasPermission(BcMessages.getPermission("bca info"))) {
                        if (args.length > 1) {
                            String fileName = plugin.getMessageFileFromConfig(args[1]);
                            if (fileName != null) {
                                try {
                                    Bca.info(sender,args[1]);
                                } catch (Exception e) {
                                    sender.sendMessage("Unable to get info from message file");
                                    BcMessages.sendDebugWarning("Unable to get info from message file " + args[1], e, BcMessages.Priority.HIGH);
                                }
                            } else {
                                sender.sendMessage(BcMessages.WRONG_MESSAGE_FILE);
                            }
                        } else {
                            try {
                                Bca.info(sender);
                            } catch (Exception e) {
                                sender.sendMessage("Unable to get info from message file");
                                BcMessages.sendDebugWarning("Unable to get info from message file default", e, BcMessages.Priority.HIGH);
                            }
                        }
                    } else {
                        sender.sendMessage(BcMessages.NO_PERMISSION);
                    }
                } else if (args[0].equalsIgnoreCase("restart")) {
                    if (sender.hasPermission(BcMessages.getPermission("bca restart"))) {
                        if (args.length > 1) {
                            String fileName = plugin.getMessageFileFromConfig(args[1]);
                            if (fileName != null) {
                                try {
                                    Bca.restart(sender,args[1]);
                                } catch (Exception e) {
                                    sender.sendMessage("Unable to restart message file");
                                    BcMessages.sendDebugWarning("Unable to restart message file " + args[1], e, BcMessages.Priority.HIGH);
                                }
                            } else {
                                sender.sendMessage(BcMessages.WRONG_MESSAGE_FILE);
                            }
                        } else {
                            try {
                                Bca.restart(sender);
                            } catch (Exception e) {
                                sender.sendMessage("Unable to restart message file");
                                BcMessages.sendDebugWarning("Unable to restart message file default", e, BcMessages.Priority.HIGH);
                            }
                        }
                    } else {
                        sender.sendMessage(BcMessages.NO_PERMISSION);
                    }
                } else if (args[0].equalsIgnoreCase("test")) {
                    if (sender.hasPermission(BcMessages.getPermission("bca test"))) {
                        if (args.length > 1) {
                            String fileName = plugin.getMessageFileFromConfig(args[1]);
                            if (fileName != null) {
                                try {
                                    Bca.test(sender,args[1]);
                                } catch (Exception e) {
                                    sender.sendMessage("Unable to test message file");
                                    BcMessages.sendDebugWarning("Unable to test message file " + args[1], e, BcMessages.Priority.HIGH);
                                }
                            } else {
                                sender.sendMessage(BcMessages.WRONG_MESSAGE_FILE);
                            }
                        } else {
                            try {
                                Bca.test(sender);
                            } catch (Exception e) {
                                sender.sendMessage("Unable to test message file");
                                BcMessages.sendDebugWarning("Unable to test message file default", e, BcMessages.Priority.HIGH);
                            }
                        }
                    } else {
                        sender.sendMessage(BcMessages.NO_PERMISSION);
                    }
                } else if (args[0].equalsIgnoreCase("add")){
                    if (sender.hasPermission(BcMessages.getPermission("bca add"))) {
                        // add needs at least one word after the subcommand; a bare bca add sends a
                        // header and the add usage instead.
                        if (args.length < 2) {
                            BcMessages.sendDescriptionHeader(sender, "bca add usage");
                            BcMessages.sendUsage(sender, "bca add");
                        }else{
                            // A mutable copy is needed because the list from Arrays.asList has a
                            // fixed size, so remove on it would throw.
                            ArrayList<String> arguments = new ArrayList<>(Arrays.asList(args));
                            // Drops the subcommand word, leaving the possible file name first.
                            arguments.remove(0);
                            // args[1] counts as a file name only if the config knows it; otherwise
                            // it is treated as the first word of the message. For /bca add news
                            // Hello world with news configured, the call is add(sender, "news",
                            // [Hello, world]). If news is not configured, the call is add(sender,
                            // [news, Hello, world]).
                            String fileName = plugin.getMessageFileFromConfig(args[1]);
                            if(fileName != null){
                                // Removes the file name too, so only the message words remain.
                                arguments.remove(0);
                                try {
                                    Bca.add(sender, args[1], arguments);
                                } catch (Exception e) {
                                    sender.sendMessage("Unable to add to message file");
                                    BcMessages.sendDebugWarning("Unable to add to message file " + args[1], e, BcMessages.Priority.HIGH);
                                }
                            }else{
                                try {
                                    // Every word after the subcommand goes to the default-file
                                    // overload, including one that merely looked like a file name.
                                    Bca.add(sender, arguments);
                                } catch (Exception e) {
                                    sender.sendMessage("Unable to add to message file");
                                    BcMessages.sendDebugWarning("Unable to add to message file default", e, BcMessages.Priority.HIGH);
                                }
                            }
                        }
                    } else {
                        sender.sendMessage(BcMessages.NO_PERMISSION);
                    }
                } else if (args[0].equalsIgnoreCase("see")){
                    if (sender.hasPermission(BcMessages.getPermission("bca see"))) {
                        // see parses like add: a known file name in args[1] is split off,
                        // otherwise every word after see goes to the default overload.
                        if (args.length < 2) {
                            BcMessages.sendDescriptionHeader(sender, "bca see usage");
                            BcMessages.sendUsage(sender, "bca see");
                        }else{
                            ArrayList<String> arguments = new ArrayList<>(Arrays.asList(args));
                            arguments.remove(0);
                            String fileName = plugin.getMessageFileFromConfig(args[1]);
                            if(fileName != null){
                                // Both see and the file name are now gone from the list.
                                arguments.remove(0);
                                try {
                                    Bca.see(sender, args[1], arguments);
                                } catch (Exception e) {
                                    sender.sendMessage("Unable to see messages from message file");
                                    BcMessages.sendDebugWarning("Unable to see messages from message file " + args[1], e, BcMessages.Priority.HIGH);
                                }
                            }else{
                                try {
                                    Bca.see(sender, arguments);
                                } catch (Exception e) {
                                    sender.sendMessage("Unable to see messages from message file");
                                    BcMessages.sendDebugWarning("Unable to see messages from message file default", e, BcMessages.Priority.HIGH);
                                }
                            }
                        }
                    } else {
                        sender.sendMessage(BcMessages.NO_PERMISSION);
                    }
                } else if (args[0].equalsIgnoreCase("say")){
                    if (sender.hasPermission(BcMessages.getPermission("bca say"))) {
                        // Say needs a word after the subcommand, as add does.
                        if (args.length < 2) {
                            BcMessages.sendDescriptionHeader(sender, "bca say usage");
                            BcMessages.sendUsage(sender, "bca say");
                        } else {
                            // The whole array is passed, so args[0] is still say. There is no try
                            // block here, so an exception from this call is not caught in this
                            // method.
                            Bca.say(args);
                        }
                    } else {
                        sender.sendMessage(BcMessages.NO_PERMISSION);
                    }
                } else if (args[0].equalsIgnoreCase("next")){
                    if (sender.hasPermission(BcMessages.getPermission("bca next"))) {
                        // Unlike add and see, next works with no extra word; an empty list then
                        // goes to the default-file overload.
                        if(args.length < 2){
                            try {
                                Bca.next(sender, new ArrayList<String>());
                            } catch (Exception e) {
                                sender.sendMessage("Unable to skip to next message for message file");
                                BcMessages.sendDebugWarning("Unable to skip to next message for message file default", e, BcMessages.Priority.HIGH);
                            }
                        }else{
                            ArrayList<String> arguments = new ArrayList<>(Arrays.asList(args));
                            arguments.remove(0);
                            // Same split as add. For /bca next news with news configured, the call
                            // is next(sender, "news", []). For /bca next 3 with no file named 3,
                            // the call is next(sender, [3]).
                            String fileName = plugin.getMessageFileFromConfig(args[1]);
                            if(fileName != null){
                                arguments.remove(0);
                                try {
                                    Bca.next(sender, args[1], arguments);
                                } catch (Exception e) {
                                    sender.sendMessage("Unable to skip to next message for message file");
                                    BcMessages.sendDebugWarning("Unable to skip to next message for message file " + args[1], e, BcMessages.Priority.HIGH);
                                }
                            }else{
                                try {
                                    Bca.next(sender, arguments);
                                } catch (Exception e) {
                                    sender.sendMessage("Unable to skip to next message for message file");
                                    BcMessages.sendDebugWarning("Unable to skip to next message for message file default", e, BcMessages.Priority.HIGH);
                                }
                            }
                        }
                    } else {
                        sender.sendMessage(BcMessages.NO_PERMISSION);
                    }
                } else if (args[0].equalsIgnoreCase("previous")){
                    if (sender.hasPermission(BcMessages.getPermission("bca previous"))) {
                        // previous mirrors next, including the empty list when no word follows.
                        if(args.length < 2){
                            try {
                                Bca.previous(sender, new ArrayList<String>());
                            } catch (Exception e) {
                                sender.sendMessage("Unable to go back to previous message for message file");
                                BcMessages.sendDebugWarning("Unable to go back to previous message for message file default", e, BcMessages.Priority.HIGH);
                            }
                        }else{
                            ArrayList<String> arguments = new ArrayList<>(Arrays.asList(args));
                            arguments.remove(0);
                            String fileName = plugin.getMessageFileFromConfig(args[1]);
                            if(fileName != null){
                                arguments.remove(0);
                                try {
                                    Bca.previous(sender, args[1], arguments);
                                } catch (Exception e) {
                                    sender.sendMessage("Unable to go back to previous message for message file");
                                    BcMessages.sendDebugWarning("Unable to go back to previous message for message file " + args[1], e, BcMessages.Priority.HIGH);
                                }
                            }else{
                                try {
                                    Bca.previous(sender, arguments);
                                } catch (Exception e) {
                                    sender.sendMessage("Unable to go back to previous message for message file");
                                    BcMessages.sendDebugWarning("Unable to go back to previous message for message file default", e, BcMessages.Priority.HIGH);
                                }
                            }
                        }
                    } else {
                        sender.sendMessage(BcMessages.NO_PERMISSION);
                    }
                } else if (args[0].equalsIgnoreCase("help")){
                    if (sender.hasPermission(BcMessages.getPermission("bca help"))) {
                        // Any words after help are ignored.
                        Bca.help(sender);
                    } else {
                        sender.sendMessage(BcMessages.NO_PERMISSION);
                    }
                } else {
                    sender.sendMessage(BcMessages.WRONG_COMMAND);
                }
            } else {
                // Reached only when bca has no arguments at all.
                BcMessages.sendDescriptionHeader(sender, "bca usage");
                BcMessages.sendUsage(sender, commandLabel);
            }
            return true;
        } else if (commandLabel.equalsIgnoreCase("gmCheck")) {
            // gmCheck, bcReload, bcInfo and bcHelp are dispatched with no argument count or
            // permission check in this class, and gmCheck alone receives the arguments.
            Gmcheck.checkGM(sender, args);
            return true;
        } else if (commandLabel.equalsIgnoreCase("bcReload")) {
            Bc.reload(sender);
            return true;
        }else if (commandLabel.equalsIgnoreCase("bcInfo")){
            Bc.sendInfo(sender);
            return true;
        } else if (commandLabel.equalsIgnoreCase("bcHelp")){
            Bc.sendHelp(sender);
            return true;
        }
        return false;
    }
}
