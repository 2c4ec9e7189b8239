/*
 * Parses one interface YAML file into an InterfaceDef made of command, dialog and actions parts.
 * Two layouts are accepted: a top-level "ui" list of typed elements, or the dialog.body and
 * dialog.inputs lists plus an actions section. A non-empty ui list takes precedence, and the other
 * layout is then ignored. A missing command or dialog section, or a blank required key, raises
 * IllegalArgumentException.
 */
package com.obretix.dialogwindow.config;

import com.obretix.dialogwindow.model.ActionsDef;
import com.obretix.dialogwindow.model.CommandDef;
import com.obretix.dialogwindow.model.DialogActionDef;
import com.obretix.dialogwindow.model.DialogBodyDef;
import com.obretix.dialogwindow.model.DialogDef;
import com.obretix.dialogwindow.model.DialogInputDef;
import com.obretix.dialogwindow.model.DialogTypeDef;
import com.obretix.dialogwindow.model.InterfaceDef;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class InterfaceLoader {

    public InterfaceDef load(File file) {
        var yc = YamlConfiguration.loadConfiguration(file);

        var cmd = yc.getConfigurationSection("command");
        if (cmd == null) throw new IllegalArgumentException("Missing command section: " + file.getPath());

        // The command name is lowercased, so "Menu" in the file registers as "menu".
        var name = require(cmd, "name").toLowerCase(Locale.ROOT);
        var desc = cmd.getString("description", "");
        var perm = cmd.getString("permission", "");
        var aliases = cmd.getStringList("aliases");

        var commandDef = new CommandDef(name, desc, perm, aliases == null ? List.of() : aliases);

        var dialog = yc.getConfigurationSection("dialog");
        if (dialog == null) throw new IllegalArgumentException("Missing dialog section: " + file.getPath());

        var title = require(dialog, "title");
        var canEsc = dialog.getBoolean("can-close-with-escape", true);
        // The after-action is always CLOSE; no key in the file can change it.
        var afterAction = "CLOSE";

        List<DialogBodyDef> bodies = new ArrayList<>();
        List<DialogInputDef> inputs = new ArrayList<>();
        List<DialogActionDef> buttons = new ArrayList<>();

        DialogTypeDef type = null;

        var ui = yc.getMapList("ui");
        // Within each ui element the checks run in the order label, item, input, buttons, type,
        // and the first match wins, so an element with both label and input yields only a text
        // body.
        if (ui != null && !ui.isEmpty()) {
            for (Map<?, ?> el : ui) {
                if (el.containsKey("label")) {
                    var text = String.valueOf(el.get("label"));
                    // A bare label becomes a text body with fixed placeholder values for the other
                    // fields.
                    bodies.add(new DialogBodyDef("text", text, "STONE", 1, "", List.of(), null, List.of(), List.of(), null, "", null));
                    continue;
                }
                // An item, input or buttons key whose value is not a map (or a list, for buttons)
                // does not match here and falls through to the later checks.
                if (el.containsKey("item") && el.get("item") instanceof Map<?, ?> itemMap) {
                    bodies.add(DialogBodyDef.from(itemMap));
                    continue;
                }
                if (el.containsKey("input") && el.get("input") instanceof Map<?, ?> inputMap) {
                    inputs.add(DialogInputDef.from(inputMap));
                    continue;
                }
                if (el.containsKey("buttons") && el.get("buttons") instanceof List<?> buttonList) {
                    for (Object o : buttonList) {
                        // Entries in the buttons list that are not maps are skipped silently.
                        if (o instanceof Map<?, ?> buttonMap) {
                            buttons.add(DialogActionDef.from(buttonMap));
                        }
                    }
                    continue;
                }
                if (el.containsKey("type")) {
                    // When several elements carry a type, the last one overrides the earlier ones.
                    type = DialogTypeDef.fromString(String.valueOf(el.get("type")));
                }
            }
        } else {
            for (var map : dialog.getMapList("body")) bodies.add(DialogBodyDef.from(map));
            for (var map : dialog.getMapList("inputs")) inputs.add(DialogInputDef.from(map));

            var actions = yc.getConfigurationSection("actions");
            if (actions != null) {
                // If an actions section exists but has no type, MULTI_ACTION is used.
                type = DialogTypeDef.fromString(actions.getString("type", "MULTI_ACTION"));
                for (var map : actions.getMapList("buttons")) buttons.add(DialogActionDef.from(map));
            }
        }

        var dialogDef = new DialogDef(title, canEsc, afterAction, bodies, inputs);
        // When no type was given, zero or one button gives NOTICE and two or more give
        // MULTI_ACTION; for example, three buttons yield MULTI_ACTION.
        if (type == null) type = buttons.size() <= 1 ? DialogTypeDef.NOTICE : DialogTypeDef.MULTI_ACTION;

        var actionsDef = new ActionsDef(type, buttons);
        return new InterfaceDef(file, commandDef, dialogDef, actionsDef);
    }

    private static String require(ConfigurationSection cs, String key) {
        var v = cs.getString(key);
        // Both null and whitespace-only values count as missing; the message names only the key,
        // not the file.
        if (v == null || v.isBlank()) throw new IllegalArgumentException("Missing key: " + key);
        return v;
    }
}
