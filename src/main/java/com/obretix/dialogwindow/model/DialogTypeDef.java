/*
 * Lists the dialog types and maps config text to them.
 */
package com.obretix.dialogwindow.model;

public enum DialogTypeDef {
    NOTICE,
    CONFIRMATION,
    MULTI_ACTION;

    public static DialogTypeDef fromString(String s) {
        // Null becomes empty and throws; "multiaction" and " Notice " are accepted after trimming
        // and uppercasing.
        String v = s == null ? "" : s.trim().toUpperCase();
        return switch (v) {
            case "NOTICE" -> NOTICE;
            case "CONFIRMATION" -> CONFIRMATION;
            case "MULTI_ACTION", "MULTIACTION" -> MULTI_ACTION;
            default -> throw new IllegalArgumentException("Unknown dialog type: " + s);
        };
    }
}
