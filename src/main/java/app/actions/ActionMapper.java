package app.actions;

import app.shortcut.AppShortcut;

/** The shortcut that an entry of the action list stands for (the form its history keeps). */
class ActionMapper {

    static AppShortcut map(ActionItem item) {
        AppShortcut shortcut = new AppShortcut();
        shortcut.packageName = item.packageName;
        shortcut.className = item.className;
        shortcut.mode = item.variant;
        return shortcut;
    }
}
