/*
 * Describes a command by name, description, permission and aliases.
 */
package com.obretix.dialogwindow.model;

import java.util.List;

public record CommandDef(String name, String description, String permission, List<String> aliases) {
}
