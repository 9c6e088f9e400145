/*
 * A home-screen plugin for favourites. It lazily creates a BookmarkBrowser, builds the home tile,
 * and when the tile's icon is tapped opens the browser's current path on a new content page. The
 * entry describing the plugin is a single static PluginEntry, created on first request and
 * re-titled from resources on every getInstance call. Its setOpen override ignores open requests
 * while loading and hides the entry when PluginRegistry has no items.
 */
package bookmark;

import android.content.Context;
import android.view.ViewGroup;

import com.galnono.android.App;
import com.galnono.android.galnono.ContentContainerUI;
import com.galnono.android.galnono.GalnoNoMainUI;
import com.galnono.android.plugin.HomeViewPlugin;
import com.galnono.android.plugin.Plugin.PluginEntry;
import com.galnono.android.plugin.ViewPlugin;

import registry.PluginRegistry;

import app.files.ResourceColorMap;
import app.files.ResourceHelper;

import base.PluginBase;
import browser.BookmarkBrowser;

import core.PluginViewBuilder;
import com.galnono.android.galnono.fvfile.R;

public class BookmarkPlugin extends PluginBase {

   /**
    * Static, so every BookmarkPlugin and every getInstance caller shares one entry.
    */
   static PluginEntry cachedPlugin;

   @Override
   protected void initData() {
      // Creates the browser only once; open reads its current path, so initData must have run
      // before the icon is tapped.
      if (this.browser == null) {
         this.browser = new BookmarkBrowser(App.context);
      }

   }

   @Override
   public ViewPlugin createView(ViewGroup parent) {
      PluginViewBuilder builder = new PluginViewBuilder(App.context, parent, null, "BOOKMARK");
      builder.setLayoutId(12);
      ViewPlugin view = builder.build();
      if (view != null) {
         // A tap on the tile's icon opens the favourites.
         view.getContentView();
         ((HomeViewPlugin) view).setIconClickListener(v -> open());
      }
      return view;
   }

   /** Opens the entry and, once it is open, the browser's folder on a page of the main window. */
   void open() {
      PluginEntry entry = getInstance(App.context);
      entry.setOpen(true);
      // Checked again because setOpen leaves the state unchanged while the entry is loading, in
      // which case nothing opens.
      if (entry.isOpen()) {
         GalnoNoMainUI ui = GalnoNoMainUI.getInstance();
         ui.containerManager.add(new ContentContainerUI(ui.getContext()));
         ui.openUrl(browser.getCurrentPath(), null);
      }
   }

   @Override
   public PluginEntry getInfo() {
      return getInstance(App.context);
   }

   public static PluginEntry getInstance(Context context) {
      if (cachedPlugin == null) {
         cachedPlugin = new PluginEntry(6) {
            @Override
            public void setOpen(boolean open) {
               if (open) {
                  if (!this.isLoading()) {
                     super.setOpen(open);
                     // An empty registry hides the entry, though it stays marked open.
                     if (PluginRegistry.items.size() <= 0) {
                        this.setVisible(false);
                     }
                  }
               } else {
                  super.setOpen(open);
               }

            }
         };
         cachedPlugin.name = "BOOKMARK";
         cachedPlugin.enabled = true;
         cachedPlugin.icon = ResourceColorMap.resolveIcon(R.drawable.home_favorite);
         cachedPlugin.id = R.drawable.home_favorite;
      }

      // Re-read on each call, so the title follows the current string resources.
      cachedPlugin.title = ResourceHelper.getString(R.string.favorite);
      return cachedPlugin;
   }

   @Override
   public String getTitle() {
      return getInstance(App.context).title;
   }
}
