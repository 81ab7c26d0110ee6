package app.util;

import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.juli.manager.ImageManager;

public final class ImageHelper {

    public static void loadImage(String imageUrl, ImageView imageView, int defaultImage) {
        // defaultImage is shown while loading and when the load fails.
        ImageManager.getInstance().load(imageUrl, ImageLoader.getImageListener(imageView, defaultImage, defaultImage));
    }

}
