/*
 * Binds a phone number in two requests. The code button checks the number and asks the platform to
 * text a validation code, and the submit button sends the number with that code. Both requests
 * carry the current user name, login token, game id and stored key pair, and both replies go to
 * Answer, which closes the page only after the second. setToolbar wires the toolbar buttons by id
 * prefix and is shared with the email page, as Answer is.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.RegisterCheck;

import java.io.IOException;

import org.apache.http.HttpStatus;

/**
 * Binds a phone number to the signed-in account: a code is texted to it, then sent back.
 */
public class BindPhoneActivity extends Activity {
	private AccessTokenKeeper atk;
	private EditText phone;
	private EditText code;

	public static void startMe(Context context) {
		context.startActivity(new Intent(context, BindPhoneActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName(this, "layout", "bind_phone_activity"));
		atk = new AccessTokenKeeper(this);
		setToolbar(this, "phone_");
		phone = (EditText) findViewById(MResource.getIdByName(this, "id", "bindnum"));
		code = (EditText) findViewById(MResource.getIdByName(this, "id", "phone_yzm_text"));
		findViewById(MResource.getIdByName(this, "id", "phone_yzm_button")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = phone.getText().toString();
				if (!RegisterCheck.isMobileNO(number)) {
					Toast.makeText(BindPhoneActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				// finishOnSuccess is false here, so the page stays open for the user to type the
				// code that was sent.
				HttpUtil.elneRa_DoGet(HttpUtil.elneRa_PhoneBingDingValidate("1.0", Users.getLogin_userName(), number,
						ElneraSDK.getAdvertInfo(BindPhoneActivity.this), Users.getLogin_tocken(), ElneraSDK.getGameId(BindPhoneActivity.this),
						atk.getPublicKey(), "0", atk.getSecretKey()), new Answer(BindPhoneActivity.this, "验证码已发送至手机", false));
			}
		});
		findViewById(MResource.getIdByName(this, "id", "bindPhone_submit")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = phone.getText().toString();
				String validateCode = code.getText().toString();
				// The number is checked again at submit because it may have been edited since the
				// code was asked for; an empty code is refused before any request goes out.
				if (!RegisterCheck.isMobileNO(number)) {
					Toast.makeText(BindPhoneActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				} else if (validateCode.equals("")) {
					Toast.makeText(BindPhoneActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					HttpUtil.elneRa_DoGet(HttpUtil.elneRa_Phonebindingphone("1.0", Users.getLogin_userName(), number, validateCode,
							ElneraSDK.getAdvertInfo(BindPhoneActivity.this), Users.getLogin_tocken(), ElneraSDK.getGameId(BindPhoneActivity.this),
							atk.getPublicKey(), "0", atk.getSecretKey()), new Answer(BindPhoneActivity.this, "绑定成功", true));
				}
			}
		});
	}

	/** the toolbar of the account pages, as ModifyPwdActivity's */
	static void setToolbar(final Activity activity, String prefix) {
		// Ids are built from the prefix, so the layout must hold all five: with "phone_" the back
		// button is phone_gamecenterback, with "mail_" it is mail_gamecenterback.
		activity.findViewById(MResource.getIdByName(activity, "id", prefix + "gamecenterback")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		activity.findViewById(MResource.getIdByName(activity, "id", prefix + "gamecenter")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GameCenterActivity.startMe(activity, null, 0);
			}
		});
		activity.findViewById(MResource.getIdByName(activity, "id", prefix + "bbs")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GameCenterActivity.startMe(activity, null, 2);
			}
		});
		activity.findViewById(MResource.getIdByName(activity, "id", prefix + "goback")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalActivity.startMe(activity);
			}
		});
		activity.findViewById(MResource.getIdByName(activity, "id", prefix + "online")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OnlineServiceActivity.startMe(activity, 2);
			}
		});
	}

	/** shows the platform's answer on the page; closes the page after a success when asked to */
	static class Answer implements RequestListener {
		private Activity activity;
		private String success;
		private boolean finishOnSuccess;

		Answer(Activity activity, String success, boolean finishOnSuccess) {
			this.activity = activity;
			this.success = success;
			this.finishOnSuccess = finishOnSuccess;
		}

		/**
		 * Receives the HTTP status and body; the handling is posted to the UI thread because it
		 * shows toasts and may finish the activity.
		 */
		@Override
		public void onComplete(final int status, final String response) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 200 is success; 417 means the login token is no longer taken, so it is
					// dropped and the user is told to sign in again; any other status shows the
					// server's error text.
					if (status == HttpStatus.SC_OK) {
						Toast.makeText(activity, success, Toast.LENGTH_SHORT).show();
						if (finishOnSuccess) {
							activity.finish();
						}
					} else if (status == HttpStatus.SC_EXPECTATION_FAILED) {
						new AccessTokenKeeper(activity).cleanAccessToken();
						Toast.makeText(activity, HttpUtil.getHttpErrorMsg(response) + "，请退出重新登陆", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(activity, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		@Override
		public void onIOException(IOException e) {
			// IO failures are wrapped and take the same path as other errors, so both show one
			// network-error toast.
			onError(new ZQException(e));
		}

		@Override
		public void onError(ZQException e) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
