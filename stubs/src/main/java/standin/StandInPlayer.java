// Stand-in server: an online player. Prints what he is sent and the dialog he sees, and clicks its
// buttons as a client would; Spigot dialogs are handled here, Paper's in PaperDialogs.
package standin;

import com.google.gson.JsonObject;

import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.dialog.ConfirmationDialog;
import net.md_5.bungee.api.dialog.Dialog;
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
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCustomClickEvent;
import org.bukkit.inventory.PlayerInventory;

public final class StandInPlayer implements Player {
    private final String name;
    private final UUID id;
    private final PrintStream out;
    /**
     * Each player gets a World of his own named world, so two players' worlds are different
     * objects, unlike a server where they share one.
     */
    private final World world = new World("world");
    private final PlayerInventory inventory = new PlayerInventory();
    private boolean op;
    private Object dialog;

    public StandInPlayer(String name, PrintStream out) {
        this.name = name;
        this.id = Server.offlineId(name);
        this.out = out;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public World getWorld() { return world; }
    @Override public PlayerInventory getInventory() { return inventory; }
    /**
     * Stays true even after a PlayerQuitEvent; Bukkit reports false once the player has left.
     */
    @Override public boolean isOnline() { return true; }
    /** An op has every permission, anyone else none. */
    @Override public boolean hasPermission(String permission) { return op; }
    public void setOp(boolean op) { this.op = op; }
    /** The dialog on his screen: Paper's or Spigot's, or null. */
    public Object dialog() { return dialog; }

    @Override public void sendMessage(String message) { out.println("[to " + name + "] " + message); }
    @Override public void sendMessage(Component message) { sendMessage(Server.plain(message)); }

    @Override
    public void showDialog(DialogLike paperDialog) {
        dialog = paperDialog;
        PaperDialogs.print(this, paperDialog);
    }

    public void showDialog(Dialog spigotDialog) {
        dialog = spigotDialog;
        var base = spigotDialog.getBase();
        print(base.title().toPlainText());
        for (DialogBody body : base.body()) {
            // Only plain message bodies are printed; a client also shows item bodies and other
            // kinds.
            if (body instanceof PlainMessageBody m) line(m.contents().toPlainText());
        }
        for (DialogInput in : base.inputs()) {
            if (in instanceof TextInput t) input(t.key(), "text", t.label().toPlainText(), '"' + t.initial() + '"');
            if (in instanceof BooleanInput b) input(b.key(), "bool", b.label().toPlainText(), String.valueOf(b.initial()));
            if (in instanceof SingleOptionInput s) input(s.key(), "select", s.label().toPlainText(), s.options().stream().map(o -> o.id() + "=" + o.display().toPlainText()).toList().toString());
            if (in instanceof NumberRangeInput n) input(n.key(), "slider", n.label().toPlainText(), n.start() + ".." + n.end() + ", initial " + n.initial());
        }
        List<ActionButton> buttons = spigotButtons(spigotDialog);
        for (int i = 0; i < buttons.size(); i++) line("button " + (i + 1) + ": " + buttons.get(i).label().toPlainText());
    }

    @Override
    public void closeDialog() {
        if (dialog == null) return;
        dialog = null;
        out.println("[dialog closed for " + name + "]");
    }

    /** Clicks button n (from 1) with the typed values; inputs not named keep their initial values. */
    public void click(int n, Map<String, String> typed) {
        if (dialog == null) {
            out.println("[" + name + " has no dialog open]");
        } else if (dialog instanceof Dialog spigotDialog) {
            ActionButton button = spigotButtons(spigotDialog).get(n - 1);
            // A button without a custom click action does nothing here, where a client would carry
            // out its action.
            if (!(button.action() instanceof CustomClickAction action)) return;
            JsonObject data = new JsonObject();
            for (DialogInput in : spigotDialog.getBase().inputs()) {
                String v = typed.get(in.key());
                if (in instanceof TextInput t) data.addProperty(in.key(), v != null ? v : t.initial());
                if (in instanceof BooleanInput b) data.addProperty(in.key(), v != null ? Boolean.parseBoolean(v) : Boolean.TRUE.equals(b.initial()));
                if (in instanceof SingleOptionInput s) data.addProperty(in.key(), v != null ? v : initialOption(s.options()));
                if (in instanceof NumberRangeInput r) data.addProperty(in.key(), v != null ? Float.parseFloat(v) : r.initial() != null ? r.initial() : (r.start() + r.end()) / 2);
            }
            Bukkit.getPluginManager().callEvent(new PlayerCustomClickEvent(this, NamespacedKey.fromString(action.id()), data));
        } else {
            PaperDialogs.click(this, (DialogLike) dialog, n, typed);
        }
    }

    private static String initialOption(List<InputOption> options) {
        return options.stream().filter(o -> Boolean.TRUE.equals(o.initial())).findFirst().orElse(options.get(0)).id();
    }

    private static List<ActionButton> spigotButtons(Dialog dialog) {
        if (dialog instanceof NoticeDialog d) return List.of(d.action());
        if (dialog instanceof ConfirmationDialog d) return List.of(d.yes(), d.no());
        return ((MultiActionDialog) dialog).actions();
    }

    void print(String title) { out.println("[dialog for " + name + "] " + title); }
    void line(String text) { out.println("  " + text); }

    void input(String key, String kind, String label, String value) {
        line("input " + key + " (" + kind + ") \"" + label + "\": " + value);
    }
}
