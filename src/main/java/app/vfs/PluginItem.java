package app.vfs;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.galnono.android.App;
import com.galnono.android.AppPaths;

import app.actions.ActionNames;
import app.files.AndroidVersion;
import app.files.ByteCountFormat;
import app.files.FileOptions;
import com.galnono.android.galnono.fvfile.R;
import app.files.ResourceColorMap;
import app.files.ResourceHelper;

import nodes.FileNode;
import app.filter.FileFilter;

public class PluginItem extends BaseFile implements FileNode {

    String path;
    /**
     * This is the only field that equals compares, so two items with the same id are equal
     * whatever their name or icon; the one-argument constructor leaves it at 0.
     */
    int actionId;
    String name;
    Bitmap icon;
    /**
     * Starts true, and the four-argument constructor also passes true; in list() only ids 53 and
     * 55 are built with false.
     */
    boolean visible = true;
    /**
     * Looked up from ResourceColorMap using the same drawable as the icon, except id 9, which is
     * given 0, and id 25, which takes the colour of a different drawable.
     */
    int color;
    /**
     * When true, list() adds the screenshot and recording block with ids 15, 16, 17, 44 and 18
     * partway through the menu.
     */
    boolean withScreenshots = false;

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    /**
     * Set only through the chained setThumbnail, so getThumbnail returns null for every item
     * except id 25 in list().
     */
    Bitmap thumbnail;

    /**
     * When true, list() adds id 42, but only outside lite mode.
     */
    boolean underIcon = false;
    /**
     * When true, list() returns buildScreenshotItems() at once and ignores the other two flags.
     */
    boolean screenshotMenu = false;

    public PluginItem(String path) {
        this.path = path;
    }

    @Override
    public boolean create() {
        return false;
    }

    @Override
    public boolean delete(DeleteCallback deleteCallback) {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Any PluginItem with the same actionId counts as equal, so list lookups such as contains
        // or indexOf match items by id alone.
        return o != null && o instanceof PluginItem && actionId == ((PluginItem) o).actionId;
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
        return (path + name + actionId).hashCode();
    }

    @Override
    public long getCreatedTime() {
        return 0;
    }

    @Override
    public String getDisplayPath() {
        return getPath();
    }

    @Override
    public InputStream getInputStream(FileOptions flag) {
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
        return name;
    }

    @Override
    public OutputStream getOutputStream(FileOptions flag) {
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
    public List<BaseFile> list(FileFilter filter, FileOptions flags) {
        // The early return means the screenshot menu never includes any of the general actions.
        if (screenshotMenu)
            return buildScreenshotItems();

        List<BaseFile> ret = new ArrayList<>();

        // Each flag is read once into a local, so every check below sees the same value.
        boolean withScreenshots = this.withScreenshots;
        boolean underIcon = this.underIcon;
        // An exception from any resource lookup ends the build, and the entries added before it
        // are still returned instead of an empty list.
        try {


            // Requires all three conditions: not lite mode, API 18 or higher, and a recorder count
            // above zero.
            if (!App.liteMode && AndroidVersion.getSdkInt() >= 18 && app.recorder.ActionRecorder.getCount() > 0)
                ret.add(new PluginItem(ResourceHelper.getString(R.string.record_action), 20, ResourceHelper.getBitmap(R.drawable.foo_action), ResourceColorMap.getColor(R.drawable.foo_action)));

            ret.add(new PluginItem(ResourceHelper.getString(R.string.gesture_recent_desc), 4, ResourceHelper.getBitmap(R.drawable.foo_lately), ResourceColorMap.getColor(R.drawable.foo_lately)));
            ret.add(new PluginItem(ResourceHelper.getString(R.string.gesture_notify_desc), 5, ResourceHelper.getBitmap(R.drawable.foo_notification_bar), ResourceColorMap.getColor(R.drawable.foo_notification_bar)));

            // Needs API 18 or higher, the same level as the record entry above.
            if (AndroidVersion.getSdkInt() >= 18)
                ret.add(new PluginItem(ResourceHelper.getString(R.string.show_last_notification), 19, ResourceHelper.getBitmap(R.drawable.foo_notification), ResourceColorMap.getColor(R.drawable.foo_notification)));

            ret.add(new PluginItem(ResourceHelper.getString(R.string.action_back), 2, ResourceHelper.getBitmap(R.drawable.foo_back), ResourceColorMap.getColor(R.drawable.foo_back)));
            ret.add(new PluginItem(ResourceHelper.getString(R.string.action_home), 3, ResourceHelper.getBitmap(R.drawable.foo_home), ResourceColorMap.getColor(R.drawable.foo_home)));
            ret.add(new PluginItem(ResourceHelper.getString(R.string.app_switcher), 8, ResourceHelper.getBitmap(R.drawable.foo_switch), ResourceColorMap.getColor(R.drawable.foo_switch)));
            // The name comes from ActionNames instead of a string resource, and the colour is 0
            // instead of a ResourceColorMap lookup.
            ret.add(new PluginItem(ActionNames.getIconActionName(), 9, ResourceHelper.getBitmap(R.drawable.foo_icon), 0));
            ret.add(new PluginItem(ResourceHelper.getString(R.string.lock_screen), 10, ResourceHelper.getBitmap(R.drawable.foo_phone_lock), ResourceColorMap.getColor(R.drawable.foo_phone_lock)));

            // Lite mode drops ids 12, 13 and 39.
            if (!App.liteMode) {
                ret.add(new PluginItem(ResourceHelper.getString(R.string.action_mode_paste), 12, ResourceHelper.getBitmap(R.drawable.foo_paste), ResourceColorMap.getColor(R.drawable.foo_paste)));
                ret.add(new PluginItem(ActionNames.getName(13), 13, ResourceHelper.getBitmap(R.drawable.foo_clipboard), ResourceColorMap.getColor(R.drawable.foo_clipboard)));
                ret.add(new PluginItem(ActionNames.getName(39), 39, ResourceHelper.getBitmap(R.drawable.home_note), ResourceColorMap.getColor(R.drawable.home_note)));
            }

            ret.add(new PluginItem(ResourceHelper.getString(R.string.action_hide) + "/" + ResourceHelper.getString(R.string.action_show) + " " + ResourceHelper.getString(R.string.setting_main_icon), 14, ResourceHelper.getBitmap(R.drawable.foo_hide), ResourceColorMap.getColor(R.drawable.foo_hide)));

            // Added only when DeviceFeatures.hasFlashlight() is true; the name is built as
            // open/close plus the flashlight label.
            if (com.galnono.android.DeviceFeatures.hasFlashlight())
                ret.add(new PluginItem(ResourceHelper.getString(R.string.action_open) + "/" + ResourceHelper.getString(R.string.action_close) + " " + ResourceHelper.getString(R.string.flashlight), 24, ResourceHelper.getBitmap(R.drawable.foo_flashlight), ResourceColorMap.getColor(R.drawable.foo_flashlight)));

            if (AndroidVersion.getSdkInt() >= 17) {
                // Uses the notification bar drawable as its icon but takes its colour from foo_on
                // and carries foo_on as a thumbnail; setThumbnail returns the item, so it can be
                // built and added in one expression.
                ret.add(new PluginItem(ActionNames.getName(25), 25, ResourceHelper.getBitmap(R.drawable.foo_notification_bar), ResourceColorMap.getColor(R.drawable.foo_on)).setThumbnail(ResourceHelper.getBitmap(R.drawable.foo_on)));
            }
            // API 21 or higher for id 41, and API 24 or higher for id 40 below.
            if (AndroidVersion.getSdkInt() >= 21)
                ret.add(new PluginItem(ActionNames.getName(41), 41, ResourceHelper.getBitmap(R.drawable.foo_power), ResourceColorMap.getColor(R.drawable.foo_power)));
            if(AndroidVersion.getSdkInt() >= 24)
                ret.add(new PluginItem(ActionNames.getName(40), 40, ResourceHelper.getBitmap(R.drawable.foo_splitscreen), ResourceColorMap.getColor(R.drawable.foo_splitscreen)));
            // Id 15 is also added in the lite-mode branch below, but only when this block is
            // skipped.
            if (withScreenshots) {
                ret.add(new PluginItem(ResourceHelper.getString(R.string.menu_fullscreen) + AppPaths.spaceText + ResourceHelper.getString(R.string.screenshot), 15, ResourceHelper.getBitmap(R.drawable.foo_screenshot), ResourceColorMap.getColor(R.drawable.foo_screenshot)));
                ret.add(new PluginItem(ResourceHelper.getString(R.string.long_screenshot), 16, ResourceHelper.getBitmap(R.drawable.foo_screenshot_02), ResourceColorMap.getColor(R.drawable.foo_screenshot_02)));
                ret.add(new PluginItem(ResourceHelper.getString(R.string.screenrecorder), 17, ResourceHelper.getBitmap(R.drawable.foo_screenrecorder), ResourceColorMap.getColor(R.drawable.foo_screenrecorder)));
                ret.add(new PluginItem(ResourceHelper.getString(R.string.voice), 44, ResourceHelper.getBitmap(R.drawable.foo_speak), ResourceColorMap.getColor(R.drawable.foo_speak)));
                ret.add(new PluginItem(ResourceHelper.getString(R.string.region_screenrecorder), 18, ResourceHelper.getBitmap(R.drawable.foo_screenrecorder_area), ResourceColorMap.getColor(R.drawable.foo_screenrecorder_area)));
            }

            // Ids 53 and 55 go through the five-argument constructor with visible false, so
            // isVisible() reports false for them.
            ret.add(new PluginItem(ResourceHelper.getString(R.string.action_show) + AppPaths.spaceText + ResourceHelper.getString(R.string.version), 53, ResourceHelper.getBitmap(R.drawable.foo_layer), false, ResourceColorMap.getColor(R.drawable.foo_layer)));
            ret.add(new PluginItem(ResourceHelper.getString(R.string.ai_image_reco), 55, ResourceHelper.getBitmap(R.drawable.ai_logo_scan), false, ResourceColorMap.getColor(R.drawable.ai_logo_scan)));
            ret.add(new PluginItem(ResourceHelper.getString(R.string.setting_set_icon_pos), 34, ResourceHelper.getBitmap(R.drawable.foo_position), ResourceColorMap.getColor(R.drawable.foo_position)));

            // These three scan and pay-code entries, ids 35, 37 and 36, are added only when
            // ByteCountFormat.isChinaRegion() is true.
            if (ByteCountFormat.isChinaRegion()){
                ret.add(new PluginItem(ResourceHelper.getString(R.string.wf_screen_op_wechat_scan), 35, ResourceHelper.getBitmap(R.drawable.foo_scan_wx), ResourceColorMap.getColor(R.drawable.foo_scan_wx)));
                ret.add(new PluginItem(ResourceHelper.getString(R.string.alipay_scan), 37, ResourceHelper.getBitmap(R.drawable.foo_scan_zfb), ResourceColorMap.getColor(R.drawable.foo_scan_zfb)));
                ret.add(new PluginItem(ResourceHelper.getString(R.string.alipay_pay_code), 36, ResourceHelper.getBitmap(R.drawable.foo_qr), ResourceColorMap.getColor(R.drawable.foo_qr)));
            }
            if (!App.liteMode && underIcon)
                ret.add(new PluginItem(ResourceHelper.getString(R.string.action_click_screen_under_icon), 42, ResourceHelper.getBitmap(R.drawable.foo_layer), ResourceColorMap.getColor(R.drawable.foo_layer)));

            ret.add(new PluginItem(ResourceHelper.getString(R.string.switch_inputmethod), 43, ResourceHelper.getBitmap(R.drawable.toolbar_keyboard), ResourceColorMap.getColor(R.drawable.toolbar_keyboard)));

            // Taken together with the block above, id 15 appears once in lite mode whatever
            // withScreenshots holds; outside lite mode it appears only when withScreenshots is
            // true.
            if (!App.liteMode) {
                ret.add(new PluginItem(ActionNames.getName(45), 45, ResourceHelper.getBitmap(R.drawable.foo_stop_task), ResourceColorMap.getColor(R.drawable.foo_stop_task)));
                ret.add(new PluginItem(ActionNames.getName(46), 46, ResourceHelper.getBitmap(R.drawable.foo_stop_float), ResourceColorMap.getColor(R.drawable.foo_stop_float)));
                ret.add(new PluginItem(ActionNames.getName(47), 47, ResourceHelper.getBitmap(R.drawable.foo_float_hide), ResourceColorMap.getColor(R.drawable.foo_float_hide)));
                ret.add(new PluginItem(ActionNames.getName(48), 48, ResourceHelper.getBitmap(R.drawable.foo_stop_window), ResourceColorMap.getColor(R.drawable.foo_stop_window)));
            } else if (!withScreenshots) {
                // In lite mode, the four entries above are replaced by the fullscreen screenshot
                // entry, unless it was already added with the screenshot entries.
                ret.add(new PluginItem(ResourceHelper.getString(R.string.menu_fullscreen) + AppPaths.spaceText +
                        ResourceHelper.getString(R.string.screenshot), 15,
                        ResourceHelper.getBitmap(R.drawable.foo_screenshot), ResourceColorMap.getColor(R.drawable.foo_screenshot)));
            }
            ret.add(new PluginItem(ResourceHelper.getString(R.string.action_search), 49, ResourceHelper.getBitmap(R.drawable.foo_search), ResourceColorMap.getColor(R.drawable.foo_search)));
            // Added only when CastManager.isAvailable() reports true.
            if (app.cast.CastManager.isAvailable()) {
                ret.add(new PluginItem(ResourceHelper.getString(R.string.cast_title), 51, ResourceHelper.getBitmap(R.drawable.home_cast), ResourceColorMap.getColor(R.drawable.home_cast)));
            }
            ret.add(new PluginItem(ResourceHelper.getString(R.string.pick_color), 56, ResourceHelper.getBitmap(R.drawable.foo_colorize), ResourceColorMap.getColor(R.drawable.foo_colorize)));
            ret.add(new PluginItem(ActionNames.getName(58), 58, ResourceHelper.getBitmap(R.drawable.foo_notification), ResourceColorMap.getColor(R.drawable.foo_notification)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The order of addition is the order of the menu.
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

    /**
     * Returns ids 15, 16, 17, 18 and 52 with no lite-mode, API or region checks; compared with the
     * screenshot block in list(), it has no id 44 and adds id 52, and since there is no try block,
     * a failing resource lookup throws to the caller.
     */
    public List<BaseFile> buildScreenshotItems() {
        List<BaseFile> ret = new ArrayList<>();
        ret.add(new PluginItem(ResourceHelper.getString(R.string.menu_fullscreen) + AppPaths.spaceText +
                ResourceHelper.getString(R.string.screenshot), 15,
                ResourceHelper.getBitmap(R.drawable.foo_screenshot), ResourceColorMap.getColor(R.drawable.foo_screenshot)));
        ret.add(new PluginItem(ResourceHelper.getString(R.string.long_screenshot), 16, ResourceHelper.getBitmap(R.drawable.foo_screenshot_02), ResourceColorMap.getColor(R.drawable.foo_screenshot_02)));
        ret.add(new PluginItem(ResourceHelper.getString(R.string.screenrecorder), 17, ResourceHelper.getBitmap(R.drawable.foo_screenrecorder), ResourceColorMap.getColor(R.drawable.foo_screenrecorder)));
        ret.add(new PluginItem(ResourceHelper.getString(R.string.region_screenrecorder), 18, ResourceHelper.getBitmap(R.drawable.foo_screenrecorder_area), ResourceColorMap.getColor(R.drawable.foo_screenrecorder_area)));
        ret.add(new PluginItem(ResourceHelper.getString(R.string.action_doodle), 52, ResourceHelper.getBitmap(R.drawable.foo_draw), ResourceColorMap.getColor(R.drawable.foo_draw)));
        return ret;
    }

    @Override
    public boolean rename(String name) {
        return false;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Ignored, so getLastModified keeps returning 0.
     */
    @Override
    public void setLastModified(long time) {

    }

    /**
     * Shorthand that builds a visible item.
     */
    public PluginItem(String name, int id, Bitmap icon, int color) {
        this(name, id, icon, true, color);
    }

    public PluginItem(String name, int id, Bitmap icon, boolean visible, int color) {
        this.path = "action://" + id;
        setName(name);
        this.actionId = id;
        this.icon = icon;
        this.visible = visible;
        this.color = color;
    }

    public int getActionId() {
        return this.actionId;
    }

    public Bitmap getIcon() {
        return this.icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getColor() {
        return color;
    }

    /**
     * Returns this so the call can be chained onto a constructor.
     */
    public PluginItem setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    /**
     * Read by list() on its next call; it has no effect on items already built.
     */
    public void setWithScreenshots(boolean screenshots) {
        withScreenshots = screenshots;
    }

    /**
     * Switches list() to the short screenshot menu on its next call.
     */
    public void setScreenshotMenu(boolean screenshotMenu) {
        this.screenshotMenu = screenshotMenu;
    }

    /**
     * Read by list() to decide whether id 42 is added.
     */
    public void setUnderIcon(boolean underIcon) {
        this.underIcon = underIcon;
    }
}
