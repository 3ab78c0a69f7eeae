/*
 * Runs a midlet-style application inside an Android activity. onCreate registers the activity and
 * a new AndroidBridgeView with Display2, merges the MANIFEST.MF and javaDistrib.jad assets into
 * one property map, and creates the class named in the MIDlet-1 entry. onResume and onPause
 * forward to startApp and pauseApp. onDestroy calls destroyApp, waits for the game thread through
 * the subclass's joinGameThread, then detaches the view and clears the shared Display2 and
 * MediaCache2 state.
 */
package com.evsazo.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppMidlet;
import unnamed.CanvasWidget;
import unnamed.Display2;
import unnamed.MediaCache2;
import unnamed.ScreenManager;

/**
 * Base class that wraps an application midlet (AppMidlet) into an Android
 * activity. Acts as main android activity.
 */
public abstract class AndroidBridgeActivity extends Activity
{
	protected AppMidlet midlet;
	protected CanvasWidget display;
	protected View view;

	public AndroidBridgeActivity()
	{
		Display2.attach(this);
	}

	/**
	 * Reads the stream to its end one byte at a time. Any source other than a ByteArrayInputStream
	 * is buffered, so each read does not reach the underlying stream. Any exception makes it
	 * return null. The stream is left open.
	 */
	public static byte[] readStream(InputStream is)
	{
		try
		{
			InputStream in;
			if (!(is instanceof ByteArrayInputStream))
			{
				in = new BufferedInputStream(is);
			}
			else
			{
				in = is;
			}
			// available() only sizes the first buffer: zero or a negative value falls back to 1024
			// bytes, and the buffer grows as needed.
			int available = in.available();
			ByteArrayOutputStream bos = new ByteArrayOutputStream(
					available <= 0 ? 1024 : available);
			int inByte;
			while ((inByte = in.read()) != -1)
			{
				bos.write(inByte);
			}
			return bos.toByteArray();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Parses an asset as "key: value" lines, splitting at the first colon so that values may
	 * contain colons. Lines without a colon are skipped, and a repeated key keeps its last value.
	 * For example, "MIDlet-1: Game, /i.png, a.Main" maps "MIDlet-1" to "Game, /i.png, a.Main".
	 */
	private static Map readProperties(String fileName)
	{
		Map propMap = new HashMap();
		InputStream is;
		byte[] bytes;
		try
		{
			is = Display2.getActivity().getAssets().open(fileName);
			bytes = readStream(is);
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			throw new RuntimeException("Unable to open file " + fileName);
		}
		try
		{
			is.close();
		}
		catch (IOException e)
		{
		}
		// Decodes with the platform default charset; trim() also drops the '\r' that split("\n")
		// leaves on CRLF lines.
		String text = new String(bytes);
		String[] lines = text.split("\n");
		for (String line : lines)
		{
			int colon = line.indexOf(':');
			if (colon == -1)
			{
				continue;
			}
			String key = line.substring(0, colon).trim();
			String val = line.substring(colon + 1).trim();
			propMap.put(key, val);
		}
		return propMap;
	}

	// Load (merge) descriptor files of the application into map
	public static Map loadDescriptors()
	{
		// putAll lets javaDistrib.jad values override MANIFEST.MF values for keys present in both.
		Map propMap = readProperties("MANIFEST.MF");
		propMap.putAll(readProperties("javaDistrib.jad"));
		return propMap;
	}

	/**
	 * Set the canvas widget to be displayed by activity.
	 */
	public void setDisplay(CanvasWidget display)
	{
		this.display = display;
	}

	/**
	 * Get canvas widget which is going to be displayed.
	 */
	public CanvasWidget getCanvasWidget()
	{
		return display;
	}

	public void setFullscreen()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Called from AndroidBridgeActivity.onDestroy()
	 */
	protected void releaseResources()
	{
		MediaCache2.clear();
		ScreenManager.getInstance(midlet).setPlatform(null);
		if (view != null)
		{
			AndroidBridgeView v = (AndroidBridgeView) view;
			v.setDisplay(null);
			v.setActivity(null);
			SurfaceHolder holder = Display2.getSurfaceHolder();
			if (holder != null)
			{
				holder.removeCallback(v);
			}
		}
		midlet = null;
		display = null;
		view = null;
		Display2.setActivity(null);
		Display2.setView(null);
		Display2.setSurfaceHolder(null);
		Display2.clear();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Display2.setActivity(this);
		view = new AndroidBridgeView(this);
		Display2.setView(view);
		Map propMap = loadDescriptors();
		String midletEntry = (String) propMap.get("MIDlet-1");
		// The key was already stripped, so a value like "Game, /i.png, a.Main" has no colon:
		// indexOf gives -1 and substring(0) keeps it whole. Field 2 is then " a.Main", trimmed to
		// "a.Main".
		midletEntry = midletEntry.substring(midletEntry.indexOf(":") + 1);
		String midletClassName = midletEntry.split(",")[2].trim();
		try
		{
			Class midletClass = Class.forName(midletClassName);
			// newInstance needs an accessible no-argument constructor; any failure becomes a
			// RuntimeException that names the class.
			midlet = (AppMidlet) midletClass.newInstance();
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
			throw new RuntimeException(
					"Unable to create an instance of MIDlet class "
							+ midletClassName);
		}
		midlet.setProperties(propMap);
	}
	
	protected abstract void joinGameThread();

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// releaseResources nulls midlet, so a repeated onDestroy does nothing.
		if (midlet != null)
		{
			midlet.destroyApp(true);
			// Shared state is cleared only after the game thread has finished.
			joinGameThread();
			releaseResources();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		midlet.pauseApp();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		midlet.startApp();
	}
}
