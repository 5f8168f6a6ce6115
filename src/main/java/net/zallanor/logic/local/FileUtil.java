package net.zallanor.logic.local;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.zallanor.common.Const;
import net.zallanor.common.zallaNorContext;
import net.zallanor.utils.TLog;

/**
 * The cached translation pack, one file per target language. It is kept apart from the
 * screenshot folder zallaNor/.
 */
public class FileUtil {

    public static String getFileLocation(Context context) {
        return context.getFilesDir().getPath() + "/zallaNorPack/" + Const.TARGET_LAN + ".json";
    }

    /**
     * Writes the stream to the current language's pack file.
     */
    public static boolean writeFileToDisk(InputStream inputStream) {
        Context context = zallaNorContext.getInstance().getContext();
        if (context == null) return false;
        File file = new File(getFileLocation(context));
        File parent = file.getParentFile();
        if (!parent.exists() && !parent.mkdirs()) return false;
        try (InputStream in = inputStream; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return true;
        } catch (Exception e) {
            TLog.e("FileUtil", "writeFileToDisk failed: " + e.getMessage());
            return false;
        }
    }
}
