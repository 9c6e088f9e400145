package app.vfs;

import app.files.PathUtils2;
import com.galnono.android.file.fv.netdisk.NetDiskRoot;
import com.galnono.android.file.fv.netdisk.baidu.BaiduHelper;
import gdrive.GDriveFile;
import gdrive.NetdiskFolder;
import onedrive.OneDriveFile;
import onedrive.RootFolder;

public abstract class NetdiskFile extends HttpOpenableFile {
    public abstract boolean copy(BaseFile file);

    public void setPath(String path){

    }


    @Override
    public boolean isPagingSuppported() {
        return true;
    }

    public static NetdiskFile createInstance(String displayPath) {
        if (displayPath == null || !displayPath.startsWith("netdisk://")) {
            return null;
        }

        if (displayPath.equals("netdisk://")) {
            return new NetDiskRoot();
        }

        String netDiskType = PathUtils2.getNetdiskType(displayPath);
        if (netDiskType == null) {
            return null;
        }

        String path = PathUtils2.getNetdiskPath(displayPath);
        if (netDiskType.equals("googleDrive")) {
            if (path.equals("/")) {
                return new NetdiskFolder(displayPath);
            }

            return new GDriveFile(displayPath);

        } else if (netDiskType.equals("oneDrive")) {
            if (path.equals("/")) {
                return new RootFolder(displayPath);
            }

            return new OneDriveFile(displayPath);
        } else if (netDiskType.equals("baidu")) {
            if (path.equals("/")) {
                return BaiduHelper.createRootFile(displayPath);
            }

            return BaiduHelper.createBaiduFile(displayPath);
        }

        return null;
    }

}
