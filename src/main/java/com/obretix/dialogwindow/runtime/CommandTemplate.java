package com.obretix.dialogwindow.runtime;

import io.papermc.paper.dialog.DialogResponseView;

import java.util.Map;

import org.bukkit.entity.Player;

/**
 * CommandTemplate - resolves command templates using player data, dialog responses
 * or action context values.
 *
 * Numeric output is normalized to avoid `2.0` when value is `2`.
 */
public final class CommandTemplate {

    private CommandTemplate() {
    }

    /**
     * Renders command template with dialog responses.
     *
     * Supported placeholder forms:
     * 1) player placeholders (`${player}`, `${playername}`, `${player_name}`, `${uuid}`)
     * 2) `${key}` - resolved from the dialog response view
     */
    public static String apply(String raw, Player player, DialogResponseView view) {
        if (raw == null) {
            return "";
        }

        String out = replacePlayer(raw, player);

        out = replaceView(out, view, "${", "}");

        return out.trim();
    }

    /**
     * Applies template for action context values (e.g. command/message actions).
     * Each key is replaced in the forms `${key}`, `{key}` and `%key%`.
     */
    public static String apply(String raw, Player player, Map<String, String> values) {
        if (raw == null) {
            return "";
        }

        String out = replacePlayer(raw, player);
        if (values == null || values.isEmpty()) {
            return out.trim();
        }

        for (Map.Entry<String, String> e : values.entrySet()) {
            String key = e.getKey();
            if (key == null || key.isBlank()) {
                continue;
            }
            String value = e.getValue() == null ? "" : e.getValue();
            out = out.replace("${" + key + "}", value)
                    .replace("{" + key + "}", value)
                    .replace("%" + key + "%", value);
        }

        return out.trim();
    }

    /**
     * Replaces player placeholders that are always available in action context.
     */
    private static String replacePlayer(String raw, Player player) {
        if (player == null) {
            return raw;
        }

        String name = player.getName();
        String uuid = player.getUniqueId().toString();
        return raw
                .replace("${player}", name)
                .replace("${playername}", name)
                .replace("${player_name}", name)
                .replace("${uuid}", uuid);
    }

    private static String replaceView(String s, DialogResponseView view, String start, String end) {
        int i = 0;
        String out = s;

        while (true) {
            int a = out.indexOf(start, i);
            if (a < 0) {
                break;
            }
            int b = out.indexOf(end, a + start.length());
            if (b < 0) {
                break;
            }

            String key = out.substring(a + start.length(), b).trim();
            String value = resolveKey(key, view);

            out = out.substring(0, a) + value + out.substring(b + end.length());
            i = a + value.length();
        }

        return out;
    }

    /**
     * A whole number without its trailing `.0`; any other number as it was written.
     */
    public static String normalizeNumber(double value, String written) {
        if (Math.abs(value - Math.round(value)) < 0.0001) {
            return String.valueOf(Math.round(value));
        }
        return written;
    }

    /**
     * Resolves one submit key from dialog view.
     *
     * Resolver strategy order:
     * 1) text
     * 2) numeric normalization (drop trailing `.0`)
     * 3) boolean
     * 4) empty fallback (non-throwing behavior)
     */
    private static String resolveKey(String key, DialogResponseView view) {
        if (key == null || key.isBlank()) {
            return "";
        }

        // 1) Text inputs.
        String t = view.getText(key);
        if (t != null) {
            return t;
        }

        Float f = view.getFloat(key);
        if (f != null) {
            return normalizeNumber(f, f.toString());
        }

        // 3) Boolean values as "true"/"false".
        Boolean b = view.getBoolean(key);
        if (b != null) {
            return b.toString();
        }

        return "";
    }
}
