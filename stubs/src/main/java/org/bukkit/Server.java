// Stand-in for the Minecraft server and its API: only what the plug-in calls, and the console.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The server: its command map, scheduler, console and online players. Everything it prints goes
 * to one stream.
 */
public class Server {

    private final PrintStream out;
    private final CommandMap commandMap = new CommandMap();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[CONSOLE] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    public Server(PrintStream out) {
        this.out = out;
        // gamemode, give and say are here only to be dispatched; op and deop set a player's op status.
        for (String name : List.of("op", "deop", "gamemode", "give", "say")) {
            Command command = new Command(name, "", "/" + name, new ArrayList<>()) {
                @Override
                public boolean execute(CommandSender sender, String commandLabel, String[] args) {
                    if (name.endsWith("op") && args.length > 0 && testPermissionSilent(sender)) {
                        join(args[0]).setOp(name.equals("op"));
                    }
                    return true;
                }
            };
            command.setPermission("minecraft.command." + name);
            commandMap.register("minecraft", command);
        }
    }

    public CommandMap getCommandMap() {
        return commandMap;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    /**
     * The online player of that name; a new name joins the server.
     */
    public Player join(String name) {
        return players.computeIfAbsent(name, Player::new);
    }

    /**
     * Runs a command line, given without its leading slash; a label that is not registered
     * answers "Unknown command", and a command that throws is reported and the server goes on.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        print("[tick " + scheduler.getCurrentTick() + "] " + sender.getName() + " issued server command: /" + commandLine);
        String[] args = commandLine.split(" ");
        Command command = commandMap.getCommand(args[0]);
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return false;
        }
        try {
            return command.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
        } catch (RuntimeException e) {
            print("[SEVERE] /" + commandLine + " failed: " + e);
            sender.sendMessage("An internal error occurred while running this command.");
            return false;
        }
    }

    /**
     * Runs one console line: "LINE" as the console, "as NAME LINE" as that player, and "tab LINE"
     * or "as NAME tab LINE" to print the completions of LINE. A leading slash is dropped.
     */
    public void runConsoleLine(String line) {
        CommandSender sender = console;
        if (line.startsWith("as ")) {
            String[] parts = line.split(" ", 3);
            sender = join(parts[1]);
            line = parts.length > 2 ? parts[2] : "";
        }
        boolean tab = line.startsWith("tab ");
        line = line.substring(tab ? 4 : 0);
        line = line.startsWith("/") ? line.substring(1) : line;
        if (!tab) {
            dispatchCommand(sender, line);
            return;
        }
        // A line that ends in a space completes an empty last argument.
        String[] args = line.split(" ", -1);
        Command command = commandMap.getCommand(args[0]);
        print("[" + sender.getName() + "] completions: "
                + (command == null ? List.of() : command.tabComplete(sender, args[0], Arrays.copyOfRange(args, 1, args.length))));
    }

    public void print(String line) {
        out.println(line);
    }
}
