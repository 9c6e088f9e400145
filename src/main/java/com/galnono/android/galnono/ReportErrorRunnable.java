package com.galnono.android.galnono;

import android.util.Log;

/**
 * Shows an error report (title, what happened, what the user can do, where, and the trace) in a dialog and logs it.
 */
class ReportErrorRunnable implements Runnable {
    final PluginHost host;
    final String info;
    final boolean fatal;
    final String trace;
    final String title;
    final String userTips;
    final String source;

    ReportErrorRunnable(PluginHost host, String info, boolean fatal, String trace, String title, String userTips, String source) {
        this.host = host;
        this.info = info;
        this.fatal = fatal;
        this.trace = trace;
        this.title = title;
        this.userTips = userTips;
        this.source = source;
    }

    @Override
    public void run() {
        StringBuilder text = new StringBuilder();
        if (info != null) {
            text.append(info).append('\n');
        }
        if (userTips != null) {
            text.append(userTips).append('\n');
        }
        if (source != null) {
            text.append(source).append('\n');
        }
        if (trace != null) {
            text.append('\n').append(trace);
        }
        Log.e("ReportError", (fatal ? "fatal: " : "") + title + ": " + text);
        TextDialogs.show(GalnoNoMainUI.accessTaskContext(host.mainUi), (title != null ? title + "\n\n" : "") + text);
    }
}
