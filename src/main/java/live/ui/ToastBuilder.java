package live.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Builds the toasts handed to ToastUtils.
 */
public final class ToastBuilder {
    /**
     * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static Toast build(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
