/*
 * Copies a bundled asset into the app cache directory as a real file and returns that file.
 */
package pdfview;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An abstract class with file related utility functions.
 */
public abstract class FileUtils {

	public static void copyStream(InputStream in, File target) throws IOException {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(target);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			// The nested finally closes out even if closing in throws; in is always closed,
			// including when the copy fails.
			try {
				if (in != null) {
					in.close();
				}
			} finally {
				if (out != null) {
					out.close();
				}
			}
		}
	}

	public static File copyAssetToCache(Context context, String assetName) throws IOException {
		// The cache name is the asset path plus a fixed suffix, so an asset in a subfolder needs
		// its parent directories created first.
		File file = new File(context.getCacheDir(), assetName + "-pdfview.pdf");
		if (assetName.contains("/")) {
			file.getParentFile().mkdirs();
		}
		InputStream inputStream = context.getAssets().open(assetName);
		copyStream(inputStream, file);
		return file;
	}
}
