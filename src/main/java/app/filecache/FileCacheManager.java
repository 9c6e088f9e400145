/*
 * Gives the app a single shared FileCacheDatabase opened at a fixed path under storage.
 * getInstance creates and opens it on first use; close clears both the database and the singleton,
 * so the next getInstance reopens it. Most methods forward to the database, and a few reject a
 * null server string first.
 */
package app.filecache;

import java.util.List;

import app.files.PathUtils2;

public class FileCacheManager {
	
	/**
	 * Computed once when the class loads, from the current storage path.
	 */
	private static final String dbPath = PathUtils2.getStoragePath() + "/app/GalnonoCacheDB";	
	private static FileCacheManager instance = null;
	private FileCacheDatabase database = null;
	
	private FileCacheManager(){
		database = new FileCacheDatabase();
		database.open(dbPath);
	}
	
	/**
	 * Does nothing when no instance exists.
	 */
	public static void release() {
		if (instance == null)
			return;
		instance.close();
	}

	public static FileCacheManager getInstance() {
		if (instance == null)
			instance = new FileCacheManager();
		return instance;
	}
	
	/**
	 * Returns null for a null path or one that cannot be cached. Otherwise it returns the relative
	 * path, which is the key stored in file_cache.path.
	 */
	public static String getDirPath(String path){
		if(path == null)
			return null;
		
		if(!PathUtils2.isCacheablePath(path))
			return null;
		
		return PathUtils2.getRelativePath(path);
	}
	
	public int addFile(FileEntry entry){
		return database.addFile(entry);
	}
	
	public boolean addServer(String server){
		if(server == null)
			return false;
		
		return database.addServer(server);
	}
	
	public boolean removeServer(String server){
		if(server == null)
			return false;
		
		return database.removeServer(server);
	}
	
	public boolean deleteFile(FileEntry entry){
		return database.deleteFile(entry);
	}
	
	public void close(){
		try {
			database.close();
			database = null;
			// Clearing the singleton lets the next getInstance build and open a new manager.
			instance = null;
		} catch (Exception e) {
		}		
	}
	
	public FileEntry getFile(String path){		
		return database.getFile(path);
	}
	
	public int getServerId(String server){
		if(server == null)
			return 0;
		
		return database.getServerId(server);
	}
	
	/** The rows are built by FileEntry.createInstance, so a net disk's callers get its own row type. */
	@SuppressWarnings("unchecked")
	public <T extends FileEntry> List<T> listChildren(FileEntry entry){
		// The cast is unchecked. Elements have whatever type createInstance chose, so a mismatched
		// T only fails where the caller uses an element.
		return (List<T>) database.listChildren(entry);
	}
	
	public boolean moveFile(String srcPath, String targetPath){
		return database.moveFile(srcPath, targetPath);
	}
	
	public boolean syncFiles(FileEntry entry, List<? extends FileEntry> list){
		return database.syncFiles(entry, list);
	}
	
	public boolean updateFile(FileEntry entry) {
		return database.updateFile(entry);
	}
}
