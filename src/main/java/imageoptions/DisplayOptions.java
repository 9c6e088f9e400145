package imageoptions;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import imagescale.ScaleType;

/**
 * Options of one thumbnail load: caching, scaling and bitmap format, handed to
 * Universal-Image-Loader as its DisplayImageOptions.
 */
public class DisplayOptions {
    public final DisplayImageOptions options;

    DisplayOptions(DisplayImageOptions options) {
        this.options = options;
    }

    public static class Builder {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        public Builder cacheInMemory(boolean cache) {
            builder.cacheInMemory(cache);
            return this;
        }

        public Builder cacheOnDisk(boolean cache) {
            builder.cacheOnDisk(cache);
            return this;
        }

        public Builder scaleType(ScaleType scaleType) {
            builder.imageScaleType(scaleType.imageScaleType);
            return this;
        }

        public Builder config(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public DisplayOptions build() {
            return new DisplayOptions(builder.build());
        }
    }
}
