// Stand-in for Bukkit's JavaPlugin (stubs/): data folder, bundled resources, config.yml and plugin.yml's commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private PluginMeta meta;
    private File dataFolder;
    private Map<String, Command> commands;
    private YamlConfiguration config;

    /** Called by the host before onEnable. */
    public final void init(PluginMeta meta, File dataFolder, Map<String, Command> commands) {
        this.meta = meta;
        this.dataFolder = dataFolder;
        this.commands = commands;
    }

    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public String getName() {
        return meta.getName();
    }

    public PluginMeta getPluginMeta() {
        return meta;
    }

    public Logger getLogger() {
        return Logger.getLogger(meta.getName());
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public boolean isEnabled() {
        return Bukkit.getPluginManager().isPluginEnabled(getName());
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    public InputStream getResource(String path) {
        return getClass().getClassLoader().getResourceAsStream(path);
    }

    /** Copies a bundled resource into the data folder; an existing file is kept unless replace is set. */
    public void saveResource(String path, boolean replace) {
        var target = new File(dataFolder, path);
        if (target.exists() && !replace) {
            // Bukkit logs a warning that the file already exists; this stub returns silently.
            return;
        }
        try (InputStream in = getResource(path)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            }
            Files.createDirectories(target.getParentFile().toPath());
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    public YamlConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        // Unlike Bukkit, the bundled config.yml is not set as defaults, so keys missing from the
        // data-folder file have no fallback value.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }
}
