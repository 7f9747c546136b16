/*
 * Runs one Robolectric test in two halves. First it acts as the AIR runtime: it creates the
 * extension's context and attaches an activity with a status listener that records event codes. It
 * then calls functions by name and waits for the UnzipEnd event of an asynchronous unzip. Then it
 * acts as a game: it starts the platform server, registers a game, opens the SDK login dialog,
 * registers an account over HTTP, signs in by filling and clicking the dialog, and opens the pay
 * page. Every wait goes through await, which drives the main looper.
 */
package com.elnera.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.calvoza.extention.CalvozaExtension;
import com.elnera.platform.PlatformServer;
import com.elnera.sdk.ElneraSDK;
import com.elnera.sdk.ElneraSDKInterface;
import com.elnera.sdk.MResource;
import com.elnera.sdk.PayActivity;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.util.AccessTokenKeeper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The example: the AIR runtime's part (loads the extension and calls some of its functions by
 * name) and a game's part (network init, sign-in through the login dialog, pay), against the
 * platform stand-in, on Android as Robolectric gives it.
 */
public class Example {

	/**
	 * Runs the test class without a JUnit launcher and turns its result into the exit status: 0
	 * when every test passed, 1 otherwise.
	 */
	public static void main(String[] args) {
		boolean ok = JUnitCore.runClasses(Run.class).wasSuccessful();
		System.exit(ok ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		/**
		 * Set by the anonymous callback's loginFinish; it is a field because the callback can't
		 * assign a local, and await polls it.
		 */
		private boolean signedIn;

		@Test
		public void run() throws Exception {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

			System.out.println("== the AIR runtime loads the extension");
			FREExtension extension = new CalvozaExtension();
			extension.initialize();
			FREContext ctx = extension.createContext("");
			// A thread-safe list, so the listener can add codes while await's condition reads
			// them.
			List<String> events = new CopyOnWriteArrayList<String>();
			ctx.attach(activity, (code, level) -> {
				System.out.println("status event " + code + " " + level);
				events.add(code);
			});
			FREObject info = ctx.getFunctions().get("GetSystemInfo").call(ctx, new FREObject[0]);
			System.out.println("GetSystemInfo OsInfo = " + info.getProperty("OsInfo").getAsString());
			System.out.println("getScreeninfo = " + ctx.getFunctions().get("getScreeninfo").call(ctx, new FREObject[0]).getAsString());
			System.out.println("listAssets = " + ctx.getFunctions().get("listAssets").call(ctx, new FREObject[0]).getAsString());
			// The unzip goes into the activity's cache directory; the file read at the end,
			// pack/sub/two.txt, must come out of the asset pack.zip under it.
			String target = activity.getCacheDir() + "/unpacked";
			FREObject started = ctx.getFunctions().get("RelativeUnzip").call(ctx,
					new FREObject[] { FREObject.newObject("pack.zip"), FREObject.newObject(target) });
			System.out.println("RelativeUnzip started = " + started.getAsBool());
			// RelativeUnzip only starts the work and returns true; the files can be read only
			// after the UnzipEnd status event arrives.
			await(() -> events.contains("UnzipEnd"));
			System.out.println("unpacked pack/sub/two.txt: " + new String(Files.readAllBytes(Paths.get(target, "pack/sub/two.txt"))).trim());

			System.out.println("== the game signs in through the SDK");
			PlatformServer platform = PlatformServer.start();
			// The same game id and 32-character key go to the server and to the SDK, so both sides
			// agree on the game.
			platform.addGame("7500088", "b121ea44d9b96582577d66186f548631", "zzxl", "0");
			ElneraSDK.initformInfo("7500088", "rw", "zzxl", "b121ea44d9b96582577d66186f548631", "");
			ElneraSDKInterface game = new ElneraSDKInterface() {
				public void loginFinish(Boolean loginResult, String ide, String userName, String tocken) {
					System.out.println("loginFinish(" + loginResult + ", id " + ide + ", " + userName + ", token " + tocken + ")");
					signedIn = true;
				}

				public void loginOutFinish() {
				}

				public void payFinish() {
					System.out.println("payFinish()");
				}

				public void animationFinish() {
				}

				public void webviewFinish() {
				}

				public void exitGameFinish() {
				}

				public void exitGameCancle() {
				}
			};
			ElneraSDK.login(activity, 0, true, false, game);
			int login = MResource.getIdByName(activity, "id", "dialog_login");
			// Waits until the latest dialog holds the login button, which shows that the SDK's
			// login dialog is up; the button id is looked up by name, as the SDK's own views are.
			await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(login) != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Read after the dialog shows, so the keys stored in preferences are there to print
			// and to go into the register request.
			AccessTokenKeeper keys = new AccessTokenKeeper(activity);
			System.out.println("network init done, public key " + keys.getPublicKey());

			// an account made beforehand on the platform
			HttpURLConnection register = (HttpURLConnection) new URL(HttpUtil.elneRa_GetRegisterURL("1.0", "example_player", "example1",
					"3", "", "rw", keys.getPublicKey(), "7500088", "0", keys.getSecretKey())).openConnection();
			// getResponseCode sends the request and blocks for the answer, so the account exists
			// before the dialog's fields are filled.
			System.out.println("account example_player registered: HTTP " + register.getResponseCode());
			((EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "edit_dialog_input_account"))).setText("example_player");
			((EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "edit_dialog_input_pwd"))).setText("example1");
			// The click runs the dialog's sign-in; loginFinish sets signedIn, which the next await
			// waits for.
			dialog.findViewById(login).performClick();
			await(() -> signedIn);

			ElneraSDK.pay(activity, "example_player", "3", "first pay", game);
			// Robolectric records started activities instead of running them, so the pay intent is
			// taken here and PayActivity is built from it by hand.
			Intent payPage = shadowOf(activity).getNextStartedActivity();
			PayActivity pay = Robolectric.buildActivity(PayActivity.class, payPage).setup().get();
			WebView page = pay.findViewById(MResource.getIdByName(activity, "id", "payWV"));
			System.out.println("pay page loads " + shadowOf(page).getLastLoadedUrl());
			pay.findViewById(MResource.getIdByName(activity, "id", "pay_back")).performClick();
		}

		/** runs the main looper until the condition holds */
		private static void await(BooleanSupplier done) throws InterruptedException {
			// At most 500 rounds of 20 ms, about 10 seconds; each round first runs what is queued
			// on the main looper, so posted UI work such as dialogs and callbacks gets done.
			for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			// Checked once more after the loop, so a condition met in the last round still passes;
			// otherwise the run fails with no answer.
			if (!done.getAsBoolean()) {
				throw new IllegalStateException("no answer");
			}
		}
	}
}
