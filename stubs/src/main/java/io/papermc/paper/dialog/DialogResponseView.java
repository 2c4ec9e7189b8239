// Stand-in for Paper's view of the values a player sent with a dialog button.
package io.papermc.paper.dialog;

public interface DialogResponseView {
    /** The value of a text or single-option input, else null. */
    String getText(String key);
    /** The value of a number-range input, else null. */
    Float getFloat(String key);
    /** The value of a boolean input, else null. */
    Boolean getBoolean(String key);
}
