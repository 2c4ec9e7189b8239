// Stand-in for Paper's dialog inputs: text, boolean, single option and number range.
package io.papermc.paper.registry.data.dialog.input;

import java.util.List;

import net.kyori.adventure.text.Component;

public interface DialogInput {
    String key();

    static TextDialogInput text(String key, int width, Component label, boolean labelVisible, String initial,
                                int maxLength, TextDialogInput.MultilineOptions multiline) {
        return new TextDialogInput(key, width, label, labelVisible, initial, maxLength, multiline);
    }

    static BooleanInput bool(String key, Component label, boolean initial, String onTrue, String onFalse) {
        return new BooleanInput(key, label, initial, onTrue, onFalse);
    }

    static SingleOptionDialogInput singleOption(String key, int width, List<SingleOptionDialogInput.OptionEntry> entries,
                                                Component label, boolean labelVisible) {
        return new SingleOptionDialogInput(key, width, List.copyOf(entries), label, labelVisible);
    }

    static NumberRangeDialogInput.Builder numberRange(String key, Component label, float start, float end) {
        return new NumberRangeDialogInput.Builder(key, label, start, end);
    }

    record BooleanInput(String key, Component label, boolean initial, String onTrue, String onFalse) implements DialogInput {}
}
