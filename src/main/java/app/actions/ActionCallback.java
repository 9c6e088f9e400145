/*
 * Callback interface for running one action that takes no arguments and returns nothing.
 */
package app.actions;

public interface ActionCallback {
    void onAction();
}
