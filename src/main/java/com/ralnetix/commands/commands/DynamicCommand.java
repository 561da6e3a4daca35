/*
 * Runs one configured alias as a server command. execute checks, in order, the alias's enabled
 * flag, the sender's permission and a per-player cooldown, then dispatches either a single command
 * or a series, replacing %player% and dropping a leading slash before each dispatch.
 * updateCustomCommand can swap the CustomCommand and reset the permission, while the cooldown map
 * is kept across such swaps. Tab completion offers online player names only when a configured
 * command contains %player%.
 */
package com.ralnetix.commands.commands;

import com.ralnetix.commands.AbsoluteCommands;
import com.ralnetix.commands.models.CustomCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DynamicCommand extends Command {

    private final AbsoluteCommands plugin;
    private CustomCommand customCommand;
    /**
     * Holds the last allowed use time in milliseconds for each player UUID; entries are only added
     * or overwritten, and non-player senders never get one.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();

    public DynamicCommand(AbsoluteCommands plugin, CustomCommand customCommand) {
        super(customCommand.getName(), "Custom command alias", "/" + customCommand.getName(), new ArrayList<>());
        this.plugin = plugin;
        this.customCommand = customCommand;

        // A null or empty permission leaves the Bukkit permission unset, so testPermissionSilent
        // lets every sender through.
        if (customCommand.getPermission() != null && !customCommand.getPermission().isEmpty()) {
            setPermission(customCommand.getPermission());
        }
    }

    /**
     * Unlike the constructor, this clears the permission when the new one is empty, so a
     * permission removed from the config does not linger.
     */
    public void updateCustomCommand(CustomCommand updatedCommand) {
        this.customCommand = updatedCommand;
        if (updatedCommand.getPermission() != null && !updatedCommand.getPermission().isEmpty()) {
            setPermission(updatedCommand.getPermission());
        } else {
            setPermission(null);
        }
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (!customCommand.isEnabled()) {
            sender.sendMessage(ChatColor.RED + "This command is currently disabled.");
            return true;
        }

        // testPermissionSilent sends nothing itself, so the configured no-permission message is
        // the only reply, with %command% replaced by the label the sender typed.
        if (!testPermissionSilent(sender)) {
            String msg = plugin.getConfig().getString("messages.no-permission", "&cYou don't have permission for %command%");
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', msg.replace("%command%", commandLabel)));
            return true;
        }

        if (sender instanceof Player player && customCommand.getCooldown() > 0) {
            long currentTime = System.currentTimeMillis();
            // Cooldown is configured in seconds. Example: cooldown 5 and 1200 ms since last use
            // gives (5000 - 1200) / 1000 = 3, so the wait shown is rounded down.
            long cooldownMillis = customCommand.getCooldown() * 1000L;

            if (cooldowns.containsKey(player.getUniqueId())) {
                long timePassed = currentTime - cooldowns.get(player.getUniqueId());
                if (timePassed < cooldownMillis) {
                    long timeLeft = (cooldownMillis - timePassed) / 1000;
                    String msg = plugin.getConfig().getString("messages.on-cooldown", "&cPlease wait %time%s before using this again");
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', msg.replace("%time%", String.valueOf(timeLeft))));
                    return true;
                }
            }
            // The stamp is written on every allowed pass, before anything is dispatched and even
            // when no command runs, so the cooldown restarts at each allowed use.
            cooldowns.put(player.getUniqueId(), currentTime);
        }

        boolean seriesEnabled = plugin.getConfig().getBoolean("enable-series", true);
        // A series alias runs only when enable-series is true; otherwise neither branch matches,
        // nothing is dispatched, and true is still returned so Bukkit shows no usage text.
        if (customCommand.isSeries() && seriesEnabled && customCommand.getCommands() != null) {
            executeSeries(sender, commandLabel);
        } else if (!customCommand.isSeries() && customCommand.getCommand() != null) {
            executeSingle(sender, customCommand.getCommand());
        }

        return true;
    }

    private void executeSingle(CommandSender sender, String cmdStr) {
        String finalCmd = parsePlaceholders(sender, cmdStr);
        // With asConsole set the console runs the command, but %player% is still filled from the
        // original sender.
        Bukkit.dispatchCommand(customCommand.isAsConsole() ? Bukkit.getConsoleSender() : sender, finalCmd);
    }

    /**
     * Works in two passes: first each step's base command is looked up and checked against the
     * sender's own permissions, and one failure stops the whole series before any step runs; only
     * then are the steps dispatched.
     */
    private void executeSeries(CommandSender sender, String commandLabel) {
        for (String cmdStr : customCommand.getCommands()) {
            String baseCmd = getBaseCommand(cmdStr);
            if (baseCmd.isEmpty()) continue;

            Command bukkitCmd = Bukkit.getServer().getCommandMap().getCommand(baseCmd);
            // Steps whose command is not in the command map, or has no permission set, pass this
            // check.
            if (bukkitCmd != null && bukkitCmd.getPermission() != null && !bukkitCmd.getPermission().isEmpty()) {
                if (!sender.hasPermission(bukkitCmd.getPermission())) {
                    String msg = plugin.getConfig().getString("messages.no-permission", "&cYou don't have permission for %command%");
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', msg.replace("%command%", baseCmd)));
                    return;
                }
            }
        }

        int delay = 0;
        CommandSender executor = customCommand.isAsConsole() ? Bukkit.getConsoleSender() : sender;

        // The first command runs immediately, each following one a tick after the previous
        for (String cmdStr : customCommand.getCommands()) {
            String finalCmd = parsePlaceholders(sender, cmdStr);
            if (delay == 0) {
                Bukkit.dispatchCommand(executor, finalCmd);
            } else {
                // finalCmd is built now, so a delayed step uses the player name as it was when
                // execute ran.
                Bukkit.getScheduler().runTaskLater(plugin, () -> Bukkit.dispatchCommand(executor, finalCmd), delay);
            }
            delay++;
        }
    }

    /**
     * Takes the text before the first space and drops one leading slash, e.g. "/give %player%
     * diamond" gives "give"; null or empty input gives "", which the series check skips.
     */
    private String getBaseCommand(String fullCommand) {
        if (fullCommand == null || fullCommand.isEmpty()) return "";
        String[] parts = fullCommand.split(" ", 2);
        String base = parts[0];
        if (base.startsWith("/")) base = base.substring(1);
        return base;
    }

    /**
     * %player% is replaced only for player senders, so from the console it stays literal; one
     * leading slash is removed because dispatchCommand expects the bare command line.
     */
    private String parsePlaceholders(CommandSender sender, String commandStr) {
        String parsed = commandStr;
        if (sender instanceof Player player) {
            parsed = parsed.replace("%player%", player.getName());
        }
        if (parsed.startsWith("/")) {
            parsed = parsed.substring(1);
        }
        return parsed;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) throws IllegalArgumentException {
        List<String> completions = new ArrayList<>();

        // Decides from the configured command strings, not from what was typed, whether a player
        // name is expected.
        boolean hasPlayerPlaceholder = false;
        if (customCommand.isSeries() && customCommand.getCommands() != null) {
            for (String c : customCommand.getCommands()) {
                if (c.contains("%player%")) {
                    hasPlayerPlaceholder = true;
                    break;
                }
            }
        } else if (!customCommand.isSeries() && customCommand.getCommand() != null) {
            if (customCommand.getCommand().contains("%player%")) {
                hasPlayerPlaceholder = true;
            }
        }

        // Only the first argument is completed, by case-insensitive prefix: typing "al" offers
        // "Alex" if that player is online.
        if (hasPlayerPlaceholder && args.length == 1) {
            String partial = args[0].toLowerCase();
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.getName().toLowerCase().startsWith(partial)) {
                    completions.add(p.getName());
                }
            }
        }

        return completions;
    }
}
