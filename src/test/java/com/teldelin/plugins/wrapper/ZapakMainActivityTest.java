/*
 * Runs ZapakMainActivity under Robolectric against the billing stub and the local
 * SubscriptionServer, which refuses every check and purchase, and checks which dialog or product
 * buttons appear and which requests reach the server. Each test starts the server, or leaves it
 * down, then builds the activity and polls with await. Network calls finish on background threads,
 * so await idles the main looper between 20 ms sleeps. resetStatics clears the static billing and
 * server state before every test, and stopServer shuts the server afterwards. Every test ends by
 * asserting that no other activity was started, so the game is never launched.
 */
package com.teldelin.plugins.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.teldelin.plugins.iap.RGIAPManager;
import com.teldelin.subscription.SubscriptionServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ZapakMainActivityTest
{
	/**
	 * Set only by startUntilPurchaseView; tests that build the activity directly leave it null, so
	 * only tests that use startUntilPurchaseView may call controller.pause().
	 */
	private ActivityController<ZapakMainActivity> controller;
	private ZapakMainActivity activity;

	@Before
	public void resetStatics() throws Exception
	{
		// RGIAPManager keeps its billing client and SKUs in statics, which outlive a test in this JVM
		for (String name : new String[] {"billingClient", "purchaseCompleteListener"})
		{
			Field field = RGIAPManager.class.getDeclaredField(name);
			field.setAccessible(true);
			// The fields are static, so the receiver passed to set is null.
			field.set(null, null);
		}
		Field skus = RGIAPManager.class.getDeclaredField("globalSkuHashSet");
		skus.setAccessible(true);
		((HashSet<?>) skus.get(null)).clear();
		// Clears any grant left by completedPurchaseIsRefusedByServer, so the next billing flow
		// answers USER_CANCELED.
		BillingClient.grantNextPurchase(null);
		// The list is static, and the request counts asserted below rely on it starting empty.
		SubscriptionServer.requests.clear();
	}

	@After
	public void stopServer()
	{
		// Runs even after a failed test, so the next start() binds the port again; stop() does
		// nothing when the server was never started.
		SubscriptionServer.stop();
	}

	@Test
	public void refusedCheckOffersOneButtonPerProduct() throws Exception
	{
		SubscriptionServer.start();
		List<TextView> buttons = startUntilPurchaseView();
		// The expected buttons come from the same view config asset, so the count follows the
		// config rather than a constant.
		ZapakConfigData products = ZapakConfigData.parseJson(ZapakWrapperUtil.readFileFromAsset(activity, "zapak_wrapper_config_data_for_view.json"));
		assertEquals(products.iapDetails.size(), buttons.size());
		for (ZapakIAPConfigData product : products.iapDetails)
		{
			assertTrue(product.productId, buttonFor(buttons, product.productId) != null);
		}
		// Each recorded request is the path, a space, then the body, and the subscription check
		// must come first.
		assertTrue(SubscriptionServer.requests.get(0).startsWith("/subscription/check "));
		assertGameNotLaunched();
	}

	@Test
	public void unpaidPurchaseShowsActivationFailed() throws Exception
	{
		SubscriptionServer.start();
		// No purchase was granted, so billing answers USER_CANCELED and the activity must report
		// that activation failed.
		buttonFor(startUntilPurchaseView(), "ninjastrike2_monthly").performClick();
		awaitDialog("activation has failed");
		// the tap went to billing, which answered unpaid
		assertTrue("no unpaid answer from billing", ShadowLog.getLogsForTag("ZapakMainActivity->>").stream().anyMatch(log -> log.msg.contains("responseCode: USER_CANCELED")));
		// Only the initial check reached the server: an unpaid answer sends no purchase.
		assertEquals(1, SubscriptionServer.requests.size());
		assertGameNotLaunched();
	}

	@Test
	public void completedPurchaseIsRefusedByServer() throws Exception
	{
		SubscriptionServer.start();
		TextView button = buttonFor(startUntilPurchaseView(), "ninjastrike2_monthly");
		// Granted just before the click, so this flow answers OK with a token of the form
		// token.ninjastrike2_monthly.N.
		BillingClient.grantNextPurchase("ninjastrike2_monthly");
		button.performClick();
		awaitDialog("verification has failed");
		// The last request is the purchase that follows billing's OK. It carries the token, the
		// product id and type subs.
		String sent = SubscriptionServer.requests.get(SubscriptionServer.requests.size() - 1);
		assertTrue(sent, sent.startsWith("/subscription/purchase ") && sent.contains("\"purchaseToken\":\"token.ninjastrike2_monthly.")
				&& sent.contains("\"subscriptionId\":\"ninjastrike2_monthly\"") && sent.contains("\"productType\":\"subs\""));
		assertGameNotLaunched();
	}

	@Test
	public void serverDownShowsCheckingFailedAndRetryAsksAgain() throws Exception
	{
		// The server is not started yet, so the first check cannot connect; the controller is not
		// kept here.
		activity = Robolectric.buildActivity(ZapakMainActivity.class).setup().get();
		AlertDialog dialog = awaitDialog("checking has failed");
		// Started only now, so the retry from the positive button is the single request the server
		// records.
		SubscriptionServer.start();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// await treats null as not yet, so an empty list maps to null and a found list to TRUE.
		await("purchase view", () -> buttons().isEmpty() ? null : Boolean.TRUE);
		assertEquals(1, SubscriptionServer.requests.size());
		assertGameNotLaunched();
	}

	@Test
	public void backAsksToExitAndExitFinishes() throws Exception
	{
		SubscriptionServer.start();
		startUntilPurchaseView();
		activity.onBackPressed();
		AlertDialog dialog = awaitDialog("exit");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("finish", () -> activity.isFinishing() ? Boolean.TRUE : null);
		// the finished activity's pause cancels its dialogs: that starts no new check
		controller.pause();
		// Polls for 3 s of real time, idling the looper every 20 ms and asserting the count on
		// each pass, so a late check fails at once.
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20))
		{
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("checks after Exit", 1, SubscriptionServer.requests.size());
		}
		assertGameNotLaunched();
	}

	@Test
	public void withNoReadableViewConfigBackAndCancelOnTheExitDialogShowCheckingFailed() throws Exception
	{
		SubscriptionServer.start();
		// the stand-in serves no view config, and the copy saved by an earlier start is not JSON
		ZapakWrapperUtil.saveFileToPrivateStorage(RuntimeEnvironment.getApplication(), "zapak_wrapper_data_for_view", "<html>");
		activity = Robolectric.buildActivity(ZapakMainActivity.class).setup().get();
		AlertDialog error = awaitDialog("Error in communication");
		// BACK asks to exit, and Cancel checks the subscription again
		error.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		awaitDialog("exit").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		awaitDialog("checking has failed");
		assertEquals(1, SubscriptionServer.requests.size());
		assertGameNotLaunched();
	}

	/**
	 * Keeps the controller for later lifecycle calls, then waits until at least one product button
	 * exists.
	 */
	private List<TextView> startUntilPurchaseView()
	{
		controller = Robolectric.buildActivity(ZapakMainActivity.class).setup();
		activity = controller.get();
		// An empty list maps to null so await keeps polling. On success buttons() runs again, and
		// that second list is returned.
		return await("purchase view", () -> buttons().isEmpty() ? null : buttons());
	}

	/** The product buttons: the views whose click goes to the activity. */
	private List<TextView> buttons()
	{
		List<TextView> found = new ArrayList<>();
		collect(activity.findViewById(android.R.id.content), found);
		return found;
	}

	/**
	 * Depth-first walk: a TextView counts only if its click listener is the activity itself, and
	 * children are visited in order, so buttons come back in layout order.
	 */
	private void collect(View view, List<TextView> found)
	{
		if (view instanceof TextView && shadowOf(view).getOnClickListener() == activity)
		{
			found.add((TextView) view);
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				collect(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/**
	 * Reparses the config on each call and matches on a prefix: a description D matches a button
	 * whose text starts with "D @ ". Returns null when none matches.
	 */
	private TextView buttonFor(List<TextView> buttons, String productId)
	{
		String description = ZapakConfigData.parseJson(ZapakWrapperUtil.readFileFromAsset(activity, "zapak_wrapper_config_data_for_view.json"))
				.getDescriptionOfIAPItem(productId);
		for (TextView button : buttons)
		{
			if (button.getText().toString().startsWith(description + " @ "))
			{
				return button;
			}
		}
		return null;
	}

	private AlertDialog awaitDialog(final String text)
	{
		// Only the most recent dialog is examined; it must be showing and its message must contain
		// the text, so earlier dialogs are ignored.
		return await("dialog \"" + text + "\"", () -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage().toString().contains(text) ? dialog : null;
		});
	}

	private void assertGameNotLaunched()
	{
		// Idles first, so that a start posted to the main looper is recorded before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Network calls run on background threads: run the main looper between polls, for at most 15 s. */
	private static <T> T await(String what, Supplier<T> probe)
	{
		// The deadline is in real time, since the work being awaited runs on real threads.
		long end = System.currentTimeMillis() + 15000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			T value = probe.get();
			if (value != null)
			{
				return value;
			}
			// Checked after the probe, so a value that appears right at the deadline still counts;
			// fail throws, which ends the loop.
			if (System.currentTimeMillis() > end)
			{
				fail("timed out waiting for " + what);
			}
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				// Wrapped as unchecked so that callers need no throws clause.
				throw new RuntimeException(e);
			}
		}
	}
}
