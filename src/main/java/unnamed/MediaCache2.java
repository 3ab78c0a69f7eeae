/*
 * Turns audio sources into FileBackedTask players. A stream is written to a numbered temporary
 * file in the app cache directory, while a URL is mapped by its scheme to a file path, a network
 * URL or a raw resource id. init must run first because it sets cacheDir. Both init and clear
 * delete the files in that directory, and nextId numbers every player either method creates.
 */
package unnamed;

import com.evsazo.android.AndroidBridgeActivity;

import java.io.File;
import java.io.InputStream;

public class MediaCache2 {
	/**
	 * Shared by both factory methods and reset to 0 by init, so temporary file names restart at
	 * media0.tmp.
	 */
	private static int nextId = 0;
	private static File cacheDir;
	private static String[] AUDIO_MIME_TYPES = { "audio/x-ms-wma",
			"audio/amr", "audio/midi", "audio/x-wav", "audio/sp-midi",
			"audio/mpeg" };
	private static String[] LOCAL_EXTENSIONS = { "apk", "file" };

	public static Player createFromStream(InputStream stream, String mimeType) {
		// The directory is created on demand because init deletes it.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
			cacheDir.exists();
		}

		int id = nextId++;
		File audioFile = new File(cacheDir, "media" + id + ".tmp");

		try {
			FileUtil.copyToFile(stream, audioFile);
		} catch (Exception e) {
		}

		return new FileBackedTask(audioFile.getPath(), mimeType, id, true);
	}

	private static void deleteDirectory(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();

			// Deletes the direct children and then the directory itself. A path that is not a
			// directory is left alone.
			for (File child : files) {
				child.delete();
			}

			file.delete();
		}
	}

	public static void clear() {
		clearCacheDir();
	}

	private static void clearCacheDir() {
		deleteDirectory(cacheDir);
	}

	public static void init(String appName, String storageName) {
		nextId = 0;
		AndroidBridgeActivity activity = Display2.getActivity();
		// The storage name goes through sanitizeName, which drops '/' and other disallowed
		// characters, so it forms a single path segment.
		String subDir = "/" + FileUtil.sanitizeName(storageName) + "/media";
		cacheDir = new File(activity.getCacheDir() + subDir);
		clearCacheDir();
	}

	public static Player openSource(String url) {
		String scheme = url.substring(0, Math.min(7, url.length())).toLowerCase();
		String extension = FileUtil.getExtension(url);

		FileBackedTask player = null;
		String resourceName = null;

		if (scheme.startsWith("file://")) {
			resourceName = url.substring("file://".length());
		} else if (scheme.startsWith("http://") || scheme.startsWith("https:/")) {
			resourceName = url;
		} else if (scheme.startsWith("rtsp://")) {
			resourceName = url;
		} else {
			resourceName = url;
			if (scheme.startsWith("apk://")) {
				resourceName = url.substring("apk://".length());
			}
			if (resourceName.startsWith("/")) {
				resourceName = resourceName.substring(1);
			}
			if (resourceName.startsWith("res/raw/")) {
				resourceName = resourceName
						.substring("res/raw/".length());
			}

			int pos;

			if ((pos = resourceName.indexOf('.')) >= 0) {
				resourceName = resourceName.substring(0, pos);
			}

			resourceName = resourceName.toLowerCase();

			AndroidBridgeActivity activity = Display2.getActivity();
			int resourceId = activity.getResources().getIdentifier(
					resourceName, "raw", activity.getPackageName());
			player = new FileBackedTask(resourceId, extension, nextId++);
		}

		// Only the raw-resource branch creates a player above, so file and network URLs get a
		// path-based player here with the flag set to false.
		if (player == null) {
			player = new FileBackedTask(resourceName, extension, nextId++, false);
		}

		return player;
	}
}
