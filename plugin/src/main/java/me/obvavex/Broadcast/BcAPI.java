package me.obvavex.Broadcast;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Static entry points for other plugins. Every method catches all exceptions and reports failure
 * only through its return value, or not at all.
 */
public class BcAPI {

    /**
     * sendNewBroadcast can be used to send a new message to everyone on the server (using the
     * broadcast method).
     *
     * @param message The message you would like to send
     */
    public static void sendNewBroadcast(String message) {
        BcAutoBroadcast.broadcast(message);
    }

    /**
     * startNewAutoBroadcast will send a whole message file through the broadcast method.
     * This method will return true or false depending on if it is able to start the new autobroadcast
     * or not.
     *
     * @param name        The name the broadcast is registered under
     * @param messageFile The message file where the broadcast needs to read in messages and send to players
     * @return Whether or not the startup of the broadcast is successful
     */

    public static boolean startNewAutoBroadcast(String name, File messageFile){
        try {
            // Any exception from the constructor, such as one from an unreadable file, yields
            // false. The created object is not kept here: the registry holds it.
            new BcAutoBroadcast(name,messageFile).scheduleNewAutoBroadcast(0);
            return true;
        } catch (Exception e){
            return false;
        }
    }

    /**
     * startNewAutoBroadcast will send a whole string array through the broadcast method.
     * This method will return true or false depending on if it is able to start the new autobroadcast
     * or not.
     *
     * @param name     The name the broadcast is registered under
     * @param messages A string array holding all the messages to be broadcast
     * @return Whether or not the startup of the broadcast is successful
     */
    public static boolean startNewAutoBroadcast(String name,String[] messages) {
        try {
            // This constructor takes the array first and the name second, the reverse of the file
            // overload.
            new BcAutoBroadcast(messages, name).scheduleNewAutoBroadcast(0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * stopAutoBroadcast will stop the task of broadcasting messages by cancelling the scheduled broadcast.
     *
     * @param name The name of the broadcast that needs to be stopped
     * @return Whether or not the stopping of the broadcast is successful
     */
    public static boolean stopAutoBroadcast(String name) {
        try {
            // An unknown name, or any failure while cancelling, gives false rather than an
            // exception.
            return BcAutoBroadcast.getBroadcast(name).cancelScheduledBroadcast();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * addToBroadcast is used add a new message to the broadcast from an already existing autobroadcast
     *
     * @param name    The name of the broadcast where the message needs to be added
     * @param message The new message that needs to be added to the autobroadcast
     * @return Always false
     */
    public static boolean addToBroadcast(String name, String message) {
        try {
            // The returned list is changed in place. Any failure here is silently dropped.
            BcAutoBroadcast.getBroadcast(name).getMessages().add(message);
        } catch (Exception e) {
        }
        // False is returned even when the message was added, so the result tells the caller
        // nothing.
        return false;
    }

    /**
     * This method can be used to replace the whole message list from an already existing autobroadcast. The messages
     * can either start from the first added message, or continue from the current line, depending on the
     * continueFromLastLine boolean
     *
     * @param name                 The name of the broadcast where the messages will be changed
     * @param messages             A string array of all the new messages
     * @param continueFromLastLine Whether or not the messages need to continue from the current line or start from the first message entered
     * @return Always false
     */
    public static boolean changeBroadcastMessages(String name, String[] messages, boolean continueFromLastLine) {
        try {
            List<String> list = BcAutoBroadcast.getBroadcast(name).getMessages();
            // The list is cleared before the new messages are added. If adding throws, for example
            // on a null array, the broadcast is left with no messages.
            list.clear();
            Collections.addAll(list, messages);
            if (!continueFromLastLine) {
                // When continuing, the old position is kept even if the new list is shorter than
                // it.
                BcAutoBroadcast.getBroadcast(name).setCurrentLine(-1);
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * This method returns a map with a key where the message value will be and the value of that is the message entered
     * in the parameter
     *
     * @param message The message that will be the value in the return map
     * @return A hashmap with a key that holds the message
     */
    public static HashMap<String, Object> getCustomizedMessage(String message){
        try {
            return BcAutoBroadcast.getBroadcast("CustomizedMessageBroadcast").getCustomizedMessage(message);
        }catch (Exception e){
            // Without a usable "CustomizedMessageBroadcast", the map holds only the raw message
            // under "message".
            HashMap<String,Object> map = new HashMap<>();
            map.put("message",message);
            return map;
        }
    }
}
