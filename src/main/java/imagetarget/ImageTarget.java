package imagetarget;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * The view a thumbnail is loaded into, with the images shown while it loads and when it fails
 * (drawable resource ids).
 */
public class ImageTarget extends ImageViewAware {
    public final int placeholder;
    public final int errorImage;

    public ImageTarget(ImageView view, int placeholder, int errorImage) {
        super(view);
        this.placeholder = placeholder;
        this.errorImage = errorImage;
    }
}
