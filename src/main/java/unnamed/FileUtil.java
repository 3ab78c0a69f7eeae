/*
 * Provides stream and file-name helpers. One copies a stream into a file through an 8 KB buffer;
 * others reduce a string to letters, digits and a few punctuation marks so it can be used in a
 * path.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	public static int copyStream(OutputStream out, InputStream in)
			throws IOException {
		byte[] buffer = new byte[8192];
		int totalBytes = 0;

		// Reads until read returns -1, adding each chunk's count after it is written, so the
		// result is the number of bytes written.
		for (int bytesRead = -1; (bytesRead = in.read(buffer)) != -1; totalBytes += bytesRead) {
			out.write(buffer, 0, bytesRead);
		}

		return totalBytes;
	}

	public static String sanitize(String s, char replacement) {
		StringBuilder sb;
		String value;

		if (isClean(s)) {
			value = s;
		} else {
			sb = new StringBuilder();

			// A disallowed character becomes the replacement character, and then every '*' is
			// dropped. This means that with '*' as the replacement, "a/b" becomes "ab".
			for (char c : s.toCharArray()) {
				if (!isAllowedChar(c)) {
					c = replacement;
				}

				if (c != '*') {
					sb.append(c);
				}
			}

			value = sb.toString();
		}

		return value;
	}

	public static void copyToFile(InputStream stream, File file)
			throws IOException {
		// A ByteArrayInputStream is already in memory, so only other streams are wrapped in a
		// buffer.
		InputStream inputStream = stream instanceof ByteArrayInputStream ? stream
				: new BufferedInputStream(stream);
		FileOutputStream outputStream = new FileOutputStream(file);
		try {
			copyStream(outputStream, inputStream);
		} finally {
			// The file stream is closed even if copying throws; the input stream is left open for
			// the caller.
			outputStream.close();
		}
	}

	private static boolean isAllowedChar(char c) {
		boolean allowed;

		if (Character.isLetterOrDigit(c)) {
			allowed = true;
		} else {
			switch (c) {
			case ' ':
			case '\'':
			case '+':
			case '-':
			case '.':
			case '_':
			case '~':
				allowed = true;
				break;
			default:
				allowed = false;
			}
		}

		return allowed;
	}

	public static String getExtension(String filename) {
		int dotIndex;

		// Returns "" for null, for a name with no dot, for a leading dot only (".cfg") or for a
		// trailing dot ("a."). For example, "song.mid" gives "mid".
		if (filename == null || (dotIndex = filename.lastIndexOf('.')) <= 0
				|| dotIndex >= filename.length() - 1) {
			return "";
		} else {
			return filename.substring(dotIndex + 1);
		}
	}

	public static String sanitizeName(String s) {
		// Because sanitize drops every '*', using '*' as the replacement removes disallowed
		// characters instead of substituting them.
		return sanitize(s, '*');
	}

	public static boolean isClean(String s) {
		boolean clean = true;
		int i = 0;

		for (int len = s.length(); i < len; i++) {
			if (!isAllowedChar(s.charAt(i))) {
				clean = false;
				break;
			}
		}

		return clean;
	}
}
