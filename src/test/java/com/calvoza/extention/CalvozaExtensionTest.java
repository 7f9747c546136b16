/*
 * Drives the extension as the AIR runtime does. Each test gets a fresh Robolectric activity and
 * context whose status listener stores every event as its code, a space and its level, plus a
 * fresh temporary directory, and calls functions by name through call. Background work is awaited
 * by event code through Jobs.await, and results are checked by reading the files back. Zips are
 * built on the fly, while asset cases use the test assets pack and pack.zip.
 */
package com.calvoza.extention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.view.WindowManager;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.calvoza.utils.zip.IUnzipCallback;
import com.calvoza.utils.zip.MultiStreamUnzipUtil;
import com.elnera.sdk.Jobs;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Calls each function of the extension by name, as the AIR runtime does. */
@RunWith(RobolectricTestRunner.class)
public class CalvozaExtensionTest {
	private Activity activity;
	private FREContext ctx;
	private List<String> events = new CopyOnWriteArrayList<String>();
	private File dir;

	@Before
	public void start() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ctx = new CalvozaExtension().createContext("");
		// Each event is code, space, level, for example "UnzipEnd " with an empty level;
		// awaitEvent and progress rely on that form.
		ctx.attach(activity, (code, level) -> events.add(code + " " + level));
		dir = Files.createTempDirectory("ext").toFile();
	}

	private FREObject call(String name, Object... args) throws Exception {
		FREObject[] fre = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			// Integers become int objects and every other argument is cast to String.
			fre[i] = args[i] instanceof Integer ? FREObject.newObject((Integer) args[i]) : FREObject.newObject((String) args[i]);
		}
		return ctx.getFunctions().get(name).call(ctx, fre);
	}

	private void awaitEvent(String code) {
		// Matching on the code plus a space keeps one code from matching a longer code that starts
		// with it.
		Jobs.await(() -> events.stream().anyMatch(e -> e.startsWith(code + " ")));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/** a zip with a folder entry and the given files */
	private File zip(String... names) throws Exception {
		File zip = new File(dir, "test.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// A folder entry comes first, so every zip also checks that folders are not counted as
		// files.
		out.putNextEntry(new ZipEntry("d/"));
		for (String name : names) {
			out.putNextEntry(new ZipEntry(name));
			out.write(("text of " + name).getBytes("UTF-8"));
		}
		out.close();
		return zip;
	}

	private List<Integer> progress() throws Exception {
		List<Integer> current = new ArrayList<Integer>();
		for (String e : events) {
			if (e.startsWith("UnzipProgress ")) {
				// 14 is the length of "UnzipProgress ", so what follows is the JSON level.
				current.add(new JSONObject(e.substring(14)).getInt("current"));
			}
		}
		// Sorted because files may finish in any order across threads; each file must appear once.
		current.sort(null);
		return current;
	}

	@Test
	public void copyApkFileCopiesAnAssetFolderAndFile() throws Exception {
		// Robolectric lists "pack" as one.txt and sub/two.txt, so a folder inside a folder is not
		// copied here as it is on a device: the test copies a folder and a file
		assertTrue(call("copyApkFile", "pack/sub", dir + "/out").getAsBool());
		awaitEvent("copyApkFile_succ");
		assertEquals("level two\n", read(new File(dir, "out/two.txt")));
		// Cleared so the next wait can't be met by the first copy's success event.
		events.clear();
		call("copyApkFile", "pack/one.txt", dir + "/one.txt");
		awaitEvent("copyApkFile_succ");
		assertEquals("level one\n", read(new File(dir, "one.txt")));

		call("copyApkFile", "no-such-asset", dir + "/none");
		awaitEvent("copyApkFile_fail");
	}

	@Test
	public void readApkFileAsBytesGivesTheAssetsBytes() throws Exception {
		FREByteArray bytes = (FREByteArray) call("readApkFileAsBytes", "pack/one.txt");
		// pack/one.txt holds "level one" and a newline, 10 bytes.
		assertEquals(10, bytes.getProperty("length").getAsInt());
		// acquire comes before getBytes hands out the buffer.
		bytes.acquire();
		byte[] read = new byte[10];
		bytes.getBytes().get(read);
		assertEquals("level one\n", new String(read, "UTF-8"));

		// A missing asset gives back a string naming the path instead of a byte array.
		assertTrue(call("readApkFileAsBytes", "pack/none.txt").getAsString().contains("pack/none.txt"));
	}

	/** a device whose Wi-Fi service can't be had */
	public static class NoWifiActivity extends Activity {
		@Override
		public Object getSystemService(String name) {
			// null only for the Wi-Fi service, so GetSystemInfo meets a missing service while the
			// rest works.
			return Context.WIFI_SERVICE.equals(name) ? null : super.getSystemService(name);
		}
	}

	@Test
	public void getSystemInfoGivesTheBuildAndPhoneFields() throws Exception {
		FREObject info = call("GetSystemInfo");
		// 35 is the SDK_INT this run reports; OsInfo joins model, that level and release with
		// dashes.
		assertEquals(35, info.getProperty("VERSION").getProperty("SDK_INT").getAsInt());
		assertEquals(Build.MODEL + "-35-" + Build.VERSION.RELEASE, info.getProperty("OsInfo").getAsString());
		assertNull(info.getProperty("error_info"));

		// Attached with a null listener, since this part checks only the returned object.
		ctx.attach(Robolectric.buildActivity(NoWifiActivity.class).setup().get(), null);
		info = call("GetSystemInfo");
		assertEquals(Build.BRAND, info.getProperty("BRAND").getAsString());
		// With Wi-Fi missing, the Build fields are still filled, error_info is set and OsInfo is
		// left out.
		assertNotNull(info.getProperty("error_info"));
		assertNull(info.getProperty("OsInfo"));
	}

	@Test
	public void unzipFunctionsExtractFilesAndAssets() throws Exception {
		File zip = zip("d/a.txt", "b.txt");
		assertTrue(call("Unzip", zip.getPath(), dir + "/u").getAsBool());
		awaitEvent("UnzipEnd");
		assertEquals("text of d/a.txt", read(new File(dir, "u/d/a.txt")));
		assertEquals("text of b.txt", read(new File(dir, "u/b.txt")));
		// Three entries, d/, d/a.txt and b.txt, give UnzipStart and then two progress events; the
		// second, events.get(2), says total 2 and current 2, so the folder entry is not counted.
		assertTrue(events.get(0).startsWith("UnzipStart "));
		assertEquals("{\"total\":\"2\",\"current\":\"2\",\"name\":\"b.txt\"}", events.get(2).substring(14));

		// Both relative variants read pack.zip from the assets, not from a file path.
		for (String name : new String[] { "RelativeUnzip", "ConRelativeUnzip" }) {
			events.clear();
			call(name, "pack.zip", dir + "/" + name);
			awaitEvent("UnzipEnd");
			assertEquals("level two\n", read(new File(dir, name + "/pack/sub/two.txt")));
		}
	}

	@Test
	public void concurrentUnzipSplitsTheFilesOverTheThreads() throws Exception {
		File zip = zip("1", "2", "3", "4", "5");
		// 5 files over 2 threads; the sorted progress counts must still be 1 to 5, with no repeats
		// or gaps.
		call("ConUnzip", zip.getPath(), dir + "/c", 2);
		awaitEvent("UnzipEnd");
		assertEquals(List.of(1, 2, 3, 4, 5), progress());
		assertEquals("text of 5", read(new File(dir, "c/5")));

		events.clear();
		// More threads, 4, than files, 3: each file is still reported exactly once.
		call("ConUnzip", zip(("1,2,3").split(",")).getPath(), dir + "/few", 4);
		awaitEvent("UnzipEnd");
		assertEquals(List.of(1, 2, 3), progress());
	}

	@Test
	public void unzipRefusesABrokenZipAndEntriesOutsideTheTarget() throws Exception {
		// An entry named ../evil.txt would land beside the target; the unzip must fail and write
		// nothing there.
		File zip = zip("../evil.txt");
		call("Unzip", zip.getPath(), dir + "/e");
		awaitEvent("UnzipFailed");
		assertFalse(new File(dir, "evil.txt").exists());

		File broken = new File(dir, "broken.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(broken));
		out.putNextEntry(new ZipEntry("noise"));
		// Random bytes from a fixed seed hardly compress, so the entry's data stays long; keeping
		// only the first 10000 bytes cuts off the data and the zip's end records.
		byte[] noise = new byte[20000];
		new Random(7).nextBytes(noise);
		out.write(noise);
		out.close();
		Files.write(broken.toPath(), Arrays.copyOf(Files.readAllBytes(broken.toPath()), 10000));
		events.clear();
		call("ConUnzip", broken.getPath(), dir + "/b");
		awaitEvent("UnzipFailed");
		// A failed unzip must not also report an end.
		assertFalse(events.stream().anyMatch(e -> e.startsWith("UnzipEnd")));
	}

	@Test
	public void multiStreamUnzipExtractsWithFiveThreads() throws Exception {
		final File zip = zip("1", "2", "3", "4", "5", "6", "7");
		final List<String> ends = new CopyOnWriteArrayList<String>();
		// getZipInputStream opens a new FileInputStream on each call, so every caller reads the
		// zip from its start.
		MultiStreamUnzipUtil.unzip("seven", dir + "/m", new IUnzipCallback() {
			public InputStream getZipInputStream() throws Exception {
				return new FileInputStream(zip);
			}

			public void start(String zipname) {
			}

			public void progress(int total, int current, String zipname) {
			}

			public void error(Exception e) {
				ends.add("error " + e);
			}

			public void end(String zipname) {
				ends.add(zipname);
			}
		});
		// Waits for the first end or error; the end name is the zip name followed by cost:, so an
		// error string fails the next check.
		Jobs.await(() -> !ends.isEmpty());
		assertTrue(ends.get(0).startsWith("seven cost:"));
		for (int i = 1; i <= 7; i++) {
			assertEquals("text of " + i, read(new File(dir, "m/" + i)));
		}
	}

	@Test
	public void flagsAndScreenFunctions() throws Exception {
		assertFalse(call("isSupportUserCenter").getAsBool());
		assertFalse(call("isSupportBBS").getAsBool());
		assertFalse(call("isSupportUpdate").getAsBool());
		assertEquals(activity.getResources().getConfiguration().orientation, call("GetOrientation").getAsInt());
		JSONObject screen = new JSONObject(call("getScreeninfo").getAsString());
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, screen.getInt("widthPixels"));
		// Semicolons go around the list so pack.zip is matched as a whole name, even when it comes
		// first or last.
		assertTrue((";" + call("listAssets").getAsString() + ";").contains(";pack.zip;"));
		assertTrue(call("setNodark").getAsBool());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void appRestartStartsTheLaunchIntentThenEndsTheProcess() throws Exception {
		// the game's launcher activity, which the AIR app declares
		ComponentName game = new ComponentName(activity, "air.Game");
		// Registers the launcher activity and its MAIN/LAUNCHER filter so the package manager can
		// resolve a launch intent for this package.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, launcher);

		// The list Jobs.exits returns must be exactly [0] for appRestart; the lambda can't throw
		// checked exceptions, so they are rethrown as AssertionError.
		assertEquals(List.of(0), Jobs.exits(() -> {
			try {
				call("appRestart");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}));
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(game, restart.getComponent());
		// The restart intent must target the launcher activity and carry CLEAR_TOP.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void forcedUpdateApkDownloadsAndAsksToInstall() throws Exception {
		// Port 0 lets the system pick a free port, read back below through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Paths ending in /missing.apk get 404 with no body; any other path gets a body naming
			// the path, so the saved file shows which URL was fetched.
			if (exchange.getRequestURI().getPath().endsWith("/missing.apk")) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] apk = ("apk at " + exchange.getRequestURI().getPath()).getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://localhost:" + server.getAddress().getPort() + "/apks/";
			// The URL and apkName are joined, so game.apk is fetched from /apks/game.apk and saved
			// under external storage with that name.
			call("ForcedUpdateApk", "{\"url\":\"" + url + "\",\"apkName\":\"game.apk\"}");
			// startSetUp is sent just before the install screen is asked for
			Jobs.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
			assertTrue(events.contains("startSetUp "));
			assertTrue(events.indexOf("ForcedUpdateSuccess {\"msg\":\"game.apk\"}") >= 0);
			File apk = new File(Environment.getExternalStorageDirectory(), "game.apk");
			assertEquals("apk at /apks/game.apk", read(apk));
			Intent install = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());

			events.clear();
			call("ForcedUpdateApk", "{\"url\":\"" + url + "\",\"apkName\":\"../game.apk\"}");
			// Checked at once, without waiting: a name with .. is refused before any download, and
			// its failure event is sent before the call returns.
			assertTrue(events.get(0).startsWith("ForcedUpdateFailed "));

			// a package the server doesn't have is not installed, and the game hears of it
			events.clear();
			call("ForcedUpdateApk", "{\"url\":\"" + url + "\",\"apkName\":\"missing.apk\"}");
			awaitEvent("ForcedUpdateFailed");
			assertFalse(events.contains("startSetUp "));
			assertNull(shadowOf(activity).getNextStartedActivity());

			// no installer takes the package
			shadowOf(activity.getApplication()).checkActivities(true);
			events.clear();
			call("ForcedUpdateApk", "{\"url\":\"" + url + "\",\"apkName\":\"game.apk\"}");
			awaitEvent("ForcedUpdateFailed");
			assertTrue(events.contains("startSetUp "));
		} finally {
			// Stopped in finally so a failed assert doesn't leave the server running on its port.
			server.stop(0);
		}
	}
}
