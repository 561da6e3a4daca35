/*
 * Reads custom command definitions from commands.json in the plugin's data folder with Gson and
 * registers each enabled one on the server as a DynamicCommand. loadCommands writes a disabled
 * example file when none exists, parses the list, and hands each enabled entry to
 * registerOrUpdateCommand, which keeps one DynamicCommand per lowercase name in
 * registeredCommands. Because that map is never cleared, a later loadCommands reuses the same
 * objects instead of registering them again. saveCommands and getRawCommandsFromFile read and
 * write the file without touching registrations.
 */
package com.ralnetix.commands.managers;

import com.ralnetix.commands.AbsoluteCommands;
import com.ralnetix.commands.commands.DynamicCommand;
import com.ralnetix.commands.models.CustomCommand;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;

public class CommandManager {

    private final AbsoluteCommands plugin;
    private final Gson gson;
    private final File commandsFile;
    /**
     * Keyed by lowercased name and only ever added to, so a command once registered stays here and
     * in the server's command map, changed afterwards only through updateCustomCommand.
     */
    private final Map<String, DynamicCommand> registeredCommands = new HashMap<>();

    public CommandManager(AbsoluteCommands plugin) {
        this.plugin = plugin;
        // Pretty printing keeps the written JSON indented, one field per line, so the file can be
        // edited by hand.
        this.gson = new GsonBuilder().setPrettyPrinting().create();
        this.commandsFile = new File(plugin.getDataFolder(), "commands.json");
    }

    public void loadCommands() {
        if (!commandsFile.exists()) {
            // Runs before the reader opens, so a first start parses the generated examples; if
            // writing them fails, the FileReader below throws and the IOException branch logs it.
            createDefaultCommandsFile();
        }

        try (FileReader reader = new FileReader(commandsFile)) {

            Type listType = new TypeToken<List<CustomCommand>>() {}.getType();
            // Gson returns null for an empty file, so nothing is swapped or logged and earlier
            // registrations keep their definitions.
            List<CustomCommand> loadedCommands = gson.fromJson(reader, listType);

            if (loadedCommands != null) {
                // Runs only after a successful parse, so a syntax error leaves the previously
                // loaded commands in place. The server keeps every command registered before, so
                // each is swapped to a disabled definition, and the enabled entries below swap
                // their own back in.
                registeredCommands.values().forEach(existing -> existing.updateCustomCommand(new CustomCommand()));
                // Holds lowercased names, so entries that differ only in case count once; the
                // later entry's definition wins because both update the same DynamicCommand.
                Set<String> activeNames = new HashSet<>();

                for (CustomCommand cmd : loadedCommands) {
                    if (cmd.getName() == null || cmd.getName().isEmpty()) {
                        plugin.getLogger().warning("Found a custom command without a name! Skipping...");
                        continue;
                    }

                    if (cmd.isEnabled()) {
                        registerOrUpdateCommand(cmd);
                        activeNames.add(cmd.getName().toLowerCase());
                    } else {
                        plugin.getLogger().info("Skipping disabled command: " + cmd.getName());
                    }
                }

                // Counts enabled entries only; with the generated defaults, both disabled, this
                // logs 0.
                plugin.getLogger().info("Successfully loaded " + activeNames.size() + " active custom command(s).");
            }

        } catch (JsonSyntaxException e) {
            plugin.getLogger().severe("========================================");
            plugin.getLogger().severe("ABcmds - JSON SYNTAX ERROR DETECTED!");
            plugin.getLogger().severe("Your commands.json file is malformed. Please check for missing commas or brackets.");
            plugin.getLogger().severe("Error details: " + e.getMessage());
            plugin.getLogger().severe("========================================");
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to load commands.json: " + e.getMessage());
        }
    }

    /**
     * Overwrites the whole file with exactly the given list; registrations do not change until
     * loadCommands runs again.
     */
    public void saveCommands(List<CustomCommand> commands) {
        try (FileWriter writer = new FileWriter(commandsFile)) {
            gson.toJson(commands, writer);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save commands.json: " + e.getMessage());
        }
    }

    /**
     * Never returns null: a missing or empty file gives an empty list, and no defaults are
     * generated here. An unreadable file gives an empty list that can't be added to, so create
     * fails instead of saving over the entries it could not read.
     */
    public List<CustomCommand> getRawCommandsFromFile() {
        if (!commandsFile.exists()) return new ArrayList<>();
        try (FileReader reader = new FileReader(commandsFile)) {
            Type listType = new TypeToken<List<CustomCommand>>() {}.getType();
            List<CustomCommand> list = gson.fromJson(reader, listType);
            return list == null ? new ArrayList<>() : list;
        } catch (Exception e) {
            return List.of();
        }
    }

    private void registerOrUpdateCommand(CustomCommand customCommand) {
        // Lowercasing here and in loadCommands makes lookups case-insensitive, so "StartKit" and
        // "startkit" share one entry.
        String name = customCommand.getName().toLowerCase();

        if (registeredCommands.containsKey(name)) {
            DynamicCommand existing = registeredCommands.get(name);
            existing.updateCustomCommand(customCommand);
        } else {
            DynamicCommand dynamicCommand = new DynamicCommand(plugin, customCommand);
            // Registered only the first time a name is seen, with the plugin name as the fallback
            // prefix; later loads update this same object rather than registering it again.
            Bukkit.getServer().getCommandMap().register(plugin.getName(), dynamicCommand);
            registeredCommands.put(name, dynamicCommand);
        }
    }

    private void createDefaultCommandsFile() {
        // The folder must exist before FileWriter can create commands.json inside it.
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }

        List<CustomCommand> defaults = new ArrayList<>();

        // Both examples are saved disabled, so a fresh file registers nothing until enabled is set
        // to true.
        CustomCommand exampleNormal = new CustomCommand();
        exampleNormal.setName("adminmode");
        exampleNormal.setCommand("gamemode creative %player%");
        exampleNormal.setSeries(false);
        exampleNormal.setPermission("abcmds.adminmode");
        exampleNormal.setCooldown(5);
        exampleNormal.setAsConsole(true);
        exampleNormal.setEnabled(false);
        defaults.add(exampleNormal);

        CustomCommand exampleSeries = new CustomCommand();
        exampleSeries.setName("startkit");
        // The two examples show the file's two shapes: series false with a single command string,
        // series true with a commands list.
        exampleSeries.setSeries(true);
        exampleSeries.setCommands(List.of(
                "give %player% diamond_sword",
                "give %player% golden_apple 5",
                "say %player% received their starter kit!"
        ));
        exampleSeries.setCooldown(3600);
        exampleSeries.setAsConsole(true);
        exampleSeries.setEnabled(false);
        defaults.add(exampleSeries);

        try (FileWriter writer = new FileWriter(commandsFile)) {
            gson.toJson(defaults, writer);
            plugin.getLogger().info("Generated default commands.json");
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to generate default commands.json: " + e.getMessage());
        }
    }
}
