// Stand-in for the Minecraft server and its API: only what the plug-in calls.
package org.bukkit;

import java.util.regex.Pattern;

/**
 * Chat colours, written as the section sign followed by the colour's code.
 */
public enum ChatColor {
    RED('c'),
    GREEN('a'),
    YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    /**
     * Turns altColorChar into the section sign wherever a colour or format code follows it.
     */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return textToTranslate.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9a-fk-orA-FK-OR])", "\u00a7");
    }
}
