/*
 * Shows a short toast either from a string resource id or from literal text.
 */
package support;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showResource(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
