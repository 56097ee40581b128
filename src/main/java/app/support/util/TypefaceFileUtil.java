/*
 * Helpers for writing font data to temporary files and mapping content into memory.
 * writeResourceToFile opens a raw resource and hands the stream to copyStreamToFile, which
 * overwrites the target in 1 KB chunks; createTempFontFile creates an empty, uniquely named file
 * in the cache directory, and mapUriToBuffer maps a content URI read-only. IO failures come back
 * as false or null.
 */
package app.support.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public abstract class TypefaceFileUtil {
    /**
     * Copies raw resource resourceId into file. The stream is closed even when the copy fails, and
     * close errors are ignored.
     */
    public static boolean writeResourceToFile(File file, Resources resources, int resourceId) {
        InputStream inputStream = null;
        try {
            // openRawResource throws Resources.NotFoundException for an unknown id; it is not
            // caught, and the finally block then has no stream to close.
            inputStream = resources.openRawResource(resourceId);
            return copyStreamToFile(file, inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static boolean copyStreamToFile(File file, InputStream inputStream) {
        // Disk writes are allowed on this thread during the copy so StrictMode does not flag it;
        // the finally block restores the previous policy on every exit, including the false
        // return.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        FileOutputStream fileOutputStream = null;
        try {
            // append is false, so an existing file is truncated and overwritten.
            fileOutputStream = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                // Only the bytes actually read are written, so a 2500-byte stream goes out as
                // 1024, 1024 and 452.
                fileOutputStream.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public static File createTempFontFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // Process and thread ids keep names apart across concurrent callers, and the counter tries
        // suffixes 0 through 99, starting with names like .font1234-5678-0.
        String prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, prefix + i);
            try {
                // createNewFile returns false for an existing name, and an IOException simply
                // moves on to the next suffix; null comes back after 100 misses.
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {
            }
        }
        return null;
    }

    public static MappedByteBuffer mapUriToBuffer(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        // try-with-resources closes the descriptor and the stream on every path; the mapping from
        // channel.map stays valid after the channel closes.
        try (ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r", null)) {
            if (parcelFileDescriptor == null) {
                return null;
            }
            try (FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor())) {
                FileChannel channel = fileInputStream.getChannel();
                long size = channel.size();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
            }
        } catch (IOException e) {
            // An IOException, including a URI that cannot be opened, yields null just like a
            // missing descriptor.
            return null;
        }
    }
}
