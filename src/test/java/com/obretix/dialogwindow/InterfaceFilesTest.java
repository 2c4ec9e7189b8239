/*
 * Tests for how interface files are read. The load helper writes YAML into a temporary file and
 * parses it with InterfaceLoader alone, so layout, type and value rules are checked without a
 * server. The registry and merge tests start the whole plugin through Harness on the same
 * temporary folder. They then look commands up in the server's command map, or call YamlSmartMerge
 * against the plugin's bundled resources and read the files back.
 */
package com.obretix.dialogwindow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obretix.dialogwindow.config.InterfaceLoader;
import com.obretix.dialogwindow.config.YamlSmartMerge;
import com.obretix.dialogwindow.model.DialogTypeDef;
import com.obretix.dialogwindow.model.InterfaceDef;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of interface files: layouts, types, required keys, folders, settings and the defaults merge. */
class InterfaceFilesTest {

    /**
     * JUnit gives each test a fresh empty folder, so files and Harness data folders never carry
     * over from one test to the next.
     */
    @TempDir File dir;

    /**
     * Every call overwrites the same i.yml, so each load sees only the YAML passed to it and
     * earlier calls in the same test leave nothing behind.
     */
    private InterfaceDef load(String yaml) throws IOException {
        File f = new File(dir, "i.yml");
        Files.writeString(f.toPath(), yaml);
        return new InterfaceLoader().load(f);
    }

    @Test
    void uiListBeatsClassicLayoutAndEachElementCountsForItsFirstKey() throws IOException {
        // Harness.iface puts "command: name" and "dialog: title: T" first, so the indented body
        // line falls under dialog while ui and actions are top-level keys.
        InterfaceDef def = load(Harness.iface("Menu", """
                  body: [{type: text, text: classic}]
                ui:
                  - label: hello
                    input: {type: text, key: ignored}
                  - input: {type: text, key: k}
                    buttons: [{label: ignored}]
                  - buttons: [{label: A}, nope, {label: B}]
                  - type: confirmation
                actions:
                  type: NOTICE
                """));
        // The name is written "Menu" and comes back lower-cased.
        assertEquals("menu", def.command().name());
        // The ui list replaces the classic layout. The one body entry is the "hello" label from
        // the first ui element, and "classic" is gone.
        assertEquals(1, def.dialog().body().size());
        assertEquals("hello", def.dialog().body().get(0).text());
        // Each ui element counts only for its first key. The first element's input and the second
        // element's buttons are dropped, which leaves key k as the only input.
        assertEquals(1, def.dialog().inputs().size());
        assertEquals("k", def.dialog().inputs().get(0).key());
        // Three entries are listed, but "nope" is plain text rather than a map, so only A and B
        // become buttons.
        assertEquals(2, def.actions().buttons().size());
        // The ui element "type: confirmation" wins over "type: NOTICE" under actions.
        assertEquals(DialogTypeDef.CONFIRMATION, def.actions().type());
    }

    @Test
    void dialogTypeIsGivenDefaultedInActionsOrInferredFromButtons() throws IOException {
        // An explicit type is matched in any case. Buttons under actions give MULTI_ACTION even
        // when there is just one.
        assertEquals(DialogTypeDef.CONFIRMATION, load(Harness.iface("a", "actions:\n  type: confirmation\n")).actions().type());
        assertEquals(DialogTypeDef.MULTI_ACTION, load(Harness.iface("a", "actions:\n  buttons: [{label: A}]\n")).actions().type());
        // Buttons from a ui list choose the type by count: one button gives NOTICE, two give
        // MULTI_ACTION, and no buttons at all also give NOTICE.
        assertEquals(DialogTypeDef.NOTICE, load(Harness.iface("a", "ui:\n  - buttons: [{label: A}]\n")).actions().type());
        assertEquals(DialogTypeDef.MULTI_ACTION, load(Harness.iface("a", "ui:\n  - buttons: [{label: A}, {label: B}]\n")).actions().type());
        assertEquals(DialogTypeDef.NOTICE, load(Harness.iface("a", "")).actions().type());
    }

    @Test
    void missingSectionsAndBlankRequiredKeysThrow() {
        // Each case lacks one required piece: dialog, command, a non-blank name, or a non-empty
        // title.
        assertThrows(IllegalArgumentException.class, () -> load("dialog: {title: T}\n"));
        assertThrows(IllegalArgumentException.class, () -> load("command: {name: a}\n"));
        assertThrows(IllegalArgumentException.class, () -> load("command: {name: '  '}\ndialog: {title: T}\n"));
        assertThrows(IllegalArgumentException.class, () -> load("command: {name: a}\ndialog: {title: ''}\n"));
    }

    @Test
    void buttonsReadBothCommandFormsAndTypedValues() throws IOException {
        // Numbers and booleans are written as quoted text here to show they are still read as
        // typed values. The slider end "abc" does not parse.
        InterfaceDef def = load(Harness.iface("a", """
                  body: [{type: item, item: DIAMOND, amount: "3", glow: "true"}]
                  inputs: [{type: slider, key: s, width: "100", start: "2", end: abc}]
                actions:
                  buttons:
                    - {label: A, close: "false", player-commands: [p], console-commands: [c]}
                    - {label: B, run: {as: console, commands: [x]}}
                    - {label: C, run: {commands: [y]}}
                """));
        var b = def.actions().buttons();
        // close "false" as text turns closing off. Button C sets no close, so it keeps the default
        // of closing, as checked below.
        assertFalse(b.get(0).closeDialog());
        // The lists are compared through their printed form, so "[p] [c]" means one player command
        // p and one console command c.
        assertEquals("[p] [c]", b.get(0).playerCommands() + " " + b.get(0).consoleCommands());
        // "run" with "as: console" fills the console list. Without "as", as on button C, the
        // commands go to the player list.
        assertEquals("[] [x]", b.get(1).playerCommands() + " " + b.get(1).consoleCommands());
        assertEquals("[y] []", b.get(2).playerCommands() + " " + b.get(2).consoleCommands());
        assertTrue(b.get(2).closeDialog());
        assertEquals(3, def.dialog().body().get(0).amount());
        assertEquals(Boolean.TRUE, def.dialog().body().get(0).glow());
        var in = def.dialog().inputs().get(0);
        assertEquals(100, in.width());
        assertEquals(2f, in.rangeStart());
        // "abc" does not parse as a number, so the end falls back to 100.
        assertEquals(100f, in.rangeEnd());
    }

    @Test
    void registrySettingsInterfacesRootAndExcludeExamples() throws Exception {
        Harness h = new Harness(dir);
        // The root is moved to menus and its examples subfolder is excluded.
        h.write("config.yml", "interfaces-root: menus\nexclude-examples-folder: true\n");
        h.write("menus/m.yml", Harness.iface("m", ""));
        h.write("menus/examples/e.yml", Harness.iface("e", ""));
        h.write("interfaces/other.yml", Harness.iface("other", ""));
        h.enable();
        // Only menus/m.yml registers. e sits in the excluded folder, other.yml is outside the new
        // root, and the warps example is neither written nor registered.
        assertNotNull(h.command("m"));
        assertNull(h.command("e"));
        assertNull(h.command("other"));
        assertNull(h.command("warps"));
        assertFalse(h.data("interfaces/examples/warp.yml").exists());

        // Dropping the exclusion and reloading must pass without a warning, write the example
        // under the new root, and register warps. Nothing is written under the old interfaces
        // folder.
        h.write("config.yml", "interfaces-root: menus\n");
        assertFalse(h.run("console dwreload").contains("WARN"));
        assertNotNull(h.command("warps"));
        assertTrue(h.data("menus/examples/warp.yml").exists());
        assertFalse(h.data("interfaces/examples/warp.yml").exists());
    }

    @Test
    void smartMergeAddsMissingKeysKeepsValuesAndRewritesOnlyWhenChanged() throws Exception {
        Harness h = Harness.started(dir);
        File messages = h.data("messages.yml");
        // The file has its own comment, a changed prefix and a key the resource lacks.
        Files.writeString(messages.toPath(), "# mine\nmessages:\n  prefix: P\nother: 1\n");
        // true means keys were added. The user's prefix and the extra key survive, and "reloaded"
        // comes in from the bundled messages.yml.
        assertTrue(YamlSmartMerge.mergeResourceIntoFile(h.plugin, "messages.yml", messages));
        String merged = Files.readString(messages.toPath());
        assertTrue(merged.contains("prefix: P") && merged.contains("other: 1") && merged.contains("reloaded:"), merged);
        // The comment is put back in front before merging again. Since nothing is missing, the
        // call returns false and must not rewrite the file, so the comment is still the first
        // line.
        Files.writeString(messages.toPath(), "# mine\n" + merged);
        assertFalse(YamlSmartMerge.mergeResourceIntoFile(h.plugin, "messages.yml", messages));
        assertTrue(Files.readString(messages.toPath()).startsWith("# mine"));

        File missing = h.data("interfaces/none.yml");
        // For a file that does not exist, the defaults merge returns false and does not create it.
        assertFalse(YamlSmartMerge.mergeResourceDefaultsIntoExistingFile(h.plugin, "interfaces/_defaults.yml", missing));
        assertFalse(missing.exists());
        File created = h.data("config.yml");
        created.delete();
        // With the target deleted, mergeResourceIntoFile creates the file and reports true.
        assertTrue(YamlSmartMerge.mergeResourceIntoFile(h.plugin, "config.yml", created) && created.isFile());
    }
}
