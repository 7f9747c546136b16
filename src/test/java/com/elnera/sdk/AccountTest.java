/*
 * Drives the SDK's account flows under Robolectric against a local PlatformServer: the login
 * dialog and login screen, auto sign-in, registration, password reset, the personal centre and
 * sign-out. start() runs before each test: it starts the server with the game added and clears the
 * static login token. The helpers find views by resource name through MResource, type and click,
 * and follow each started activity with opened(). Game records the SDK's callbacks, so tests read
 * the newest one with game.last(), and Jobs.await polls for background work. Accounts are made on
 * the server directly with Game.register, which needs the keys that network init stores, so it is
 * called only once init is known to have finished.
 */
package com.elnera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elnera.platform.PlatformServer;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in and account jobs, against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Kept so tests can take the network down and read the verification codes and advert events
	 * the server holds.
	 */
	private PlatformServer platform;
	private Activity activity;
	/**
	 * JUnit builds a new instance for each test, so the recorded calls start empty every time.
	 */
	private Game game = new Game();

	@Before
	public void start() throws Exception {
		platform = Game.platform("0");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The token is static and outlives a test, so it is cleared to let each test start signed
		// out.
		Users.setLogin_tocken("");
	}

	/**
	 * Resource ids are looked up by name at run time; any screen other than a Dialog or an
	 * Activity fails the cast.
	 */
	private View view(Object screen, String id) {
		int res = MResource.getIdByName(activity, "id", id);
		return screen instanceof Dialog ? ((Dialog) screen).findViewById(res) : ((Activity) screen).findViewById(res);
	}

	private void type(Object screen, String id, String text) {
		((EditText) view(screen, id)).setText(text);
	}

	/**
	 * The click listener runs at once, but network work it starts may finish later, so callers
	 * wait on its effects.
	 */
	private void click(Object screen, String id) {
		view(screen, id).performClick();
	}

	/** the next page the SDK opens, running */
	private <T extends Activity> T opened(Class<T> page) {
		// The SDK may start the page from a background job, so this waits; peeking leaves the
		// intent queued for the next line, which takes it off the queue.
		Jobs.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		// The page is built with the same intent so its extras reach it.
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	private SharedPreferences prefs(String name) {
		return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private String nextToast() {
		// Toasts recorded so far are cleared before waiting, so an earlier toast with the same
		// text cannot pass the check.
		ShadowToast.reset();
		return Jobs.toast();
	}

	private Dialog loginDialog() {
		int login = MResource.getIdByName(activity, "id", "dialog_login");
		// The newest dialog may be a progress dialog, so this waits until the newest one holds the
		// login button.
		Jobs.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(login) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** network init, then the given account signs in through the login dialog */
	private void signIn(String name, String password) throws Exception {
		// With the alert flag true, login shows the dialog rather than opening the login screen.
		ElneraSDK.login(activity, 0, true, false, game);
		signInToDialog(name, password);
		// Callbacks are recorded as "loginFinish <result> <ide> <name> <token>", so this prefix
		// means success.
		assertTrue(game.last().startsWith("loginFinish true "));
	}

	/** the given account, registered, signs in through the login dialog now showing */
	private void signInToDialog(String name, String password) throws Exception {
		Dialog dialog = loginDialog();
		// Registered only after the dialog shows, because network init must have stored the keys
		// the registration URL is signed with.
		Game.register(activity, name, password);
		type(dialog, "edit_dialog_input_account", name);
		type(dialog, "edit_dialog_input_pwd", password);
		click(dialog, "dialog_login");
	}

	@Test
	public void loginDialogSignsInAfterNetworkInit() throws Exception {
		ElneraSDK.login(activity, 0, true, false, game);
		Dialog dialog = loginDialog();
		// The dialog appears only after init, so its toast and the stored init state are already
		// there.
		assertEquals("网络初始化成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new AccessTokenKeeper(activity).getInitState());
		Game.register(activity, "player_one", "secret1");
		Game.register(activity, "player_two", "secret2");

		// With both fields empty the click is refused on the spot, without a request.
		click(dialog, "dialog_login");
		assertEquals("请输入通行证账号", ShadowToast.getTextOfLatestToast());
		type(dialog, "edit_dialog_input_account", "player_two");
		type(dialog, "edit_dialog_input_pwd", "secret1");
		click(dialog, "dialog_login");
		assertEquals("账号或密码错误", nextToast());
		// A refused password gives the player a toast but sends the game no callback.
		assertTrue(game.calls.isEmpty());

		type(dialog, "edit_dialog_input_pwd", "secret2");
		((CheckBox) view(dialog, "autoLogin")).setChecked(false);
		click(dialog, "dialog_login");
		// Split on spaces, e.g. "loginFinish true x player_two <token>" gives five parts: index 1
		// is the result, 3 the name, 4 the token.
		String[] finish = game.last().split(" ");
		assertEquals("true", finish[1]);
		assertEquals("player_two", finish[3]);
		assertEquals(Users.getLogin_tocken(), finish[4]);
		assertEquals(32, finish[4].length());
		// The password is kept under the account name, 3DES-encrypted, so decrypting it must
		// return the typed value.
		assertEquals("secret2", ZQSDK_3DesKey.DES3_Decrypt(prefs("passwordFile").getString("player_two", "")));
		// Unchecking auto-login before signing in is stored as state false.
		assertFalse(prefs("autoLoginInfo").getBoolean("state", true));
		((CheckBox) view(dialog, "autoLogin")).setChecked(true);
	}

	@Test
	public void loginScreenSignsInDirectlyAndAfterTheAnimation() throws Exception {
		// The alert flag false and the fourth argument true send the player to LoginActivity; init
		// is awaited since nothing else marks it.
		ElneraSDK.login(activity, 0, false, true, game);
		Jobs.await(() -> new AccessTokenKeeper(activity).getInitState());
		Game.register(activity, "screen_user", "pass_word");
		LoginActivity screen = opened(LoginActivity.class);
		type(screen, "login_username", "screen_user");
		type(screen, "login_password", "pass_word");
		click(screen, "login_button");
		assertTrue(game.last().startsWith("loginFinish true "));
		assertTrue(game.last().contains(" screen_user "));
		// A successful sign-in closes the login screen and saves the name and token for auto
		// sign-in.
		assertTrue(screen.isFinishing());
		assertEquals("screen_user", prefs("autoLoginInfo").getString("name", ""));
		assertEquals(Users.getLogin_tocken(), prefs("autoLoginInfo").getString("token", ""));

		// A second argument of 1 opens LoginAnimation first; focus starts its wait, and idling 2 s
		// lets it finish and open the login screen.
		ElneraSDK.login(activity, 1, false, true, game);
		LoginAnimation animation = opened(LoginAnimation.class);
		animation.onWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(animation.isFinishing());
		opened(LoginActivity.class);
	}

	/** the account signs in, then the next login, through the dialog or not, signs it in by itself */
	private void autoSignIn(String name, String password, boolean alert) throws Exception {
		signIn(name, password);
		// Cleared so last() waits for the callback of the next login, not the one already
		// recorded.
		game.calls.clear();
		ElneraSDK.login(activity, 0, alert, false, game);
		assertTrue(game.last().startsWith("loginFinish true "));
		assertTrue(game.last().contains(" " + name + " "));
	}

	@Test
	public void autoSignInAndItsRefusal() throws Exception {
		autoSignIn("auto_user", "auto_pass", false);
		// Auto sign-in without the alert opens no page at all.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// the platform no longer knows the keys: it answers 417
		prefs("networkInitInfo").edit().putString("publicKey", "ffffffffffffffffffffffffffffffff").commit();
		// Cleared here rather than through nextToast so the toast raised by the next login is
		// awaited.
		ShadowToast.reset();
		ElneraSDK.login(activity, 0, false, false, game);
		// Only the ending of the message is fixed, so just that is checked.
		assertTrue(Jobs.toast().endsWith("，请退出重新登陆"));
		// A refused auto sign-in drops the token from memory and from the saved info, then falls
		// back to the login screen.
		assertEquals("", Users.getLogin_tocken());
		assertEquals("", prefs("autoLoginInfo").getString("token", "x"));
		opened(LoginActivity.class);

		// the network fails: the login screen opens all the same
		platform.setDown(true);
		// The finally block brings the server back up even when an assertion fails.
		try {
			ElneraSDK.login(activity, 0, false, false, game);
			assertEquals("网络异常，请检查网络后重试", nextToast());
			opened(LoginActivity.class);
		} finally {
			platform.setDown(false);
		}
	}

	@Test
	public void dialogAutoSignInAndItsRefusal() throws Exception {
		// The alert flag true means auto sign-in runs through the dialog path.
		autoSignIn("dialog_auto", "auto_pass1", true);

		// the password was changed elsewhere: the saved one is refused and the dialog shows again
		prefs("autoLoginInfo").edit().putString("password", ZQSDK_3DesKey.DES3_encrypt("old_pass1")).commit();
		ElneraSDK.login(activity, 0, true, false, game);
		// The saved password no longer matches, so sign-in is refused and auto sign-in is turned
		// off.
		assertEquals("账号或密码错误", nextToast());
		assertTrue(loginDialog().isShowing());
		assertFalse(prefs("autoLoginInfo").getBoolean("state", true));
	}

	@Test
	public void registerOneKeyFromTheLoginDialogSignsTheAccountIn() throws Exception {
		// The event count is taken before any login, so only this test's advert events are
		// checked.
		ElneraSDK.initAdverSystem();
		int before = platform.advertEvents().size();
		ElneraSDK.login(activity, 0, true, false, game);
		Dialog dialog = loginDialog();
		// Registered after the dialog shows so the name can be typed later to hit the taken-name
		// case.
		Game.register(activity, "taken_name", "taken_pass");
		click(dialog, "dialog_reg");
		RegisterActivity register = opened(RegisterActivity.class);
		String name = ((EditText) view(register, "ok_reg_username")).getText().toString();
		// The one-key page fills in a generated name and a six-digit password.
		assertTrue(name.matches("zq\\d{8}"));
		assertTrue(((EditText) view(register, "ok_reg_password")).getText().toString().matches("\\d{6}"));

		((CheckBox) view(register, "reg_contract")).setChecked(false);
		// The register button stays disabled while the contract box is unchecked.
		assertFalse(view(register, "reg_button").isEnabled());
		((CheckBox) view(register, "reg_contract")).setChecked(true);

		type(register, "ok_reg_username", "taken_name");
		click(register, "reg_button");
		assertEquals("该账号已被注册", nextToast());

		type(register, "ok_reg_username", name);
		click(register, "reg_button");
		// The new name in lastRegInfo shows that registration is done; idling the main looper 5 s
		// then runs the delayed work that signs the account in.
		Jobs.await(() -> name.equals(prefs("lastRegInfo").getString("accountname", "")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(game.last().startsWith("loginFinish true "));
		assertTrue(game.last().contains(" " + name + " "));
		assertTrue(register.isFinishing());
		// The sign-in after registration closes both the register page and the login dialog.
		assertFalse(dialog.isShowing());

		// network init (3), registration (2) and the sign-in after it (1) told the advert system, with the phone's data
		Jobs.await(() -> platform.advertEvents().size() >= before + 3);
		List<Map<String, String>> events = platform.advertEvents().subList(before, before + 3);
		// Sorted because the three events may arrive in any order.
		assertEquals("1 2 3", events.stream().map(e -> e.get("EVENT_TYPE")).sorted().collect(Collectors.joining(" ")));
		for (Map<String, String> sent : events) {
			assertEquals("rw", sent.get("AD_CODE"));
			assertEquals("02:00:00:00:00:00", sent.get("MAC"));
			assertTrue(sent.get("OPT_TIME").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		}
	}

	@Test
	public void registerByPhoneAndMailboxFromTheLoginScreen() throws Exception {
		ElneraSDK.login(activity, 0, false, true, game);
		LoginActivity login = opened(LoginActivity.class);
		click(login, "need_an_account");
		RegisterActivity register = opened(RegisterActivity.class);

		click(register, "phone_reg");
		type(register, "phone_reg_username", "12345");
		click(register, "verify_btn");
		// A five-digit number is refused before any code is sent.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(register, "phone_reg_username", "13812345678");
		click(register, "verify_btn");
		assertEquals("验证码已发送至手机", nextToast());
		// The server keeps the last code sent to each number, so the test can type the right one.
		type(register, "phone_reg_num", platform.codeSentTo("13812345678"));
		type(register, "phone_reg_password", "phone_pass");
		click(register, "reg_button");
		Jobs.await(() -> "13812345678".equals(prefs("lastRegInfo").getString("accountname", "")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(game.last().contains(" 13812345678 "));
		// The delayed sign-in after phone registration also closes the login screen that opened
		// the register page.
		assertTrue(login.isFinishing());

		// Built directly, with no intent, to reach mail registration without the login flow.
		RegisterActivity mail = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(mail, "mailbox_reg");
		type(mail, "mail_reg_username", "player.example.com");
		type(mail, "mail_reg_password", "mail_pass");
		click(mail, "reg_button");
		assertEquals("请输入正确的邮箱格式", ShadowToast.getTextOfLatestToast());
		type(mail, "mail_reg_username", "player@example.com");
		click(mail, "reg_button");
		Jobs.await(() -> "player@example.com".equals(prefs("lastRegInfo").getString("accountname", "")));
		// the sign-in after it fails on the network: its dialog goes and the game is told
		game.calls.clear();
		// The server goes down after registration is stored but before the delayed sign-in runs,
		// so only that sign-in fails.
		platform.setDown(true);
		try {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertTrue(game.last().startsWith("loginFinish false "));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			platform.setDown(false);
		}
		// The failed sign-in leaves the registered account in place.
		assertEquals(200, Game.login(activity, "player@example.com", "mail_pass"));
	}

	@Test
	public void findAndResetAPassword() throws Exception {
		ElneraSDK.login(activity, 0, false, true, game);
		AccessTokenKeeper atk = new AccessTokenKeeper(activity);
		Jobs.await(atk::getInitState);
		// The code request comes first because registering by phone needs the code the server
		// sent.
		Game.status(HttpUtil.elneRa_GetPhoneValidateCodeURL("1.0", "13900001111", "rw", Game.GAME_ID, atk.getPublicKey(), "0", atk.getSecretKey()));
		assertEquals(200, Game.status(HttpUtil.elneRa_GetRegisterURL("1.0", "13900001111", "old_pass", "1", platform.codeSentTo("13900001111"),
				"rw", atk.getPublicKey(), Game.GAME_ID, "0", atk.getSecretKey())));

		// The login flag opened LoginActivity; its find-password link leads to the next page.
		click(opened(LoginActivity.class), "findpwd");
		FindPwdActivity find = opened(FindPwdActivity.class);
		type(find, "login_username", "13900001111");
		type(find, "inputphone", "13900001111");
		// the network fails: each request's progress dialog goes and the user is told
		platform.setDown(true);
		try {
			// The code is filled in so both buttons reach the network and fail there.
			type(find, "login_yzm", "123456");
			for (String button : new String[] {"yzm_button", "findpassword"}) {
				click(find, button);
				assertEquals("网络异常，请检查网络后重试", nextToast());
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			}
		} finally {
			platform.setDown(false);
		}
		click(find, "yzm_button");
		assertEquals("验证码已发送至手机", nextToast());
		// Picks a code that differs from the one sent: if 000000 was sent, 111111 is typed.
		type(find, "login_yzm", "000000".equals(platform.codeSentTo("13900001111")) ? "111111" : "000000");
		click(find, "findpassword");
		assertEquals("验证码错误", nextToast());
		type(find, "login_yzm", platform.codeSentTo("13900001111"));
		click(find, "findpassword");

		// A correct code opens the reset page.
		ResetPwdActivity reset = opened(ResetPwdActivity.class);
		type(reset, "newpwd", "new_pass");
		type(reset, "re_newpwd", "new_pasz");
		click(reset, "changpwd");
		// Differing entries are refused before any request.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(reset, "re_newpwd", "new_pass");
		click(reset, "changpwd");
		assertEquals("新密码设置成功", nextToast());
		// A successful reset also closes the find-password page.
		assertTrue(find.isFinishing());
		// The server now takes only the new password.
		assertEquals(200, Game.login(activity, "13900001111", "new_pass"));
		assertEquals(400, Game.login(activity, "13900001111", "old_pass"));
	}

	@Test
	public void personalCentreChangesTheAccountAndSignsOut() throws Exception {
		// The floating menu is shown and opened; with no token, "me" shows the login dialog first.
		FloatWindows.showView(activity, 0);
		FloatWindows.menuBtn.performClick();
		// no token yet: "me" signs in first
		FloatWindows.myself.performClick();
		signInToDialog("owner_one", "owner_pass");
		// Once signed in, the personal centre opens and shows the account.
		PersonalActivity personal = opened(PersonalActivity.class);
		assertEquals("owner_one", ((TextView) view(personal, "account")).getText().toString());

		click(personal, "modifyPassword");
		ModifyPwdActivity modify = opened(ModifyPwdActivity.class);
		type(modify, "oldPwd", "owner_wrong");
		type(modify, "newPwd", "owner_new");
		click(modify, "modify_pwd_submit");
		// A wrong old password is refused, and the page stays open for a retry.
		assertEquals("原密码错误", nextToast());
		type(modify, "oldPwd", "owner_pass");
		click(modify, "modify_pwd_submit");
		assertEquals("修改成功", nextToast());

		click(personal, "bindPhoneNum");
		BindPhoneActivity phone = opened(BindPhoneActivity.class);
		type(phone, "bindnum", "13700007777");
		click(phone, "phone_yzm_button");
		assertEquals("验证码已发送至手机", nextToast());
		type(phone, "phone_yzm_text", platform.codeSentTo("13700007777"));
		click(phone, "bindPhone_submit");
		assertEquals("绑定成功", nextToast());
		// Binding a phone closes that page, yet its links still open other pages.
		assertTrue(phone.isFinishing());
		click(phone, "phone_online");
		opened(OnlineServiceActivity.class);
		click(phone, "phone_bbs");
		opened(GameCenterActivity.class);

		click(personal, "bindEmail");
		BindEmailActivity email = opened(BindEmailActivity.class);
		type(email, "bindmail", "owner@example.com");
		click(email, "mail_submit");
		assertEquals("绑定成功", nextToast());
		click(email, "mail_goback");
		opened(PersonalActivity.class);

		click(personal, "logOut");
		// Sign-out clears the token, closes the personal centre and opens the login screen.
		assertEquals("", Users.getLogin_tocken());
		assertTrue(personal.isFinishing());
		LoginActivity login = opened(LoginActivity.class);
		type(login, "login_username", "owner_one");
		type(login, "login_password", "owner_new");
		click(login, "login_button");
		// Sign-in runs in the background, so the test waits for the screen to close.
		Jobs.await(login::isFinishing);
		// The password changed above is the one that works now.
		assertEquals(32, Users.getLogin_tocken().length());
	}

	@Test
	public void loginOutForgetsTheAutoSignIn() throws Exception {
		signIn("leaving", "leave_pass");
		assertTrue(prefs("autoLoginInfo").getBoolean("state", false));
		// loginOut tells the game and wipes the saved auto sign-in, so the next login shows the
		// login screen.
		ElneraSDK.loginOut(activity, game);
		assertEquals("loginOutFinish", game.last());
		assertFalse(prefs("autoLoginInfo").getBoolean("state", true));
		assertEquals("", prefs("autoLoginInfo").getString("name", "x"));
		ElneraSDK.login(activity, 0, false, false, game);
		opened(LoginActivity.class);
	}
}
