/*
 * Searches the app entries held by the plugin registry for a typed query and wraps each hit as a
 * file-list node. search fetches the entry list, and filterApps tests each entry against the
 * whitespace-separated words of the query. Each match becomes an AppResult, whose title drives
 * display and sort order. The search widget is built lazily and reused.
 */
package apps;

import com.galnono.android.App;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.modules.fs.ui.widget.SearchWidget;

import java.util.ArrayList;
import java.util.List;

import app.files.FileOptions;
import app.files.PluginRegistry;
import app.files.ResourceHelper;

import app.vfs.FileItem;

import nodes.FileNode;

import app.filter.FileFilter;

import search.SearchCallback;

public abstract class AppSearcher extends SearchPlugin {
	

	public AppSearcher(int searchId) {
		super(searchId);
	}


	
	/**
	 * Splits the key on whitespace and tests every app against every word. An app that matches
	 * several words is added once. Returns null if either input is null.
	 */
	private List filterApps(List apps, String key) {
		if (apps == null || key == null)
			return null;
		
		List ret = new ArrayList();
		String[] keys = key.split("\\s+");
		for (int i = 0; i < apps.size(); i++) {
			for (String k : keys) 
			if (ret.size() < 100 && PluginRegistry.matches((PluginRegistry.PluginEntry)apps.get(i), k)) {
				ret.add(new AppResult((PluginRegistry.PluginEntry)apps.get(i)));
				// Leaves the word loop, so one app gives at most one result.
				break;
			}
		}
		
		return ret;
	}
	
	
	@Override
	public SearchWidget getWidget() {
		if (widget != null)
			return widget;
		// Built on the first call and kept in the inherited field, so later calls get the same
		// widget.
		return widget = new AppSearchWidget(App.context);
	}

	@Override
	public String getKey() {
		return "app";
	}
	

	@Override
	public String getDisplayName(int type) {
		return ResourceHelper.getString(R.string.app_plugin_name) + " (" +  getTypeName(type) + ")";
	}


	@Override
	public List search(String key, SearchCallback callback) {
		List apps = PluginRegistry.getEntries(null, false, null, true, false, false,false);
		
		return filterApps(apps, key);
	}
	
	
	/**
	 * Non-static inner class; most node methods return null or 0, so only the title and child id
	 * carry data.
	 */
	public class AppResult implements FileNode, FileItem {
		int cachedId = -1;
		public PluginRegistry.PluginEntry info;
		protected AppResult(PluginRegistry.PluginEntry info) {
			this.info = info;
		}
		@Override
		public String getText() {
			return null;
		}
		@Override
		public long getLastModified() {
			return 0;
		}
		@Override
		public Object getExtra(String key) {
			return null;
		}
		@Override
		public Object putExtra(String key, Object value) {
			return null;
		}
		@Override
		public List list(FileFilter filter, FileOptions options) {
			return null;
		}
		@Override
		public String getTitle() {
			return info.title;
		}
		
		@Override
		public String getTextForFilter() {
			return null;
		}
		
		@Override
		public String getTextForOrder() {
			return getTitle();
		}
		@Override
		public long getChildId() {
			// -1 marks a value not yet computed; the key, title and tag strings are joined and
			// hashed once, and the int is widened to long on return.
			if (cachedId == -1)
				cachedId = (info.getKey() + info.title + info.tag).hashCode();
			return cachedId;
		}
	}


}
