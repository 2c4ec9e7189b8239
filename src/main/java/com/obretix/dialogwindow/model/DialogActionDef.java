/*
 * Builds a dialog button from a YAML map, filling its id, label, tooltip, close behaviour and the
 * commands run as player or as console.
 */
package com.obretix.dialogwindow.model;

import com.obretix.dialogwindow.config.YamlHelper;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public record DialogActionDef(
        String id,
        String label,
        String tooltip,
        boolean closeDialog,
        List<String> playerCommands,
        List<String> consoleCommands
) {
    public static DialogActionDef from(Map<?, ?> map) {
        String id = YamlHelper.str(map, "id", "");
        // Blank ids get a random UUID, so every button still has an id to look up.
        if (id.isBlank()) id = UUID.randomUUID().toString();
        String label = YamlHelper.str(map, "label", "OK");
        String tooltip = YamlHelper.str(map, "tooltip", "");
        // The "close" key wins; "close-dialog" is only its fallback, and with both missing the
        // result is true.
        boolean close = YamlHelper.bool(map, "close", YamlHelper.bool(map, "close-dialog", true));

        List<String> player = commands(map.get("player-commands"));
        List<String> console = commands(map.get("console-commands"));

        Object runObj = map.get("run");
        // A "run" block is used only when neither command list is set; "as" (or "executor") equal
        // to CONSOLE fills console commands, any other value fills player commands.
        if (player.isEmpty() && console.isEmpty() && runObj instanceof Map<?, ?> rm) {
            String as = YamlHelper.str(rm, "as", YamlHelper.str(rm, "executor", "PLAYER")).toUpperCase();
            List<String> cmds = commands(rm.get("commands"));
            if ("CONSOLE".equals(as)) console = cmds; else player = cmds;
        }

        return new DialogActionDef(id, label, tooltip, close, player, console);
    }

    private static List<String> commands(Object v) {
        if (v instanceof List<?> l) return l.stream().map(String::valueOf).toList();
        return List.of();
    }
}
