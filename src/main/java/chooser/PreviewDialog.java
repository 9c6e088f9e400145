package chooser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.files.FileTypes;
import app.vfs.BaseFile;

import java.io.InputStream;

import menu.MenuView;
import menu.TaskContext;

/**
 * Shows a file before it is used: a picture is drawn, anything else shows its name, size and
 * its first 4 KB as text.
 */
public class PreviewDialog extends MenuView {
    static final int TEXT_LIMIT = 4096;
    final BaseFile file;

    public PreviewDialog(Context context, String title, BaseFile file, TaskContext task) {
        super(context, task);
        this.file = file;
        setTitle(title);
        Bitmap bitmap = null;
        if (FileTypes.isImage(file.getName())) {
            try (InputStream in = file.getInputStream(null)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap != null) {
            ImageView image = new ImageView(context);
            image.setImageBitmap(bitmap);
            setBody(image);
            return;
        }
        StringBuilder text = new StringBuilder(file.getName()).append(" (").append(file.length()).append(" bytes)\n\n");
        if (!file.isDir()) {
            try (InputStream in = file.getInputStream(null)) {
                byte[] buf = new byte[TEXT_LIMIT];
                int n = 0, r;
                while (n < buf.length && (r = in.read(buf, n, buf.length - n)) > 0) {
                    n += r;
                }
                text.append(new String(buf, 0, n, "UTF-8"));
            } catch (Exception e) {
                text.append(e.getMessage());
            }
        }
        TextView view = new TextView(context);
        view.setTextColor(Color.BLACK);
        view.setPadding(24, 12, 24, 12);
        view.setText(text);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(view);
        setBody(scroll);
    }
}
