/*
 * Keeps a local SQLite cache of remote file listings in two tables: remote_server gives each
 * server path string an integer id, and file_cache holds one row per file or folder, keyed by
 * server_id, parent_id and a relative path. open must succeed before anything else, because it
 * creates the database and its tables; until then the database field is null, and several methods
 * return 0, false or null. Server ids are resolved through getServerId, which checks an in-memory
 * map before querying, and addFile registers a server it does not yet know. Rows are read back
 * through FileEntry.createInstance on the server path, so each protocol gets its own entry
 * subclass.
 */
package app.filecache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.files.Logger;
import app.files.StringEquality;
import app.files.PathUtils2;

/**
 * 网盘文件缓存层封装
 */

public class FileCacheDatabase {
	
	private String dbPath = null;
	private SQLiteDatabase database = null;
	/**
	 * Maps a server path string to its remote_server id. getServerId and getServerPath fill it,
	 * and removeServer drops entries, so repeated lookups skip the query.
	 */
	private HashMap<String, Integer> serverIdCache = new HashMap<String, Integer>();

	/**
	 * Builds the column map used for both insert and update. A zero id is left out so that on
	 * insert SQLite assigns the INTEGER PRIMARY KEY itself. serverPath is not stored; rows refer
	 * to their server only through server_id.
	 */
	private ContentValues toContentValues(FileEntry entry) {
		if (entry == null)
			return null;

		ContentValues args = new ContentValues();
		if (entry.id != 0)
			args.put("id", entry.id);

		args.put("server_id", entry.serverId);
		args.put("parent_id", entry.parentId);
		args.put("path", entry.path);
		args.put("name", entry.name);
		args.put("isdir", entry.isDir);
		args.put("created_time", entry.createdTime);
		args.put("modified_time", entry.modifiedtime);
		args.put("accessed_time", entry.accessedtime);
		args.put("size", entry.size);
		args.put("dir_type", entry.dirType);
		args.put("thumb_url", entry.thumbnailUrl);
		args.put("share_url", entry.sharedUrl);
		args.put("reserved_content", entry.reservedContent);
		
		return args;
	}
	
	/**
	 * Looks up a server string from its id and caches the result in the other direction. Returns
	 * null when no row matches or when the query throws.
	 */
	private String getServerPath(int serverId) {
		if(database == null)
			return null;
		
		Cursor cursor = null;

		try {						
			cursor = database.query("remote_server", new String[] { "server" }, "id=" + serverId, null, null, null, null);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				String serverPath = cursor.getString(0);
				synchronized (serverIdCache) {
					serverIdCache.put(serverPath, serverId);
				}
				return serverPath;
			}

			return null;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return null;
	}

	private FileEntry createFileFromCursor(int serverId, Cursor cursor) {
		return buildFileFromCursor(serverId, null, cursor);
	}
	
	/**
	 * Reads the row the cursor already points at; the caller must position it. With no serverPath
	 * and a serverId of 0 or less, the id is taken from the row and resolved to a path. If that
	 * fails, null is returned so the caller can skip the row. A row whose server_id is 0 keeps a
	 * null path, so createInstance gives null and a plain FileEntry is used.
	 */
	private FileEntry buildFileFromCursor(int serverId, String serverPath,  Cursor cursor) {
		if(serverPath == null){
			if (serverId <= 0)
				serverId = cursor.getInt(cursor.getColumnIndex("server_id"));
			
			if(serverId != 0){
				serverPath = getServerPath(serverId);
				if (serverPath == null) {
					Logger.d("FileCacheDB", "fail to get the server path by id " + serverId);
					return null;
				}
			}
		}
	
		FileEntry entry = FileEntry.createInstance(serverPath);
		if (entry == null)
			entry = new FileEntry();

		entry.serverId = serverId;
		entry.id = cursor.getInt(cursor.getColumnIndex("id"));
		entry.parentId = cursor.getInt(cursor.getColumnIndex("parent_id"));
		entry.path = cursor.getString(cursor.getColumnIndex("path"));
		entry.name = cursor.getString(cursor.getColumnIndex("name"));
		entry.isDir = cursor.getInt(cursor.getColumnIndex("isdir"));
		entry.createdTime = cursor.getLong(cursor.getColumnIndex("created_time"));
		entry.modifiedtime = cursor.getLong(cursor.getColumnIndex("modified_time"));
		entry.accessedtime = cursor.getLong(cursor.getColumnIndex("accessed_time"));
		entry.size = cursor.getLong(cursor.getColumnIndex("size"));
		entry.dirType = cursor.getInt(cursor.getColumnIndex("dir_type"));
		entry.thumbnailUrl = cursor.getString(cursor.getColumnIndex("thumb_url"));
		entry.sharedUrl = cursor.getString(cursor.getColumnIndex("share_url"));
		entry.reservedContent = cursor.getString(cursor.getColumnIndex("reserved_content"));
		// Only stored extra data is decoded; subclasses override parseReservedContent to rebuild
		// their own fields from it.
		if(entry.reservedContent != null)
			entry.parseReservedContent();

		return entry;
	}

	/**
	 * Returns the new row id, or 0 when the input is incomplete or the insert fails. For example,
	 * an entry with serverId 0 and serverPath "x" gets the id of "x", registering "x" first if the
	 * lookup returns 0.
	 */
	public int addFile(FileEntry entry) {
		if (database == null || entry == null || entry.path == null)
			return 0;

		if (entry.serverId <= 0 && entry.serverPath == null) {
			Logger.d("FileCacheDB", "addFile failed, server id and server path is null");
			return 0;
		}

		entry.refinePath();
		if (entry.serverId <= 0) {
			entry.serverId = getServerId(entry.serverPath);
			if (entry.serverId <= 0) {
				addServer(entry.serverPath);
				entry.serverId = getServerId(entry.serverPath);
			}
		}

		// Subclasses serialize their extra fields into reservedContent here so that
		// toContentValues stores them.
		entry.createReservedContent();
		
		long res = 0;
		try {
			res = database.insert("file_cache", null, toContentValues(entry));
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}

		// SQLiteDatabase.insert returns -1 on failure, and that case is also reported as 0.
		if (res <= 0)
			return 0;

		return (int) res;
	}

	public boolean addServer(String server) {
		if (database == null)
			return false;

		// Normalizing keeps stored strings in the same form that removeServer and getFile look up.
		// The UNIQUE column makes a duplicate insert throw, which is returned as false.
		server = PathUtils2.normalizePath(server);

		try {
			database.execSQL("INSERT INTO remote_server (server) values(?)", new Object[] { server });
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	protected void createFileCacheTable() {
		// The path column holds the relative path produced by getDirPath or getRelativePath, and
		// parent_id holds the id of the parent folder's row in this same table.
		database.execSQL("CREATE TABLE IF NOT EXISTS file_cache "
				+ "(id INTEGER PRIMARY KEY," + "server_id INTEGER," + "name  TEXT," + "path TEXT," + "isdir INTEGER," 
				+ "created_time  INTEGER," + "modified_time  INTEGER," + "accessed_time  INTEGER," + "parent_id  INTEGER," 
				+ "size INTEGER," + "dir_type TEXT," + "thumb_url TEXT," + "share_url TEXT," + "web_conent_url TEXT," + "reserved_content TEXT)");
	}

	protected void createRemoteServerTable() {
		database.execSQL("CREATE TABLE IF NOT EXISTS remote_server " + "(id INTEGER PRIMARY KEY,server TEXT UNIQUE)");
	}

	/**
	 * Every statement uses IF NOT EXISTS, so running this on each open leaves existing tables and
	 * rows untouched.
	 */
	protected void createTables() {
		createRemoteServerTable();
		createVersionTable();
		createFileCacheTable();
	}

	protected void createVersionTable() {
		database.execSQL("CREATE TABLE IF NOT EXISTS version " + "(version INTEGER UNIQUE)");
	}

	/**
	 * Removes the server row and every cached file row under it. Returns false when the server is
	 * unknown or a statement throws.
	 */
	public boolean removeServer(String server) {
		if (database == null)
			return false;

		server = PathUtils2.normalizePath(server);
		int targetId = getServerId(server);
		if (targetId == 0)
			return false;

		try {
			String sqlString = "DELETE FROM remote_server WHERE id=" + targetId;
			database.execSQL(sqlString);

			sqlString = "DELETE FROM file_cache WHERE server_id=" + targetId;
			database.execSQL(sqlString);
			// the server gets a new id when it is added again
			synchronized (serverIdCache) {
				serverIdCache.values().removeIf(id -> id == targetId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * The recursion goes into subfolders only, because each level's DELETE removes the entry
	 * together with its direct children through parent_id. For example, folder A (id 5) holds file
	 * f and folder B (id 7), and B holds file g. Deleting A first deletes rows 7 and g, then rows
	 * 5 and f. The first subfolder that fails stops the walk with false.
	 */
	public boolean deleteFile(FileEntry entry) {
		if (entry.id <= 0)
			return false;
		
		entry.refinePath();
		
		if (entry.isDir == 1) {
			List<FileEntry> subFileList = listChildren(entry);
			if (subFileList != null) {
				for (int i = 0; i < subFileList.size(); i++) {
					FileEntry child = subFileList.get(i);
					if (child.isDir == 1) {
						boolean ret = deleteFile(child);
						if (!ret)
							return false;
					}
				}
			}
		}

		try {
			database.delete("file_cache", "server_id=" + entry.serverId + " AND (id=" + entry.id +
					" OR parent_id=" + entry.id + ")" , null);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;

	}

	public void close() {
		try {
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes a full path and splits it into its server part and the relative key; getDirPath gives
	 * null for paths that cannot be cached. Only the first matching row is returned. A query
	 * exception is not caught here, but the cursor is still closed.
	 */
	public FileEntry getFile(String path) {
		if(path == null)
			return null;
		
		path = PathUtils2.normalizePath(path);
		String serverPath = PathUtils2.extractServerPath(path);
		
		String dirPath = FileCacheManager.getDirPath(path);
		if(serverPath == null || dirPath == null){
			Logger.d("FileCacheDB", "get file invalid path " + path);
			return null;
		}
		
		int serverId = getServerId(serverPath);
		if(serverId <= 0){
			Logger.d("FileCacheDB", "get file invalid server path " + serverPath);
			return null;
		}
		
		Cursor cursor = null;
		try {
			String selectCondition = "server_id = ? AND path = ?";
			String[] selectionArgs = new String[2];
			selectionArgs[0] = "" + serverId;
			selectionArgs[1] = "" + dirPath;
			cursor = database.query("file_cache", null, selectCondition, selectionArgs, null, null, null);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				return buildFileFromCursor(serverId, serverPath, cursor);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * The string is used exactly as given, so it must be in the same form as the stored one;
	 * addServer stores normalized paths. Returns 0 when the server is not found or the query
	 * throws.
	 */
	public int getServerId(String server) {
		if(database == null)
			return 0;
		
		Integer id = serverIdCache.get(server);
		
		if(id == null){
			Cursor cursor = null;
			try {				
				cursor = database.query("remote_server", new String[]{"id"}, "server=?", new String[] { server }, null, null, null);
				if (cursor != null && cursor.getCount() != 0) {
					cursor.moveToFirst();
					id = new Integer(cursor.getInt(0));
					synchronized (serverIdCache) {
						serverIdCache.put(server, id);
					}
					return id;
				}
				return 0;
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(cursor != null)
					cursor.close();
			}
			return 0;
		}
			
		return id;
	}	

	/**
	 * Makes sure the parent folder exists before opening. When File reports no parent,
	 * PathUtils2.getParentPath is used instead. Any failure closes the handle, clears it and
	 * deletes the database file, so the next open starts from an empty file.
	 */
	public boolean open(String dbpath) {
		dbPath = dbpath;
		File dbFile = null;
		try {			
			dbFile = new File(dbPath);
			File parentDir = dbFile.getParentFile();
			if(parentDir == null){
				File appDir = new File(PathUtils2.getParentPath(dbPath));
				appDir.mkdirs();
			}else if(!parentDir.exists())
				parentDir.mkdirs();
			
			database = SQLiteDatabase.openOrCreateDatabase(dbpath, null);

			if (database == null)
				return false;

			createTables();
			
		} catch (Exception e) {
			if(database != null){
				database.close();
				database = null;
			}
			
			dbFile.delete();
			
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Returns null for a missing or unsaved folder, or when it has no children. It returns an
	 * empty or partial list when rows cannot be built or the query throws. Children are read with
	 * the folder's serverId, so they are built for that server's protocol.
	 */
	public List<FileEntry> listChildren(FileEntry dir) {
		if(dir == null || dir.id <= 0)
			return null;
		
		List<FileEntry> list = new ArrayList<FileEntry>();
		dir.refinePath();
		
		Cursor cursor = null;		
		try {
			String selectCondition = "server_id = ? AND parent_id = ?";
			String[] selectionArgs = new String[2]; 
			selectionArgs[0] = ""+dir.serverId;
			selectionArgs[1] = ""+dir.id;
			cursor = database.query("file_cache", null, selectCondition, selectionArgs, null, null, null);
			if (cursor == null || cursor.getCount() == 0) {
				return null;
			}else{
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					FileEntry target = createFileFromCursor(dir.serverId, cursor);
					if(target != null)
						list.add(target);
					
					cursor.moveToNext();
				}
			}				
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	public boolean moveFile(String srcPath, String targetPath) {
		
		// Both paths are resolved against the source path's server.
		String serverPath = PathUtils2.extractServerPath(srcPath);
		
		if(database == null)
			return false;
		
		int serverId = getServerId(serverPath);
		if(serverId == 0){
			return false;
		}
		
		// A trailing slash is added so the prefix match only finds entries inside the folder. For
		// example, "/a/" matches "/a/x" but not "/ab/x". Moving "/a/b" to "/c/b" rewrites "/a/b/x"
		// to "/c/b/x".
		String srcPathSlash = PathUtils2.getRelativePath(srcPath);
		String targetPathSlash = PathUtils2.getRelativePath(targetPath);
		if(!srcPathSlash.endsWith("/"))
			srcPathSlash += "/";
		
		if(!targetPathSlash.endsWith("/"))
			targetPathSlash += "/";
		
		try {
			// rewrite the paths of all entries below the moved folder
			String sqlstr = "UPDATE file_cache SET path=?||substr(path,?) WHERE server_id="+serverId+" AND substr(path,1,length(?))=?";
			// SQLite substr is 1-based, so the start index is length + 1. With "/a/b/" (length 5),
			// "/a/b/x" keeps substr(path, 6) = "x".
			database.execSQL(sqlstr, new Object[]{targetPathSlash, srcPathSlash.length() + 1, srcPathSlash, srcPathSlash});
			
			// The slash is removed so the second update matches the moved entry's own row exactly.
			srcPathSlash = srcPathSlash.substring(0, srcPathSlash.length() - 1);
			targetPathSlash = targetPathSlash.substring(0, targetPathSlash.length() - 1);
			
			// getFile expects a full path, including the server part. When the target parent is
			// not cached, parent_id stays as it was.
			FileEntry parent = getFile(PathUtils2.getParentPath(targetPath));
			
			if(parent != null)
				sqlstr = "UPDATE file_cache SET name=?,path=?,parent_id="+parent.id;
			else
				sqlstr = "UPDATE file_cache SET name=?,path=?";
			
			sqlstr += " WHERE path=? AND server_id="+serverId;			
			database.execSQL(sqlstr, new String[]{PathUtils2.getFileName(targetPathSlash), targetPathSlash, srcPathSlash});

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * Reconciles the cached children of parent with a fresh listing. An old row matches a new
	 * entry only when parentId, serverId and normalized path are all equal, so new entries need
	 * those set to be recognized. An unmatched old row is deleted, together with its subtree, and
	 * a matching new entry is inserted as a fresh row. Returns false only when an exception
	 * reaches the outer catch.
	 */
	public boolean syncFiles(FileEntry parent, List<? extends FileEntry> fileList) {
		try {
			List<FileEntry> oldList = listChildren(parent);		
			List<FileEntry> newList = new ArrayList<FileEntry>(fileList);
			if(oldList != null){
				// update changed entries and delete those no longer present
				Iterator<FileEntry> oldIterator = oldList.iterator();
				while(oldIterator.hasNext()){
					FileEntry oldFile = oldIterator.next();
					boolean found = false;
					Iterator<FileEntry> newIterator = newList.iterator();
					while(newIterator.hasNext()){
						FileEntry newFile = newIterator.next();
						newFile.refinePath();
	
						if(oldFile.parentId == newFile.parentId &&
								oldFile.serverId == newFile.serverId &&
								StringEquality.isEqual(oldFile.path, newFile.path)){
							// Serializing first lets reservedContent be compared in the same
							// stored form as the old row.
							newFile.createReservedContent();
							found = true;
							if(oldFile.isContentDifferent(newFile)){
								// The old id is copied so that updateFile targets the existing row
								// by id.
								newFile.id = oldFile.id;
								updateFile(newFile);
							}
							
							// Removing from the list itself is allowed here because the break that
							// follows abandons the inner iterator. Whatever remains in newList
							// afterwards is what gets inserted.
							newList.remove(newFile);
							break;
						}
					}
					
					if(!found)
						deleteFile(oldFile);
					
					oldIterator.remove();
				}
			}
			
			//add new files to database
			Iterator<FileEntry> newIterator = newList.iterator();
			while(newIterator.hasNext()){
				FileEntry newFile = newIterator.next();
				addFile(newFile);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * When id is 0, the row is found by server, parent and path instead. Returns true whenever
	 * update does not throw, even if no row matched.
	 */
	public boolean updateFile(FileEntry entry) {
		if(database == null || entry == null || entry.path == null)
			return false;
		
		entry.refinePath();
		entry.createReservedContent();
		
		String whereClause = "id=?";
		String[] whereArgs = new String[]{""+entry.id};
		
		if(entry.id == 0){
			whereClause = "server_id=? AND parent_id=? AND path=?";
			whereArgs = new String[3];
			whereArgs[0] = "" + entry.serverId;
			whereArgs[1] = "" + entry.parentId;
			whereArgs[2] = entry.path;
		}
		
		try {
			database.update("file_cache", toContentValues(entry), whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
