// Stand-in for the Luban image compression library (top.zibin.luban, not served): a small working
// replacement of its synchronous with(Context).load(path).get() form.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Scales each image down by powers of two until its longer side is at most MAX_SIDE and writes it
 * as a JPEG into the cache's luban_disk_cache directory.
 */
public class Luban {

    static final int MAX_SIDE = 1280;
    static final int QUALITY = 60;

    private final Context context;
    private final List<String> paths = new ArrayList<>();

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(String path) {
        paths.add(path);
        return this;
    }

    public List<File> get() throws IOException {
        List<File> results = new ArrayList<>();
        File dir = new File(context.getCacheDir(), "luban_disk_cache");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        for (String path : paths) {
            results.add(compress(path, dir));
        }
        return results;
    }

    private static File compress(String path, File dir) throws IOException {
        if (!new File(path).isFile()) {
            throw new IOException("no such file: " + path);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image: " + path);
        }
        int sample = 1;
        // Every file is decoded and re-encoded as a JPEG here, however small it is, whereas the
        // real Luban builder has an ignoreBy size threshold and returns files below it
        // uncompressed.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        File out = new File(dir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg");
        OutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
        } finally {
            stream.close();
            bitmap.recycle();
        }
        return out;
    }
}
