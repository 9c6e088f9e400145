package app.vfs;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.galnono.android.App;

import app.files.FileOptions;
import app.filter.FileFilter;

public class WidgetFile extends BaseFile {
    private String path;
    private AppWidgetProviderInfo providerInfo;
    private AppWidgetManager widgetManager;
    private boolean root = false;
    boolean includeSystem = false;


    protected WidgetFile(String p) {
        path = p;
        if (p.equalsIgnoreCase("widget://")) {
            root = true;
        } else
            root = false;

    }

    /**
     * Children keep path null and root false, and their paths are rebuilt from the provider class
     * name.
     */
    public WidgetFile(AppWidgetProviderInfo info) {
        providerInfo = info;
    }

    @Override
    public boolean delete(DeleteCallback callback) {
        return false;
    }

    @Override
    public boolean exists() {
        if (root) return true;

        if (providerInfo == null) {
            return false;
        }

        return true;
    }

    @Override
    public String getName() {
        // The label is loaded through the package manager on each call.
        if (providerInfo != null)
            return providerInfo.loadLabel(App.context.getPackageManager());

        return null;
    }

    @Override
    public long getCreatedTime() {
        return getLastModified();
    }

    @Override
    public InputStream getInputStream(FileOptions options) {
        return null;
    }

    @Override
    public OutputStream getOutputStream(FileOptions options) {
        return null;
    }

    @Override
    public long getLastAccessed() {
        return getLastModified();
    }

    @Override
    public long getLastModified() {
        return 0;
    }

    @Override
    public String getLinkTarget() {
        return null;
    }

    @Override
    public String getPath() {
        if (providerInfo != null)
            return "widget://" + providerInfo.provider.getClassName();
        else
            return "widget://";

    }

    @Override
    public String internalGetThumbnailUrl() {
        return getPath();
    }

    @Override
    public boolean isDir() {
        return root;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    public Drawable getIcon() {
        if (providerInfo != null)
            return providerInfo.loadIcon(App.context, 0);

        return null;
    }

    public ComponentName getComponent() {
        if (providerInfo != null)
            return providerInfo.provider;

        return null;
    }

    @Override
    public long length() {
        return 0;
    }

    @Override
    public List<BaseFile> list() throws StorageException {
        return list(null);
    }

    @Override
    public boolean mkdir() {
        return false;
    }

    @Override
    public boolean mkdirs() {
        return false;
    }

    @Override
    public boolean rename(String name) {
        return false;
    }

    @Override
    public void setLastModified(long time) {

    }

    @Override
    public void setName(String name) {

    }

    @Override
    public String getAbsolutePath() {
        if (providerInfo != null)
            return "widget://" + providerInfo.provider.getClassName();
        else
            return "widget://";

    }

    @Override
    public String getDisplayPath() {
        return getAbsolutePath();
    }

    @Override
    public boolean create() {
        return false;
    }

    @Override
    public boolean delete() {
        return false;
    }

    /**
     * Equality is identity, so two objects for the same provider are not equal.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public List<BaseFile> list(FileFilter filter, FileOptions options) {
        List<BaseFile> ret = new ArrayList<>();

        // Leaves return null rather than an empty list. Filter and options are ignored, so every
        // provider is returned.
        if (!root) return null;
        // The widget manager is fetched once per root object and reused on later listings.
        if (widgetManager == null)
            widgetManager = AppWidgetManager.getInstance(App.context);

        List<AppWidgetProviderInfo> infos = widgetManager.getInstalledProviders();
        int s = infos.size();
        for (int i = 0; i < s; i++) {
            ret.add(new WidgetFile(infos.get(i)));
        }

        return ret;
    }
}
