/*
 * Plugin entry point: on enable it writes the default config if none exists, builds the command
 * manager and loads the configured aliases, registers the /abcmds admin command under the plugin's
 * name, and logs a banner. The manager is kept in a field so the admin command can reach it
 * through getCommandManager.
 */
package com.ralnetix.commands;

import com.ralnetix.commands.commands.PluginCommand;
import com.ralnetix.commands.managers.CommandManager;

import org.bukkit.plugin.java.JavaPlugin;

public final class AbsoluteCommands extends JavaPlugin {

    private CommandManager commandManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // The manager is assigned before /abcmds is registered, so getCommandManager is not null
        // once that command can run.
        commandManager = new CommandManager(this);
        commandManager.loadCommands();

        getServer().getCommandMap().register(getName(), new PluginCommand(this));

        getLogger().info("");
        getLogger().info("§b    _    ____                     _     ");
        getLogger().info("§b   / \\  | __ )  ___ _ __ ___   __| |___ ");
        getLogger().info("§b  / _ \\ |  _ \\ / __| '_ ` _ \\ / _` / __|");
        getLogger().info("§b / ___ \\| |_) | (__| | | | | | (_| \\__ \\");
        getLogger().info("§b/_/   \\_\\____/ \\___|_| |_| |_|\\__,_|___/");
        getLogger().info("");
        getLogger().info("§a> AbsoluteCommands v" + getPluginMeta().getVersion() + " has been successfully enabled!");
        getLogger().info("§a> Author: Kestrow");
        getLogger().info("§a> Running in Premium Mode");
        getLogger().info("");
    }

    @Override
    public void onDisable() {
        getLogger().info("AbsoluteCommands disabled!");
    }

    public CommandManager getCommandManager() {
        return commandManager;
    }
}
