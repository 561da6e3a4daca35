// Stand-in for the Minecraft server and its API: only what the plug-in calls, and its loading.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

/**
 * A plug-in, created and enabled by load from the plugin.yml that its class loader holds.
 */
public abstract class JavaPlugin {

    private String name;
    private PluginMeta pluginMeta;
    private File dataFolder;
    private Server server;
    private final Logger logger = Logger.getAnonymousLogger();
    private FileConfiguration config;

    /**
     * Reads plugin.yml through the loader, creates its main class with the data folder
     * pluginsFolder/name on the running server, and calls onEnable.
     */
    public static JavaPlugin load(ClassLoader loader, File pluginsFolder) throws ReflectiveOperationException, IOException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.name = (String) description.get("name");
        String version = String.valueOf(description.get("version"));
        plugin.pluginMeta = () -> version;
        plugin.dataFolder = new File(pluginsFolder, plugin.name);
        plugin.server = Bukkit.getServer();
        plugin.logger.setUseParentHandlers(false);
        plugin.logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                plugin.server.print("[" + record.getLevel() + "] [" + plugin.name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        plugin.onEnable();
        return plugin;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /**
     * Copies the config.yml of the plug-in's jar into the data folder, unless one is there.
     */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        dataFolder.mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void reloadConfig() {
        config = new FileConfiguration(new File(dataFolder, "config.yml"));
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public String getName() {
        return name;
    }

    public Server getServer() {
        return server;
    }

    public PluginMeta getPluginMeta() {
        return pluginMeta;
    }
}
