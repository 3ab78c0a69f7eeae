/*
 * Game activity that saves the GameEngine state into the instance bundle under "savedInstance".
 * The state is restored when setDisplay first receives a GameEngine after a restore. On destroy,
 * it waits for the engine's thread and clears its static references.
 */
package com.nornelor.android.ninjastrike2;

import android.os.Bundle;

import com.evsazo.android.AndroidBridgeActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import unnamed.CanvasWidget;
import unnamed.GameEngine;

public class NinjaStrike2Activity extends AndroidBridgeActivity {
	private Bundle restoredState;

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
    	// the game's canvas is made in onResume, after this: setDisplay hands the state on
    	restoredState = savedInstanceState;
    }

	@Override
	public void setDisplay(CanvasWidget display)
	{
		super.setDisplay(display);
    	// restoredState is nulled after loading, so later setDisplay calls never reload the old
    	// state.
    	if (display instanceof GameEngine && restoredState != null){
    		byte[] data = restoredState.getByteArray("savedInstance");
    		ByteArrayInputStream bis = new ByteArrayInputStream(data);
    		((GameEngine)display).loadState(bis);
    		restoredState = null;
    	}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		if (display instanceof GameEngine){
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			((GameEngine)display).saveState(bos);
			outState.putByteArray("savedInstance", bos.toByteArray());
		}
	}

	@Override
	protected void joinGameThread()
	{
		// Retries join after each interrupt until the thread has ended. Only then are the static
		// thread and instance cleared.
		Thread t = GameEngine.getThread();
		boolean retry = true;
		while (retry)
		{
			try
			{
				t.join();
				retry = false;
				GameEngine.setThread(null);
				GameEngine.instance = null;
			}
			catch (InterruptedException e)
			{
			}
		}
	}

}
