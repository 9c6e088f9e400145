/*
 * Virtual BaseFile node that stands for an action choice, or for a container whose list() builds
 * those choices. list() grows five parallel lists in step, one entry per row, from several
 * sources: an optional last-app row, a current-app row, plugins filtered by the visibility and
 * mode flags, extra rows for the "luckyset" plugin's modes, and the default actions from
 * PluginRegistry. It skips any choice already present in history, then turns each index into a
 * child ActionItem. The file operations report failure or return empty values, and equality
 * depends on name, packageName and className. The chooser dialog reads each child's className and
 * choice, and the container's mode flags.
 */
package app.actions;

import com.galnono.android.AppPaths;
import com.galnono.android.dialog.ChoiceDialog;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.plugin.PluginItem;
import com.galnono.android.plugin.PluginManager;

import app.shortcut.AppShortcut;
import app.shortcut.Shortcut;

import nodes.FileNode;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.excluded.ExcludedPlugins;
import app.files.AndroidVersion;
import app.files.DrawableUtils;
import app.files.FileOptions;
import app.files.PluginRegistry;
import app.files.ResourceColorMap;
import app.files.ResourceHelper;
import app.keywords.KeywordPlugin;
import app.lucky.LuckyModes;
import app.optional.OptionalPlugins;
import app.special.SpecialPlugins;
import app.vfs.BaseFile;
import app.vfs.DeleteCallback;
import app.filter.FileFilter;

public class ActionItem extends BaseFile implements FileNode {
    /**
     * When true, list() adds none of the PluginRegistry default actions.
     */
    boolean hideDefaults;
    /**
     * Only a value whose type is 1 is used, and list() then casts it to AppShortcut to find the
     * row that matches it.
     */
    Shortcut lastAction;
    /**
     * The icon data list() assigns to each child; the chooser's row binder draws it.
     */
    ChoiceDialog.Item choice;
    /**
     * Shortcuts already chosen. list() leaves out any row whose package, class and variant match
     * an AppShortcut here; null excludes nothing.
     */
    List history;

    /**
     * Row index assigned by list(), so the default order is the order in which rows were
     * assembled.
     */
    private int order;
    String className;
    String componentName;
    String packageName;
    String caption;
    int kind;
    String title;
    int variant;
    boolean showLastApp;
    boolean showPlugins;
    boolean showQuickAccess = false;
    boolean showHidden = false;
    boolean showUnavailable = true;
    boolean searchMode;
    boolean networkMode;
    String path;
    private String name;

    /**
     * The caption becomes the name, the name argument becomes packageName and the path suffix, and
     * componentName becomes className. list() overwrites packageName, className and name right
     * after calling this.
     */
    public ActionItem(String caption, String name, String componentName) {
        this.path = "action://" + name;
        setName(caption);
        this.packageName = name;
        this.className = componentName;
    }

    /**
     * Container form: keeps the given path and takes the localized app plugin label as its name,
     * with every flag at its default.
     */
    public ActionItem(String path) {
        this.path = path;
        this.name = "FV" + AppPaths.spaceText + ResourceHelper.getString(R.string.app_plugin_name);
    }

    /**
     * Returns true when any AppShortcut in the list has an equal packageName and className, as
     * judged by DrawableUtils.isEqual, and the same mode. Other entry types are ignored, and a
     * null or empty list gives false.
     */
    private static boolean isSelected(List list, String pkg, String action, int variant) {
        if (list != null && list.size() != 0) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Object obj = it.next();
                if ((obj instanceof AppShortcut)) {
                    AppShortcut shortcut = (AppShortcut) obj;
                    if (DrawableUtils.isEqual(shortcut.packageName, pkg) && DrawableUtils.isEqual(shortcut.className, action) && shortcut.mode == variant) return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean create() {
        return false;
    }

    @Override
    public boolean delete(DeleteCallback callback) {
        return false;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object != null && (object instanceof ActionItem)) {
            // Keys are plain concatenations of name, packageName and className, with path and
            // variant not part of them.
            String myKey = name + packageName + className;
            ActionItem otherAction = (ActionItem) object;
            String otherKey = otherAction.name + otherAction.packageName + otherAction.className;
            return myKey.equals(otherKey);
        }
        return false;
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public String getAbsolutePath() {
        return getPath();
    }

    @Override
    public long getChildId() {
        // Path is included here as well, and the string hash is widened to long, so equal key
        // strings always give the same id.
        String key = path + name + packageName + className;
        return key.hashCode();
    }

    @Override
    public long getCreatedTime() {
        return 0;
    }

    @Override
    public int getDefaultOrderValue() {
        return order;
    }

    @Override
    public String getDisplayPath() {
        return getPath();
    }

    @Override
    public InputStream getInputStream(FileOptions options) {
        return null;
    }

    @Override
    public long getLastAccessed() {
        return 0;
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
    public String getName() {
        // The mode flags override the stored name, and getText, getTitle and the chooser's title
        // all follow this.
        if (searchMode) return ResourceHelper.getString(R.string.search_keywords);
        if (networkMode) return ResourceHelper.getString(R.string.network);
        return name;
    }

    @Override
    public OutputStream getOutputStream(FileOptions options) {
        return null;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getText() {
        return getName();
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public String internalGetThumbnailUrl() {
        return null;
    }

    @Override
    public boolean isDir() {
        return false;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public long length() {
        return 0;
    }

    @Override
    public List list(FileFilter filter, FileOptions options) {
        // filter and options are not consulted. Defaults are fetched here even when hideDefaults
        // is set; they are only read in the last loop.
        List<ActionItem> ret = new ArrayList<>();
        List<PluginRegistry.PluginEntry> defaultItems = PluginRegistry.getActions(null, false, null, false, false, false, false);
        List<PluginItem.ItemInfo> plugins = new ArrayList<>();
        List<PluginItem.ItemInfo> allPlugins = PluginManager.getPlugins(false, showHidden);
        for (PluginItem.ItemInfo item : allPlugins) {
            // A plugin is dropped if it is excluded, if it is QuickAccess while showQuickAccess is
            // off, if it is special while showHidden is on, or if it is optional while
            // showUnavailable is off.
            if (!(ExcludedPlugins.isExcluded(item.id)
                || (!showQuickAccess && "QuickAccess".equals(item.id))
                || (showHidden && SpecialPlugins.isSpecial(item.id))
                || (!showUnavailable && OptionalPlugins.isOptional(item.id))
            )) {
                plugins.add(item);
            }
        }
        // kinds, componentNames, packages, variants and choiceItems grow together, and index i in
        // each describes the same child. Every branch below must add to all five, or the final
        // loop pairs mismatched values.
        List<String> kinds = new ArrayList<>();
        List<ChoiceDialog.Item> choiceItems = new ArrayList<>();
        boolean lastActionExist = lastAction != null && lastAction.type == 1;
        List<Integer> variants = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        List<String> componentNames = new ArrayList<>();
        // Index of the first row matching lastAction. It is only set while still -1, so the
        // earliest match wins.
        int galnonoSelection = -1;
        if (showLastApp) {
            // The last-app row uses a marker string as its package and an empty class. Only this
            // row compares lastAction's packageName against that marker.
            componentNames.add("###FAKE##LAST##APP##PKG###");
            packages.add("");
            variants.add(0);
            kinds.add(ResourceHelper.getString(R.string.gesture_open_last_app_desc));
            ChoiceDialog.Item item = new ChoiceDialog.Item();
            item.icon = ResourceHelper.getBitmap(R.drawable.foo_preapp);
            item.iconColor = ResourceColorMap.getColor(R.drawable.foo_preapp);
            choiceItems.add(item);
            if (lastActionExist && componentNames.get(componentNames.size() - 1).equals(((AppShortcut) lastAction).packageName)) {
                galnonoSelection = 0;
            }
        }
        // Index of the current-app row; the final loop gives that row kind 3 and may name it with
        // the plain title.
        int appSelection = -1;
        // With a non-empty caption, the current app becomes a row with the caption as package and
        // componentName as class. For componentName "com.example.Main", the label is the title, a
        // newline, the "current" string, and ": Main". Without a componentName, the row gets the
        // generic apps icon and the bare title.
        if (!DrawableUtils.isEmpty(caption)) {
            componentNames.add(caption);
            packages.add(componentName);
            variants.add(0);
            ChoiceDialog.Item appItem = new ChoiceDialog.Item();
            if (!DrawableUtils.isEmpty(componentName)) {
                String text = componentName;
                int index = componentName.lastIndexOf(".");
                if (index >= 0) text = componentName.substring(index + 1);
                kinds.add(title + "\n" + ResourceHelper.getString(R.string.current) + ": " + text);
                appItem.packageName = caption;
                appItem.className = componentName;
            } else {
                kinds.add(title);
                appItem.iconColor = ResourceColorMap.getColor(R.drawable.foo_apps);
                appItem.icon = DrawableUtils.toBitmap(ResourceHelper.getDrawable(R.drawable.foo_apps));
            }
            choiceItems.add(appItem);
            appSelection = choiceItems.size() - 1;
        }
        if (showPlugins) {
            for (int i = 0; i < plugins.size(); i++) {
                // A plugin is left out if history already holds its prefixed id with class id and
                // variant 0. It must also match both mode flags, so outside search and network
                // mode only plugins with forSearch and forNetwork both false are listed.
                if (history == null || !isSelected(history, "fvpluginpkgname_" + plugins.get(i).id, plugins.get(i).id, 0)) {
                    if (searchMode != plugins.get(i).forSearch) continue;
                    if (networkMode != plugins.get(i).forNetwork) continue;
                    componentNames.add("fvpluginpkgname_" + plugins.get(i).id);
                    packages.add(plugins.get(i).id);
                    variants.add(0);
                    kinds.add(plugins.get(i).title);
                    ChoiceDialog.Item pluginItem = new ChoiceDialog.Item();
                    // Keyword plugins take their icon from KeywordPlugin. The resource icon is
                    // used when no icon results.
                    if (plugins.get(i).id.startsWith("keywords____")) {
                        pluginItem.icon = KeywordPlugin.getIcon(plugins.get(i).id);
                    }
                    if (pluginItem.icon == null) {
                        pluginItem.icon = ResourceHelper.getBitmap(plugins.get(i).iconRes);
                    }
                    pluginItem.iconColor = plugins.get(i).iconColor;
                    pluginItem.iconRes = plugins.get(i).iconRes;
                    choiceItems.add(pluginItem);
                    if (lastActionExist && galnonoSelection == -1) {
                        // lastAction matches a plugin row on package and class, and only at mode
                        // 0.
                        if (DrawableUtils.isEqual(((AppShortcut) lastAction).packageName, componentNames.get(componentNames.size() - 1)) && DrawableUtils.isEqual(((AppShortcut) lastAction).className, packages.get(packages.size() - 1))) {
                            if (((AppShortcut) lastAction).mode == 0) {
                                galnonoSelection = choiceItems.size() - 1;
                            }
                        }
                    }
                    // The "luckyset" plugin is followed by one row per lucky mode, in the order 7,
                    // 1, 6, 5, 2, 3; mode 7 is added only when the SDK level is at least 21. These
                    // rows share the plugin's package and class and differ only in variant, and
                    // each one is skipped on its own if history holds that variant.
                    if (plugins.get(i).id.equals("luckyset")) {
                        List<Integer> luckyModes = new ArrayList<>();
                        if (AndroidVersion.getSdkInt() >= 21) {
                            luckyModes.add(7);
                        }
                        luckyModes.add(1);
                        luckyModes.add(6);
                        luckyModes.add(5);
                        luckyModes.add(2);
                        luckyModes.add(3);
                        for (int m = 0; m < luckyModes.size(); m++) {
                            // Reading the last entry stays correct after each added lucky row,
                            // because every lucky row copies the same plugin package and class
                            // forward.
                            if (history == null || !isSelected(history, componentNames.get(componentNames.size() - 1), packages.get(packages.size() - 1), luckyModes.get(m))) {
                                componentNames.add(componentNames.get(componentNames.size() - 1));
                                packages.add(packages.get(packages.size() - 1));
                                variants.add(luckyModes.get(m));
                                ChoiceDialog.Item luckyItem = new ChoiceDialog.Item();
                                luckyItem.icon = ResourceHelper.getBitmap(LuckyModes.getIconRes(luckyModes.get(m)));
                                luckyItem.iconColor = -1776412;
                                luckyItem.iconRes = LuckyModes.getIconRes(luckyModes.get(m));
                                kinds.add(plugins.get(i).title + " - " + LuckyModes.getName(luckyModes.get(m)));
                                choiceItems.add(luckyItem);
                                if (lastActionExist && galnonoSelection == -1) {
                                    if (DrawableUtils.isEqual(((AppShortcut) lastAction).packageName, componentNames.get(componentNames.size() - 1)) && DrawableUtils.isEqual(((AppShortcut) lastAction).className, packages.get(packages.size() - 1))) {
                                        if (((AppShortcut) lastAction).mode == luckyModes.get(m)) {
                                            galnonoSelection = choiceItems.size() - 1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The !hideDefaults test sits in the loop condition, so no default row is built when it is
        // set. Default rows use the registry's package and class with variant 0.
        for (int i = 0; !hideDefaults && i < defaultItems.size(); i++) {
            if (history == null || !isSelected(history, defaultItems.get(i).packageName, defaultItems.get(i).className, 0)) {
                kinds.add(defaultItems.get(i).label);
                ChoiceDialog.Item defaultItem = new ChoiceDialog.Item();
                defaultItem.packageName = defaultItems.get(i).packageName;
                defaultItem.className = defaultItems.get(i).className;
                choiceItems.add(defaultItem);
                componentNames.add(defaultItem.packageName);
                packages.add(defaultItem.className);
                variants.add(0);
                if (lastActionExist && galnonoSelection == -1) {
                    // Default rows match lastAction on package and class only; mode is not
                    // compared.
                    if (DrawableUtils.isEqual(((AppShortcut) lastAction).packageName, defaultItem.packageName) && DrawableUtils.isEqual(((AppShortcut) lastAction).className, defaultItem.className)) {
                        galnonoSelection = choiceItems.size() - 1;
                    }
                }
            }
        }
        for (int i = 0; i < kinds.size(); i++) {
            // The constructor's values are replaced, giving packageName = componentNames[i] and
            // className = packages[i]. For a plugin with id "keywords____a", the child has
            // packageName "fvpluginpkgname_keywords____a" and className "keywords____a", and that
            // className is what the chooser's prefix test checks. Children keep their mode flags
            // false.
            ActionItem acItem = new ActionItem(kinds.get(i), componentNames.get(i), packages.get(i));
            acItem.kind = (i != appSelection ? 1 : 3);
            acItem.packageName = componentNames.get(i);
            acItem.className = packages.get(i);
            acItem.name = kinds.get(i);
            // The current-app row shows the plain title, without the "current" line, whenever a
            // title is set.
            if (i == appSelection && !DrawableUtils.isEmpty(title)) {
                acItem.name = title;
            }
            acItem.variant = variants.get(i);
            acItem.choice = choiceItems.get(i);
            acItem.order = i;
            ret.add(acItem);
        }
        return ret;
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
    public boolean rename(String destPath) {
        return false;
    }

    @Override
    public void setLastModified(long time) {
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }
}
