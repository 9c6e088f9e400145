package app.playlistui;

import android.text.TextUtils;
import android.view.View;

import com.galnono.android.galnono.fvfile.R;
import app.files.ResourceHelper;
import app.files.Toast;

import app.ui.dialog.FileChooserDialog;

import app.vfs.BaseFile;
import app.vfs.MusicFile;

import callback.DismissCallback;

import com.galnono.android.dialog.InputDialog;
import com.galnono.android.file.fv.playlist.Playlist;
import com.galnono.android.file.fv.playlist.PlaylistItem;
import com.galnono.android.modules.fs.ui.widget.BaseListPage;
import com.galnono.android.modules.fs.ui.widget.MultiTitleLayout;
import com.galnono.android.widget.FVActionBarWidget;

import java.util.ArrayList;
import java.util.List;

import menu.TaskContext;
import menu.TaskContextUtils;


public abstract class PlaylistPage extends BaseListPage {
    /**
     * The playlist type this page shows; it selects the root path, the playlists queried and
     * edited, and the type stamped on new playlists and items. In showNewDialog a type of 2 picks
     * a video chooser, any other type a music one.
     */
    int type;
    /**
     * Shown and hidden together with the content in setContentVisible.
     */
    View hintView;

    public PlaylistPage(View hintView, FVActionBarWidget actionBar, MultiTitleLayout multiTitleLayout, int type) {
        super(actionBar, multiTitleLayout);
        this.hintView = hintView;
        this.type = type;
        // Buttons already on the shared action bar are cleared so only this page's back, refresh,
        // edit and new buttons remain.
        actionBar.clearButtons();
        actionBar.setNavButtonsVisible(false, true);
        actionBar.setWindowSizeBtnVisibility(false);
        actionBar.setMenuBtnVisibility(false);
        actionBar.setBackButton(R.drawable.toolbar_back, ResourceHelper.getString(R.string.action_back), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From a playlist's files back to the playlists; on the playlists it stays.
                if (!getRootPath().equals(listWidget.getCurrentPath())) {
                    listWidget.navigateTo(getRootPath());
                }
            }
        });
        actionBar.setRefreshButton(ResourceHelper.getDrawable(R.drawable.toolbar_refresh),
                ResourceHelper.getString(R.string.action_refresh),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each action's exception is printed and dropped so a failing click does
                        // not escape the listener.
                        try {
                            listWidget.refresh(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        actionBar.setEditButton(ResourceHelper.getDrawable(R.drawable.toolbar_edit),
                ResourceHelper.getString(R.string.action_edit),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            showEditDialog(v);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        actionBar.setNewButton(ResourceHelper.getDrawable(R.drawable.toolbar_new),
                ResourceHelper.getString(R.string.action_new),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            showNewDialog(v);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void updateTitle(boolean updateRFirst) {
        // With updateRFirst false the title is left untouched.
        if (updateRFirst)
            titleLayout.refreshTitle(true, true);
    }

    private void showEditDialog(View v) {
        // The edit dialog is opened for this page's type and reports through isModified whether
        // the list needs reloading.
        final PlaylistEditDialog dialog = new PlaylistEditDialog(context, true, this.type, TaskContextUtils.fromView(v));
        dialog.setDismissListener(new DismissCallback() {
            @Override
            public void onDismiss() {
                if (dialog.isModified()) {
                    listWidget.refresh(true);
                }
            }
        });
        dialog.setPositiveButton(R.string.button_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm only closes the dialog; reloading is left to the dismiss listener, which
                // refreshes only after a change.
                dialog.dismiss();
            }
        });
        dialog.setDefaultNegativeButton();
        dialog.show();
    }

    private void showNewDialog(View v) {
        final InputDialog dialog = new InputDialog(context, ResourceHelper.getString(R.string.action_new),
                TaskContextUtils.fromView(v));
        dialog.setPositiveButton(R.string.button_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                String name = dialog.getInputText();
                // An empty name closes the dialog without creating anything.
                if (!TextUtils.isEmpty(name)) {
                    // An existing playlist with this name and type blocks the creation.
                    Playlist p = Playlist.queryByName(name, type);
                    if (p != null) {
                        // The dialog stays open so another name can be entered.
                        Toast.show(R.string.already_exists, 1);
                        return;
                    } else {
                        // The new playlist is not stored yet; savePlaylistItems saves it only once
                        // at least one file is chosen, so cancelling the chooser leaves no empty
                        // playlist.
                        p = new Playlist();
                        p.name = name;
                        p.type = type;
                        p.createTime = System.currentTimeMillis();
                        savePlaylistItems(TaskContextUtils.fromView(vv), type == 2, p);
                    }
                }
                // This dialog closes once the chooser is opened; the chooser handles the rest.
                dialog.dismiss();
            }
        });
        dialog.setDefaultNegativeButton();
        dialog.show();
    }

    @Override
    public boolean isActionSupported(int id) {
        return true;
    }

    @Override
    public void setContentVisible(boolean force) {
        super.setContentVisible(force);
        if (force) {
            // The title layout stays invisible either way; force shows the content and hint view,
            // otherwise both are hidden.
            titleLayout.setVisibility(View.INVISIBLE);
            contentView.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.INVISIBLE);
            contentView.setVisibility(View.INVISIBLE);
            hintView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected List getMenuItems() {
        List<com.galnono.android.plugin.PluginMenuItem> menuList = new ArrayList<>();
        menuList.add(new com.galnono.android.plugin.PluginMenuItem(ResourceHelper.getString(R.string.action_edit),
                new com.galnono.android.plugin.PluginMenuItem.ClickListener() {
                    @Override
                    public void onClick(View v, String id) {
                        showEditDialog(v);
                    }
                }));
        // Only the new item is marked primary and carries an icon.
        menuList.add(new com.galnono.android.plugin.PluginMenuItem(ResourceHelper.getString(R.string.action_new),
                new com.galnono.android.plugin.PluginMenuItem.ClickListener() {
                    @Override
                    public void onClick(View v, String id) {
                        showNewDialog(v);
                    }
                }).setPrimary(true).setIcon(ResourceHelper.getDrawable(R.drawable.toolbar_new)));
        return menuList;
    }

    @Override
    public void setupTitle() {
        super.setupTitle();
        titleLayout.setCenterText(ResourceHelper.getString(R.string.playlist));
    }

    /** The playlists of this page's type; a tap on one lists its files. */
    private String getRootPath() {
        return "playlist://" + type;
    }

    @Override
    public void bindView(View v) {
        super.bindView(v);
        // After binding, the page opens on its type's list of playlists.
        listWidget.navigateTo(getRootPath());
    }

    protected void savePlaylistItems(TaskContext tc, final boolean video, final Playlist playlist) {
        final FileChooserDialog dialog = new FileChooserDialog(context, tc, video);
        dialog.setTitle(ResourceHelper.getString(video ? R.string.choose_video : R.string.choose_music));
        dialog.setShowFolders(false);
        dialog.setPositiveButton(R.string.button_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no file chosen nothing happens and the chooser stays open.
                List<BaseFile> files = dialog.getSelectedFiles(true);
                if (files != null && files.size() > 0) {
                    // A negative id marks a playlist not yet stored, as one from showNewDialog; an
                    // existing playlist keeps its id and only gets new items.
                    if (playlist.getId() < 0L) {
                        playlist.save();
                    }
                    // Items are written only when the playlist has a positive id, so a save that
                    // leaves it non-positive adds nothing.
                    if (playlist.getId() > 0) {
                        // Video items take the file name as title; music items instead copy title,
                        // album and artist from MusicFile tags, and other files leave these unset.
                        if (video) {
                            for (BaseFile f : files) {
                                PlaylistItem item = new PlaylistItem();
                                item.data = f.getAbsolutePath();
                                item.createTime = System.currentTimeMillis();
                                item.title = f.getName();
                                item.playListId = playlist.getId();
                                item.playListName = playlist.name;
                                item.type = type;
                                item.save();
                            }
                        } else {
                            for (BaseFile f : files) {
                                PlaylistItem item = new PlaylistItem();
                                item.data = f.getAbsolutePath();
                                item.createTime = System.currentTimeMillis();
                                if (f instanceof MusicFile) {
                                    item.title = ((MusicFile) f).title;
                                    item.album = ((MusicFile) f).album;
                                    item.artist = ((MusicFile) f).artist;
                                }
                                item.playListId = playlist.getId();
                                item.playListName = playlist.name;
                                item.type = type;
                                item.save();
                            }
                        }
                    }
                    dialog.dismiss();
                    // The list is reloaded so the new or extended playlist appears.
                    listWidget.refresh(true);
                }
            }
        });
        dialog.show();
    }
}
