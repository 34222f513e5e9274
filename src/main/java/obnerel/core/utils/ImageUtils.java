/*
 * Fetches an image over HTTP on a new thread, with ten-second limits on connecting and reading,
 * and sets it on the view through the activity's UI thread. Failures are only logged.
 */
package obnerel.core.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtils {

    /**
     * 子线程下载图片，主线程显示
     */
    public static void loadImage(final Activity activity, final String url, final ImageView imageView) {
        // Nothing is started for an empty url or a null view.
        if (TextUtils.isEmpty(url) || imageView == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // A stalled server ends in the catch block through a timeout, instead of
                    // holding the thread indefinitely.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    final Bitmap bitmap;
                    // try-with-resources closes the stream even when decoding throws.
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    // decodeStream returns null for data it cannot decode, and the view is then
                    // left unchanged.
                    if (bitmap == null) return;
                    // Views may only be touched on the main thread, so the bitmap is posted there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // Any failure, such as a bad URL or a timeout, is written to the error log and
                    // goes no further.
                    LogUtil.e("ImageUtils", "加载图片失败:" + url + " " + e);
                }
            }
        }).start();
    }
}
