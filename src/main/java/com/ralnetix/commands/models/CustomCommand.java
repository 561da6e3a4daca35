/*
 * Gson-mapped definition of one custom command as stored in commands.json, with plain getters and
 * setters; CommandManager reads it back from the file, builds examples with the setters, and uses
 * a blank instance as a disabled placeholder.
 */
package com.ralnetix.commands.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CustomCommand {

    private String name;
    private String command;
    private boolean series;
    private List<String> commands;
    private String permission;
    private int cooldown;
    /**
     * Gson fills objects through the implicit no-argument constructor, so an entry without an
     * enabled key stays false and is skipped on load.
     */
    private boolean enabled = false;

    /**
     * Read and written under the key as-console; every other field uses its Java name as the key.
     */
    @SerializedName("as-console")
    private boolean asConsole;

    public String getName() {
        return name;
    }

    public String getCommand() {
        return command;
    }

    public boolean isSeries() {
        return series;
    }

    public List<String> getCommands() {
        return commands;
    }

    public String getPermission() {
        return permission;
    }

    public int getCooldown() {
        return cooldown;
    }

    public boolean isAsConsole() {
        return asConsole;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setSeries(boolean series) {
        this.series = series;
    }

    public void setCommands(List<String> commands) {
        this.commands = commands;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setCooldown(int cooldown) {
        this.cooldown = cooldown;
    }

    public void setAsConsole(boolean asConsole) {
        this.asConsole = asConsole;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
