package app.util;

import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.juli.manager.ImageManager;

public final class ImageHelper {

    public static void loadImage(String imageUrl, ImageView imageView, int defaultImage) {
        // defaultImage is unused; 0 for both default and error images means nothing is shown
        // before or on failure.
        ImageManager.getInstance().load(imageUrl, ImageLoader.getImageListener(imageView, 0, 0));
    }

}
