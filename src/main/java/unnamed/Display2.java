/*
 * Keeps process-wide static references to a surface holder, a surface format, an activity and a
 * view, so other code can reach them without passing them around. The holder and format accessors
 * synchronize on the class, and those two fields are volatile, so their writes are visible across
 * threads.
 */
package unnamed;

import android.view.SurfaceHolder;
import android.view.View;

import com.evsazo.android.AndroidBridgeActivity;

public class Display2 {

	private static volatile SurfaceHolder surfaceHolder;
	private static volatile int surfaceFormat;
	private static AndroidBridgeActivity activity;
	private static View view;

	public static void attach(Object owner) {
	}

	public static void clear() {
	}

	public static synchronized SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}

	public static synchronized void setSurfaceFormat(int value) {
		surfaceFormat = value;
	}

	public static AndroidBridgeActivity getActivity() {
		return activity;
	}

	public static void setActivity(AndroidBridgeActivity activity) {
		Display2.activity = activity;
	}

	public static synchronized void setSurfaceHolder(SurfaceHolder value) {
		surfaceHolder = value;
	}

	public static void setView(View view) {
		Display2.view = view;
	}

	public static View getView() {
		return view;
	}

}
