package app.vfs;

import com.galnono.android.file.fv.playlist.Playlist;
import com.galnono.android.file.fv.playlist.PlaylistItem;
import com.galnono.android.galnono.fvfile.R;

import java.util.ArrayList;
import java.util.List;

import app.files.FileOptions;
import app.files.ResourceHelper;
import app.filter.FileFilter;

/**
 * The playlists as a read-only folder tree: "playlist://TYPE" lists the playlists of one type
 * (1 music, 2 video) as folders, "playlist://TYPE/ID" the files of one playlist in the order they
 * were added.
 */
public class PlaylistFile extends StorageRootsFile {
   private final String name;

   /** name is the playlist's; null names the folder of all playlists. */
   public PlaylistFile(String path, String name) {
      super(path);
      this.name = name;
   }

   @Override
   public String getName() {
      return name != null ? name : ResourceHelper.getString(R.string.playlist);
   }

   @Override
   public List list(FileFilter filter, FileOptions options) {
      String[] parts = getPath().substring("playlist://".length()).split("/");
      List<BaseFile> ret = new ArrayList<>();
      if (parts.length == 1) {
         for (Playlist p : Playlist.queryByType(Integer.parseInt(parts[0]))) {
            ret.add(new PlaylistFile(getPath() + "/" + p.getId(), p.name));
         }
         return ret;
      }
      for (PlaylistItem item : PlaylistItem.queryByPlaylist(Long.parseLong(parts[1]))) {
         BaseFile file = BaseFile.createInstance(item.data);
         if (file != null && (filter == null || filter.accept(file))) {
            ret.add(file);
         }
      }
      return ret;
   }
}
