/*
 * Holds one cached file record that mirrors a file_cache row, plus serverPath, which is used to
 * find or register the server but is never stored. createInstance picks a subclass from the
 * protocol of a net disk path. The two empty reserved-content hooks let subclasses serialize extra
 * state before writes and restore it after reads. isContentDifferent decides whether syncFiles
 * rewrites a row.
 */
package app.filecache;

import gdrive.NetdiskFileInfo;
import onedrive.ItemInfo;
import com.galnono.android.file.fv.netdisk.baidu.BaiduHelper;

import app.files.StringEquality;
import app.files.PathUtils2;

public class FileEntry {
	/**
	 * 0 means the entry has no row yet; updateFile then matches by server, parent and path.
	 */
	public int id = 0;
	public int serverId = 0;
	public int parentId = 0;
	public String path = null;
	public String name = null;
	/**
	 * 1 marks a folder; deleteFile and its recursion test for exactly 1.
	 */
	public int isDir = 0;
	public long createdTime = 0L;
	public long modifiedtime = 0L;
	public long accessedtime = 0L;
	public long size = 0L;

	public int dirType = 0;
	public String thumbnailUrl = null;
	public String sharedUrl = null;
	public String reservedContent = null;

	public String serverPath = null;

	public FileEntry() {
	}
	
	/**
	 * Returns null for a null path, a path that is not a net disk path, or an unknown protocol,
	 * and callers then fall back to a base FileEntry.
	 */
	public static FileEntry createInstance(String path){
		if(path == null)
			return null;
		
		if(PathUtils2.isNetdiskPath(path)){
			String protocol = PathUtils2.getProtocol(path);
			if(protocol.equals("googleDrive"))
				return new NetdiskFileInfo();
			else if(protocol.equals("oneDrive"))
				return new ItemInfo();
			else if(protocol.equals("baidu"))
				return BaiduHelper.createCacheItem();
		}
		
		return null;
	}

	public void createReservedContent() {
	}

	/**
	 * Compares only the metadata columns; id, serverId, parentId and path are left out because
	 * syncFiles already uses them to pair entries. A null argument counts as different.
	 */
	public boolean isContentDifferent(FileEntry info) {
		if(info == null)
			return true;
		
		return !StringEquality.isEqual(info.name, name) || info.isDir != isDir ||
				info.createdTime != createdTime || info.modifiedtime != modifiedtime ||
				info.accessedtime != accessedtime || info.size != size ||
				info.dirType != dirType ||
				!StringEquality.isEqual(info.thumbnailUrl, thumbnailUrl) ||
				!StringEquality.isEqual(info.sharedUrl, sharedUrl) ||
				!StringEquality.isEqual(info.reservedContent, reservedContent);		
	}
	
	public void parseReservedContent() {
	}

	/**
	 * Normalizes the path in place, so paths written in different ways compare and match as the
	 * same string key.
	 */
	public void refinePath() {
		path = PathUtils2.normalizePath(path);
	}
}
