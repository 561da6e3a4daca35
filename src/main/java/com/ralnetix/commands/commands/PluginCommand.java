/*
 * Implements the /abcmds admin command with help, reload, create, toggle and delete subcommands.
 * create, toggle and delete read the alias list through the command manager's
 * getRawCommandsFromFile, edit it, and write the whole list back with saveCommands; their replies
 * then tell the sender to run reload, which rereads the config and calls loadCommands. Every
 * subcommand except help needs abcmds.admin. Tab completion offers subcommand names and, for
 * toggle and delete, the stored alias names.
 */
package com.ralnetix.commands.commands;

import com.ralnetix.commands.AbsoluteCommands;
import com.ralnetix.commands.models.CustomCommand;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class PluginCommand extends Command {

    private final AbsoluteCommands plugin;

    public PluginCommand(AbsoluteCommands plugin) {
        // Registered under the label abcmds with no aliases; the usage string is never shown by
        // Bukkit because execute always returns true.
        super("abcmds", "Base command for AbsoluteCommands", "/abcmds reload", new ArrayList<>());
        this.plugin = plugin;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // No arguments or "help" shows the menu without any permission check, and unknown
        // subcommands fall through to the same menu at the end.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelpMessage(sender);
            return true;
        }

        // Lowercased once so subcommands match regardless of case.
        String sub = args[0].toLowerCase();

        if (sub.equals("reload")) {
            if (!sender.hasPermission("abcmds.admin")) {
                sender.sendMessage(ChatColor.RED + "You do not have permission.");
                return true;
            }
            // The config is reloaded before the success message is read, so an edited
            // messages.reloaded text is already used in this reply.
            plugin.reloadConfig();
            plugin.getCommandManager().loadCommands();
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    plugin.getConfig().getString("messages.reloaded", "&aABcmds reloaded successfully.")));
            return true;
        }

        if (sub.equals("create")) {
            if (!sender.hasPermission("abcmds.admin")) {
                sender.sendMessage(ChatColor.RED + "You do not have permission.");
                return true;
            }
            if (args.length < 3) {
                sender.sendMessage(ChatColor.RED + "Usage: /abcmds create <alias> <command string>");
                return true;
            }

            // Aliases are stored lowercase. Everything after the alias is rejoined with spaces, so
            // "/abcmds create heal effect give %player% regeneration" stores "effect give %player%
            // regeneration" under "heal".
            String alias = args[1].toLowerCase();
            StringBuilder cmdBuilder = new StringBuilder();
            for (int i = 2; i < args.length; i++) {
                cmdBuilder.append(args[i]).append(" ");
            }
            String cmdString = cmdBuilder.toString().trim();

            List<CustomCommand> list = plugin.getCommandManager().getRawCommandsFromFile();

            // Duplicate names are rejected case-insensitively, checked against the list as
            // returned by getRawCommandsFromFile.
            if (list.stream().anyMatch(c -> c.getName().equalsIgnoreCase(alias))) {
                sender.sendMessage(ChatColor.RED + "An alias with that name already exists!");
                return true;
            }

            // New aliases start disabled, run as the console and hold a single command rather than
            // a series, so they must be toggled on before they do anything.
            CustomCommand newCmd = new CustomCommand();
            newCmd.setName(alias);
            newCmd.setCommand(cmdString);
            newCmd.setEnabled(false);
            newCmd.setAsConsole(true);
            newCmd.setSeries(false);

            list.add(newCmd);
            plugin.getCommandManager().saveCommands(list);

            sender.sendMessage(ChatColor.GREEN + "Created alias '/" + alias + "' successfully. It is currently disabled.");
            sender.sendMessage(ChatColor.YELLOW + "Use /abcmds toggle " + alias + " to enable it, then /abcmds reload.");
            return true;
        }

        if (sub.equals("toggle")) {
            if (!sender.hasPermission("abcmds.admin")) {
                sender.sendMessage(ChatColor.RED + "You do not have permission.");
                return true;
            }
            if (args.length < 2) {
                sender.sendMessage(ChatColor.RED + "Usage: /abcmds toggle <alias>");
                return true;
            }

            String alias = args[1].toLowerCase();
            List<CustomCommand> list = plugin.getCommandManager().getRawCommandsFromFile();

            // Only the first matching entry is flipped before the whole list is saved; any later
            // entry with the same name keeps its state.
            for (CustomCommand c : list) {
                if (c.getName().equalsIgnoreCase(alias)) {
                    c.setEnabled(!c.isEnabled());
                    plugin.getCommandManager().saveCommands(list);
                    sender.sendMessage(ChatColor.GREEN + "Toggled '/" + alias + "' " + (c.isEnabled() ? "ON" : "OFF") + ".");
                    sender.sendMessage(ChatColor.YELLOW + "Run /abcmds reload to apply changes.");
                    return true;
                }
            }

            sender.sendMessage(ChatColor.RED + "Alias not found.");
            return true;
        }

        if (sub.equals("delete")) {
            if (!sender.hasPermission("abcmds.admin")) {
                sender.sendMessage(ChatColor.RED + "You do not have permission.");
                return true;
            }
            if (args.length < 2) {
                sender.sendMessage(ChatColor.RED + "Usage: /abcmds delete <alias>");
                return true;
            }

            String alias = args[1].toLowerCase();
            List<CustomCommand> list = plugin.getCommandManager().getRawCommandsFromFile();

            // removeIf drops every entry with that name, not just the first, and the list is saved
            // only when something was actually removed.
            boolean removed = list.removeIf(c -> c.getName().equalsIgnoreCase(alias));
            if (removed) {
                plugin.getCommandManager().saveCommands(list);
                sender.sendMessage(ChatColor.GREEN + "Deleted alias '/" + alias + "'.");
                sender.sendMessage(ChatColor.YELLOW + "Run /abcmds reload to apply changes.");
            } else {
                sender.sendMessage(ChatColor.RED + "Alias not found.");
            }
            return true;
        }

        sendHelpMessage(sender);
        return true;
    }

    private void sendHelpMessage(CommandSender sender) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8&m----------------------------------------"));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "  &b&lAbsoluteCommands &7v1.1 &8| &fBy Kestrow"));
        sender.sendMessage("");
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "  &e/abcmds help &8- &7Shows this menu"));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "  &e/abcmds reload &8- &7Reloads all configs"));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "  &e/abcmds create <alias> <cmd> &8- &7Create new alias"));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "  &e/abcmds toggle <alias> &8- &7Enable/Disable alias"));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "  &e/abcmds delete <alias> &8- &7Delete an alias"));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8&m----------------------------------------"));
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // Senders without abcmds.admin get no suggestions at all, not even help.
        if (!sender.hasPermission("abcmds.admin")) return completions;

        if (args.length == 1) {
            String partial = args[0].toLowerCase();
            String[] subs = {"help", "reload", "create", "toggle", "delete"};
            for (String s : subs) {
                if (s.startsWith(partial)) {
                    completions.add(s);
                }
            }
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("toggle") || args[0].equalsIgnoreCase("delete"))) {
            String partial = args[1].toLowerCase();
            List<CustomCommand> list = plugin.getCommandManager().getRawCommandsFromFile();
            for (CustomCommand c : list) {
                if (c.getName().toLowerCase().startsWith(partial)) {
                    completions.add(c.getName());
                }
            }
        }

        return completions;
    }
}
