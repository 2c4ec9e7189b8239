/*
 * Shows dialog definitions through Spigot's Bungee-chat dialog classes and runs the configured
 * commands when a player clicks a button. show first clears the player's old button tokens, then
 * build turns the definition into a notice, confirmation or multi-action dialog. Each configured
 * button gets a random token, stored in actions together with the player's id. onCustomClick looks
 * up and removes that token, reads the submitted input values, and runs console commands and then
 * player commands, optionally after closing the dialog. Quitting players have their tokens
 * dropped.
 */
package com.obretix.dialogwindow.platform;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.dialog.ConfirmationDialog;
import net.md_5.bungee.api.dialog.Dialog;
import net.md_5.bungee.api.dialog.DialogBase;
import net.md_5.bungee.api.dialog.MultiActionDialog;
import net.md_5.bungee.api.dialog.NoticeDialog;
import net.md_5.bungee.api.dialog.action.ActionButton;
import net.md_5.bungee.api.dialog.action.CustomClickAction;
import net.md_5.bungee.api.dialog.body.DialogBody;
import net.md_5.bungee.api.dialog.body.PlainMessageBody;
import net.md_5.bungee.api.dialog.input.BooleanInput;
import net.md_5.bungee.api.dialog.input.DialogInput;
import net.md_5.bungee.api.dialog.input.InputOption;
import net.md_5.bungee.api.dialog.input.NumberRangeInput;
import net.md_5.bungee.api.dialog.input.SingleOptionInput;
import net.md_5.bungee.api.dialog.input.TextInput;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCustomClickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class SpigotDialogPlatform implements DialogPlatform, Listener {

    private final JavaPlugin plugin;
    /**
     * Maps each button token (the key part of the click id) to the player it was built for and its
     * action definition. It is a concurrent map, and entries are removed by clicks, by show and by
     * quits.
     */
    private final Map<String, PendingAction> actions = new ConcurrentHashMap<>();

    public SpigotDialogPlatform(JavaPlugin plugin) {
        this.plugin = plugin;
        // Registers this object so that onCustomClick and onQuit receive events.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public String name() { return "Spigot Dialog API"; }

    @Override
    public void show(InterfaceDef def, Player player) {
        // The new dialog replaces the one on the player's screen, whose buttons can no longer be clicked
        forget(player.getUniqueId());
        // Built after forget, so the new dialog's tokens are not removed along with the old ones.
        Dialog dialog = build(def, player);
        showSpigotDialog(player, dialog);
    }

    private static void showSpigotDialog(Player player, Dialog dialog) {
        // Looked up reflectively on the runtime player class
        try {
            // getMethod finds only public methods. A missing method, or one that throws, ends up
            // as the IllegalStateException below.
            player.getClass().getMethod("showDialog", Dialog.class).invoke(player, dialog);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("The running server does not expose Spigot's showDialog(Dialog) API", ex);
        }
    }

    private Dialog build(InterfaceDef def, Player player) {
        DialogBase base = buildBase(def.dialog(), player);
        ActionsDef actionsDef = def.actions();
        // A notice has one button: the first configured one, or a default OK button with no
        // commands when the list is empty.
        if (actionsDef.type() == DialogTypeDef.NOTICE) {
            DialogActionDef action = actionsDef.buttons().isEmpty() ? null : actionsDef.buttons().get(0);
            return new NoticeDialog(base, action == null ? defaultButton("OK") : buildButton(action, player));
        }
        if (actionsDef.type() == DialogTypeDef.CONFIRMATION) {
            // Yes prefers the button with id yes, else the first button. No prefers id no, else
            // the second button. With buttons [a] and no ids, yes is a and no is a default No
            // button.
            DialogActionDef yes = actionsDef.findById("yes").orElse(actionsDef.buttons().isEmpty() ? null : actionsDef.buttons().get(0));
            DialogActionDef no = actionsDef.findById("no").orElse(actionsDef.buttons().size() > 1 ? actionsDef.buttons().get(1) : null);
            return new ConfirmationDialog(base,
                    yes == null ? defaultButton("Yes") : buildButton(yes, player),
                    no == null ? defaultButton("No") : buildButton(no, player));
        }
        // Any other type becomes a multi-action dialog with one button per configured action, in
        // list order; the trailing constructor arguments are left null.
        List<ActionButton> buttons = new ArrayList<>();
        for (DialogActionDef action : actionsDef.buttons()) {
            buttons.add(buildButton(action, player));
        }
        return new MultiActionDialog(base, buttons, null, null);
    }

    private DialogBase buildBase(DialogDef def, Player player) {
        // The title text serves as both the dialog title and its external title.
        DialogBase base = new DialogBase(text(def.title(), player));
        base.externalTitle(text(def.title(), player));
        base.canCloseWithEscape(def.canCloseWithEscape());
        base.afterAction(parseAfterAction(def.afterAction()));

        List<DialogBody> bodies = new ArrayList<>();
        for (DialogBodyDef body : def.body()) {
            // Text entries become plain message lines, and item entries are also rendered as plain
            // text; body entries of any other type are skipped.
            if ("text".equalsIgnoreCase(body.type())) {
                bodies.add(new PlainMessageBody(text(body.text(), player)));
            } else if ("item".equalsIgnoreCase(body.type())) {
                // The label is the display name if one is set, else the item value, followed by an
                // amount of at least 1. For example, item diamond with no name and amount 0 gives
                // "diamond x1".
                String label = body.name() == null || body.name().isBlank() ? body.item() : body.name();
                bodies.add(new PlainMessageBody(text(label + " x" + Math.max(1, body.amount()), player)));
            }
        }
        base.body(bodies);

        List<DialogInput> inputs = new ArrayList<>();
        for (DialogInputDef input : def.inputs()) {
            inputs.add(buildInput(input, player));
        }
        base.inputs(inputs);
        return base;
    }

    private DialogInput buildInput(DialogInputDef in, Player player) {
        // Type names are matched case-insensitively. Every kind except text accepts two names.
        String type = in.type().toLowerCase(Locale.ROOT);
        if (type.equals("text")) {
            TextInput.Multiline multiline = null;
            // Multiline is only set when enabled. A maxLines of 0 or less passes null, which
            // leaves the line count unset.
            if (in.multiline() != null && in.multiline().enabled()) {
                multiline = new TextInput.Multiline(
                        in.multiline().maxLines() <= 0 ? null : in.multiline().maxLines(),
                        null);
            }
            // A width of 0 or less defaults to 240, and a max length of 0 or less defaults to 64.
            // A null initial value becomes an empty string before placeholder resolution.
            return new TextInput(in.key(),
                    in.width() <= 0 ? 240 : in.width(),
                    text(in.label(), player),
                    in.labelVisible(),
                    TextResolver.resolve(player, in.initial() == null ? "" : in.initial()),
                    in.maxLength() <= 0 ? 64 : in.maxLength(),
                    multiline);
        }
        if (type.equals("bool") || type.equals("checkbox")) {
            // The initial state comes from the raw initial string when it resolves to a
            // recognizable value, otherwise from initialBool.
            boolean initial = resolveBoolean(player, in.initial(), in.initialBool());
            // onTrue and onFalse default to the strings true and false when unset; otherwise they
            // are placeholder-resolved.
            return new BooleanInput(in.key(), text(in.label(), player), initial,
                    in.onTrue() == null ? "true" : TextResolver.resolve(player, in.onTrue()),
                    in.onFalse() == null ? "false" : TextResolver.resolve(player, in.onFalse()));
        }
        if (type.equals("single_option") || type.equals("select")) {
            List<InputOption> options = new ArrayList<>();
            // Each entry map supplies an id and display text. No option is marked as the initial
            // one.
            for (Map<String, String> entry : in.entries()) {
                options.add(new InputOption(entry.get("id"), text(entry.get("text"), player), false));
            }
            return new SingleOptionInput(in.key(),
                    in.width() <= 0 ? 240 : in.width(),
                    text(in.label(), player),
                    in.labelVisible(),
                    options);
        }
        if (type.equals("number_range") || type.equals("slider")) {
            // Each raw string, after placeholder resolution and trimming, overrides the matching
            // numeric field when it parses as a float. For example, rangeEndRaw " 30 " gives end
            // 30.0, while an unparsable result keeps rangeEnd.
            float start = resolveFloat(player, in.rangeStartRaw(), in.rangeStart());
            float end = resolveFloat(player, in.rangeEndRaw(), in.rangeEnd());
            NumberRangeInput result = new NumberRangeInput(in.key(), text(in.label(), player), start, end);
            // Width and label format are only set when given. Initial and step are always set,
            // from the raw value or else the numeric field.
            if (in.width() > 0) result.width(in.width());
            if (in.labelFormat() != null && !in.labelFormat().isBlank()) result.labelFormat(TextResolver.resolve(player, in.labelFormat()));
            Float initial = resolveFloatOrNull(player, in.initialNumberRaw());
            result.initial(initial == null ? in.initialNumber() : initial);
            Float step = resolveFloatOrNull(player, in.stepRaw());
            result.step(step == null ? in.step() : step);
            return result;
        }
        // An unknown type fails the whole build, so show throws and nothing is displayed.
        throw new IllegalArgumentException("Unknown input type: " + in.type());
    }

    private ActionButton buildButton(DialogActionDef action, Player player) {
        // A random UUID without dashes (32 hex characters) becomes the key of the click id
        // dialogwindow:<token>. The same token is the map key that onCustomClick looks up.
        String token = UUID.randomUUID().toString().replace("-", "");
        String id = "dialogwindow:" + token;
        // Stored before the button is returned. Each build of the same definition creates new
        // tokens.
        actions.put(token, new PendingAction(player.getUniqueId(), action));
        ActionButton button = new ActionButton(text(action.label(), player), new CustomClickAction(id));
        if (action.tooltip() != null && !action.tooltip().isBlank()) {
            button.tooltip(text(action.tooltip(), player));
        }
        return button;
    }

    private ActionButton defaultButton(String label) {
        // Default buttons use the key noop, which can never equal a hex token in actions, so
        // onCustomClick ignores clicks on them.
        return new ActionButton(new TextComponent(label), new CustomClickAction("dialogwindow:noop"));
    }

    @EventHandler
    public void onCustomClick(PlayerCustomClickEvent event) {
        NamespacedKey id = event.getId();
        // Clicks from other namespaces are ignored.
        if (!"dialogwindow".equals(id.getNamespace())) return;
        // Removing the entry makes each token single use. A second click on the same button, for
        // example when the after action keeps the dialog open, finds nothing.
        PendingAction pending = actions.remove(id.getKey());
        if (pending == null) return;
        // Only the player the button was built for can trigger its commands.
        if (!pending.playerId.equals(event.getPlayer().getUniqueId())) return;

        // Input values are read once, before any command runs, and are shared by every command of
        // this click.
        Map<String, String> values = readValues(event.getData());
        Runnable runner = () -> {
            // Console commands run first, then player commands as the clicking player. Commands
            // that end up blank are skipped.
            for (String raw : pending.action.consoleCommands()) {
                String cmd = prepareCommand(raw, event.getPlayer(), values);
                if (!cmd.isBlank()) Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
            }
            for (String raw : pending.action.playerCommands()) {
                String cmd = prepareCommand(raw, event.getPlayer(), values);
                if (!cmd.isBlank()) Bukkit.dispatchCommand(event.getPlayer(), cmd);
            }
        };
        // With closeDialog set, the commands are handed to CloseUtil.closeThenRun with the plugin
        // and player. Otherwise they run right away inside the event handler.
        if (pending.action.closeDialog()) {
            CloseUtil.closeThenRun(plugin, event.getPlayer(), runner);
        } else {
            runner.run();
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Drops the quitting player's unclicked tokens so the map does not keep them after the
        // player leaves.
        forget(event.getPlayer().getUniqueId());
    }

    private void forget(UUID playerId) {
        // Scans every entry; removing through the values view also removes the matching keys.
        actions.values().removeIf(pending -> pending.playerId.equals(playerId));
    }

    private static String prepareCommand(String raw, Player player, Map<String, String> values) {
        // Template values are filled in first, then placeholders are resolved, then leading
        // slashes are stripped. For example, "/ /say hi" trims to "/say hi" and then becomes "say
        // hi".
        String command = CommandTemplate.apply(raw, player, values);
        command = TextResolver.resolve(player, command).trim();
        while (command.startsWith("/")) command = command.substring(1).trim();
        return command;
    }

    private static boolean resolveBoolean(Player player, String raw, boolean fallback) {
        // A null or blank raw value keeps the fallback.
        if (raw == null || raw.isBlank()) return fallback;
        String resolved = TextResolver.resolve(player, raw).trim();
        // Unresolved placeholders keep the fallback value
        if (resolved.isBlank() || resolved.contains("%") || resolved.matches(".*\\{[^{}]+}.*")) return fallback;
        // Text is converted to legacy § form and its formatting codes are stripped, hex colours
        // (§x plus six §digit pairs) first, before matching. For example, "§aOn" becomes "on".
        String value = SpigotTextFormatter.toLegacy(resolved)
                .replaceAll("(?i)§x(?:§[0-9a-f]){6}", "")
                .replaceAll("(?i)§[0-9a-fk-or]", "")
                .trim()
                .toLowerCase(Locale.ROOT);
        // The listed words decide the value first. Otherwise a number decides, with a comma
        // accepted as the decimal point: "2,5" is true, "0,0" is false, and "maybe" keeps the
        // fallback.
        if (Set.of("true", "yes", "y", "1", "enabled", "enable", "on", "checked", "ja", "an").contains(value)) return true;
        if (Set.of("false", "no", "n", "0", "disabled", "disable", "off", "unchecked", "nein", "aus").contains(value)) return false;
        try { return Double.parseDouble(value.replace(',', '.')) != 0.0; } catch (NumberFormatException ignored) { return fallback; }
    }

    private static Map<String, String> readValues(JsonElement data) {
        Map<String, String> out = new HashMap<>();
        // A missing or non-object payload yields an empty map, so templates get no values.
        if (data == null || !data.isJsonObject()) return out;
        JsonObject object = data.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            // JSON nulls are skipped. Numbers go through CommandTemplate.normalizeNumber with both
            // their double and text form. Other primitives use their string value, and arrays or
            // objects use their JSON text.
            if (value == null || value.isJsonNull()) continue;
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                out.put(entry.getKey(), CommandTemplate.normalizeNumber(value.getAsDouble(), value.getAsString()));
                continue;
            }
            out.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return out;
    }

    private static BaseComponent text(String raw, Player player) {
        // Resolves placeholders and converts the text to legacy form. The parsed parts are
        // attached under one empty root, so callers get a single component. Null input becomes
        // empty text.
        String resolved = TextResolver.resolve(player, raw == null ? "" : raw);
        String legacy = SpigotTextFormatter.toLegacy(resolved);
        BaseComponent[] parts = TextComponent.fromLegacyText(legacy);
        TextComponent root = new TextComponent();
        for (BaseComponent part : parts) {
            root.addExtra(part);
        }
        return root;
    }

    private static DialogBase.AfterAction parseAfterAction(String raw) {
        try {
            // Null means CLOSE. Names are trimmed and upper-cased, so " close " matches CLOSE, and
            // any unknown name falls back to CLOSE through the caught exception.
            return DialogBase.AfterAction.valueOf(raw == null ? "CLOSE" : raw.trim().toUpperCase(Locale.ROOT));
        } catch (Exception ignored) {
            return DialogBase.AfterAction.CLOSE;
        }
    }

    private static float resolveFloat(Player player, String raw, float fallback) {
        // A null result, from a blank or unparsable string, returns the fallback.
        Float value = resolveFloatOrNull(player, raw);
        return value == null ? fallback : value;
    }

    private static Float resolveFloatOrNull(Player player, String raw) {
        if (raw == null || raw.isBlank()) return null;
        try {
            // Parse failures, and any exception thrown during resolution, give null.
            return Float.parseFloat(TextResolver.resolve(player, raw).trim());
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Ties a token to the player it was issued for and to the button definition to run.
     */
    private record PendingAction(UUID playerId, DialogActionDef action) {}
}
