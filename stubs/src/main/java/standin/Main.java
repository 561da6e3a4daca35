// Stand-in for the Minecraft server: starts it with one plug-in and reads console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * java -jar server-stand-in-1.0-all.jar PLUGIN.jar: enables the plug-in with its data folder
 * under plugins/, then ticks 20 times a second, running in each tick the due tasks and the console
 * lines typed since. "stop", or the end of the input, disables the plug-in and exits.
 */
public final class Main {

    public static void main(String[] args) throws Exception {
        Server server = new Server(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Bukkit.setServer(server);
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Main.class.getClassLoader());
        JavaPlugin plugin = JavaPlugin.load(loader, new File("plugins"));

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).lines().forEach(lines::add);
            lines.add("stop");
        });
        console.setDaemon(true);
        console.start();

        while (true) {
            Thread.sleep(50);
            server.getScheduler().tick();
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line.equals("stop")) {
                    plugin.onDisable();
                    System.exit(0);
                }
                server.runConsoleLine(line);
            }
        }
    }
}
