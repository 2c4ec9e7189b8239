package com.obretix.dialogwindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.command.Command;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * The plugin from target/classes on the stand-in server, as the server itself loads it, with what
 * the server prints kept for reading.
 */
final class Harness {
    final File dir;
    final StandInServer host;
    DialogWindowPlugin plugin;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    Harness(File dir) throws IOException {
        this.dir = dir;
        this.host = new StandInServer(dir, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    }

    static Harness started(File dir) throws Exception {
        Harness h = new Harness(dir);
        h.enable();
        return h;
    }

    void enable() throws Exception {
        plugin = (DialogWindowPlugin) host.load(new File("target/classes"));
    }

    File data(String path) {
        return new File(dir, "plugins/DialogWindow/" + path);
    }

    void write(String path, String text) throws IOException {
        File f = data(path);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
    }

    /** What the server printed since the last call. */
    String out() {
        String s = bytes.toString(StandardCharsets.UTF_8);
        bytes.reset();
        return s;
    }

    /** Runs the lines as typed at the stand-in server and returns what it printed. */
    String run(String... lines) {
        out();
        for (String line : lines) host.line(line);
        return out();
    }

    StandInPlayer player(String name) {
        return host.player(name);
    }

    Command command(String label) {
        return host.server().getCommandMap().getCommand(label);
    }

    static String iface(String name, String rest) {
        return "command:\n  name: " + name + "\ndialog:\n  title: T\n" + rest;
    }
}
