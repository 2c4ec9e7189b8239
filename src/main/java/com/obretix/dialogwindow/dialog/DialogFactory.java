/*
 * Turns a parsed interface definition into a Paper dialog for one player. The dialog has a base
 * (title, body entries, inputs and after-action) and a type (notice, confirmation or multi-action
 * buttons). Each text is resolved with that player through MiniMsg or TextResolver. Item bodies
 * become ItemStacks with meta taken from the definition. Button clicks run console commands and
 * then player commands built from the click's view. The plugin field is used only to pass that
 * command run to CloseUtil when a button asks to close first.
 */
package com.obretix.dialogwindow.dialog;

import com.obretix.dialogwindow.model.ActionsDef;
import com.obretix.dialogwindow.model.DialogActionDef;
import com.obretix.dialogwindow.model.DialogBodyDef;
import com.obretix.dialogwindow.model.DialogDef;
import com.obretix.dialogwindow.model.DialogInputDef;
import com.obretix.dialogwindow.model.DialogTypeDef;
import com.obretix.dialogwindow.model.InterfaceDef;
import com.obretix.dialogwindow.runtime.CommandTemplate;
import com.obretix.dialogwindow.util.CloseUtil;
import com.obretix.dialogwindow.util.TextResolver;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.input.NumberRangeDialogInput;
import io.papermc.paper.registry.data.dialog.input.SingleOptionDialogInput;
import io.papermc.paper.registry.data.dialog.input.TextDialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class DialogFactory {

    private final JavaPlugin plugin;

    public DialogFactory(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Base and type are both built with the same player, so every resolved text and every click
     * callback in the result is bound to that player.
     */
    public Dialog build(InterfaceDef def, Player player) {
        return Dialog.create(builder -> builder.empty()
                .base(buildBase(def.dialog(), player))
                .type(buildType(def, player))
        );
    }

    /**
     * The title component is reused as the external title. Body entries whose type is neither text
     * nor item (compared case-insensitively) are skipped silently. Every input definition is
     * converted, and an unknown input type throws from buildInput, which aborts the whole build.
     */
    private DialogBase buildBase(DialogDef dialog, Player player) {
        Component title = MiniMsg.c(dialog.title(), player);

        DialogBase.Builder b = DialogBase.builder(title)
                .canCloseWithEscape(dialog.canCloseWithEscape())
                .externalTitle(title);

        // A missing or unrecognised after-action falls back to CLOSE; see parseAfterAction.
        b.afterAction(parseAfterAction(dialog.afterAction()));

        List<DialogBody> bodies = new ArrayList<>();
        for (DialogBodyDef body : dialog.body()) {
            if (body.type().equalsIgnoreCase("text")) {
                bodies.add(DialogBody.plainMessage(MiniMsg.c(body.text(), player)));
                continue;
            }
            if (body.type().equalsIgnoreCase("item")) {
                bodies.add(DialogBody.item(buildItem(body, player)).build());
            }
        }
        b.body(bodies);

        List<DialogInput> inputs = new ArrayList<>();
        for (DialogInputDef in : dialog.inputs()) {
            inputs.add(buildInput(in, player));
        }
        b.inputs(inputs);

        return b.build();
    }

    /**
     * An item id that Material.matchMaterial cannot resolve becomes stone, and an amount of zero
     * or less becomes one. All meta changes happen inside the editMeta callback.
     */
    private ItemStack buildItem(DialogBodyDef def, Player player) {
        Material mat = Material.matchMaterial(def.item());
        if (mat == null) {
            mat = Material.STONE;
        }
        ItemStack item = new ItemStack(mat, Math.max(1, def.amount()));
        item.editMeta(meta -> {
            if (def.name() != null && !def.name().isBlank()) {
                meta.displayName(MiniMsg.c(def.name(), player));
            }
            if (def.lore() != null && !def.lore().isEmpty()) {
                List<Component> lore = def.lore().stream().map(l -> MiniMsg.c(l, player)).toList();
                meta.lore(lore);
            }
            if (def.customModelData() != null) {
                meta.setCustomModelData(def.customModelData());
            }
            if (def.unbreakable() != null) {
                meta.setUnbreakable(def.unbreakable());
            }
            if (def.flags() != null) {
                for (String f : def.flags()) {
                    if (f == null || f.isBlank()) {
                        continue;
                    }
                    // An unknown flag name makes valueOf throw; that flag is dropped and the loop
                    // continues, so one bad entry does not lose the others.
                    try {
                        meta.addItemFlags(ItemFlag.valueOf(f.trim().toUpperCase(Locale.ROOT)));
                    } catch (Exception ignored) {
                    }
                }
            }
            if (meta instanceof SkullMeta skullMeta) {
                String ownerRaw = def.skullOwner();
                if (ownerRaw != null && !ownerRaw.isBlank()) {
                    // The resolved owner is tried as a UUID first. A string that fromString
                    // rejects, such as a plain player name, falls into the catch and is looked up
                    // by name instead.
                    String owner = TextResolver.resolve(player, ownerRaw).trim();
                    if (!owner.isBlank()) {
                        try {
                            UUID uuid = UUID.fromString(owner);
                            skullMeta.setOwningPlayer(Bukkit.getOfflinePlayer(uuid));
                        } catch (IllegalArgumentException ex) {
                            //noinspection deprecation
                            skullMeta.setOwningPlayer(Bukkit.getOfflinePlayer(owner));
                        }
                    }
                }
            }
            boolean addedAnyEnchant = false;
            if (def.enchantments() != null) {
                for (String e : def.enchantments()) {
                    if (e == null || e.isBlank()) {
                        continue;
                    }
                    // Entries take the form id or id:level, e.g. "sharpness:3" gives id sharpness
                    // and level 3, and "sharpness" gives level 1. A level that fails to parse
                    // stays 1, and levels below one are raised to one. The true argument to
                    // addEnchant lets a level exceed the enchantment's normal maximum.
                    String[] parts = e.trim().split(":", 2);
                    String id = parts[0].trim();
                    int level = 1;
                    if (parts.length == 2) {
                        try {
                            level = Integer.parseInt(parts[1].trim());
                        } catch (Exception ignored) {
                        }
                    }
                    Enchantment ench = resolveEnchantment(id);
                    if (ench != null) {
                        meta.addEnchant(ench, Math.max(1, level), true);
                        addedAnyEnchant = true;
                    }
                }
            }
            // Glow adds a placeholder enchantment only when no real enchantment was applied, since
            // a real one already gives the glint. HIDE_ENCHANTS keeps the placeholder out of the
            // tooltip. If neither placeholder key resolves, the item is left without glow.
            boolean glow = def.glow() != null && def.glow();
            if (glow && !addedAnyEnchant) {
                Enchantment dummy = resolveEnchantment("minecraft:luck");
                if (dummy == null) {
                    dummy = Enchantment.getByKey(NamespacedKey.minecraft("unbreaking"));
                }
                if (dummy != null) {
                    meta.addEnchant(dummy, 1, true);
                    meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                }
            }
        });
        return item;
    }

    /**
     * Tries namespace:key first, then an enum-style name, then a bare key in the minecraft
     * namespace. For example, "Sharpness" is lower-cased, then getByName("SHARPNESS") is tried,
     * then minecraft:sharpness. Null, blank or unmatched ids give null, which callers treat as
     * "skip".
     */
    private Enchantment resolveEnchantment(String id) {
        String key = id == null ? "" : id.toLowerCase(Locale.ROOT).trim();
        if (key.isBlank()) {
            return null;
        }
        if (key.contains(":")) {
            String[] p = key.split(":", 2);
            return Enchantment.getByKey(new NamespacedKey(p[0], p[1]));
        }
        Enchantment byName = Enchantment.getByName(key.toUpperCase(Locale.ROOT));
        if (byName != null) {
            return byName;
        }
        return Enchantment.getByKey(NamespacedKey.minecraft(key));
    }

    /**
     * Upper-cases the trimmed value and matches it against the enum. Null, blank or unknown text
     * lands in the catch and yields CLOSE. NONE is also turned into CLOSE, so this method never
     * returns NONE.
     */
    private static DialogBase.DialogAfterAction parseAfterAction(String raw) {
        String v = raw == null ? "" : raw.trim().toUpperCase(Locale.ROOT);
        DialogBase.DialogAfterAction parsed;
        try {
            parsed = DialogBase.DialogAfterAction.valueOf(v);
        } catch (Exception ignored) {
            parsed = DialogBase.DialogAfterAction.CLOSE;
        }
        if (parsed == DialogBase.DialogAfterAction.NONE) {
            return DialogBase.DialogAfterAction.CLOSE;
        }
        return parsed;
    }

    /**
     * The type is matched case-insensitively, with aliases bool/checkbox, single_option/select and
     * number_range/slider. Any other type throws IllegalArgumentException naming the type string
     * as written.
     */
    private DialogInput buildInput(DialogInputDef in, Player player) {
        String key = in.key();
        String type = in.type().toLowerCase(Locale.ROOT);

        if (type.equals("text")) {
            // A non-positive width falls back to 240 and a non-positive max length to 64.
            int width = in.width() <= 0 ? 240 : in.width();
            boolean labelVisible = in.labelVisible();
            String initial = TextResolver.resolve(player, in.initial() == null ? "" : in.initial());
            int maxLength = in.maxLength() <= 0 ? 64 : in.maxLength();

            TextDialogInput.MultilineOptions multiline = null;
            if (in.multiline() != null && in.multiline().enabled()) {
                // A non-positive maxLines is passed as null rather than as a limit, and the height
                // argument is always null.
                Integer maxLines = in.multiline().maxLines() <= 0 ? null : in.multiline().maxLines();
                multiline = TextDialogInput.MultilineOptions.create(maxLines, null);
            }

            return DialogInput.text(key, width, MiniMsg.c(in.label(), player), labelVisible, initial, maxLength, multiline);
        }

        if (type.equals("bool") || type.equals("checkbox")) {
            // A non-blank initial string takes precedence over initialBool. After resolving, it
            // counts as true only for true, yes, 1, enabled or on, so any other text, e.g.
            // "maybe", gives false.
            String rawInitial = in.initial();
            boolean initial = false;
            if (rawInitial == null || rawInitial.isBlank()) {
                initial = in.initialBool();
            } else {
                String resolved = TextResolver.resolve(player, rawInitial).trim().toLowerCase(Locale.ROOT);
                if (resolved.equalsIgnoreCase("true") || resolved.equalsIgnoreCase("yes") || resolved.equalsIgnoreCase("1") || resolved.equalsIgnoreCase("enabled") || resolved.equalsIgnoreCase("on")) {
                    initial = true;
                }
            }
            // When unset, onTrue and onFalse default to the literal strings true and false.
            String onTrue = in.onTrue() == null ? "true" : TextResolver.resolve(player, in.onTrue());
            String onFalse = in.onFalse() == null ? "false" : TextResolver.resolve(player, in.onFalse());
            return DialogInput.bool(key, MiniMsg.c(in.label(), player), initial, onTrue, onFalse);
        }

        if (type.equals("single_option") || type.equals("select")) {
            int width = in.width() <= 0 ? 240 : in.width();
            boolean labelVisible = in.labelVisible();
            List<SingleOptionDialogInput.OptionEntry> entries = new ArrayList<>();
            // Each entry map supplies an id and a text label. No entry is marked as the initial
            // choice.
            for (Map<String, String> e : in.entries()) {
                String id = e.get("id");
                Component label = MiniMsg.c(e.get("text"), player);
                entries.add(SingleOptionDialogInput.OptionEntry.create(id, label, false));
            }
            return DialogInput.singleOption(key, width, entries, MiniMsg.c(in.label(), player), labelVisible);
        }

        if (type.equals("number_range") || type.equals("slider")) {
            // Each numeric field may come from a raw string resolved for the player. It falls back
            // to the plain number when the raw string is missing, blank or not a float. For
            // example, a rangeStartRaw resolving to "5" gives 5.0, while "abc" gives
            // in.rangeStart().
            float rangeStart = resolveFloat(player, in.rangeStartRaw(), in.rangeStart());
            float rangeEnd = resolveFloat(player, in.rangeEndRaw(), in.rangeEnd());
            Float initialNumber = resolveFloatOrNull(player, in.initialNumberRaw());
            Float step = resolveFloatOrNull(player, in.stepRaw());
            if (initialNumber == null) {
                initialNumber = in.initialNumber();
            }
            if (step == null) {
                step = in.step();
            }
            NumberRangeDialogInput.Builder b = DialogInput.numberRange(key, MiniMsg.c(in.label(), player), rangeStart, rangeEnd);
            // Width, label format, initial value and step are set only when given, so the builder
            // keeps its own values otherwise.
            if (in.width() > 0) {
                b.width(in.width());
            }
            if (in.labelFormat() != null && !in.labelFormat().isBlank()) {
                b.labelFormat(TextResolver.resolve(player, in.labelFormat()));
            }
            if (initialNumber != null) {
                b.initial(initialNumber);
            }
            if (step != null) {
                b.step(step);
            }
            return b.build();
        }

        throw new IllegalArgumentException("Unknown input type: " + in.type());
    }

    private static float resolveFloat(Player player, String raw, float def) {
        Float value = resolveFloatOrNull(player, raw);
        return value == null ? def : value;
    }

    /**
     * Returns null for null, blank, empty-after-resolving or unparsable input, leaving the choice
     * of fallback to the caller.
     */
    private static Float resolveFloatOrNull(Player player, String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        String resolved = TextResolver.resolve(player, raw).trim();
        if (resolved.isEmpty()) {
            return null;
        }
        try {
            return Float.parseFloat(resolved);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Notice uses the first button, or a plain OK button when there are none. Confirmation looks
     * up buttons with ids yes and no, falls back to the first and second buttons, and then to
     * plain Yes and No buttons. These default buttons have no action. Multi-action builds every
     * button in list order. Any other type throws.
     */
    private DialogType buildType(InterfaceDef def, Player player) {
        ActionsDef actions = def.actions();
        DialogTypeDef t = actions.type();

        if (t == DialogTypeDef.NOTICE) {
            DialogActionDef a = actions.buttons().isEmpty() ? null : actions.buttons().get(0);
            ActionButton btn = a == null
                    ? ActionButton.builder(Component.text("OK")).build()
                    : buildButton(a, player);
            return DialogType.notice(btn);
        }

        if (t == DialogTypeDef.CONFIRMATION) {
            DialogActionDef yes = actions.findById("yes")
                    .orElse(actions.buttons().isEmpty() ? null : actions.buttons().get(0));
            DialogActionDef no = actions.findById("no")
                    .orElse(actions.buttons().size() > 1 ? actions.buttons().get(1) : null);

            ActionButton yesBtn = yes == null
                    ? ActionButton.builder(Component.text("Yes")).build()
                    : buildButton(yes, player);
            ActionButton noBtn = no == null
                    ? ActionButton.builder(Component.text("No")).build()
                    : buildButton(no, player);
            return DialogType.confirmation(yesBtn, noBtn);
        }

        if (t == DialogTypeDef.MULTI_ACTION) {
            List<ActionButton> buttons = new ArrayList<>();
            for (DialogActionDef a : actions.buttons()) {
                buttons.add(buildButton(a, player));
            }

            return DialogType.multiAction(buttons).build();
        }

        throw new IllegalArgumentException("Unsupported dialog type: " + t);
    }

    /**
     * The click callback uses the player passed to build, not the audience argument, so commands
     * and placeholders target that player.
     */
    private ActionButton buildButton(DialogActionDef a, Player player) {
        ActionButton.Builder b = ActionButton.builder(MiniMsg.c(a.label(), player));
        if (a.tooltip() != null && !a.tooltip().isBlank()) {
            b.tooltip(MiniMsg.c(a.tooltip(), player));
        }

        b.action(DialogAction.customClick((view, audience) -> {

            Runnable commandRunner = () -> {
                // Console commands first
                for (String raw : a.consoleCommands()) {
                    // Each command is templated with the player and the submitted view, then
                    // resolved. Blank results are not dispatched.
                    String cmd = TextResolver.resolve(player, CommandTemplate.apply(raw, player, view));
                    if (!cmd.isBlank()) {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
                    }
                }

                // Then player commands
                for (String raw : a.playerCommands()) {
                    String cmd = TextResolver.resolve(player, CommandTemplate.apply(raw, player, view));
                    if (!cmd.isBlank()) {
                        Bukkit.dispatchCommand(player, cmd);
                    }
                }
            };

            // With closeDialog set, the commands are handed to CloseUtil.closeThenRun with the
            // plugin instead of running inline. Otherwise they run directly inside the callback.
            if (a.closeDialog()) {
                CloseUtil.closeThenRun(plugin, player, commandRunner);
                return;
            }

            // No explicit close requested -> run the commands right away
            commandRunner.run();

        }, ClickCallback.Options.builder().build()));

        return b.build();
    }
}
