/*
 * Represents the root of a USB device path, where the file system has no ordinary entry to
 * resolve. Metadata answers are fixed: it always exists, is a directory and reports zero times and
 * length. Creating, renaming, deleting and opening streams are all refused by returning false or
 * null, so it never triggers the lazy entry lookup inherited from UsbFile. Its only live behavior
 * is listing the device's root entries through OtgUtils.
 */
package usb;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import app.files.FileOptions;

import app.filter.FileFilter;

import app.vfs.DeleteCallback;
import app.vfs.StorageException;

import usbfs.UsbEntry;

public class UsbRootFile extends UsbFile {

	public UsbRootFile(String path) {
		super(path);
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
		// A fixed name is returned whatever the path contains.
		return "usbotg";
	}
	
	@Override
	public long getLastModified() {
		return 0;
	}
	
	@Override
	public void setLastModified(long time) {
	}
	
	@Override
	public long getCreatedTime() {
		return 0;
	}
	
	@Override
	public long getLastAccessed() {
		return 0;
	}
	
	@Override
	public long length() {
		return 0;
	}
	
	/**
	 * Always reports a directory so that browsing code will call list on it.
	 */
	@Override
	public boolean isDir() {
		return true;
	}
	
	@Override
	public boolean create() {
		return false;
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
	public boolean exists() {
		return true;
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
	}
	
	@Override
	public boolean rename(String name) {
		return false;
	}
	
	@Override
	public List list(FileFilter filter, FileOptions options) {
		List files = new LinkedList();
		try {
			// Lists from OtgUtils root entries rather than a parent entry, since the root has no
			// UsbEntry of its own.
			UsbEntry[] entries = OtgUtils.listRootFiles(OtgUtils.getRootPath(path));
			if (entries != null) {
				for (UsbEntry entry : entries) {
					// Skips null, unnamed, "." and ".." entries, as the listing in UsbFile does.
					if (entry == null || entry.getName() == null 
							|| entry.getName().equals(".") || entry.getName().equals("..")) {
						continue;
					}
					// Children become plain UsbFile objects, so they keep their entries and
					// support the normal operations.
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
		return null;
	}
	
	@Override
	public OutputStream getOutputStream(FileOptions options) {
		return null;
	}
	
	/**
	 * Root deletion returns false here, while UsbFile.delete throws for a parentless entry.
	 */
	@Override
	public boolean delete(DeleteCallback deleteCallback) {
		return false;
	}
	
	@Override
	public String internalGetThumbnailUrl() {
		return path;
	}
}
