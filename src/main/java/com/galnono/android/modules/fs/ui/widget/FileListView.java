package com.galnono.android.modules.fs.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnono.android.modules.filemgr.FileViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.filelist.adapter.FileDetailAdapter;
import app.filelist.adapter.FileListItemAdapter;
import com.galnono.android.galnono.fvfile.R;
import app.files.FileOptions;
import app.files.FileTypes;
import app.filter.FileFilter;
import app.vfs.BaseFile;
import app.vfs.FileItem;
import app.vfs.StorageException;
import filelist.DirSorter;
import filelist.FileSorter;
import filelist.ViewBinder;
import items.ItemAdapter;
import sort.DefaultSorter;
import sort.SortComparator;

/**
 * A list of the files of one folder. Opening a folder lists it off the UI thread, hands the
 * listing to loadFiles (where subclasses attach what they need), sorts it and shows it. Rows are
 * made and bound by an app.filelist adapter; a bind callback may add to each row.
 */
public class FileListView extends FrameLayout {

    protected Context context;
    protected ListAdapter listAdapter;
    protected final AbsListView listView;
    /** The reason the last listing failed, shown over the empty list; empty after a listing. */
    protected final TextView messageView;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final FileSorter sorter;
    private ViewBinder.Callback bindCallback;
    private String currentPath;
    private BaseFile currentFolder;
    private volatile Thread loadThread;
    /** Which entries a listing keeps; null keeps all. */
    protected FileFilter filter;

    public FileListView(Context context) {
        super(context);
        this.context = context;
        this.listView = createListView(context);
        this.listAdapter = new ListAdapter(new FileDetailAdapter(context));
        listView.setId(R.id.foo_file_content);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileListView.this.onItemClick(listAdapter.getItem(position), position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return FileListView.this.onItemLongClick(listAdapter.getItem(position), position);
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        messageView = new TextView(context);
        messageView.setTextColor(Color.GRAY);
        messageView.setPadding(24, 24, 24, 24);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.sorter = createSorter();
        setSorter(new DefaultSorter(), false);
    }

    /** The view that shows the rows; a ListView unless a subclass gives another (a grid). */
    protected AbsListView createListView(Context context) {
        return new ListView(context);
    }

    /** Rows of the list: made by an ItemAdapter, then handed to the bind callback. */
    public class ListAdapter extends BaseAdapter {
        private ItemAdapter itemAdapter;
        private List<BaseFile> files = new ArrayList<>();
        private boolean showMediaFilesSize = false;

        ListAdapter(ItemAdapter itemAdapter) {
            this.itemAdapter = itemAdapter;
        }

        /** Rows made from now on come from this adapter. */
        void setItemAdapter(ItemAdapter adapter) {
            this.itemAdapter = adapter;
            listView.setAdapter(this);
        }

        /** Audio, video and picture files show their size only when this is on. */
        public void setShowMediaFilesSize(boolean show) {
            this.showMediaFilesSize = show;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public BaseFile getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = itemAdapter.createView(parent);
                view.setTag(R.id.file_row_holder, itemAdapter.createViewHolder(view));
            }
            FileViewHolder holder = (FileViewHolder) view.getTag(R.id.file_row_holder);
            BaseFile file = files.get(position);
            itemAdapter.bind(holder, file);
            if (holder.sizeText != null) {
                String path = file.getPath();
                boolean media = !file.isDir() && (FileTypes.isAudio(path) || FileTypes.isVideo(path) || FileTypes.isImage(path));
                holder.sizeText.setVisibility(media && !showMediaFilesSize ? View.GONE : View.VISIBLE);
            }
            if (bindCallback != null) {
                bindCallback.bind(holder, file);
            }
            return view;
        }
    }

    /** A tap on a row: a folder is opened. */
    protected void onItemClick(BaseFile file, int position) {
        if (file.isDir()) {
            openFolder(file);
        }
    }

    /** A long press on a row; true when it was handled. */
    protected boolean onItemLongClick(BaseFile file, int position) {
        return false;
    }

    /** The rows shown, in order. */
    protected List<BaseFile> getShownFiles() {
        return listAdapter.files;
    }

    /** Called on the UI thread each time a new listing is shown. */
    protected void onFilesShown(List<BaseFile> files) {
    }

    public boolean cancelTasks() {
        Thread t = loadThread;
        loadThread = null;
        if (t != null && t.isAlive()) {
            t.interrupt();
            return true;
        }
        return false;
    }

    protected FileSorter createSorter() {
        return new DirSorter();
    }

    protected View getAnchorView() {
        return this;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /** Runs off the UI thread: sorts the listing and shows it once the UI thread is free. */
    protected void loadFiles(String path, FileItem folder, List list, boolean refresh) {
        final List<BaseFile> sorted = new ArrayList<BaseFile>(list);
        sorter.sort(sorted);
        final Thread caller = Thread.currentThread();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // A listing that was cancelled or replaced by a newer one is not shown.
                if (caller != loadThread) {
                    return;
                }
                listAdapter.files = sorted;
                listAdapter.notifyDataSetChanged();
                messageView.setText("");
                if (!refresh) {
                    listView.setSelection(0);
                }
                onFilesShown(sorted);
            }
        });
    }

    /** 2 shows one-line rows; any other mode rows with details. */
    public void setViewMode(int mode) {
        listAdapter.setItemAdapter(mode == 2 ? new FileListItemAdapter(context) : new FileDetailAdapter(context));
    }

    public boolean isLoading() {
        Thread t = loadThread;
        return t != null && t.isAlive();
    }

    public void navigateTo(String path) {
        openFolder(BaseFile.createInstance(path));
    }

    /** Takes the deleted files out of the list when they were in the folder shown. */
    public void onDeleted(String parentPath, List deleted) {
        if (parentPath == null || !parentPath.equals(currentPath)) {
            return;
        }
        List<BaseFile> left = new ArrayList<>(listAdapter.files);
        left.removeAll(deleted);
        listAdapter.files = left;
        listAdapter.notifyDataSetChanged();
    }

    /** After a move (106) or copy (105) the folder shown is listed again. */
    public void onMoveOrCopy(int code, FileOptions options) {
        if (currentFolder != null) {
            startLoad(currentFolder, true);
        }
    }

    protected void openFolder(BaseFile folder) {
        startLoad(folder, folder.getPath().equals(currentPath));
    }

    /** Lists the folder shown again; keepPosition leaves the list where it was scrolled to. */
    public void refresh(boolean keepPosition) {
        if (currentFolder != null) {
            startLoad(currentFolder, keepPosition);
        }
    }

    private void startLoad(final BaseFile folder, final boolean refresh) {
        cancelTasks();
        currentFolder = folder;
        currentPath = folder.getPath();
        final String path = currentPath;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                List children;
                try {
                    children = folder.list(filter, null);
                } catch (StorageException e) {
                    loadFailed(path, e);
                    return;
                }
                if (children == null) {
                    children = new ArrayList();
                }
                loadFiles(path, folder, children, refresh);
            }
        }, "FileListView-load");
        loadThread = t;
        t.start();
    }

    /** A listing of path that failed: the list empties and shows the reason, as the main window does. */
    protected void loadFailed(String path, StorageException e) {
        final Thread caller = Thread.currentThread();
        uiHandler.post(() -> {
            if (caller != loadThread) return;
            listAdapter.files = new ArrayList<>();
            listAdapter.notifyDataSetChanged();
            messageView.setText(String.valueOf(e.getMessage()));
        });
    }

    public void setBindCallback(ViewBinder.Callback callback) {
        this.bindCallback = callback;
    }

    public void setSorter(SortComparator comparator, boolean reverse) {
        if (sorter instanceof DirSorter) {
            ((DirSorter) sorter).setComparator(comparator, reverse);
        }
        List<BaseFile> files = new ArrayList<>(listAdapter.files);
        sorter.sort(files);
        listAdapter.files = files;
        listAdapter.notifyDataSetChanged();
    }
}
