// Stand-in for the Minecraft server and its API: only what the plug-in calls.
package io.papermc.paper.plugin.configuration;

/**
 * What plugin.yml says of a plug-in.
 */
public interface PluginMeta {

    String getVersion();
}
