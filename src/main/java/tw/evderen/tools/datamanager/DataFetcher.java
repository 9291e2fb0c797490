package tw.evderen.tools.datamanager;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * The responses kept on the device: one file per URL (the first of the params) in the context's cache directory,
 * named by the SHA-1 of the URL.
 */
class DataFetcher implements Closeable {
	private File dir;

	DataFetcher(Context context) {
		dir = new File(context.getCacheDir(), "datamanager");
	}

	/**
	 * The stored copy, or null when there is none.
	 */
	byte[] fetch(String... params) {
		File file = getFile(params);
		if (file == null || !file.isFile())
			return null;
		try {
			return DataDownloadTask.readStream(new FileInputStream(file));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Whether the data is the same as the stored copy.
	 */
	boolean verify(byte[] data, String[] params) {
		return Arrays.equals(data, fetch(params));
	}

	void store(byte[] data, String[] params) {
		File file = getFile(params);
		if (file == null || data == null)
			return;
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends the use of this fetcher; it reads and stores nothing after.
	 */
	@Override
	public void close() {
		dir = null;
	}

	private File getFile(String[] params) {
		if (dir == null)
			return null;
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(params[0].getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : hash)
				name.append(String.format("%02x", b));
			return new File(dir, name.toString());
		} catch (Exception e) {
			return null;
		}
	}
}
