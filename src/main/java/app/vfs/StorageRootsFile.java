/*
 * A read-only virtual directory standing for the set of storage roots. It reports that it exists
 * and is a directory, refuses every change (create, delete, mkdir, mkdirs and rename return false,
 * and the setters do nothing), and has no streams, name, link target or timestamps. Its one real
 * behaviour is list, which builds its children afresh on each call from the filesystem root plus
 * the roots kept in AppSettings.
 */
package app.vfs;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.files.FileOptions;
import app.files.PathUtils2;

import com.galnono.android.AppSettings;

import app.filter.FileFilter;

public class StorageRootsFile extends BaseFile {
   private String path;

   public StorageRootsFile(String path) {
      this.path = path;
   }

   /**
    * Gives null instead of an instance when PathUtils2 rejects the path, so callers must check the
    * result before use.
    */
   public static StorageRootsFile fromPath(String path) {
      return !PathUtils2.isValidPath(path) ? null : new StorageRootsFile(path);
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
   public boolean exists() {
      return true;
   }

   @Override
   public String getAbsolutePath() {
      return this.path;
   }

   @Override
   public long getCreatedTime() {
      return 0L;
   }

   @Override
   public String getDisplayPath() {
      return this.getAbsolutePath();
   }

   @Override
   public InputStream getInputStream(FileOptions options) {
      return null;
   }

   @Override
   public long getLastAccessed() {
      return 0L;
   }

   @Override
   public long getLastModified() {
      return 0L;
   }

   @Override
   public String getLinkTarget() {
      return null;
   }

   @Override
   public String getName() {
      // The name is null; the only text this directory offers for display is getDisplayPath, which
      // returns the stored path.
      return null;
   }

   @Override
   public OutputStream getOutputStream(FileOptions options) {
      return null;
   }

   @Override
   public String getPath() {
      return this.path;
   }

   @Override
   public String internalGetThumbnailUrl() {
      return null;
   }

   @Override
   public boolean isDir() {
      return true;
   }

   @Override
   public boolean isLink() {
      return false;
   }

   @Override
   public long length() {
      return 0L;
   }

   @Override
   public List list(FileFilter filter, FileOptions options) {
      // The filter and options are ignored: the result is "/" first, then the configured roots in
      // the order the settings return them, with no removal of duplicates.
      List<BaseFile> ret = new ArrayList<>();
      ret.add(BaseFile.createInstance("/"));
      ret.addAll(AppSettings.getInstance().getStorageRoots());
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
   public boolean rename(String name) {
      return false;
   }

   @Override
   public void setLastModified(long time) {
   }

   @Override
   public void setName(String name) {
   }
}
