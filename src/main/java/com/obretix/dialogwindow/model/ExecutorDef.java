/*
 * Names who runs a command: the player or the console.
 */
package com.obretix.dialogwindow.model;

public enum ExecutorDef {
    PLAYER,
    CONSOLE
}
