/*
 * Virtual folder whose listing holds one PluginRootFile for each entry PluginRegistry reports.
 */
package app.vfs;

import java.util.ArrayList;
import java.util.List;

import app.files.FileOptions;
import app.files.PluginRegistry;
import app.filter.FileFilter;

public class PluginRootFile extends AppFile {
    public PluginRootFile(String displayPath) {
        super(displayPath);
    }

    public PluginRootFile(PluginRegistry.PluginEntry p) {
        super(p);
    }

    @Override
    public List list(FileFilter filter, FileOptions opt) {
        // Filter and options are ignored; a fresh list is built from PluginRegistry on every call.
        List<PluginRegistry.PluginEntry> plugins = PluginRegistry.listPlugins();
        List list = new ArrayList<>();
        for (PluginRegistry.PluginEntry p : plugins) {
            PluginRootFile f = new PluginRootFile(p);
            list.add(f);
        }

        return list;
    }
}
