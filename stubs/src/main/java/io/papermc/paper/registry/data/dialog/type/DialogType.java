// Stand-in for Paper's dialog types: notice (one button), confirmation (yes and no), multi-action.
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;

import java.util.List;

/**
 * Paper also offers dialog-list and server-links types, absent here.
 */
public interface DialogType {

    static Notice notice(ActionButton action) { return new Notice(action); }

    static Confirmation confirmation(ActionButton yes, ActionButton no) { return new Confirmation(yes, no); }

    static MultiActionType.Builder multiAction(List<ActionButton> actions) { return new MultiActionType.Builder(actions); }

    record Notice(ActionButton action) implements DialogType {}

    record Confirmation(ActionButton yes, ActionButton no) implements DialogType {}
}
