/*
 * Lets a user who passed a verification step set a new password. startMe stores the user name, the
 * verification code and the caller statically. The change button validates the two inputs, sends
 * them with the SDK ad info, the game id and the stored key pair, and waits behind a
 * non-cancelable dialog. The response status decides the outcome: 200 closes this screen and a
 * FindPwdActivity caller, 417 clears the stored token and asks the user to log in again, and any
 * other code shows the server's error message.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.RegisterCheck;

import org.apache.http.HttpStatus;

import java.io.IOException;

public class ResetPwdActivity extends Activity {
	/**
	 * Caller passed to startMe; on success it is finished if it is a FindPwdActivity.
	 */
	static Context _context;
	private ImageView goback;
	private Button changpwd;
	private EditText etNewpwd;
	private EditText etReNewpwd;
	private String newPWD;
	private String reNewPWD;
	private static String UserName;
	/**
	 * Verification code from the earlier step, sent along with the new password.
	 */
	private static String passValidateCode;
	private AccessTokenKeeper atk;

	public static void startMe(Context context, String name, String passCode) {
		UserName = name;
		passValidateCode = passCode;
		_context=context;
		Intent intent = new Intent(context, ResetPwdActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (ElneraSDK.sStatus == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else if (ElneraSDK.sStatus == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		
		if (!ElneraSDK.needStatus)
			getWindow()
					.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(MResource.getIdByName(getApplication(), "layout", "resetpwd_activity"));
		etNewpwd = (EditText) findViewById(MResource.getIdByName(getApplication(), "id", "newpwd"));
		etReNewpwd = (EditText) findViewById(MResource.getIdByName(getApplication(), "id", "re_newpwd"));
		changpwd = (Button) findViewById(MResource.getIdByName(getApplication(), "id", "changpwd"));
		goback = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "goback"));
		// Supplies the public and secret keys for the request, and its token is cleared on a 417
		// answer.
		atk = new AccessTokenKeeper(this);

		goback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ResetPwdActivity.this.finish();
			}
		});

		changpwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				newPWD = etNewpwd.getText().toString();
				reNewPWD = etReNewpwd.getText().toString();

				// 判断自定义密码规则
				if (!RegisterCheck.isPwdUseful(newPWD)) {
					Toast toast=Toast.makeText(ResetPwdActivity.this,
							"密码由6-32位字母,数字,下划线组成，字母区分大小写",
							Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
					return;
				}

				// 判断两个密码是否一致
				if (!newPWD.equals(reNewPWD)) {
					Toast toast=Toast.makeText(ResetPwdActivity.this, "两次输入的密码不一致",
							Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
					return;
				}
								
				// The last argument, false, makes the dialog non-cancelable, so the user stays on
				// this screen until a callback dismisses it.
				final ProgressDialog progressDialog = ProgressDialog
						.show(ResetPwdActivity.this, 
								"正在设置新密码", "请稍后...",
								true, false);
				// The arguments are, in order, the literal "1.0", the user name, the new password,
				// the verification code, the ad info, the game id, the public key, the literal "0"
				// and the secret key from AccessTokenKeeper.
				HttpUtil.elneRa_DoGet(
						HttpUtil.elneRa_PhoneNewPassword("1.0",
								UserName, newPWD, passValidateCode,
								ElneraSDK.getAdvertInfo(ResetPwdActivity.this),
								ElneraSDK.getGameId(ResetPwdActivity.this),atk.getPublicKey(),"0",atk.getSecretKey()), 
								new RequestListener() {

					
					@Override
					public void onIOException(IOException e) {
						// Routed to onError so that both failure kinds dismiss the dialog and show
						// the same network message.
						onError(new ZQException(e));
					}

					@Override
					public void onError(ZQException e) {
						// Every callback posts its UI work to the main thread, because the dialog
						// and the toasts need it.
						ResetPwdActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(ResetPwdActivity.this, "网络异常，请检查网络后重试", Toast.LENGTH_LONG)
										.show();
							}
						});
					}

					@Override
					public void onComplete(int networkStatus, String response) {
						ZqDebug.debug("==重置密码网络状态==", networkStatus + "");
						ZqDebug.debug("==重置密码网络回调==", response);
						ResetPwdActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// networkStatus is the HTTP status; success is judged by 200
								// alone, not by the response body.
								if(networkStatus == HttpStatus.SC_OK){
									progressDialog.dismiss();
									Activity ac = (Activity) _context;
									if (ac instanceof FindPwdActivity) {
										ac.finish();
									}
									Toast toast=Toast.makeText(ResetPwdActivity.this, "新密码设置成功", Toast.LENGTH_SHORT);
									toast.setMargin(0, 0.5f);
									toast.show();
									ResetPwdActivity.this.finish();
								}else if(networkStatus == HttpStatus.SC_EXPECTATION_FAILED){
									ResetPwdActivity.this.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											progressDialog.dismiss();
											atk.cleanAccessToken();
											Toast.makeText(ResetPwdActivity.this, HttpUtil.getHttpErrorMsg(response)+"，"+"请退出重新登陆", Toast.LENGTH_LONG).show();
										}
									});
								}else{
									progressDialog.dismiss();
									Toast toast=Toast.makeText(ResetPwdActivity.this,
											HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_SHORT);
									toast.setMargin(0, 0.5f);
									toast.show();
								}
							}
						});
					}

				});
			}
		});

	}

}
