// Stand-in for Paper's dialog button: a label, a tooltip and the action it runs.
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.action.DialogAction;

import net.kyori.adventure.text.Component;

public record ActionButton(Component label, Component tooltip, DialogAction action) {

    public static Builder builder(Component label) { return new Builder(label); }

    /**
     * Unlike Paper's builder, this one has no width setter.
     */
    public static final class Builder {
        private final Component label;
        private Component tooltip;
        private DialogAction action;

        private Builder(Component label) { this.label = label; }

        public Builder tooltip(Component tooltip) { this.tooltip = tooltip; return this; }
        public Builder action(DialogAction action) { this.action = action; return this; }
        public ActionButton build() { return new ActionButton(label, tooltip, action); }
    }
}
