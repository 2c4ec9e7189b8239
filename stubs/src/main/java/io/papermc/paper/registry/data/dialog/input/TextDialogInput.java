// Stand-in for Paper's text input.
package io.papermc.paper.registry.data.dialog.input;

import net.kyori.adventure.text.Component;

public record TextDialogInput(String key, int width, Component label, boolean labelVisible, String initial,
                              int maxLength, MultilineOptions multiline) implements DialogInput {

    public record MultilineOptions(Integer maxLines, Integer height) {
        public static MultilineOptions create(Integer maxLines, Integer height) { return new MultilineOptions(maxLines, height); }
    }
}
