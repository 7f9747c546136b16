package com.elnera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnera.sdk.entity.Users;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The SDK's web pages and menus, each opened where a game or a player opens it. */
@RunWith(RobolectricTestRunner.class)
public class GamePagesTest {
	// the pages the platform stand-in gives for the game's mark in its config and advert answers
	private static final String CENTER = "http://g.elnera.com/gamecenter/zzxl";
	private static final String QUESTIONS = "http://g.elnera.com/question/zzxl";
	private static final String BBS = "http://g.elnera.com/bbs/zzxl";
	private static final String ADVERT = "http://g.elnera.com/advert/zzxl";
	private Activity activity;
	private Game game = new Game();

	@Before
	public void start() throws Exception {
		Game.platform("0");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void signOut() {
		// Users holds the sign-in statically, so each test clears it to keep the next one signed
		// out.
		Users.setLogin_tocken("");
		Users.setLogin_userName("");
	}

	private int id(String name) {
		return MResource.getIdByName(activity, "id", name);
	}

	private static void click(View view) {
		assertTrue(view.performClick());
	}

	/** the intent of the activity started last, checked to be for that class */
	private Intent next(Class<? extends Activity> type) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName(activity, type), intent.getComponent());
		return intent;
	}

	/** the activity started last, brought up */
	private <T extends Activity> T started(Class<T> type) {
		return Robolectric.buildActivity(type, next(type)).setup().get();
	}

	/** the page the activity's WebView loads, once it has loaded one */
	private String page(Activity page, String webView) {
		WebView view = page.findViewById(id(webView));
		Jobs.await(() -> shadowOf(view).getLastLoadedUrl() != null);
		return shadowOf(view).getLastLoadedUrl();
	}

	@Test
	public void payOpensThePayPageAndLeavingItEndsThePay() {
		ElneraSDK.pay(activity, "player_one", "3", "月卡 30&vip", game);
		PayActivity pay = started(PayActivity.class);
		// The remark is form-encoded as UTF-8: the space becomes "+", "&" becomes "%26", and each
		// Chinese character becomes three %XX bytes.
		assertEquals("https://m.gamesdk.example/pay/toPayModel/7500088?accounts=player_one&areaId=3&adCode=rw&remark=%E6%9C%88%E5%8D%A1+30%26vip",
				page(pay, "payWV"));
		click(pay.findViewById(id("pay_back")));
		assertTrue(pay.isFinishing());
		assertEquals(List.of("payFinish"), game.calls);

		// no account, area or remark: only the advert code is sent
		ElneraSDK.pay(activity, "", null, "", game);
		pay = started(PayActivity.class);
		// Empty and null values are left out, but the "&" after adCode stays.
		assertEquals("https://m.gamesdk.example/pay/toPayModel/7500088?adCode=rw&", page(pay, "payWV"));
		// the back key ends in the platform's finish(); Robolectric's onBackPressed marks the activity
		// finished without calling it, so the test calls it as the platform does
		pay.finish();
		assertEquals(List.of("payFinish", "payFinish"), game.calls);
	}

	@Test
	public void openUrlShowsThePageUntilBack() {
		ElneraSDK.openUrl(activity, "http://g.elnera.com/news/zzxl?id=7", game);
		WebViewActivity web = started(WebViewActivity.class);
		assertEquals("http://g.elnera.com/news/zzxl?id=7", page(web, "gameWebView"));
		assertTrue(game.calls.isEmpty());
		click(web.findViewById(id("webview_back")));
		assertTrue(web.isFinishing());
		assertEquals(List.of("webviewFinish"), game.calls);
	}

	@Test
	public void gameCenterLoadsTheTaggedPageAndItsToolbarWorks() {
		GameCenterActivity.startMe(activity, null, 2);
		GameCenterActivity center = started(GameCenterActivity.class);
		assertEquals(BBS, page(center, "gamewebview"));
		WebView web = center.findViewById(id("gamewebview"));
		click(center.findViewById(id("gamecenter")));
		// Toolbar clicks load at once, so the URL is read without waiting.
		assertEquals(CENTER, shadowOf(web).getLastLoadedUrl());
		click(center.findViewById(id("bbs")));
		assertEquals(BBS, shadowOf(web).getLastLoadedUrl());
		click(center.findViewById(id("webrefresh")));
		// Refresh reloads the page rather than loading a URL again.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		click(center.findViewById(id("online")));
		next(OnlineServiceActivity.class);
		click(center.findViewById(id("gamecenterback")));
		assertTrue(center.isFinishing());

		GameCenterActivity.startMe(activity, null, 0);
		assertEquals(CENTER, page(started(GameCenterActivity.class), "gamewebview"));
		GameCenterActivity.startMe(activity, "http://g.elnera.com/play/zzxl", 5);
		// An explicit URL wins over the tag.
		assertEquals("http://g.elnera.com/play/zzxl", page(started(GameCenterActivity.class), "gamewebview"));
		// the pay tag loads no page: it says that pay is done in the game
		GameCenterActivity.startMe(activity, null, 4);
		center = started(GameCenterActivity.class);
		assertEquals("该游戏目前不支持游戏中心充值，请在游戏内进行充值操作。", Jobs.toast());
		// Checks that no page was loaded at all.
		assertNull(shadowOf((WebView) center.findViewById(id("gamewebview"))).getLastLoadedUrl());
	}

	@Test
	public void onlineServiceShowsQuestionsAndMailsTheGamesService() {
		for (int flag : new int[] { 1, 2 }) {
			OnlineServiceActivity.startMe(activity, flag);
			OnlineServiceActivity service = started(OnlineServiceActivity.class);
			// Flag 1 opens the questions page, and flag 2 opens the forum.
			assertEquals(flag == 1 ? QUESTIONS : BBS, page(service, "onlineservicewebview"));
			click(service.findViewById(id("cjwt")));
			assertEquals(QUESTIONS, page(service, "onlineservicewebview"));
			click(service.findViewById(id("rgkf")));
			Intent mail = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_SENDTO, mail.getAction());
			// The service mailbox name carries the game's mark.
			assertEquals("mailto:kf_zzxl@elnera.com", mail.getDataString());
			assertEquals("在线客服", mail.getStringExtra(Intent.EXTRA_SUBJECT));

			// a page that redirects starts more than once before it finishes: its loading dialog goes
			WebView web = service.findViewById(id("onlineservicewebview"));
			WebViewClient client = shadowOf(web).getWebViewClient();
			client.onPageStarted(web, QUESTIONS, null);
			client.onPageStarted(web, BBS, null);
			client.onPageFinished(web, BBS);
			// Two starts followed by one finish must still close the loading dialog. If each start
			// needed its own finish, a dialog would stay showing.
			assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		}
	}

	/** the menu bar now open: its hide button, its five items, and its background */
	private static List<View> bar() {
		// With mPosition 1 the bar uses the right hide button. Index 0 is the hide button, 1 to 5
		// are the items, and 6 is the background.
		return List.of(FloatWindows.mPosition == 1 ? FloatWindows.righthide : FloatWindows.lefthide, FloatWindows.gamecenter,
				FloatWindows.bbs, FloatWindows.myself, FloatWindows.pay, FloatWindows.online, FloatWindows.bgView);
	}

	/** opens the bar with the menu button and clicks one of its items, which closes the bar */
	private void pick(int item) {
		Jobs.await(() -> FloatWindows.menuBtn.isAttachedToWindow());
		click(FloatWindows.menuBtn);
		List<View> bar = bar();
		Jobs.await(() -> bar.stream().allMatch(View::isAttachedToWindow));
		click(bar.get(item));
		// Any item, including hide, closes the bar: every view of it leaves the window.
		Jobs.await(() -> bar.stream().noneMatch(View::isAttachedToWindow));
	}

	@Test
	public void floatingMenuOpensEachPageAndClosesItsBar() {
		Users.setLogin_tocken("token-1");
		Users.setLogin_userName("player_one");
		// Position 1 here and 0 below, so both hide buttons get clicked.
		FloatWindows.showView(activity, 1);
		pick(0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		FloatWindows.closeFloatWindow();
		Jobs.await(() -> !FloatWindows.menuBtn.isAttachedToWindow());

		FloatWindows.showView(activity, 0);
		pick(1);
		assertEquals(CENTER, page(started(GameCenterActivity.class), "gamewebview"));
		pick(2);
		assertEquals(BBS, page(started(GameCenterActivity.class), "gamewebview"));
		pick(3);
		assertEquals("player_one", ((TextView) started(PersonalActivity.class).findViewById(id("account"))).getText().toString());
		pick(4);
		started(GameCenterActivity.class);
		assertEquals("该游戏目前不支持游戏中心充值，请在游戏内进行充值操作。", Jobs.toast());
		pick(5);
		assertEquals(QUESTIONS, page(started(OnlineServiceActivity.class), "onlineservicewebview"));
		pick(0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// closed while its bar is open, the menu takes the bar with it
		click(FloatWindows.menuBtn);
		List<View> bar = bar();
		Jobs.await(() -> bar.stream().allMatch(View::isAttachedToWindow));
		FloatWindows.closeFloatWindow();
		Jobs.await(() -> !FloatWindows.menuBtn.isAttachedToWindow());
		assertTrue(bar.stream().noneMatch(View::isAttachedToWindow));
	}

	/** the exit alert now showing, once its advert picture is there */
	private Dialog exitAlert() {
		ElneraSDK.exitGame(activity, game);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		ImageView advert = alert.findViewById(id("viewnew"));
		Jobs.await(() -> advert.getDrawable() != null);
		Bitmap picture = ((BitmapDrawable) advert.getDrawable()).getBitmap();
		// The advert picture the platform serves is 64 by 32.
		assertEquals(64, picture.getWidth());
		assertEquals(32, picture.getHeight());
		return alert;
	}

	@Test
	public void exitAlertShowsTheAdvertAndEndsOrGoesOn() throws Exception {
		Dialog alert = exitAlert();
		click(alert.findViewById(id("viewnew")));
		assertEquals(ADVERT, page(started(WebViewActivity.class), "gameWebView"));
		click(alert.findViewById(id("more")));
		assertEquals(CENTER, page(started(GameCenterActivity.class), "gamewebview"));
		click(alert.findViewById(id("cancle")));
		assertFalse(alert.isShowing());
		assertEquals(List.of("exitGameCancle"), game.calls);
		// called straight, the alert answers the callback that it is given
		ExitGameAlert._callback = null;
		ExitGameAlert.showExitGameAlert(activity, null, game);
		Dialog direct = ShadowDialog.getLatestDialog();
		// its advert answer is in before the next alert asks for another
		Jobs.await(() -> ((ImageView) direct.findViewById(id("viewnew"))).getDrawable() != null);
		click(direct.findViewById(id("cancle")));
		assertEquals(List.of("exitGameCancle", "exitGameCancle"), game.calls);

		// an advert of flag 1 opens in the game centre
		Game.platform("1");
		Dialog second = exitAlert();
		click(second.findViewById(id("viewnew")));
		assertEquals(ADVERT, page(started(GameCenterActivity.class), "gamewebview"));
		// The ok button ends the process with status 0.
		assertEquals(List.of(0), Jobs.exits(() -> second.findViewById(id("ok")).performClick()));
		assertEquals(List.of("exitGameCancle", "exitGameCancle", "exitGameFinish"), game.calls);
	}

	@Test
	public void playAnimationRunsTheAnimationThenTellsTheGame() {
		ElneraSDK.playAnimation(activity, game);
		ActivityController<LoginAnimation> controller = Robolectric.buildActivity(LoginAnimation.class, next(LoginAnimation.class)).setup();
		controller.windowFocusChanged(true);
		LoginAnimation animation = controller.get();
		AnimationDrawable frames = (AnimationDrawable) ((ImageView) animation.findViewById(id("login_animation"))).getDrawable();
		assertEquals(3, frames.getNumberOfFrames());
		assertEquals(200, frames.getDuration(0));
		assertTrue(frames.isRunning());
		// the window loses and regains its focus: the wait starts over, and ends once
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		controller.windowFocusChanged(false);
		controller.windowFocusChanged(true);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertTrue(game.calls.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(List.of("animationFinish"), game.calls);
		assertTrue(animation.isFinishing());
		// Two more seconds bring no second call, so the first focus left no timer behind.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(List.of("animationFinish"), game.calls);
	}
}
