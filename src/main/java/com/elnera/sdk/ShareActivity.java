/*
 * Hosts the share buttons and relays every outcome. Each button hands work to a Sina, Tencent or
 * SMS helper or to EditContextActivity, passing this activity as the ShareInterface, so results
 * come back to the elneraSDK_ methods here. Each of those writes a line into the result view and
 * forwards the same call to the callback saved by startMe. Picture shares first draw the page into
 * a PNG file and pass its path, and the Tencent picture share opens the editor only after a stored
 * Tencent sign-in is found.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.share.EditContextActivity;
import com.elnera.sdk.share.ElneRaSDKSinaShare;
import com.elnera.sdk.share.ElneRaSDKSmsShare;
import com.elnera.sdk.share.ElneRaSDKTXShare;
import com.elnera.sdk.share.ShareInterface;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The share page: Sina and Tencent Weibo sign-in, sign-out and share, SMS and Sina invite. Every
 * outcome shows in the page and reaches the caller's ShareInterface.
 */
public class ShareActivity extends Activity implements ShareInterface {
	private static final String SHARE_TEXT = "我正在玩这款游戏，快来一起玩吧！";
	private static final String SINA_APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String SINA_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	private static final String SINA_SCOPE = "all";
	/**
	 * Static because an Intent can't carry the interface: startMe sets it before starting the
	 * page, and every outcome method calls it.
	 */
	private static ShareInterface _callback;
	private TextView result;

	public static void startMe(Context context, ShareInterface callback) {
		_callback = callback;
		context.startActivity(new Intent(context, ShareActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName(this, "layout", "share_activity"));
		result = (TextView) findViewById(MResource.getIdByName(this, "id", "result"));
		// final so the invite click listener can read the typed uid.
		final EditText uid = (EditText) findViewById(MResource.getIdByName(this, "id", "uid"));
		onClick("sina_btn", new OnClickListener() {
			public void onClick(View v) {
				new ElneRaSDKSinaShare().login(ShareActivity.this, SINA_APP_KEY, SINA_REDIRECT_URL, SINA_SCOPE, ShareActivity.this);
			}
		});
		onClick("logout_sina_btn", new OnClickListener() {
			public void onClick(View v) {
				ElneRaSDKSinaShare.LoginOut(ShareActivity.this, ShareActivity.this);
			}
		});
		onClick("share_sina_btn", new OnClickListener() {
			public void onClick(View v) {
				// Flag 2 opens the editor for Sina, where the Tencent paths pass 1; false here and
				// true in the picture shares pair with whether a picture goes along.
				EditContextActivity.startMe(ShareActivity.this, SHARE_TEXT, 2, false, ShareActivity.this);
			}
		});
		onClick("share_sina_picture", new OnClickListener() {
			public void onClick(View v) {
				EditContextActivity.startMeWitchPicture(ShareActivity.this, SHARE_TEXT, 2, true, snapshot(), ShareActivity.this);
			}
		});
		onClick("qq_btn", new OnClickListener() {
			public void onClick(View v) {
				ElneRaSDKTXShare.login(ShareActivity.this, ShareActivity.this);
			}
		});
		onClick("logout_qq_btn", new OnClickListener() {
			public void onClick(View v) {
				ElneRaSDKTXShare.logout(ShareActivity.this, ShareActivity.this);
			}
		});
		onClick("share_qq_btn", new OnClickListener() {
			public void onClick(View v) {
				ElneRaSDKTXShare.shareText(ShareActivity.this, SHARE_TEXT, ShareActivity.this);
			}
		});
		onClick("share_qq_picture", new OnClickListener() {
			public void onClick(View v) {
				// signedIn shows a sign-in toast and returns false when no Tencent token is
				// stored, so the editor is skipped.
				if (ElneRaSDKTXShare.signedIn(ShareActivity.this)) {
					EditContextActivity.startMeWitchPicture(ShareActivity.this, SHARE_TEXT, 1, true, snapshot(), ShareActivity.this);
				}
			}
		});
		onClick("share_msg_btn", new OnClickListener() {
			public void onClick(View v) {
				ElneRaSDKSmsShare.smsSend(ShareActivity.this, SHARE_TEXT);
			}
		});
		onClick("invite", new OnClickListener() {
			public void onClick(View v) {
				// The invite carries the share text and a link built from the game mark, sent to
				// whatever uid the user typed.
				ElneRaSDKSinaShare.inviteSina(ShareActivity.this, uid.getText().toString(), SHARE_TEXT,
						"http://g.elnera.com/gamecenter/" + ElneraSDK.iGameMark, null, ShareActivity.this);
			}
		});
	}

	private void onClick(String id, OnClickListener listener) {
		findViewById(MResource.getIdByName(this, "id", id)).setOnClickListener(listener);
	}

	/** the share page as a picture file, the picture that goes with a share */
	private String snapshot() {
		View page = getWindow().getDecorView();
		// Math.max keeps both sides at least 1, since createBitmap throws on a zero size, as
		// before the page is laid out; otherwise the bitmap matches the decor view, for example
		// 1080 by 1920.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, page.getWidth()), Math.max(1, page.getHeight()), Bitmap.Config.ARGB_8888);
		page.draw(new Canvas(bitmap));
		// One fixed file in the cache directory, overwritten by each snapshot.
		File file = new File(getCacheDir(), "share.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			ZqDebug.debug("ShareActivity", e + "");
		}
		// The path is returned even when writing failed; the error is only logged.
		return file.getPath();
	}

	private void show(String outcome) {
		result.setText(outcome);
	}

	public void elneraSDK_SinaLoginFinish(int nStatus) {
		show("新浪微博登录: " + nStatus);
		_callback.elneraSDK_SinaLoginFinish(nStatus);
	}

	public void elneraSDK_SinaLogoutFinish() {
		show("新浪微博已注销");
		_callback.elneraSDK_SinaLogoutFinish();
	}

	public void elneraSDK_TXLoginFinish(int nStatus) {
		show("腾讯微博登录: " + nStatus);
		_callback.elneraSDK_TXLoginFinish(nStatus);
	}

	public void elneraSDK_TXLogoutFinish(String userInfo) {
		show("腾讯微博已注销: " + userInfo);
		_callback.elneraSDK_TXLogoutFinish(userInfo);
	}

	public void elneraSDK_TXShareFinish(int nStatus) {
		show("腾讯微博分享: " + nStatus);
		_callback.elneraSDK_TXShareFinish(nStatus);
	}

	public void elneraSDK_SinaShareFinish(int nStatus) {
		show("新浪微博分享: " + nStatus);
		_callback.elneraSDK_SinaShareFinish(nStatus);
	}

	public void elneraSDK_SinaInviteFinish(int nStatus) {
		show("新浪微博邀请: " + nStatus);
		_callback.elneraSDK_SinaInviteFinish(nStatus);
	}
}
