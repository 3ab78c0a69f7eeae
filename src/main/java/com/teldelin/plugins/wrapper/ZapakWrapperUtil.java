/*
 * Static Android helpers for a wrapper layer. They read device and package details, show alert
 * dialogs titled with the app label, and read or write text from assets, app-specific external
 * storage and private internal storage. They also compute screen-based scale factors for resizing
 * bitmaps against a 720x1280 reference layout. The file readers funnel into
 * readDataFromInputStream, and every stream opened here is released through closeStream. Many
 * methods catch exceptions, log or print them, and return an empty string, null or false instead
 * of throwing.
 */
package com.teldelin.plugins.wrapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.google.gson.Gson;
import com.teldelin.plugins.iap.IAPUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.zip.ZipInputStream;

public class ZapakWrapperUtil {

	/**
	 * Tries the secure setting first and falls back to the system-table lookup only when that
	 * returns null. Returns "" if a lookup throws, and can still return null if both lookups yield
	 * null.
	 */
	public static String getAndroidId(Context context) {
		String androidId = "";
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (androidId == null) {
				androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
			}

		} catch (Exception e) {
			Log.w("DeviceUtility", "Could not fetch android id");
		}
		return androidId;
	}

	/**
	 * Returns versionName from this app's own PackageInfo, or "" when the package lookup throws.
	 */
	public static String getBuildVersion(Context context) {
		String buildVersion = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			buildVersion = pInfo.versionName;
		} catch (Exception e) {
			Log.w("DeviceUtility", "Error while retrieving Build Version");
		}
		return buildVersion;
	}

	/**
	 * Looks up this app's PackageInfo and returns its packageName, or "" when the lookup throws.
	 */
	public static String getPackageName(Context context) {
		String packageName = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			packageName = pInfo.packageName;
		} catch (Exception e) {
			Log.w("DeviceUtility", "Error while retrieving package Name");
		}
		return packageName;
	}

	public static String getApplicationName(Context context) {
		int stringId = 0;
		String appName = "";
		try {
			// When the manifest label is a literal rather than a string resource, labelRes is 0,
			// getString then throws, and "" is returned.
			stringId = context.getApplicationInfo().labelRes;
			appName = context.getString(stringId);

		} catch (Exception e) {
			Log.w("DeviceUtility", "Error while retrieving App Name");
		}
		return appName;
	}

	/**
	 * Serialises with the given Type so generic collections keep their element types, for example
	 * a TypeToken type for a List of some class. A new Gson per call keeps no state between calls.
	 */
	public static String getJsonString(Object object, Type type) {
		return new Gson().toJson(object, type);
	}

	/**
	 * Builds and shows a two-button alert titled with the app label. Both buttons share one
	 * listener, which tells them apart by its which argument (DialogInterface.BUTTON_POSITIVE or
	 * BUTTON_NEGATIVE). Returns the shown dialog, or null if any step throws, so callers must
	 * null-check before dismissing it.
	 */
	public static Dialog showDialog(Context context, String message, String positiveButtonText, String negativeButtonText, android.content.DialogInterface.OnClickListener dialogResultListener) {
		AlertDialog alert;
		AlertDialog.Builder builder;
		try {
			builder = new AlertDialog.Builder(context);
			builder.setTitle(getApplicationName(context));
			builder.setMessage(message);
			builder.setPositiveButton(positiveButtonText, dialogResultListener);
			builder.setNegativeButton(negativeButtonText, dialogResultListener);
			alert = builder.create();
			alert.show();

		} catch (Exception e) {
			alert = null;
		}

		return alert;

	}

	/**
	 * Item 0 is preselected. The listener receives item taps with the item index and button taps
	 * with the button constants. The dialog is not cancelable, so only a button closes it. Unlike
	 * showDialog, exceptions propagate and no dialog handle is returned.
	 */
	public static void showDialogWithSingleChoice(Context context, String[] items, String positiveButtonText, String negativeButtonText, android.content.DialogInterface.OnClickListener dialogResultListener) {
		AlertDialog alert;
		AlertDialog.Builder builder;

		builder = new AlertDialog.Builder(context);
		builder.setTitle(getApplicationName(context));
		builder.setSingleChoiceItems(items, 0, dialogResultListener);
		builder.setPositiveButton(positiveButtonText, dialogResultListener);
		builder.setNegativeButton(negativeButtonText, dialogResultListener);
		builder.setCancelable(false);
		alert = builder.create();
		alert.show();

	}

	/** External Storage: Read (Utility Function) */
	public static String readFileFromExternalStorage(Context context, String location, String fileName) {
		// Stays null when storage is not readable, when the parent directory cannot be created, or
		// when the file does not exist.
		String fileContent = null;
		/** Checks if external storage is available for read */
		if (isExternalStorageReadable()) {
			File file = new File(context.getExternalFilesDir(location), fileName);
			File parentDirectory = file.getParentFile();
			// The else branch runs when there is no parent, when the parent already exists, or
			// when mkdirs succeeds in creating it.
			if (parentDirectory != null && !parentDirectory.isDirectory() && !parentDirectory.mkdirs()) {
				Log.e("RGAndroidUtils", "Directory Not Created for :" + fileName);
			} else {
				FileInputStream fileInputStream;
				try {
					fileInputStream = new FileInputStream(file);
					// readDataFromInputStream closes the stream itself, so no close is needed
					// here.
					fileContent = readDataFromInputStream(fileInputStream);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return fileContent;
	}

	public static boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		// A read-only mount still counts as readable.
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	public static String readFileFromAsset(Context context, String fileName) {
		InputStream inputStream;
		String fileContent = null;
		try {
			// The path is relative to the assets root. A missing asset throws IOException, and
			// null is returned.
			inputStream = context.getAssets().open(fileName);
			fileContent = readDataFromInputStream(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return fileContent;
	}

	/**
	 * Reads line by line with the platform default charset and joins lines without separators, so
	 * "a\nb" becomes "ab". On a read error it returns whatever was read so far. The input stream
	 * is always closed, so callers must not reuse it.
	 */
	public static String readDataFromInputStream(InputStream inputStream) {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String line;
		StringBuilder fileContent = new StringBuilder();
		try {
			while ((line = bufferedReader.readLine()) != null) {
				fileContent.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(inputStream);
			closeStream(bufferedReader);
		}
		return fileContent.toString();
	}

	public static boolean saveFileToPrivateStorage(Context context, String fileName, String data) {
		FileOutputStream fileOutputStream = null;
		boolean isFileWritten = false;
		try {
			// Removes any existing file before writing, so the result holds only the new data.
			context.deleteFile(fileName);
			fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			// getBytes uses the platform default charset, the same one new String uses when
			// readFileFromPrivateStorage decodes the file.
			fileOutputStream.write(data.getBytes());
			// Set only after the write returns. A null data argument throws inside the try, and
			// the method yields false.
			isFileWritten = true;
			IAPUtil.printLog("File Write Successfully in Private Storage, fileName: " + fileName);
		} catch (Exception e) {
			e.printStackTrace();
			isFileWritten = false;
		} finally {
			// closeStream flushes and then closes. A failure there is printed but does not change
			// the returned flag.
			closeStream(fileOutputStream);
		}
		return isFileWritten;
	}

	public static String readFileFromPrivateStorage(Context context, String fileName) {
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = context.openFileInput(fileName);
			// The buffer is sized from available() and filled by a single read. The method returns
			// null when the file is missing or any step throws.
			byte[] data = new byte[fileInputStream.available()];
			int size = fileInputStream.read(data);
			IAPUtil.printLog("File Read Successfully from Private Storage, fileName: " + fileName + ", size: " + size);
			return new String(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeStream(fileInputStream);
		}
		return null;
	}

	/**
	 * Accepts any object. InputStream and OutputStream instances are closed, other types are
	 * ignored, and null is a no-op. IOExceptions are printed, not thrown.
	 */
	public static void closeStream(Object ioStream) {
		if (ioStream != null) {
			if (ioStream instanceof InputStream) {
				InputStream inputStream = (InputStream) ioStream;
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (ioStream instanceof OutputStream) {
				OutputStream outputStream = (OutputStream) ioStream;
				try {
					// Flushing before close pushes any buffered bytes out before the stream is
					// released.
					outputStream.flush();
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (ioStream instanceof ZipInputStream) {
				ZipInputStream zipInputStream = (ZipInputStream) ioStream;
				try {
					zipInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static int getScreenWidth(Context context) {
		// The context must be an Activity, or the cast throws ClassCastException. The result is in
		// pixels for the current orientation.
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		display.getMetrics(displaymetrics);
		return displaymetrics.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		display.getMetrics(displaymetrics);
		return displaymetrics.heightPixels;
	}

	public static float getScaleFactorForHeight(Context context) {
		int baseHeight;
		boolean isLandscape = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		baseHeight = isLandscape ? 720: 1280;
		// Divides the screen height by 1280 in portrait or by 720 in landscape. For example, a
		// portrait screen 1920 pixels tall gives 1920 / 1280 = 1.5.
		float scaleFactor = (float) getScreenHeight(context) / baseHeight;
		IAPUtil.printLog("baseHeight: 1280,ScreenHeight: " + getScreenHeight(context) + ", ScaleFactorHeight: " + scaleFactor);
		return scaleFactor;
	}

	public static float getScaleFactorForWidth(Context context) {
		int baseWidth;
		boolean isLandscape = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		baseWidth = isLandscape ? 1280: 720;
		// Divides the screen width by 720 in portrait or by 1280 in landscape. For example,
		// portrait 1080 gives 1.5 and landscape 2400 gives 1.875.
		float scaleFactor = (float) getScreenWidth(context) / baseWidth;
		IAPUtil.printLog("baseWidth: 720,ScreenWidth: " + getScreenWidth(context) + ", ScaleFactorWidth: " + scaleFactor);

		return scaleFactor;
	}

	public static Bitmap resizeBitmap(Bitmap srcBitmap, float scaleFactor) {
		// Multiplies both sides by the factor, truncates to int, and applies filtering. For
		// example, 100x50 at 1.5 becomes 150x75, and at 0.33 becomes 33x16.
		return Bitmap.createScaledBitmap(srcBitmap, (int) (srcBitmap.getWidth() * scaleFactor), (int) (srcBitmap.getHeight() * scaleFactor), true);
	}

	/**
	 * @param context
	 * @return true if internet connection is available else false
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		boolean isAvailable = false;
		// A network that is still connecting counts as available. With no active network the
		// method returns false.
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
			isAvailable = true;
		}
		return isAvailable;
	}

}
