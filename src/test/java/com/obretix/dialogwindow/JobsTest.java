/*
 * End-to-end tests for the plugin as the server runs it. Each test writes files into the data
 * folder, then enables the plugin or types "console dwreload" to pick them up. It then types lines
 * as the console or a named player and checks the printed output, the command map and the files on
 * disk. Commands from dialog clicks and SpigotCommand only appear after a server tick, so those
 * tests call tick() before reading. One test runs StandInServer.run with "--spigot" to go through
 * the Spigot click path instead of the Paper one.
 */
package com.obretix.dialogwindow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obretix.dialogwindow.external.morelib.spigot.SendSpigotMessage;
import com.obretix.dialogwindow.external.morelib.spigot.SpigotCommand;
import com.obretix.dialogwindow.external.morelib.spigot.SpigotFunctions;
import com.obretix.dialogwindow.model.DialogUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/** One test a job of ../shared/JOBS.md, through the plugin as the stand-in server runs it. */
class JobsTest {

    /**
     * A fresh folder per test gives every Harness an empty data folder, so enable writes its
     * defaults each time.
     */
    @TempDir File dir;

    @Test
    void enableWritesDefaultsLoadsInterfacesAndRegistersCommands() throws Exception {
        // The Harness is built and enabled in two steps so the first out() call holds the whole
        // enable log.
        Harness h = new Harness(dir);
        h.enable();
        String log = h.out();
        assertTrue(h.data("config.yml").isFile() && h.data("messages.yml").isFile());
        assertTrue(h.data("interfaces/examples/warp.yml").isFile());
        // warps and warpmenu come from the bundled example interfaces/examples/warp.yml, which
        // enable writes out.
        assertNotNull(h.command("warps"));
        assertNotNull(h.command("warpmenu"));
        assertTrue(log.contains("Using Paper Dialog API"), log);
        assertTrue(log.contains("Version 1.0.0 is enabled!"), log);
        assertTrue(h.run("console dwreload").contains("reloaded"));
        assertTrue(h.run("console dwreport").contains("Report written"));
    }

    @Test
    void openDialogOnPaper() throws Exception {
        Harness h = Harness.started(dir);
        // open.yml is written after enable, so the dwreload below is needed before /open exists.
        // "op Steve" gives Steve the permission warps asks for.
        h.write("interfaces/open.yml", Harness.iface("open", ""));
        h.run("console dwreload", "op Steve");
        String shown = h.run("Steve /warps");
        assertTrue(shown.contains("[dialog for Steve] Warps"), shown);
        assertTrue(shown.contains("Where do you want to go, Steve?"), shown);
        // The select input prints its key, type and label, then its options as id=label pairs.
        assertTrue(shown.contains("input warp (select) \"Warp\": [spawn=Spawn, shop=Shop, arena=Arena]"), shown);
        assertTrue(shown.contains("button 1: Teleport") && shown.contains("button 2: Cancel"), shown);
        // Dialogs need a player, so the console gets a message instead.
        assertTrue(h.run("console warps").contains("Only players can open dialogs."));
        String denied = h.run("Alex /warps");
        assertTrue(denied.contains("You do not have permission") && !denied.contains("[dialog"), denied);
        // open.yml sets no permission, so Alex, who is not op, can still open it and sees its
        // title T.
        assertTrue(h.run("Alex /open").contains("[dialog for Alex] T"), "a blank permission lets anyone open");
    }

    @Test
    void clickClosesThenRunsConsoleThenPlayerCommandsOnTheNextTick() throws Exception {
        Harness h = Harness.started(dir);
        // The three inputs give ${msg}, ${n} and ${ok}. The console and player commands are both
        // put on the one button Go.
        h.write("interfaces/c.yml", Harness.iface("c", """
                  inputs:
                    - {type: text, key: msg, label: M}
                    - {type: slider, key: n, label: N, start: 0, end: 10}
                    - {type: bool, key: ok, label: O}
                actions:
                  buttons:
                    - label: Go
                      console-commands: ["say ${msg} ${n} ${ok} ${player}"]
                      player-commands: ["tell ${uuid}"]
                """));
        h.run("console dwreload");
        StandInPlayer steve = h.player("Steve");
        h.run("Steve /c");
        // Button 1 is Go. The values go in as text, so n arrives as "3" and ok as "true".
        steve.click(1, Map.of("msg", "hi", "n", "3", "ok", "true"));
        String beforeTick = h.out();
        assertTrue(beforeTick.contains("[dialog closed for Steve]"), beforeTick);
        // The click closes the dialog at once, but no command has run before the tick.
        assertFalse(beforeTick.contains("issued"), beforeTick);
        h.host.server().tick();
        String after = h.out();
        // After the tick the console command reads "say hi 3 true Steve", with ${player} filled by
        // the clicker's name. The player command gets Steve's UUID.
        int console = after.indexOf("CONSOLE issued server command: /say hi 3 true Steve");
        int player = after.indexOf("Steve issued server command: /tell " + steve.getUniqueId());
        // player > console proves the console commands are issued before the player commands.
        assertTrue(console >= 0 && player > console, after);
    }

    @Test
    void spigotServerShowsDialogAndRunsClickThroughCustomClickEvent() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The input lines are read in order: op Steve, open warps, then click button 1 with warp
        // set to arena.
        StandInServer.run(new String[] {"--spigot", "--dir", dir.getPath(), "target/classes"},
                new StringReader("op Steve\nSteve /warps\nSteve click 1 warp=arena\n"),
                new PrintStream(bytes, true, StandardCharsets.UTF_8));
        String out = bytes.toString(StandardCharsets.UTF_8);
        assertTrue(out.contains("Using Spigot Dialog API"), out);
        assertTrue(out.contains("[dialog for Steve] Warps") && out.contains("Where do you want to go, Steve?"), out);
        // The arena value chosen in the click is filled into Teleport's warp command, which Steve
        // issues himself.
        assertTrue(out.contains("Steve issued server command: /warp arena"), out);
    }

    @Test
    void reloadFollowsAddedRenamedAndRemovedFiles() throws Exception {
        Harness h = Harness.started(dir);
        // The appended command block supplies the aliases, as the f1 check below shows.
        h.write("interfaces/a.yml", Harness.iface("first", "") + "command:\n  name: first\n  aliases: [f1]\n");
        h.write("interfaces/b.yml", Harness.iface("gone", ""));
        h.run("console dwreload");
        assertNotNull(h.command("f1"));
        // The command is renamed, b.yml is deleted and c.yml is added before a single reload.
        h.write("interfaces/a.yml", Harness.iface("second", "") + "command:\n  name: second\n  aliases: [f2]\n");
        h.data("interfaces/b.yml").delete();
        h.write("interfaces/c.yml", Harness.iface("added", ""));
        assertTrue(h.run("console dwreload").contains("Config, messages and interfaces reloaded."));
        // The stale labels must be gone in both plain and dialogwindow: forms, or old names would
        // keep opening dialogs.
        for (String stale : List.of("first", "f1", "gone", "dialogwindow:first", "dialogwindow:f1", "dialogwindow:gone")) {
            assertNull(h.command(stale), stale);
        }
        assertNotNull(h.command("second"));
        assertNotNull(h.command("f2"));
        assertNotNull(h.command("added"));
        // Reload needs a permission that Alex, not being op, lacks.
        assertTrue(h.run("Alex /dwreload").contains("You do not have permission"));
    }

    @Test
    void reportIsWrittenForOpsAndTheConsoleOnly() throws Exception {
        Harness h = Harness.started(dir);
        // Alex is refused and no report file is created.
        assertTrue(h.run("Alex /dwreport").contains("You do not have permission"));
        assertEquals(0, reports(h).length);
        String told = h.run("op Steve", "Steve /dwreport");
        File[] reports = reports(h);
        assertEquals(1, reports.length);
        // The reply to Steve carries the [DW] prefix and the exact path of the single report that
        // was written.
        assertTrue(told.contains("[to Steve] [DW] Report written to " + reports[0].getPath()), told);
        String report = Files.readString(reports[0].toPath());
        for (String fact : List.of("DialogWindow 1.0.0", "StandIn", "Java: ", "OS: ", "Time: ", "Requested by: Steve")) {
            assertTrue(report.contains(fact), report);
        }
        // The console can ask for a report too, and its reply goes to [console].
        assertTrue(h.run("console dwreport").contains("[console] [DW] Report written to"));
    }

    private static File[] reports(Harness h) {
        // Reports go straight into the plugin folder with the "report-" prefix that
        // createReportFile gives them, so this filter counts them.
        return h.data("").listFiles((d, n) -> n.startsWith("report-"));
    }

    @Test
    void interfaceFilesLoadFromSubFoldersAndABrokenOneIsSkipped() throws Exception {
        Harness h = new Harness(dir);
        // .yaml files in nested folders are found. A .txt file with a valid interface inside is
        // ignored.
        h.write("interfaces/deep/er/one.yaml", Harness.iface("one", ""));
        h.write("interfaces/broken.yml", "command: [\n");
        h.write("interfaces/notes.txt", Harness.iface("txt", ""));
        h.enable();
        // The broken file is logged but does not stop the load: one and the warps example still
        // register.
        assertTrue(h.out().contains("Failed to load interface"));
        assertNotNull(h.command("one"));
        assertNotNull(h.command("warps"));
        assertNull(h.command("txt"));
        // A file that does not parse is left byte for byte as it was, so the defaults merge does
        // not touch it.
        assertEquals("command: [\n", Files.readString(h.data("interfaces/broken.yml").toPath()));
    }

    @Test
    void defaultsMergeAddsNewKeysAndKeepsValues() throws Exception {
        Harness h = new Harness(dir);
        // A custom prefix and an interface with its own permission are in place before enable, so
        // the defaults merge runs over user values.
        h.write("messages.yml", "messages:\n  prefix: '<red>MINE '\n");
        h.write("interfaces/x.yml", Harness.iface("x", "") + "command:\n  name: x\n  permission: my.perm\n");
        h.enable();
        // The kept prefix shows up as "MINE " without its colour tag when the message is printed.
        assertTrue(h.run("console x").contains("[console] MINE Only players can open dialogs."));
        String iface = Files.readString(h.data("interfaces/x.yml").toPath());
        // The user's permission stays, and the missing can-close-with-escape key is added with its
        // default.
        assertTrue(iface.contains("permission: my.perm") && iface.contains("can-close-with-escape: true"), iface);
    }

    @Test
    void placeholderApiFillsTextsOnlyWhereItIsInstalled() throws Exception {
        Harness h = Harness.started(dir);
        h.run("op Steve");
        assertTrue(h.run("Steve /warps").contains("Where do you want to go, Steve?"));
        // PlaceholderAPI is disabled through the plugin manager, after which the same text keeps
        // %player_name% as written.
        h.host.server().getPluginManager().disablePlugin(h.host.server().getPluginManager().getPlugin("PlaceholderAPI"));
        assertTrue(h.run("Steve /warps").contains("Where do you want to go, %player_name%?"));
    }

    @Test
    void disableUnregistersInterfaceCommands() throws Exception {
        Harness h = Harness.started(dir);
        // stop() disables the plugin, and both the plain and dialogwindow: forms of the interface
        // commands must be unregistered.
        h.host.stop();
        for (String key : List.of("warps", "warpmenu", "dialogwindow:warps", "dialogwindow:warpmenu")) {
            assertNull(h.command(key), key);
        }
    }

    @Test
    void metricsStartAtEnableAndNeverStopIt() throws Exception {
        Harness h = Harness.started(dir);
        assertTrue(h.plugin.isEnabled());
        // Enable wrote plugins/bStats/config.yml with "enabled: false" and a serverUuid, and the
        // plugin stayed enabled through that.
        String bStats = Files.readString(new File(dir, "plugins/bStats/config.yml").toPath());
        assertTrue(bStats.contains("enabled: false") && bStats.contains("serverUuid"), bStats);
    }

    @Test
    void vendoredSpigotHelpers() throws Exception {
        Harness h = Harness.started(dir);
        StandInPlayer steve = h.player("Steve");
        h.out();
        // & colour codes are turned into colours, which the printed line does not show, and
        // %player_name% is filled for the receiver.
        SendSpigotMessage.send(new DialogUser(null, steve.getUniqueId(), "Steve", steve), "&aHi %player_name%");
        // A broadcast reaches every online player and the console.
        SendSpigotMessage.broadcast("&bAll");
        assertEquals("[to Steve] Hi Steve\n[to Steve] All\n[console] All\n", h.out());
        // The console command only runs on the next tick.
        SpigotCommand.execute("dwreload", h.plugin);
        assertFalse(h.out().contains("issued"));
        h.host.server().tick();
        assertTrue(h.out().contains("CONSOLE issued server command: /dwreload"));
        // With a null sender, the helpers find the player by UUID: online, in "world", not allowed
        // "x" as a non-op, and with free inventory space.
        DialogUser user = new DialogUser(null, steve.getUniqueId(), "Steve", null);
        assertTrue(SpigotFunctions.isPlayerOnline(user));
        assertEquals("world", SpigotFunctions.getWorldName(user));
        assertFalse(SpigotFunctions.hasPermission(user, "x"));
        assertTrue(SpigotFunctions.hasInventorySpace(user));
        // A random UUID matches no online player, so the permission and space checks give false.
        DialogUser offline = new DialogUser(null, UUID.randomUUID(), "Alex", null);
        assertFalse(SpigotFunctions.hasPermission(offline, "x"));
        assertFalse(SpigotFunctions.hasInventorySpace(offline));
        // A null UUID counts as the console. It never has inventory space, but with the console
        // sender it has every permission.
        assertFalse(SpigotFunctions.hasInventorySpace(new DialogUser(null, null, "CONSOLE", null)));
        assertTrue(SpigotFunctions.hasPermission(new DialogUser(null, null, "CONSOLE", h.host.server().getConsoleSender()), "x"));
        assertEquals(List.of("Steve"), SpigotFunctions.getAllOnlinePlayersName());
        assertEquals(List.of(steve.getUniqueId()), SpigotFunctions.getAllOnlinePlayersUUID());
    }
}
