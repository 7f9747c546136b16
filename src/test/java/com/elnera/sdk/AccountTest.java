package com.elnera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.elnera.platform.PlatformServer;
import com.elnera.sdk.util.AccessTokenKeeper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private PlatformServer platform;
	private Activity activity;
	private Game game = new Game();

	@Before
	public void start() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		platform = Game.platform("0");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private Dialog loginDialog() {
		Jobs.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(MResource.getIdByName(activity, "id", "dialog_login")) != null);
		return ShadowDialog.getLatestDialog();
	}

	private void type(Dialog dialog, String id, String text) {
		((EditText) dialog.findViewById(MResource.getIdByName(activity, "id", id))).setText(text);
	}

	@Test
	public void loginDialogSignsIn() throws Exception {
		ElneraSDK.login(activity, 0, true, false, game);
		Dialog dialog = loginDialog();
		assertTrue(new AccessTokenKeeper(activity).getInitState());
		Game.register(activity, "player_one", "secret1");
		Game.register(activity, "player_two", "secret2");
		type(dialog, "edit_dialog_input_account", "player_two");
		type(dialog, "edit_dialog_input_pwd", "secret2");
		dialog.findViewById(MResource.getIdByName(activity, "id", "dialog_login")).performClick();
		System.out.println("LAST " + game.last());
	}
}
