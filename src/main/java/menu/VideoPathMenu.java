/*
 * Shows a popup of video locations: a top video entry and then each video album bucket. The folder
 * at currentPath is moved to the front, and the chosen file object is passed to a
 * PicturePathMenu.PictureSelectListener. Rows are bound by index to the items list. Each row's
 * description shows its count and size, and the top entry shows the sums over every row.
 */
package menu;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import com.galnono.android.App;
import com.galnono.android.AppSettings;
import com.galnono.android.plugin.PopupItem;

import app.album.local.VideoAlbumFile;
import app.files.CacheCleaner;
import app.files.Logger;
import com.galnono.android.galnono.fvfile.R;
import app.files.ResourceHelper;
import app.vfs.BaseFile;

public class VideoPathMenu {
    private ListPopup popup = null;
    private List<BaseFile> items;
    private PicturePathMenu.PictureSelectListener listener;

    public VideoPathMenu(MenuFactory factory) {
        items = new LinkedList<>();
        popup = factory.createListPopup(App.context);
    }

    /**
     * Sums the count and size extras as the picture menu does, but skips null entries in items;
     * the Integer and Long casts still apply.
     */
    private long[] getChildStats() {
        long totalItemCount = 0;
        long totalSize = 0;
        if (items != null)
            for (BaseFile baseFile : items) {
                if (baseFile == null)
                    continue;
                Object count = baseFile.getExtra("child_count");
                Object size = baseFile.getExtra("child_size");
                if (count != null && size != null) {
                    totalItemCount += (long) (Integer) count;
                    totalSize += (long) (Long) size;
                }
            }
        return new long[]{totalItemCount, totalSize};
    }

    protected void notifyItemSelected(BaseFile baseFile) {
        if (listener != null)
            listener.onItemSelected(baseFile);
        popup.dismiss();
    }

    public void setListener(PicturePathMenu.PictureSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The top path follows the show_folder_video setting. A failed bucket listing is logged and
     * leaves the popup unshown.
     */
    public void show(View anchor, View fallback, String currentPath) {
        List<String> paths = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        items.clear();
        String topPath = "video://";
        if (AppSettings.getInstance().getBoolean("show_folder_video", false))
            topPath = VideoAlbumFile.getTopAlbumPath();
        items.add(BaseFile.createInstance(topPath));
        paths.add(topPath);
        titles.add(ResourceHelper.getString(R.string.video_plugin_name));
        try {
            List<BaseFile> out = VideoAlbumFile.fromPath("album://video/buckets/").list();
            for (BaseFile file : out) {
                paths.add(file.getPath());
                titles.add("/" + file.getName());
            }
            items.addAll(out);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("FVVideoPathMenu", "show", e);
            return;
        }
        // the current folder moves to the top of the list
        int currentIndex = paths.indexOf(currentPath);
        if (currentIndex > 0) {
            BaseFile file = items.remove(currentIndex);
            String path = paths.remove(currentIndex);
            String title = titles.remove(currentIndex);
            items.add(0, file);
            paths.add(0, path);
            titles.add(0, title);
        }
        // Recomputed because moving the current folder to the front can shift the top entry down
        // by one.
        currentIndex = paths.indexOf(topPath);
        long[] totalStats = getChildStats();
        List<PopupItem> popItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            String tip = null;
            if (i == currentIndex) {
                // Counts 3 and 5 with sizes 100 and 200 give the formatted size of 300 followed by
                // " (8)".
                tip = CacheCleaner.formatSize(totalStats[1]) + " (" + totalStats[0] + ")";
            } else {
                Object count = items.get(i).getExtra("child_count");
                Object size = items.get(i).getExtra("child_size");
                if (count != null && size != null)
                    tip = CacheCleaner.formatSize((Long) size) + " (" + count + ")";
            }
            PopupItem item = new PopupItem(titles.get(i), new PopupItem.OnItemClickListener() {

                @Override
                public void onItemClick(View v, String text) {
                    notifyItemSelected(items.get(index));
                }
            });
            item.setDivider(i == 0);
            item.setDescription(tip);
            popItems.add(item);
        }

        popup.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, anchor.getWidth(), Gravity.CENTER_HORIZONTAL);
        popup.setItems(popItems);
        popup.show(anchor, fallback);
    }
}
