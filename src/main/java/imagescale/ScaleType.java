package imagescale;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * How a thumbnail is scaled while it is decoded (Universal-Image-Loader's ImageScaleType).
 */
public enum ScaleType {
    EXACTLY_STRETCHED(ImageScaleType.EXACTLY_STRETCHED);

    public final ImageScaleType imageScaleType;

    ScaleType(ImageScaleType imageScaleType) {
        this.imageScaleType = imageScaleType;
    }
}
