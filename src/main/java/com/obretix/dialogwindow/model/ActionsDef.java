/*
 * Holds a dialog's type and its buttons, with a case-insensitive lookup that returns the first
 * button whose id matches.
 */
package com.obretix.dialogwindow.model;

import java.util.List;
import java.util.Optional;

public record ActionsDef(DialogTypeDef type, List<DialogActionDef> buttons) {

    public Optional<DialogActionDef> findById(String id) {
        if (id == null)
            return Optional.empty();
        return buttons.stream().filter(b -> id.equalsIgnoreCase(b.id())).findFirst();
    }
}
