/*
 * Ties a source file to its command, dialog and actions definitions.
 */
package com.obretix.dialogwindow.model;

import java.io.File;

public record InterfaceDef(
        File source,
        CommandDef command,
        DialogDef dialog,
        ActionsDef actions
) {}
