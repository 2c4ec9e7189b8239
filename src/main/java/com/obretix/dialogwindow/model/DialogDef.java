/*
 * Groups a dialog's title, escape rule, after-action, body elements and inputs.
 */
package com.obretix.dialogwindow.model;

import java.util.List;

public record DialogDef(
        String title,
        boolean canCloseWithEscape,
        String afterAction,
        List<DialogBodyDef> body,
        List<DialogInputDef> inputs
) {}
