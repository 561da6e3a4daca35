/*
 * Drives the plug-in end to end through a Server whose output goes to an in-memory buffer. Before
 * each test, a fresh server is installed, the plug-in is loaded into a temporary plugins folder,
 * and Steve is made op. Tests then type console lines with run, advance scheduled tasks with tick,
 * or rewrite commands.json and reload it with load. They check the printed text and the files.
 * Each helper resets the shared buffer first, so it returns only the output of its own step.
 */
package com.ralnetix.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Enables the plug-in on the stand-in server, as the start does, and types console lines.
 */
class AbsoluteCommandsTest {

    /**
     * Text from the help menu; counting it counts how often the menu was shown.
     */
    private static final String HELP = "Shows this menu";

    /**
     * JUnit gives each test a fresh directory, so the plug-in starts without its files and writes
     * its defaults.
     */
    @TempDir
    File pluginsFolder;
    /**
     * Written by the server's print stream and read and reset by the helpers.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;
    private Path commandsFile;
    private Path configFile;
    /**
     * Captured before op Steve runs, because run clears the buffer.
     */
    private String enableOutput;

    @BeforeEach
    void enable() throws Exception {
        // Autoflush makes each println reach the buffer at once; setServer must come first because
        // load takes Bukkit.getServer() as the plug-in's server.
        server = new Server(new PrintStream(out, true, StandardCharsets.UTF_8));
        Bukkit.setServer(server);
        // The test class loader supplies plugin.yml and config.yml; load also calls onEnable. The
        // paths below assume the plug-in's name is AbsoluteCommands.
        JavaPlugin.load(getClass().getClassLoader(), pluginsFolder);
        commandsFile = pluginsFolder.toPath().resolve("AbsoluteCommands/commands.json");
        configFile = pluginsFolder.toPath().resolve("AbsoluteCommands/config.yml");
        enableOutput = out.toString(StandardCharsets.UTF_8);
        // The console has every permission, so op sets Steve's op flag; Steve then passes every
        // permission check, while Alex, first joined by an "as Alex" line, passes none.
        run("op Steve");
    }

    /**
     * Runs the console lines and returns what the server printed meanwhile.
     */
    private String run(String... lines) {
        out.reset();
        for (String line : lines) {
            server.runConsoleLine(line);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private String tick() {
        out.reset();
        // Each tick raises the counter by one, and dispatched lines print it as "[tick N]".
        server.getScheduler().tick();
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * The JSON need not be valid; the returned text is the reload's output.
     */
    private String load(String json) throws Exception {
        Files.writeString(commandsFile, json);
        return run("abcmds reload");
    }

    private static int count(String text, String part) {
        // Limit -1 keeps trailing empty pieces, so a match at the very end still counts: "abab"
        // split on "b" gives ["a", "a", ""], so 3 - 1 = 2. Pattern.quote makes characters such as
        // "[" match literally.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void enableWritesTheDefaultFilesAndRegistersAbcmds() throws Exception {
        assertTrue(Files.exists(configFile));
        String json = Files.readString(commandsFile);
        assertTrue(json.contains("\"adminmode\"") && json.contains("\"startkit\""));
        // Both default entries are disabled, which is why enabling reports 0 active commands.
        assertEquals(2, count(json, "\"enabled\": false"));
        assertTrue(enableOutput.contains("Successfully loaded 0 active custom command(s)."));
        assertTrue(enableOutput.contains("AbsoluteCommands v1.1 has been successfully enabled!"));
        // The prefixed label reaches the same command, because CommandMap lower-cases labels.
        assertEquals(2, count(run("abcmds", "ABSOLUTECOMMANDS:abcmds"), HELP));
    }

    @Test
    void helpIsShownToEveryone() {
        // Alex is not op, yet help is shown, and an unknown subcommand shows the menu too.
        assertEquals(3, count(run("as Alex abcmds", "as Alex abcmds help", "as Alex abcmds nonsense"), HELP));
    }

    @Test
    void createWritesADisabledConsoleAliasOnce() throws Exception {
        assertTrue(run("abcmds create Spawn say hello %player%").contains("Created alias '/spawn' successfully."));
        String json = Files.readString(commandsFile);
        // Expects the name lower-cased and the exact two-space, newline layout.
        assertTrue(json.contains("\"name\": \"spawn\",\n    \"command\": \"say hello %player%\",\n    \"series\": false"));
        assertTrue(json.contains("\"enabled\": false,\n    \"as-console\": true\n  }\n]"));
        // A create without a command string gives usage, and a name taken ignoring case is
        // refused; neither may touch the file.
        assertTrue(run("abcmds create spawn2").contains("Usage: /abcmds create <alias> <command string>"));
        assertTrue(run("abcmds create SPAWN say bye").contains("An alias with that name already exists!"));
        assertEquals(json, Files.readString(commandsFile));

        // Dropping the comma makes the file invalid JSON, so create must fail and leave it as it
        // was.
        String malformed = json.replace("\"spawn\",", "\"spawn\"");
        Files.writeString(commandsFile, malformed);
        assertFalse(run("abcmds create home say home").contains("Created alias"));
        assertEquals(malformed, Files.readString(commandsFile));
    }

    @Test
    void toggleAndDeleteEditTheFile() throws Exception {
        assertTrue(run("abcmds toggle AdminMode").contains("Toggled '/adminmode' ON."));
        assertEquals(1, count(Files.readString(commandsFile), "\"enabled\": true"));
        assertTrue(run("abcmds delete startkit").contains("Deleted alias '/startkit'."));
        assertFalse(Files.readString(commandsFile).contains("startkit"));
        assertEquals(2, count(run("abcmds toggle nothing", "abcmds delete nothing"), "Alias not found."));
    }

    @Test
    void reloadLoadsEnabledEntriesAndKeepsThemOnASyntaxError() throws Exception {
        // Editing the message proves reload rereads config.yml; the &a in it is printed as the
        // section sign plus a.
        Files.writeString(configFile, Files.readString(configFile).replace("&aABcmds reloaded successfully.", "&aAll fresh."));
        String reload = load("[{\"name\": \"hi\", \"command\": \"say hi\", \"enabled\": true},"
                + " {\"command\": \"say nameless\", \"enabled\": true}]");
        assertTrue(reload.contains("Successfully loaded 1 active custom command(s)."));
        assertTrue(reload.contains("[CONSOLE] \u00a7aAll fresh."));
        assertTrue(reload.contains("Found a custom command without a name! Skipping..."));

        // After a syntax error, the previously loaded hi must still run.
        assertTrue(load("[{\"name\": \"hi\",").contains("JSON SYNTAX ERROR DETECTED!"));
        assertTrue(run("hi").contains("CONSOLE issued server command: /say hi"));
    }

    @Test
    void reloadSwapsTheDefinitionsOfRegisteredAliases() throws Exception {
        // Created aliases start disabled, so the alias is toggled on and reloaded before its first
        // use.
        run("abcmds create spawn say hello", "abcmds toggle spawn", "abcmds reload");
        assertTrue(run("spawn").contains("issued server command: /say hello"));
        run("abcmds toggle spawn", "abcmds reload");
        String disabled = run("spawn");
        assertTrue(disabled.contains("This command is currently disabled."));
        assertFalse(disabled.contains("/say"));
        run("abcmds toggle spawn", "abcmds reload");
        assertTrue(run("spawn").contains("issued server command: /say hello"));
        load(Files.readString(commandsFile).replace("say hello", "say goodbye"));
        assertTrue(run("spawn").contains("issued server command: /say goodbye"));
        // Once deleted and reloaded, the label must no longer dispatch say.
        run("abcmds delete spawn", "abcmds reload");
        assertFalse(run("spawn").contains("/say"));
    }

    @Test
    void aPlayerWhoIsNotOpIsRefusedTheAdminSubcommands() throws Exception {
        // Snapshot proving that none of the four refused subcommands wrote the file.
        String json = Files.readString(commandsFile);
        String refused = run("as Alex abcmds reload", "as Alex abcmds create x say x",
                "as Alex abcmds toggle adminmode", "as Alex abcmds delete adminmode");
        assertEquals(4, count(refused, "You do not have permission."));
        assertFalse(refused.contains("Successfully loaded"));
        assertEquals(json, Files.readString(commandsFile));
    }

    @Test
    void aSingleAliasRunsItsCommandAsConsoleOrAsThePlayer() throws Exception {
        load("[{\"name\": \"hi\", \"command\": \"/say hi %player%\", \"as-console\": true, \"enabled\": true},"
                + " {\"name\": \"me\", \"command\": \"say me %player%\", \"permission\": \"abcmds.me\", \"enabled\": true}]");
        // The trailing newline checks that the leading slash was dropped and %player% became the
        // sender's name with nothing after it.
        assertTrue(run("as Steve hi").contains("CONSOLE issued server command: /say hi Steve\n"));
        assertTrue(run("as Steve me").contains("Steve issued server command: /say me Steve\n"));
        // Upper-case ME still finds the alias; Alex lacks abcmds.me, and the message repeats the
        // label as typed.
        String denied = run("as Alex ME");
        assertTrue(denied.contains("[Alex] \u00a7cYou don't have permission for ME"));
        assertFalse(denied.contains("/say"));
    }

    @Test
    void aSeriesRunsATickApartOnlyWhenEveryStepIsAllowed() throws Exception {
        load("[{\"name\": \"kit\", \"series\": true, \"as-console\": true, \"enabled\": true,"
                + " \"commands\": [\"abcmds help\", \"give %player% b\", \"say c\"]}]");
        // The first step runs at once in tick 0, and each later step one tick after the previous
        // one: give at tick 1, say at tick 2.
        String first = run("as Steve kit");
        assertTrue(first.contains("CONSOLE issued server command: /abcmds help"));
        assertFalse(first.contains("/give"));
        assertTrue(tick().contains("[tick 1] CONSOLE issued server command: /give Steve b"));
        assertTrue(tick().contains("[tick 2] CONSOLE issued server command: /say c"));

        // Alex lacks the give permission, so the whole series is refused before its first step.
        // The two ticks show that nothing was scheduled.
        String denied = run("as Alex kit") + tick() + tick();
        assertTrue(denied.contains("[Alex] \u00a7cYou don't have permission for give"));
        assertFalse(denied.contains("issued server command: /abcmds"));

        // With enable-series off after a reload, the series steps no longer run.
        Files.writeString(configFile, Files.readString(configFile).replace("enable-series: true", "enable-series: false"));
        run("abcmds reload");
        assertFalse(run("kit").contains("/abcmds help"));
    }

    @Test
    void aPlayersCooldownHoldsBackItsSecondUse() throws Exception {
        load("[{\"name\": \"cd\", \"command\": \"say cd\", \"cooldown\": 60, \"enabled\": true}]");
        String player = run("as Steve cd", "as Steve cd");
        assertEquals(1, count(player, "/say cd"));
        // Accepts 59 or 60 because the remaining seconds depend on the time elapsed between the
        // two uses.
        assertTrue(player.matches("(?s).*\\[Steve] \u00a7cPlease wait (59|60)s before using this again.*"));
        // The console is not held back by the cooldown.
        assertEquals(2, count(run("cd", "cd"), "/say cd"));
    }

    @Test
    void tabCompletesSubcommandsAliasesAndOnlinePlayers() {
        // Only subcommands starting with t are offered, and delete offers alias names. Alex, who
        // is not op, gets none.
        assertTrue(run("tab abcmds t").contains("[CONSOLE] completions: [toggle]"));
        assertTrue(run("tab abcmds delete ").contains("[CONSOLE] completions: [adminmode, startkit]"));
        assertTrue(run("as Alex tab abcmds ").contains("[Alex] completions: []"));
        run("abcmds toggle adminmode", "abcmds reload");
        // Alex is online too after the earlier "as Alex" line, but only Steve matches the prefix
        // s.
        assertTrue(run("tab adminmode s").contains("[CONSOLE] completions: [Steve]"));
    }
}
