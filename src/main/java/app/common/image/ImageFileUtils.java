package app.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the SDK's pictures as JPEG files named by purpose ("front_preview", "temp", ...) in one
 * folder, which BaseOcrActivity points at the app's files folder.
 */
public class ImageFileUtils {
    public static File folder = new File(System.getProperty("java.io.tmpdir"));

    /**
     * Writes the bitmap under name, replacing any earlier file. A null or recycled bitmap writes
     * nothing.
     */
    public static void saveBitmap(Bitmap bitmap, String name) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(getFilePath(name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getFilePath(String name) {
        return new File(folder, name + ".jpg").getAbsolutePath();
    }

    /**
     * Returns null when the file is missing or is no picture.
     */
    public static Bitmap loadBitmap(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Bytes the bitmap's pixels take in memory.
     */
    public static long getBitmapSize(Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
