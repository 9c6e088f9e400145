package bookmark;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.galnono.android.modules.fs.ui.widget.FileListWidget;
import com.galnono.android.plugin.PluginMenuItem;

import java.util.ArrayList;
import java.util.List;

import app.files.DimenUtils;
import app.files.ResourceHelper;
import app.files.ScreenUtils;

import app.ui.dialog.BaseFileDialog;
import app.ui.dialog.FileDialogs.OnFileSelectedListener;

import app.vfs.BaseFile;
import app.vfs.BookmarkFile;
import app.vfs.FileItem;

import browser.FileViews.FileBrowser;

import menu.ListPopup;
import menu.MenuFactory;
import menu.TaskContext;

import sort.DefaultSorter;

import com.galnono.android.galnono.fvfile.R;

public class BookmarkDialog extends BaseFileDialog {

	/**
	 * Null until setListener is called; every path that would report a choice checks it and skips
	 * the report while it is null.
	 */
	OnFileSelectedListener listener;

	public BookmarkDialog(Context context, TaskContext taskContext) {
		super(context, "bookmark://", taskContext, "VIEW_SORT_HISTORY");
		setTitle(ResourceHelper.getString(R.string.favorite));
		setPositiveButton(R.string.button_confirm, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					// getSelectedItems may give null or an empty list; only the first item is
					// reported, and confirming does not dismiss the dialog.
					List<BaseFile> objs = fileView.getNavigation().getSelectedItems(true);
					if (objs != null && objs.size() > 0)
						listener.onFileSelected(objs.get(0));
				}

			}
		});

	}

	public void setListener(OnFileSelectedListener l) {
		this.listener = l;
	}

	@Override
	public boolean handleBack() {
		// A back press while selecting only ends selection mode; during a load it is consumed with
		// no other effect; otherwise the base class decides.
		if (fileView.getNavigation().isSelecting()) {
			fileView.getNavigation().setSelecting(false);
			return true;
		}
		if (fileView.isLoading())
			return true;
		else
			return super.handleBack();
	}

	@Override
	protected void onContentViewCreated(View view) {

	}

	@Override
	protected boolean isTitleFixed() {
		return false;
	}

	@Override
	protected void initFileView(String folder) {
		fileView = new FileBrowser(mContext, null) {

			@Override
			protected void onOpenItem(FileItem d) {
				// Items are cast to BaseFile and then to BookmarkFile, so this browser expects to
				// list only bookmark files.
				onOpenFile((BaseFile) d);
			}

			@Override
			protected void onOpenFile(BaseFile file) {
				// bookmark groups are opened in place, other entries go to the listener
				BookmarkFile bookmark = (BookmarkFile) file;
				// The null test fails only for a null file; entering a group makes it the current
				// folder and hides selection, and unlike the click listener this path never
				// dismisses the dialog.
				if (bookmark != null && "bookmarkgrp".equals(bookmark.getType())) {
					titleView.setText(file.getName());
					fileView.setCurrentFolder(file);
					if (hasSelection())
						setSelectionVisible(false);
					
				} else {
					if (listener != null) {
						listener.onFileSelected(file);
					}
				}
			}

		};
		// Adds 16dp of padding on the left and right of the list content.
		fileView.getView().findViewById(R.id.foo_file_content).setPadding(DimenUtils.dpToPx(16), 0, DimenUtils.dpToPx(16), 0);
		fileView.setViewMode(2);
		fileView.setShowHidden(true);
		fileView.setSorter(new DefaultSorter());
		fileView.setOnItemClickListener(new FileListWidget.OnItemClickListener() {
			public void onItemClick(BaseFile df) {
				BookmarkFile bookmark = (BookmarkFile) df;
				// Same split as onOpenFile, but a non-group entry also closes the dialog after
				// reporting, even when no listener is set.
				if (bookmark != null && "bookmarkgrp".equals(bookmark.getType())) {
					titleView.setText(df.getName());
					fileView.setCurrentFolder(df);
					if (hasSelection())
						setSelectionVisible(false);
					
				} else {
					if (listener != null) {
						listener.onFileSelected(df);
					}
					dismiss();
				}
			}

			@Override
			public void onClick(Object item) {
				onItemClick((BaseFile) item);
			}
		});

		fileView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Only dragging and settling call refreshState; the idle state is ignored.
				if (newState != RecyclerView.SCROLL_STATE_DRAGGING && newState != RecyclerView.SCROLL_STATE_SETTLING)
					return;

				refreshState();
			}
		});

		// Selection is allowed but single, which matches the confirm button reading just the first
		// selected item.
		fileView.getNavigation().setMultiSelect(false);
		fileView.getNavigation().setSelectable(true);
		fileView.navigateTo("bookmark://");
		titleView.setText(ResourceHelper.getString(R.string.favorite));
	}

	@Override
	protected boolean hasBottomBar() {
		return false;
	}
	
	@Override
	public void show() {
		// The dialog fills its parent in both directions and is centred.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);		
		params.gravity = Gravity.CENTER;

		super.show(params);
	}

	@Override
	protected void buildMenu(MenuFactory menuMgr) {
		// The popup holds one Refresh item; any exception from refresh(true) is swallowed so a tap
		// never raises from the menu.
		List items = new ArrayList<>();
		PluginMenuItem item = new PluginMenuItem(ResourceHelper.getString(R.string.action_refresh),
				ResourceHelper.getDrawable(R.drawable.toolbar_refresh), new PluginMenuItem.MenuItemClickListener() {
					@Override
					public void onItemClick(View v, String name) {
						try {
							fileView.refresh(true);
						} catch (Exception e) {
						}
					}
				});
		items.add(item.setEnabled(true));

		ListPopup menu = getMenuCreator().create(mContext);
		menu.setSize(FrameLayout.LayoutParams.WRAP_CONTENT, DimenUtils.dpToPx(80), FrameLayout.LayoutParams.WRAP_CONTENT);
		// Caps the popup at four fifths of the screen height, e.g. a 1600 px screen allows at most
		// 1280 px.
		menu.setMaxHeight(ScreenUtils.getHeight(mContext) * 4 / 5);
		menu.setItems(items);
		menu.show(anchor, offset);
	}

	@Override
	protected void onBindMenu(MenuFactory factory, View button) {

	}

	protected void notImplemented() {
		// Throws AbstractMethodError for any caller.
		throw new AbstractMethodError();
	}

}
