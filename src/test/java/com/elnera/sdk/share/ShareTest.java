package com.elnera.sdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnera.sdk.ElneraSDK;
import com.elnera.sdk.Jobs;
import com.elnera.sdk.MResource;
import com.elnera.sdk.ShareActivity;
import com.elnera.sdk.sina.AccessTokenKeeper;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.weibo.sdk.android.api.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Sharing as a game starts it: the share page, the editor, the share menu and the Sina invite. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/** the text the share page passes on */
	private static final String PAGE_TEXT = "我正在玩这款游戏，快来一起玩吧！";
	private Activity activity;
	private Calls calls = new Calls();

	/** the game's ShareInterface: records each call */
	static class Calls implements ShareInterface {
		final List<String> list = new ArrayList<String>();

		public void elneraSDK_SinaLoginFinish(int nStatus) { list.add("SinaLogin " + nStatus); }
		public void elneraSDK_SinaLogoutFinish() { list.add("SinaLogout"); }
		public void elneraSDK_TXLoginFinish(int nStatus) { list.add("TXLogin " + nStatus); }
		public void elneraSDK_TXLogoutFinish(String userInfo) { list.add("TXLogout " + userInfo); }
		public void elneraSDK_TXShareFinish(int nStatus) { list.add("TXShare " + nStatus); }
		public void elneraSDK_SinaShareFinish(int nStatus) { list.add("SinaShare " + nStatus); }
		public void elneraSDK_SinaInviteFinish(int nStatus) { list.add("SinaInvite " + nStatus); }
	}

	@Before
	public void start() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** the share page that ElneraSDK.share opens */
	private ShareActivity sharePage() {
		ElneraSDK.share(activity, calls);
		return Robolectric.buildActivity(ShareActivity.class, started(activity, ShareActivity.class)).setup().get();
	}

	/** the editor that the last action opened from the given activity */
	private ActivityController<EditContextActivity> editor(Activity from) {
		return Robolectric.buildActivity(EditContextActivity.class, started(from, EditContextActivity.class)).setup();
	}

	private static Intent started(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static View view(Activity a, String id) {
		return a.findViewById(MResource.getIdByName(a, "id", id));
	}

	private static void click(Activity a, String id) {
		assertTrue(view(a, id).performClick());
	}

	private static void type(Activity a, String text) {
		((EditText) view(a, "editview")).setText(text);
	}

	private static String shown(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	/** opens the share menu and picks an item */
	private void menu(int item) {
		ElneraShare.shareMainEntrance(activity, calls);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private void signInSina() {
		new ElneRaSDKSinaShare().login(activity, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "all", calls);
	}

	@Test
	public void sharePageSignsInAndOutOfSinaAndTencent() {
		ShareActivity page = sharePage();
		click(page, "sina_btn");
		assertTrue(AccessTokenKeeper.readAccessToken(page).isSessionValid());
		assertEquals(ElneRaSDKSinaShare.Sina_accessToken.getToken(), AccessTokenKeeper.readAccessToken(page).getToken());
		assertEquals("授权成功", Jobs.toast());
		assertEquals("新浪微博登录: 1", shown(page, "result"));
		click(page, "logout_sina_btn");
		assertFalse(AccessTokenKeeper.readAccessToken(page).isSessionValid());
		assertEquals("注销成功", Jobs.toast());
		assertEquals("新浪微博已注销", shown(page, "result"));

		click(page, "qq_btn");
		assertEquals(32, Util.getSharePersistent(page, "ACCESS_TOKEN").length());
		assertEquals("604800", Util.getSharePersistent(page, "EXPIRES_IN"));
		assertEquals("tx_801000000", Util.getSharePersistent(page, "NAME"));
		assertEquals("Tencent 801000000", Util.getSharePersistent(page, "NICK"));
		assertEquals("腾讯微博登录: 1", shown(page, "result"));
		click(page, "logout_qq_btn");
		assertEquals("", Util.getSharePersistent(page, "ACCESS_TOKEN"));
		assertEquals("腾讯微博已注销: tx_801000000", shown(page, "result"));
		assertEquals(Arrays.asList("SinaLogin 1", "SinaLogout", "TXLogin 1", "TXLogout tx_801000000"), calls.list);
	}

	@Test
	public void editorSendsTextAndPictureToTencent() {
		ShareActivity page = sharePage();
		click(page, "share_qq_btn");
		assertEquals("请先登录", Jobs.toast());
		click(page, "share_qq_picture");
		assertNull(shadowOf(page).getNextStartedActivity());
		click(page, "qq_btn");
		click(page, "share_qq_btn");
		ActivityController<EditContextActivity> first = editor(page);
		EditContextActivity edit = first.get();
		assertEquals(PAGE_TEXT, shown(edit, "editview"));
		assertEquals(View.GONE, view(edit, "pic_view").getVisibility());
		type(edit, "今晚一起打副本");
		click(edit, "send_btn");
		assertEquals("发送成功", Jobs.toast());
		assertEquals(Arrays.asList("sent: 今晚一起打副本"), logs("发送成功"));
		assertEquals("腾讯微博分享: 1", shown(page, "result"));
		assertTrue(edit.isFinishing());
		first.pause().stop().destroy();

		// the sending dialog of a second share belongs to its own editor, and the answer closes it
		click(page, "share_qq_picture");
		edit = editor(page).get();
		assertEquals(View.VISIBLE, view(edit, "pic_view").getVisibility());
		click(edit, "send_btn");
		Dialog sending = ShadowDialog.getLatestDialog();
		assertSame(edit, ((ContextWrapper) sending.getContext()).getBaseContext());
		assertFalse(sending.isShowing());
		View shot = page.getWindow().getDecorView();
		assertEquals("sent: " + PAGE_TEXT + " [picture " + shot.getWidth() + "x" + shot.getHeight() + "]", logs("发送成功").get(1));

		click(page, "share_qq_btn");
		edit = editor(page).get();
		type(edit, "");
		click(edit, "send_btn");
		assertEquals("无内容发送", Jobs.toast());
		type(edit, new String(new char[141]).replace('\0', '玩'));
		click(edit, "send_btn");
		assertEquals("请重新输入少于140个字的内容", Jobs.toast());
		assertEquals(2, logs("发送成功").size());

		Util.saveSharePersistent(page, "EXPIRES_IN", "0");
		click(page, "share_qq_btn");
		click(editor(page).get(), "send_btn");
		assertEquals("access token expired", Jobs.toast());
		assertEquals("腾讯微博分享: 0", shown(page, "result"));
		assertEquals(Arrays.asList("TXLogin 1", "TXShare 1", "TXShare 1", "TXShare 0"), calls.list);
	}

	@Test
	public void editorSendsTextAndPictureToSina() {
		ShareActivity page = sharePage();
		click(page, "share_sina_picture");
		ActivityController<EditContextActivity> edit = editor(page);
		click(edit.get(), "send_btn");
		Intent sent = shadowOf(page).getNextStartedActivity();
		assertEquals(WeiboShareSDK.ACTION_SHARE, sent.getAction());
		assertEquals(PAGE_TEXT, sent.getStringExtra("text"));
		assertTrue(sent.getBooleanExtra("image", false));
		edit.newIntent(new Intent().putExtra(WeiboShareSDK.RESP_ERRCODE, 1));
		assertEquals("新浪微博分享: 0", shown(page, "result"));
		assertFalse(edit.get().isFinishing());
		edit.newIntent(new Intent().putExtra(WeiboShareSDK.RESP_ERRCODE, 2).putExtra(WeiboShareSDK.RESP_ERRMSG, "busy"));
		assertEquals(Arrays.asList("SinaShare 0", "SinaShare 0"), calls.list);

		click(page, "share_sina_btn");
		edit = editor(page);
		type(edit.get(), "新浪的朋友们来玩");
		click(edit.get(), "send_btn");
		sent = shadowOf(page).getNextStartedActivity();
		assertEquals("新浪的朋友们来玩", sent.getStringExtra("text"));
		assertFalse(sent.hasExtra("image"));
		edit.newIntent(new Intent().putExtra(WeiboShareSDK.RESP_ERRCODE, 0));
		assertEquals("新浪微博分享: 1", shown(page, "result"));
		assertTrue(edit.get().isFinishing());
		assertEquals(Arrays.asList("SinaShare 0", "SinaShare 0", "SinaShare 1"), calls.list);
	}

	@Test
	public void shareMenuSharesToEachPlatform() {
		ElneraShare.shareMainEntrance(activity, calls);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("微信", "朋友圈", "新浪微博", "腾讯微博", "短信"), Arrays.asList(shadowOf(dialog).getItems()));
		shadowOf(dialog).clickOnItem(0);
		menu(1);
		assertEquals(Arrays.asList("我选了微信0", "我选了朋友圈1"), logs("------"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		signInSina();
		menu(2);
		Intent sina = shadowOf(activity).getNextStartedActivity();
		assertEquals(WeiboShareSDK.ACTION_SHARE, sina.getAction());
		assertEquals("中青宝新浪微博测试", sina.getStringExtra("text"));
		// the game hands Weibo's answer on; each share reports its outcome once
		WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY").handleWeiboResponse(new Intent().putExtra(WeiboShareSDK.RESP_ERRCODE, 1), new ElneRaSDKSinaShare());
		assertEquals(Arrays.asList("SinaLogin 1", "SinaShare 0"), calls.list);
		ElneRaSDKSinaShare.sendWeiboMsg(activity, "带图分享", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), calls);
		sina = shadowOf(activity).getNextStartedActivity();
		assertEquals("带图分享", sina.getStringExtra("text"));
		assertTrue(sina.getBooleanExtra("image", false));
		WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY").handleWeiboResponse(new Intent().putExtra(WeiboShareSDK.RESP_ERRCODE, 0), new ElneRaSDKSinaShare());
		ElneRaSDKSinaShare.LoginOut(activity, calls);
		menu(2);
		assertEquals("请先登录", Jobs.toast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		menu(3);
		assertEquals("请先登录", Jobs.toast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		ElneRaSDKTXShare.login(activity, calls);
		menu(3);
		assertEquals("中青宝腾讯分享测试", shown(editor(activity).get(), "editview"));

		menu(4);
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals("短信分享测试", sms.getStringExtra("sms_body"));
		assertEquals(Arrays.asList("SinaLogin 1", "SinaShare 0", "SinaShare 1", "SinaLogout", "TXLogin 1"), calls.list);
	}

	@Test
	public void inviteNeedsASinaSignIn() {
		signInSina();
		ElneRaSDKSinaShare.inviteSina(activity, "1234567", PAGE_TEXT, "http://g.elnera.com/gamecenter/1", null, calls);
		assertEquals("邀请成功", Jobs.toast());
		ElneRaSDKSinaShare.inviteSina(activity, "", PAGE_TEXT, "http://g.elnera.com/gamecenter/1", null, calls);
		assertEquals("error_code: 20003error_message: no such friend", Jobs.toast());
		// an invite the network fails on reaches the game as a failure
		new ElneRaSDKSinaShare.InviteRequestListener().onError(new WeiboException("timeout"));
		assertEquals("邀请失败: timeout", Jobs.toast());
		ElneRaSDKSinaShare.LoginOut(activity, calls);
		ElneRaSDKSinaShare.inviteSina(activity, "1234567", PAGE_TEXT, "http://g.elnera.com/gamecenter/1", null, calls);
		assertEquals("Access Token 不存在，请先登录", Jobs.toast());
		assertEquals(Arrays.asList("SinaLogin 1", "SinaInvite 1", "SinaInvite 0", "SinaInvite 0", "SinaLogout"), calls.list);
	}
}
