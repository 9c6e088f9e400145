package usb;

import android.util.Log;

import com.galnono.android.App;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import app.files.FileOptions;
import app.files.Logger;
import app.files.PathUtils2;
import com.galnono.android.galnono.fvfile.R;

import app.filter.FileFilter;

import app.vfs.DeleteCallback;
import app.vfs.HttpOpenableFile;
import app.vfs.StorageException;

import usbfs.UsbEntry;

public class UsbFile extends HttpOpenableFile {

	/**
	 * Cached entry for path; null means not yet resolved or not found, and delete resets it to
	 * null.
	 */
	protected UsbEntry file = null;
	protected String path = null;
	
	/**
	 * Use this instead of the constructors so that root paths get fixed root behavior and a root
	 * listing.
	 */
	public static UsbFile of(String path) {
		if (OtgUtils.isRootPath(path)) {
			return new UsbRootFile(path);
		}
		return new UsbFile(path);
	}
	
	// resolves the entry lazily on first access
	private void ensureLoaded() {
		if (file == null) {
			file = openFile(path);
		}
	}
	
	/**
	 * Any failure other than UnsupportedOperationException is printed and turned into null, so
	 * callers cannot tell a missing path from an I/O error.
	 */
	private static UsbEntry openFile(String pathName) {
		try {
			return OtgUtils.getFile(pathName);
		} catch (UnsupportedOperationException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public UsbFile(String path) {
		super();
		this.path = path;
	}

	/**
	 * Lets listings wrap entries they already hold without a second lookup; path is copied from
	 * the entry.
	 */
	public UsbFile(UsbEntry file) {
		super();
		this.file = file;
		if (file != null)
			this.path = file.getPath();
	}
	
	@Override
	public String getDisplayPath() {
		// skip the "usb://" scheme and the device part of the path
		String sub = path.substring(6);
		int index = sub.indexOf("/");
		if (index < 0) {
			return "usb://OTG";
		}
		return "usb://OTG" + sub.substring(index);
	}
	
	@Override
	public String getName() {
		// Uses the path without forcing a lookup, so naming an unresolved file costs no device
		// access.
		if (file == null) {
			return PathUtils2.getFileName(path);
		}
		return file.getName();
	}

	@Override
	public long getLastModified() {
		ensureLoaded();
		if (file == null) {
			return 0;
		}
		return file.lastModified();
	}

	@Override
	public void setLastModified(long time) {
		
	}
	
	@Override
	public long getCreatedTime() {
		ensureLoaded();
		if (file == null) return 0;
		return file.createdAt();
	}
	
	@Override
	public long getLastAccessed() {
		ensureLoaded();
		if (file == null) return 0;
		return file.lastAccessed();
	}
	
	@Override
	public long length()  {
		ensureLoaded();
		if (file == null) {
			return 0;
		}
		return file.getLength();
	}

	@Override
	public boolean isDir() {
		ensureLoaded();
		if (file == null) {
			return false;
		}
		return file.isDirectory();
	}
	
	@Override
	public boolean create() {
		try {
			// Works from the parent entry, so an existing cached file is not consulted here.
			UsbEntry parentFile = openFile(PathUtils2.getParentPath(path));
			if (parentFile == null) {
				Log.e("UsbFile", "Failed to get the path " + PathUtils2.getParentPath(path));
				return false;
			}
			
			String name = PathUtils2.getFileName(path);
			
			String[] names = parentFile.list();
			// Names are compared case-insensitively, so "A.txt" blocks creating "a.txt" and the
			// method returns false instead of throwing.
			for (String childName : names) {
				if (childName.equalsIgnoreCase(name)) {
					Log.e("UsbFile", "The file exist.");
					return false;
				}
			}
			
			parentFile.createFile(name);
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new StorageException(e);
		} 
	}
	
	@Override
	public boolean mkdir() {
		try {
			ensureLoaded();
			// Returns true whenever anything exists at the path, whether or not it is a directory.
			if (file != null) {
				return true;
			}
			String parentPath = PathUtils2.getParentPath(path);
			if (parentPath == null) {
				return false;
			}
			
			UsbEntry parentFile = openFile(parentPath);
			if (parentFile == null) {
				return false;
			}
			
			parentFile.createDirectory(PathUtils2.getFileName(path));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			throw new StorageException(e);
		}
	}
	
	@Override
	public boolean mkdirs() {
		try {
			ensureLoaded();
			if (file != null) {
				return true;
			}
			
			String parentPath = PathUtils2.getParentPath(path);
			if (parentPath == null) {
				return false;
			}
			
			// walk up until an existing ancestor is found
			UsbEntry parentFile = null;
			while (parentPath != null) {
				parentFile = openFile(parentPath);
				if (parentFile != null)
					break;
				parentPath = PathUtils2.getParentPath(parentPath);
			}
			if (parentFile == null) {
				Logger.d("UsbFile", "Failed to get the path " + 16842794);
				return false;
			}
			
			// create the missing directories below that ancestor
			String subPath = path.substring(parentPath.length()).replaceFirst("^/", "");
			String[] childNames = subPath.split("/");
			for (String name : childNames) {
				// Each created directory becomes the parent for the next name, so the loop depends
				// on createDirectory returning the new entry.
				parentFile = parentFile.createDirectory(name);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			throw new StorageException(e);
		} 
	}

	@Override
	public boolean exists() {
		try {
			ensureLoaded();
			// Lookup failures become false through openFile; anything else thrown during loading
			// is wrapped in StorageException.
			return file != null;
		} catch (Throwable e) {
			throw new StorageException(e);
		} 
	}

	@Override
	public boolean isLink() {
		return false;
	}

	@Override
	public String getLinkTarget() {
		return null;
	}

	@Override
	public void setName(String name) {
		ensureLoaded();
		if (file != null) {
			try {
				file.setName(name);
			} catch (Exception e) {
				e.printStackTrace();
				throw new StorageException(e);
			}
		}
	}

	@Override
	public boolean rename(String name) {
		try {
			ensureLoaded();
			
			if (file == null) {
				return false;
			}
			
			// An entry without a parent is the volume root and is refused.
			if (file.getParent() == null) {
				Log.e("UsbFile", "can not rename root dir");
				return false;
			}
			
			// Only the last segment of the given name is applied; path is then reread from the
			// entry so later lookups use the new name.
			file.setName(PathUtils2.getFileName(name));
			path = file.getPath();
			return true;
		} catch (Exception e) {
			throw new StorageException(e);
		}
	}
	
	@Override
	public List list(FileFilter filter, FileOptions options) {
		List files = new LinkedList();
		ensureLoaded();
		
		try {
			UsbEntry[] entries;
			
			// Root paths are listed from the device's root entries even when no entry resolved for
			// them.
			if (OtgUtils.isRootPath(path)) {
				entries = OtgUtils.listRootFiles(OtgUtils.getRootPath(path));
			} else {
				// A missing path or a plain file gives null, which differs from the empty list
				// returned for an empty directory.
				if (file == null || !file.isDirectory()) {
					return null;
				}
				entries = file.listFiles();
			}
			if (entries != null) {
				for (UsbEntry entry : entries) {
					// Null, unnamed, "." and ".." entries are skipped so a listing never includes
					// itself or its parent.
					if (entry == null|| entry.getName() == null
							|| entry.getName().equals(".") 
							|| entry.getName().equals("..")) {
						continue;
					}
					
					UsbFile child = new UsbFile(entry);
					if (filter != null) {
						if (filter.accept(child)) {
							files.add(child);
						}
					} else {
						files.add(child);
					}
				}
			}
		} catch (Throwable e) {
			throw new StorageException(e);
		}
		
		return files;
	}

	@Override
	public String getAbsolutePath() {
		return path;
	}

	@Override
	public String getPath() {
		return path;
	}
	
	@Override
	public InputStream getInputStream(FileOptions options) {
		try {
			// Looks the entry up again instead of using the cached one; any failure, including a
			// missing file, yields null.
			UsbEntry srcFile = openFile(path);
			if (srcFile == null) {
				return null;
			}
			long offset = 0;
			// An optional "offset" option sets where reading starts.
			if (options != null && options.containsKey("offset")) {
				offset = options.getLong("offset");
			}
			return new UsbInputStream(srcFile, offset);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public OutputStream getOutputStream(FileOptions options) {
		try {
			ensureLoaded();
			UsbEntry destFile = openFile(path);
			if (destFile == null) {
				// A missing destination is created in its parent; a missing parent yields null,
				// not an exception.
				UsbEntry parentFile = openFile(PathUtils2.getParentPath(path));
				if (parentFile == null) return null;
				
				try {
					destFile = parentFile.createFile(PathUtils2.getFileName(path));
				} catch (IOException e) {
					e.printStackTrace();
					throw new StorageException(e);
				}
			}
			
			long offset = 0;
			if (options != null && options.containsKey("offset")) {
				offset = options.getLong("offset");
			}

			return new UsbOutputStream(destFile, offset);
		} catch (Throwable e) {
			throw new StorageException(e);
		}
	}
	
	@Override
	public boolean delete(DeleteCallback deleteCallback) {
		try {
			ensureLoaded();
			if (file == null) {
				return false;
			}
			
			if (file.getParent() == null) {
				// Deleting the volume root is refused with a localized message, which the catch
				// below wraps in StorageException.
				throw new RuntimeException(App.context.getString(R.string.msg_operation_unsupported));
			}
			
			file.delete();
			// Clears the cache so later calls such as exists() look the path up again.
			file = null;
			if (deleteCallback != null) {
				deleteCallback.onDeleted(this);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new StorageException(e);
		}
		
		return true;
	}
	
	@Override
	public String internalGetThumbnailUrl() {
		return path;
	}
	
	@Override
	public int getTypeIcon() {
		return R.drawable.folder_otg;
	}
}
