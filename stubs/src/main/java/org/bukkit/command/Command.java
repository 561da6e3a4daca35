// Stand-in for the Minecraft server and its API: only what the plug-in calls.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/**
 * A command that the command map runs under its name.
 */
public abstract class Command {

    private final String name;
    private String permission;

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) throws IllegalArgumentException {
        return new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    /**
     * A command without a permission is open to everyone.
     */
    public boolean testPermissionSilent(CommandSender target) {
        return permission == null || permission.isEmpty() || target.hasPermission(permission);
    }
}
