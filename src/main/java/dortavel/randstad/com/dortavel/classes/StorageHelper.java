package dortavel.randstad.com.dortavel.classes;

import android.os.Environment;

/**
 * Tells whether the shared external storage is mounted for reading and writing.
 */
public class StorageHelper {

    public static boolean isExternalStorageReadableAndWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
