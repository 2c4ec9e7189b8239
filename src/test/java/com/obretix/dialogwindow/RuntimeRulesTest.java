/*
 * Rules below the commands and dialogs, checked by calling plugin classes directly on a started
 * Harness. These cover command templates, messages, how DialogFactory builds Paper confirmation
 * dialogs, and how SpigotDialogPlatform matches custom clicks and converts texts. The click test
 * reads the platform's private "actions" map by reflection to count pending buttons.
 */
package com.obretix.dialogwindow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.obretix.dialogwindow.config.InterfaceLoader;
import com.obretix.dialogwindow.dialog.DialogFactory;
import com.obretix.dialogwindow.model.InterfaceDef;
import com.obretix.dialogwindow.platform.SpigotDialogPlatform;
import com.obretix.dialogwindow.runtime.CommandTemplate;

import io.papermc.paper.dialog.DialogResponseView;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.dialog.Dialog;
import net.md_5.bungee.api.dialog.MultiActionDialog;
import net.md_5.bungee.api.dialog.action.CustomClickAction;
import net.md_5.bungee.api.dialog.input.BooleanInput;

import org.bukkit.NamespacedKey;
import org.bukkit.event.player.PlayerCustomClickEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/** The rules that commands, messages and both dialog platforms rest on. */
class RuntimeRulesTest {

    @TempDir File dir;

    /**
     * Each file is named after its interface, so several defs in one test do not overwrite each
     * other.
     */
    private InterfaceDef def(String name, String rest) throws IOException {
        File f = new File(dir, name + ".yml");
        Files.writeString(f.toPath(), Harness.iface(name, rest));
        return new InterfaceLoader().load(f);
    }

    @Test
    void commandTemplateFillsViewValuesMapFormsAndPlayer() throws Exception {
        Harness h = Harness.started(dir);
        StandInPlayer steve = h.player("Steve");
        // The anonymous view hands back each value only through the getter of its own type, like a
        // real dialog response.
        Map<String, Object> values = Map.of("t", "txt", "n", 2.0f, "f", 2.5f, "b", true);
        DialogResponseView view = new DialogResponseView() {
            @Override public String getText(String key) { return values.get(key) instanceof String s ? s : null; }
            @Override public Float getFloat(String key) { return values.get(key) instanceof Float f ? f : null; }
            @Override public Boolean getBoolean(String key) { return values.get(key) instanceof Boolean b ? b : null; }
        };
        // A float with no fraction prints without one (2.0 gives 2, 2.5 gives 2.5). The unknown
        // ${x} becomes empty, leaving "[]".
        assertEquals("a txt 2 2.5 true [] Steve", CommandTemplate.apply("a ${t} ${n} ${f} ${b} [${x}] ${player}", steve, view));
        // With a plain map, ${k}, {k} and %k% are all replaced. ${playername} and ${player_name}
        // both give the name, and ${uuid} gives the UUID.
        assertEquals("v v v Steve Steve " + steve.getUniqueId(),
                CommandTemplate.apply("${k} {k} %k% ${playername} ${player_name} ${uuid}", steve, Map.of("k", "v")));
    }

    @Test
    void messagesGiveTheKeyWhenMissingAndFillPrefixAndVariables() throws Exception {
        Harness h = Harness.started(dir);
        // The prefix itself holds {who}, to check that variables are filled in the prefix as well.
        h.write("messages.yml", "messages:\n  prefix: '<b>P{who}</b> '\n  hi: 'Hi {who}'\n");
        // load() is called again so the messages just written are read.
        h.plugin.messages().load();
        // A missing key gives the key itself back as the text.
        assertEquals("messages.nope", h.plugin.messages().raw("messages.nope"));
        h.out();
        h.plugin.messages().send(h.host.server().getConsoleSender(), "messages.hi", Map.of("who", "Bob"));
        h.plugin.messages().send(h.host.server().getConsoleSender(), "messages.nope");
        // The bold tag is dropped in console output. With no variables passed, the prefix keeps
        // {who} as written.
        assertEquals("[console] PBob Hi Bob\n[console] P{who} messages.nope\n", h.out());
    }

    @Test
    void paperConfirmationTakesYesAndNoIdsElseTheFirstTwoAndUnknownInputsThrow() throws Exception {
        Harness h = Harness.started(dir);
        StandInPlayer steve = h.player("Steve");
        DialogFactory factory = new DialogFactory(h.plugin);
        // The ids "NO" and "yes" are matched in any case, so Y becomes yes and N becomes no even
        // though A is listed first.
        var byId = (DialogType.Confirmation) factory.build(def("c1", "actions:\n  type: CONFIRMATION\n  buttons: [{label: A}, {id: 'NO', label: N}, {id: 'yes', label: Y}]\n"), steve).type();
        assertEquals("Y N", plain(byId.yes().label()) + " " + plain(byId.no().label()));
        // With no ids, the first two buttons become yes and no, and C is not used.
        var byOrder = (DialogType.Confirmation) factory.build(def("c2", "actions:\n  type: CONFIRMATION\n  buttons: [{label: A}, {label: B}, {label: C}]\n"), steve).type();
        assertEquals("A B", plain(byOrder.yes().label()) + " " + plain(byOrder.no().label()));
        // The unknown input type "colour" loads without error and only fails when the dialog is
        // built.
        InterfaceDef unknown = def("u", "  inputs: [{type: colour, key: k}]\n");
        assertThrows(IllegalArgumentException.class, () -> factory.build(unknown, steve));
    }

    private static String plain(Component c) {
        // Labels are compared as plain text, without styling.
        return org.bukkit.Server.plain(c);
    }

    @Test
    void spigotClickRunsOnlyForItsOwnTokenAndPlayerAndStripsTheSlash() throws Exception {
        Harness h = Harness.started(dir);
        StandInPlayer steve = h.player("Steve");
        StandInPlayer alex = h.player("Alex");
        SpigotDialogPlatform spigot = new SpigotDialogPlatform(h.plugin);
        // Button A keeps the dialog open. Its command starts with a slash, and v, n and f come
        // from the click data.
        InterfaceDef def = def("s", "actions:\n  buttons: [{label: A, close: false, console-commands: ['/say ${v} ${n} ${f}']}, {label: B}]\n");
        spigot.show(def, steve);
        // The first button's click id is a namespaced key that the platform issues for this
        // showing.
        String id = ((CustomClickAction) ((MultiActionDialog) steve.dialog()).actions().get(0).action()).id();
        JsonObject data = new JsonObject();
        data.addProperty("v", "hi");
        data.addProperty("n", 12.0);
        data.addProperty("f", 12.5);
        String key = NamespacedKey.fromString(id).getKey();
        h.out();
        // A click is ignored when the key has the right name but another namespace, and when it is
        // an unknown key in the plugin's namespace.
        spigot.onCustomClick(new PlayerCustomClickEvent(steve, new NamespacedKey("other", key), data));
        spigot.onCustomClick(new PlayerCustomClickEvent(steve, new NamespacedKey("dialogwindow", "unknown"), data));
        assertFalse(h.out().contains("issued"));
        spigot.onCustomClick(new PlayerCustomClickEvent(steve, NamespacedKey.fromString(id), data));
        // The right id runs the command with the slash stripped. 12.0 is printed as 12 and 12.5
        // stays as is.
        assertTrue(h.out().contains("CONSOLE issued server command: /say hi 12 12.5\n"));

        // Showing again gives a new id. Alex clicking Steve's button runs nothing.
        spigot.show(def, steve);
        String again = ((CustomClickAction) ((MultiActionDialog) steve.dialog()).actions().get(0).action()).id();
        spigot.onCustomClick(new PlayerCustomClickEvent(alex, NamespacedKey.fromString(again), data));
        assertFalse(h.out().contains("issued"));

        // Buttons of a replaced dialog, or of a player who left, are forgotten
        Field pending = SpigotDialogPlatform.class.getDeclaredField("actions");
        pending.setAccessible(true);
        spigot.show(def, alex);
        spigot.show(def, steve);
        // Each player has two buttons pending, so 4 means Steve's older showings were replaced,
        // not added up.
        assertEquals(4, ((Map<?, ?>) pending.get(spigot)).size());
        h.run("Steve quit");
        // When Steve quits, his entries are dropped and only Alex's two remain.
        assertEquals(2, ((Map<?, ?>) pending.get(spigot)).size());
    }

    @Test
    void spigotTextsTurnMiniMessageIntoColouredComponentsAndCheckboxesReadTaggedValues() throws Exception {
        Harness h = Harness.started(dir);
        StandInPlayer steve = h.player("Steve");
        File f = new File(dir, "m.yml");
        Files.writeString(f.toPath(), """
                command: {name: m}
                dialog:
                  title: "<red>Red</red> <#ff8800>Hex"
                  inputs:
                    - {type: bool, key: a, label: "<bold>A", initial: "yes"}
                    - {type: checkbox, key: b, label: B, initial: "<green>on"}
                    - {type: bool, key: c, label: C, initial: "<red>off"}
                """);
        new SpigotDialogPlatform(h.plugin).show(new InterfaceLoader().load(f), steve);
        var base = ((Dialog) steve.dialog()).getBase();
        BaseComponent title = base.title();
        // <red> becomes §c, and the hex colour becomes §x followed by one § code per hex digit. No
        // tag text is left in the plain form.
        assertTrue(title.toLegacyText().contains("§cRed") && title.toLegacyText().contains("§x§f§f§8§8§0§0Hex"), title.toLegacyText());
        assertFalse(title.toPlainText().contains("<"));
        assertTrue(((BooleanInput) base.inputs().get(0)).label().toLegacyText().contains("§l"));
        // "yes" is read as true, "<green>on" as true and "<red>off" as false, so tags around the
        // value are ignored and checkbox is accepted as a boolean input.
        assertEquals(true, ((BooleanInput) base.inputs().get(0)).initial());
        assertEquals(true, ((BooleanInput) base.inputs().get(1)).initial());
        assertEquals(false, ((BooleanInput) base.inputs().get(2)).initial());
    }
}
