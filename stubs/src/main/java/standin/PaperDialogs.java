// Stand-in server: shows a Paper dialog and clicks its buttons as a client would. Only touched
// when the server has Paper's dialog API (not with --spigot).
package standin;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.dialog.DialogResponseView;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.input.NumberRangeDialogInput;
import io.papermc.paper.registry.data.dialog.input.SingleOptionDialogInput;
import io.papermc.paper.registry.data.dialog.input.TextDialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;
import io.papermc.paper.registry.data.dialog.type.MultiActionType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;

import org.bukkit.Server;

final class PaperDialogs {
    private PaperDialogs() {}

    static void print(StandInPlayer player, DialogLike like) {
        Dialog dialog = (Dialog) like;
        player.print(Server.plain(dialog.base().title()));
        for (DialogBody body : dialog.base().body()) {
            // Bodies other than plain messages and items are not printed, nor inputs of other
            // kinds, though a client shows them.
            if (body instanceof DialogBody.PlainMessage m) player.line(Server.plain(m.contents()));
            if (body instanceof DialogBody.Item i) {
                Component name = i.item().getItemMeta().displayName();
                player.line("item: " + (name == null ? i.item().getType().name() : Server.plain(name)) + " x" + i.item().getAmount());
            }
        }
        for (DialogInput in : dialog.base().inputs()) {
            if (in instanceof TextDialogInput t) player.input(t.key(), "text", Server.plain(t.label()), '"' + t.initial() + '"');
            if (in instanceof DialogInput.BooleanInput b) player.input(b.key(), "bool", Server.plain(b.label()), String.valueOf(b.initial()));
            if (in instanceof SingleOptionDialogInput s) player.input(s.key(), "select", Server.plain(s.label()), s.entries().stream().map(e -> e.id() + "=" + Server.plain(e.display())).toList().toString());
            if (in instanceof NumberRangeDialogInput n) player.input(n.key(), "slider", Server.plain(n.label()), n.start() + ".." + n.end() + ", initial " + n.initial());
        }
        List<ActionButton> buttons = buttons(dialog.type());
        for (int i = 0; i < buttons.size(); i++) player.line("button " + (i + 1) + ": " + Server.plain(buttons.get(i).label()));
    }

    /** Text and select values as text, sliders as numbers, checkboxes as booleans. */
    static void click(StandInPlayer player, DialogLike like, int n, Map<String, String> typed) {
        Dialog dialog = (Dialog) like;
        Map<String, Object> values = new HashMap<>();
        for (DialogInput in : dialog.base().inputs()) {
            String v = typed.get(in.key());
            if (in instanceof TextDialogInput t) values.put(in.key(), v != null ? v : t.initial());
            if (in instanceof DialogInput.BooleanInput b) values.put(in.key(), v != null ? Boolean.parseBoolean(v) : b.initial());
            if (in instanceof SingleOptionDialogInput s) values.put(in.key(), v != null ? v : s.entries().stream()
                    .filter(SingleOptionDialogInput.OptionEntry::initial).findFirst().orElse(s.entries().get(0)).id());
            if (in instanceof NumberRangeDialogInput r) values.put(in.key(), v != null ? Float.parseFloat(v) : r.initial() != null ? r.initial() : (r.start() + r.end()) / 2);
        }
        DialogResponseView view = new DialogResponseView() {
            @Override public String getText(String key) { return values.get(key) instanceof String s ? s : null; }
            @Override public Float getFloat(String key) { return values.get(key) instanceof Float f ? f : null; }
            @Override public Boolean getBoolean(String key) { return values.get(key) instanceof Boolean b ? b : null; }
        };
        // Only custom click buttons do anything; a button with any other action is ignored, where
        // a client would carry that action out.
        if (buttons(dialog.type()).get(n - 1).action() instanceof DialogAction.CustomClick click) {
            click.callback().accept(view, player);
        }
    }

    private static List<ActionButton> buttons(DialogType type) {
        if (type instanceof DialogType.Notice t) return List.of(t.action());
        if (type instanceof DialogType.Confirmation t) return List.of(t.yes(), t.no());
        return ((MultiActionType) type).actions();
    }
}
