/*
 * Loads an image into an ImageView from a URL. A URL already in the shared memory cache is set at
 * once on the caller's thread. Otherwise, with placeholder on, the view first gets the
 * placeholder, and a worker from the shared pool of three downloads and decodes the image. The
 * worker caches the bitmap and posts it to the main looper. Cache and pool are static, so every
 * ImageLoader shares the same bitmaps and the same three threads.
 */
package matches.csgo.cs.match.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.csgo.tracker.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads images off the UI thread, keeps them in memory by URL and sets them on their views on
 * the UI thread; with a placeholder, the view shows it until its image has arrived.
 */
public class ImageLoader {

    /**
     * Workers put into this map while the UI thread reads it, so it is wrapped to synchronize each
     * call.
     */
    private static final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
    /**
     * Posting through the main looper keeps setImageBitmap on the UI thread, as Android views
     * require.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final boolean placeholder;

    public ImageLoader(Context context) {
        this(context, true);
    }

    public ImageLoader(Context context, boolean placeholder) {
        this.placeholder = placeholder;
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (placeholder) {
            imageView.setImageResource(R.drawable.image_placeholder);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // If the stream does not decode to a bitmap, nothing is cached and the view
                    // keeps whatever it showed before.
                    if (bitmap == null) return;
                    memoryCache.put(url, bitmap);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // Any failure is only logged; the URL stays uncached, so a later call tries
                    // the download again.
                    Log.e("ImageLoader", url + ": " + e);
                }
            }
        });
    }
}
