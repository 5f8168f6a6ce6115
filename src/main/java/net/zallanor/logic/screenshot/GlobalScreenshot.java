/*
 * Encodes a Bitmap as a PNG file, named after the given name, in filesDir/zallaNor on a background
 * executor and creates the folder on demand. It then reports the path or a failure message through
 * the caller's callback. The method is package-private, for the screenshot classes in this
 * package.
 */
package net.zallanor.logic.screenshot;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.zallanor.base.util.concurrent.ApiExecutorFactory;
import net.zallanor.utils.TLog;

/**
 * Saves a captured Bitmap as a PNG under filesDir/zallaNor/, the folder the upload screen lists.
 */
public class GlobalScreenshot {

    /**
     * Both methods run on the executor's thread, not on the caller's.
     */
    public interface OnSaveScreenshotCallback {
        void onPrepared(String filePath);

        void onFailure(String msg);
    }

    private GlobalScreenshot() {
    }

    /**
     * Writes on a background thread; the callback is called there, with the path as File.listFiles() gives it.
     */
    static void saveScreenshot(Context context, final Bitmap bitmap, String fileName,
                               final OnSaveScreenshotCallback callback) {
        // Paths are built on the caller's thread; only the disk work moves to the executor.
        final File dir = new File(context.getFilesDir(), "zallaNor");
        final File file = new File(dir, fileName + ".png");
        ApiExecutorFactory.getHandlerExecutor().runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // A false result from mkdirs counts as an error only when the folder still
                    // does not exist.
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir.getPath());
                    }
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // PNG is lossless, so the quality value 100 has no effect on the output.
                        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                            throw new IOException("cannot encode the image");
                        }
                    }
                } catch (IOException e) {
                    TLog.e("G2G", "save screenshot failed: " + e.getMessage());
                    // Removes a half-written file so it is not left in the folder the upload
                    // screen lists.
                    file.delete();
                    callback.onFailure(e.getMessage());
                    return;
                }
                // Reached only when folder creation and encoding both succeeded.
                callback.onPrepared(file.getPath());
            }
        });
    }
}
