package browser;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnono.android.modules.fs.ui.widget.FileListWidget;
import com.galnono.android.modules.fs.ui.widget.FileSelector;
import com.galnono.android.modules.fs.ui.widget.FileViewWidget;

import java.util.ArrayList;
import java.util.List;

import app.vfs.BaseFile;
import app.vfs.FileItem;
import display.DisplaySetting;
import listeners.SelectionListener;

/** The file views of the dialogs. */
public class FileViews {

    /**
     * A file list for pickers: taps select while its selector is in selection mode; otherwise a
     * folder opens in place and any other entry goes to onOpenFile.
     */
    public static class FileBrowser extends FileViewWidget {
        private final FileSelector selector;
        private FileListWidget.OnItemClickListener itemClickListener;
        private final List<RecyclerView.OnScrollListener> scrollListeners = new ArrayList<>();

        public FileBrowser(Context context, Object options) {
            super(context);
            selector = new FileSelector(this);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // The list's touch-scroll and fling states are the dragging and settling ones.
                    int state = scrollState == SCROLL_STATE_TOUCH_SCROLL ? RecyclerView.SCROLL_STATE_DRAGGING
                            : scrollState == SCROLL_STATE_FLING ? RecyclerView.SCROLL_STATE_SETTLING : 0;
                    for (RecyclerView.OnScrollListener l : scrollListeners) {
                        l.onScrollStateChanged(null, state);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                }
            });
        }

        public View getView() {
            return this;
        }

        public FileSelector getSelector() {
            return selector;
        }

        /** The selection, as its navigation state. */
        public FileSelector getNavigation() {
            return selector;
        }

        public void setDisplaySetting(DisplaySetting setting) {
            setShowHidden(setting.showHidden);
        }

        public void setSelectionCallback(FileSelector.Callback callback) {
            selector.setCallback(callback);
        }

        public void addSelectionListener(SelectionListener listener) {
            selector.addListener(listener);
        }

        /** Hears when the list starts or stops being dragged or flung. */
        public void addOnScrollListener(final RecyclerView.OnScrollListener listener) {
            scrollListeners.add(listener);
        }

        /** Taps outside selection mode go to the listener instead of opening the entry. */
        public void setOnItemClickListener(FileListWidget.OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        public void setCurrentFolder(BaseFile folder) {
            openFolder(folder);
        }

        @Override
        protected void onItemClick(BaseFile file, int position) {
            if (selector.onTap(file, position)) {
                return;
            }
            if (itemClickListener != null) {
                itemClickListener.onItemClick(file);
            } else {
                onOpenItem(file);
            }
        }

        @Override
        protected boolean onItemLongClick(BaseFile file, int position) {
            if (selector.onLongPress(position)) {
                return true;
            }
            if (file.isDir()) {
                openFolder(file);
                return true;
            }
            return false;
        }

        @Override
        protected void onFilesShown(List<BaseFile> files) {
            selector.reset();
        }

        protected void onOpenItem(FileItem item) {
            onOpenFile((BaseFile) item);
        }

        /** A folder opens in place; subclasses take other entries. */
        protected void onOpenFile(BaseFile file) {
            if (file.isDir()) {
                openFolder(file);
            }
        }
    }
}
