/*
 * Forwards Android input and surface events to the canvas widget through WidgetUtil. The widget is
 * fetched lazily from the owning activity. Keys are translated by KeyMapper, touches use raw
 * screen coordinates, and trackball motion is accumulated into arrow-key taps. The widget is told
 * it is showing only while the surface exists and the view has a nonzero size, and hidden on any
 * loss of focus, loss of visibility or surface destruction. Each input handler sleeps briefly
 * after dispatching.
 */
package com.evsazo.android;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import unnamed.CanvasWidget;
import unnamed.Display2;
import unnamed.KeyMapper;
import unnamed.WidgetUtil;

public class AndroidBridgeView extends SurfaceView implements
		SurfaceHolder.Callback
{
	protected CanvasWidget display;
	protected AndroidBridgeActivity activity;
	private AudioManager audioManager;
	/**
	 * True between surfaceCreated and surfaceDestroyed; gates the showing notification.
	 */
	private boolean surfaceReady;
	// accumulated trackball movement along x and y not yet turned into key events
	private float trackX, trackY;

	public AndroidBridgeView(Context context)
	{
		super(context);
		Display2.attach(this);
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		// The context must be an AndroidBridgeActivity, otherwise the cast throws
		// ClassCastException.
		activity = (AndroidBridgeActivity) context;
	}

	private boolean hasSize()
	{
		return getWidth() > 0 && getHeight() > 0;
	}

	private void setVisible(boolean visible)
	{
		if (visible)
		{
			if (surfaceReady && hasSize())
			{
				WidgetUtil.notifyShowing(getCanvasWidget());
			}
		}
		else
		{
			WidgetUtil.notifyHidden(getCanvasWidget());
		}
	}

	public void setActivity(AndroidBridgeActivity activity)
	{
		this.activity = activity;
	}

	public void setDisplay(CanvasWidget display)
	{
		this.display = display;
	}

	/**
	 * Caches the activity's widget the first time it is non-null. Returns null while the activity
	 * has none or after setActivity(null).
	 */
	public CanvasWidget getCanvasWidget()
	{
		if (display == null && activity != null)
		{
			display = activity.getCanvasWidget();
		}
		return display;
	}

	/**
	 * Volume keys move the music stream one step down or up. onKeyDown still passes the same key
	 * on to the canvas.
	 */
	public void handleVolumeKey(int keyCode)
	{
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			if (audioManager == null)
			{
				audioManager = (AudioManager) Display2.getActivity()
						.getSystemService(Context.AUDIO_SERVICE);
			}
			int dir = (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) ? 
					AudioManager.ADJUST_LOWER : AudioManager.ADJUST_RAISE;
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, dir, 1);
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect)
	{
		setVisible(gainFocus);
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		handleVolumeKey(keyCode);
		int key = KeyMapper.mapKey(keyCode, event);
		WidgetUtil.sendKeyPress(getCanvasWidget(), key);
		try
		{
			// Blocks the calling thread for 35 ms after each press, spacing out successive events.
			Thread.sleep(35);
		}
		catch (InterruptedException ie)
		{
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		int key = KeyMapper.mapKey(keyCode, event);
		WidgetUtil.sendKeyRelease(getCanvasWidget(), key);
		try
		{
			Thread.sleep(35);
		}
		catch (InterruptedException ie)
		{
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		WidgetUtil.sendSizeChanged(getCanvasWidget(), w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Same lazy lookup as getCanvasWidget; display can still be null here.
		if (display==null && activity!=null){
			display = activity.getCanvasWidget();
		}
		// Raw coordinates are relative to the screen, not the view. Actions other than down, up
		// and move are ignored but still reported as handled.
		int x = Math.round(event.getRawX());
		int y = Math.round(event.getRawY());
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			WidgetUtil.sendPress(display, x, y);
			break;
		case MotionEvent.ACTION_UP:
			WidgetUtil.sendRelease(display, x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			WidgetUtil.sendDrag(display, x, y);
			break;
		}
		Thread.yield();
		try
		{
			Thread.sleep(50);
		}
		catch (InterruptedException ie)
		{
		}
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// trackball click
			WidgetUtil.sendKeyPress(getCanvasWidget(), -5);
			break;
		case MotionEvent.ACTION_UP:
			WidgetUtil.sendKeyRelease(getCanvasWidget(), -5);
			break;
		case MotionEvent.ACTION_MOVE:
			// Adds this event's motion to the unconsumed remainder. The key fires when the total
			// exceeds 0.75 either way, and 0.75 is taken off. For example, trackX 0.5 plus x 0.4
			// gives 0.9: key -4 is tapped and 0.15 is kept. At most one tap per axis per event.
			float dx = event.getX() + trackX;
			float dy = event.getY() + trackY;
			if (dx > 0f && dx > 0.75f || dx < 0f && dx < -0.75f)
			{
				// left
				int key = -3;
				boolean goRight = dx > 0;
				if (goRight)
				{
					key = -4; 
				}
				WidgetUtil.sendKeyPress(getCanvasWidget(), key);
				WidgetUtil.sendKeyRelease(getCanvasWidget(), key);
				if (goRight)
				{
					trackX = dx - 0.75f;
				}
				else
				{
					trackX = dx + 0.75f;
				}
			}
			else
			{
				trackX = dx;
			}
			// The vertical axis follows the same rule: -2 for positive dy, -1 otherwise.
			if (dy > 0f && dy > 0.75f || dy < 0f && dy < -0.75f)
			{
				// up
				int key = -1;
				boolean goDown = dy > 0;
				if (goDown)
				{
					key = -2;
				}
				WidgetUtil.sendKeyPress(getCanvasWidget(), key);
				WidgetUtil.sendKeyRelease(getCanvasWidget(), key);
				if (goDown)
				{
					trackY = dy - 0.75f;
				}
				else
				{
					trackY = dy + 0.75f;
				}
			}
			else
			{
				trackY = dy;
			}
			break;
		}
		try
		{
			Thread.sleep(35);
		}
		catch (InterruptedException ie)
		{
		}
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		setVisible(hasWindowFocus);
		super.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		setVisible(visibility == View.VISIBLE);
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{
		// The format is stored before the size is sent.
		Display2.setSurfaceFormat(format);
		WidgetUtil.sendSizeChanged(getCanvasWidget(), width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Publishes the holder to Display2 before visibility is reported.
		Display2.setSurfaceHolder(getHolder());
		surfaceReady = true;
		setVisible(true);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Display2.setSurfaceHolder(null);
		surfaceReady = false;
		setVisible(false);
	}
}
