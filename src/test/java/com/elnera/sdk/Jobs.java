package com.elnera.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

/** Waits for work on other threads, running the main looper meanwhile. */
public class Jobs {

	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** runs the action with System.exit refused, and gives the exit codes that it asked for */
	@SuppressWarnings("removal")
	public static List<Integer> exits(Runnable action) {
		final List<Integer> codes = new ArrayList<Integer>();
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				codes.add(status);
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			action.run();
		} catch (SecurityException e) {
			// the exit that was refused
		} finally {
			System.setSecurityManager(before);
		}
		return codes;
	}

	/** waits for a toast and gives its text */
	public static String toast() {
		await(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
