package galnono.backup;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.galnono.android.App;
import com.galnono.android.galnono.fvfile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.vfs.BaseFile;
import filename.FileNameUtils;
import menu.TaskContext;

/**
 * File actions shared by the tasks and the main controller: free target names, opening a file,
 * sharing files, and a short description of a selection's file types.
 */
public class FileActions {

    public static String getUniquePath(String path) {
        return FileNameUtils.makeUnique(path);
    }

    public static String getAlternativeName(String path) {
        return FileNameUtils.makeUnique(path);
    }

    /**
     * Splits a name into base and extension, the extension keeping its dot: "a.txt" gives
     * {"a", ".txt"}; a folder or a name without extension gives {name, ""}.
     */
    public static String[] splitName(BaseFile file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (file.isDir() || dot <= 0) {
            return new String[]{name, ""};
        }
        return new String[]{name.substring(0, dot), name.substring(dot)};
    }

    private static String mimeType(String path) {
        int dot = path.lastIndexOf('.');
        String ext = dot >= 0 ? path.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type != null ? type : "*/*";
    }

    public static void open(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), mimeType(path));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            App.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * One path gives ACTION_SEND, several ACTION_SEND_MULTIPLE; the type is the common MIME type
     * or "* / *". Returns null for an empty list.
     */
    public static Intent createShareIntent(List paths, boolean newTask) {
        if (paths == null || paths.isEmpty()) {
            return null;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        String type = null;
        for (Object p : paths) {
            String path = (String) p;
            uris.add(Uri.fromFile(new File(path)));
            String t = mimeType(path);
            type = type == null || type.equals(t) ? t : "*/*";
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Sends the files to one app. target is "package" or "package,activity"; an empty path list
     * sends source itself.
     */
    public static void sendFiles(Context context, List paths, String target, BaseFile source, TaskContext taskContext, Runnable onSent) {
        List<String> list = new ArrayList<>();
        if (paths != null) {
            for (Object p : paths) {
                list.add(p instanceof BaseFile ? ((BaseFile) p).getAbsolutePath() : (String) p);
            }
        }
        if (list.isEmpty() && source != null) {
            list.add(source.getAbsolutePath());
        }
        Intent intent = createShareIntent(list, true);
        if (intent == null) {
            return;
        }
        if (target != null && target.length() > 0) {
            String[] parts = target.split(",");
            if (parts.length > 1) {
                intent.setClassName(parts[0], parts[1]);
            } else {
                intent.setPackage(parts[0]);
            }
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return;
        }
        if (onSent != null) {
            onSent.run();
        }
    }

    /**
     * The distinct kinds in the selection, in order of first appearance: "Folder" for folders,
     * the upper-case extension for files. At most max kinds are named, then "...".
     */
    public static String getTypeSummary(List<BaseFile> files, int max) {
        Set<String> kinds = new LinkedHashSet<>();
        for (BaseFile f : files) {
            if (f.isDir()) {
                kinds.add(App.context.getString(R.string.folder));
            } else {
                String name = f.getName();
                int dot = name.lastIndexOf('.');
                kinds.add(dot > 0 ? name.substring(dot + 1).toUpperCase(Locale.ROOT) : "?");
            }
        }
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (String kind : kinds) {
            if (n == max) {
                sb.append(", ...");
                break;
            }
            if (n > 0) {
                sb.append(", ");
            }
            sb.append(kind);
            n++;
        }
        return sb.toString();
    }
}
