/*
 * Stands for a netdisk root folder that is registered in AppSettings under its absolutePath.
 * Existence, the default name and deletion all go through that registry instead of the remote
 * drive. The folder has no content of its own: streams are null, and length and timestamps are
 * zero apart from the in-memory modification time.
 */
package gdrive;

import com.galnono.android.AppSettings;

import java.io.InputStream;
import java.io.OutputStream;

import app.files.FileOptions;

import app.vfs.DeleteCallback;

public class NetdiskFolder extends GDriveFile {
    
    public NetdiskFolder(String path) {
        super(path);
    }
    
    
    /**
     * Kept only in memory; it stays 0 until setLastModified is called.
     */
    private long lastModified = 0;

    @Override
    public boolean exists()
    {
        return AppSettings.getInstance().hasNetdiskPath(absolutePath);
    }

    @Override
    public boolean isDir()
    {
        return true;
    }

 

    @Override
    public boolean delete(DeleteCallback dc)
    {
        // Deleting only unregisters the path, and no remote files are touched. It reports success
        // in every case and does not use the callback.
        AppSettings.getInstance().removeNetdiskPath(absolutePath);
        return true;
    }



    @Override
    public long getLastModified() {
        return lastModified;      
    }
    
    @Override
    public long getCreatedTime() {
        return 0;
    }

    @Override
    public boolean isLink() {
        return false;
    }
    
    @Override
    public long getLastAccessed() {
        return 0;
    }

    @Override
    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;

    }

    @Override
    public String getName()
    {
        // A display name set on the object takes priority over the name stored in the settings.
        if (displayName != null)
            return displayName;
        return AppSettings.getInstance().getNetdiskPathName(absolutePath);
    }
	
	@Override
    public String getLinkTarget()
    {        
        return null;
    }
    
    @Override
    public OutputStream getOutputStream(FileOptions opt)
    {
        return null;
    }

    @Override
    public InputStream getInputStream(FileOptions opt)
    {
        return null;
    }

    @Override
    public long length()
    {
        return 0;
    }
}
