// Stand-in for the Minecraft server and its API: only what the plug-in calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Counts the server's ticks and runs each task in the tick that it is due.
 */
public class BukkitScheduler {

    private final List<Map.Entry<Long, Runnable>> tasks = new ArrayList<>();
    private long currentTick;

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(Map.entry(currentTick + delay, task));
    }

    public long getCurrentTick() {
        return currentTick;
    }

    /**
     * Starts the next tick and runs the tasks due by then.
     */
    public void tick() {
        currentTick++;
        List<Map.Entry<Long, Runnable>> due = tasks.stream().filter(task -> task.getKey() <= currentTick).toList();
        tasks.removeAll(due);
        due.forEach(task -> task.getValue().run());
    }
}
