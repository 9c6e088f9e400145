package app.keywords;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.plugin.PluginItem;

/**
 * Search-keyword plug-ins: a tile that searches for one keyword. Their ids are "keywords____"
 * followed by the keyword; the icon is the keyword's first letter on a coloured circle.
 */
public class KeywordPlugin {
    static final String PREFIX = "keywords____";
    private static final int[] COLORS = {0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFFFB8C00, 0xFF8E24AA, 0xFF00897B};

    /** The tile of a new keyword plug-in. */
    public static PluginItem.ItemInfo createInfo(String keyword) {
        PluginItem.ItemInfo info = new PluginItem.ItemInfo();
        info.id = PREFIX + keyword;
        info.key = info.id;
        info.title = keyword;
        info.iconRes = R.drawable.foo_search;
        info.color = COLORS[Math.abs(keyword.hashCode()) % COLORS.length];
        info.forSearch = true;
        info.removable = true;
        info.canClose = true;
        info.icon = getIcon(info.id);
        return info;
    }

    /** The icon of a keyword plug-in id; null for other ids. */
    public static Bitmap getIcon(String id) {
        if (id == null || !id.startsWith(PREFIX) || id.length() == PREFIX.length()) {
            return null;
        }
        String keyword = id.substring(PREFIX.length());
        int size = 96;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(COLORS[Math.abs(keyword.hashCode()) % COLORS.length]);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size * 0.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        String letter = keyword.substring(0, keyword.offsetByCodePoints(0, 1)).toUpperCase();
        canvas.drawText(letter, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }
}
