// Stand-in for the Minecraft server and its API: only what the plug-in calls.
package org.bukkit.command;

import java.util.HashMap;
import java.util.Map;

/**
 * Registered commands by lower-case label; labels are looked up ignoring case.
 */
public class CommandMap {

    private final Map<String, Command> knownCommands = new HashMap<>();

    /**
     * Registers the command under its name and under "fallbackPrefix:name". A name that is
     * already taken stays with its first owner, and false is returned.
     */
    public boolean register(String fallbackPrefix, Command command) {
        String name = command.getName().toLowerCase();
        knownCommands.put(fallbackPrefix.toLowerCase() + ":" + name, command);
        return knownCommands.putIfAbsent(name, command) == null;
    }

    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase());
    }
}
