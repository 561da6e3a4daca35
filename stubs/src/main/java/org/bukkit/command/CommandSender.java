// Stand-in for the Minecraft server and its API: only what the plug-in calls.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String permission);

    String getName();
}
