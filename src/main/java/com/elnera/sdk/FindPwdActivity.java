/*
 * Recovers a forgotten password in two network steps on one screen. The first button checks the
 * account and phone, starts a 60-second countdown that locks it, and asks the server to send a
 * code. The second button checks the account, phone and the typed code, then calls the server. On
 * HTTP 200 it parses the reply and opens the reset screen with the account and the validate code.
 * In both steps HTTP 417 clears the stored access token, any other status shows the server's error
 * text, and I/O failures go through onError to one network-error toast.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.RegisterCheck;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpStatus;

public class FindPwdActivity extends Activity {

	private Button yzm_button,findpassword;
	private EditText login_username,inputphone,login_yzm;
	private ImageView goback;
	private String userName;
	private String phoneNumber;
	private String phoneYZM;
	private TimeCount time;
	/**
	 * Supplies the public and secret keys sent with both requests, and its token is cleared on a
	 * 417 reply.
	 */
	private AccessTokenKeeper atk;//用来保存公钥、私钥、accessToken
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A status of 1 locks portrait and 2 locks landscape; any other value leaves the
		// orientation unchanged.
		if(ElneraSDK.sStatus == 1){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			
		}else if(ElneraSDK.sStatus == 2){
			
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		if(!ElneraSDK.needStatus){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		}
			setContentView(MResource.getIdByName(getApplication(), "layout", "findpwd_activity"));
			
			atk = new AccessTokenKeeper(this);
			// A total of 60000 ms with ticks every 1000 ms gives about 60 one-second updates to
			// the code button.
			time = new TimeCount(60000, 1000);
			yzm_button = (Button) findViewById(MResource.getIdByName(getApplication(), "id", "yzm_button"));
			goback = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "goback"));
			findpassword = (Button) findViewById(MResource.getIdByName(getApplication(), "id", "findpassword"));
			login_username = (EditText) findViewById(MResource.getIdByName(getApplication(), "id", "login_username"));
			inputphone = (EditText) findViewById(MResource.getIdByName(getApplication(), "id", "inputphone"));
			login_yzm = (EditText) findViewById(MResource.getIdByName(getApplication(), "id", "login_yzm"));
			
			yzm_button.setOnClickListener(new View.OnClickListener() {//点击获取验证码
				
				public void onClick(View v) {
					userName = login_username.getText().toString();
					phoneNumber = inputphone.getText().toString();
					// An invalid account returns before the phone is checked, so only one toast is
					// shown per click.
					if (!RegisterCheck.isAccountNameUseful(userName)) {
						Toast toast = Toast.makeText(FindPwdActivity.this, "请输入通行证账号", Toast.LENGTH_SHORT);
						toast.setMargin(0, 0.5f);
						toast.show();
						return;
					}
					if (!(RegisterCheck.isMobileNO(phoneNumber))) {//手机号码格式是否正确校验
						Toast toast = Toast.makeText(FindPwdActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT);
						toast.setMargin(0, 0.5f);
						toast.show();
					}else {
						// The countdown starts before the request is sent, so the button stays
						// locked for the full 60 seconds even if the request fails.
						time.start();
						// Indeterminate and not cancelable, so the user cannot dismiss it; every
						// branch of the callbacks dismisses it.
						final ProgressDialog progressDialog = ProgressDialog.show(FindPwdActivity.this, "正在获取验证码", "请稍后...", true, false);
						HttpUtil.elneRa_DoGet(HttpUtil.elneRa_FindBackPWDYZM("1.0", userName, phoneNumber, ElneraSDK.getAdvertInfo(FindPwdActivity.this), ElneraSDK.getGameId(FindPwdActivity.this), atk.getPublicKey(), "0", atk.getSecretKey()), 
								new RequestListener(){

									@Override
									public void onComplete(final int networkStatus,final String response) {
										ZqDebug.debug("==找回密码验证码状态==", "" + networkStatus);
										ZqDebug.debug("==找回密码验证码内容==", response);
										// onComplete is not assumed to be on the UI thread, so the
										// dialog and toasts are handled through runOnUiThread.
										FindPwdActivity.this.runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												progressDialog.dismiss();
												progressDialog.dismiss();
												if(networkStatus == HttpStatus.SC_OK){
													Toast toast = Toast.makeText(FindPwdActivity.this, "验证码已发送至手机", Toast.LENGTH_SHORT);
													toast.setMargin(0, 0.5f);
													toast.show();
												}else if (networkStatus == HttpStatus.SC_EXPECTATION_FAILED) {
													FindPwdActivity.this.runOnUiThread(new Runnable() {

														@Override
														public void run() {
															progressDialog.dismiss();
															atk.cleanAccessToken();
															Toast.makeText(FindPwdActivity.this, HttpUtil.getHttpErrorMsg(response)+"，请退出重新登陆", Toast.LENGTH_LONG).show();
														}
													});
												}else{
													Toast toast = Toast.makeText(FindPwdActivity.this, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_SHORT);
													toast.setMargin(0, 0.5f);
													toast.show();
												}
											}
										});
									}

									@Override
									public void onIOException(IOException e) {
										// Wrapping the IOException and forwarding it to onError
										// gives I/O failures and other errors the same handling.
										onError(new ZQException(e));
									}

									@Override
									public void onError(ZQException e) {
										FindPwdActivity.this.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												progressDialog.dismiss();
												Toast.makeText(FindPwdActivity.this, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
											}
										});
									}});
					}
				}
			});
			
			goback.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					finish();
				}
			});
			
			findpassword.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// The fields are read again here rather than reused from the code request, so
					// edits made after requesting the code are what gets checked and sent.
					userName=login_username.getText().toString();
					phoneNumber=inputphone.getText().toString();
					phoneYZM=login_yzm.getText().toString();
					if (!RegisterCheck.isAccountNameUseful(userName)) {
						Toast toast = Toast.makeText(FindPwdActivity.this, "请输入正确的账号", Toast.LENGTH_SHORT);
						toast.setMargin(0, 0.5f);
						toast.show();
						return;
					}
					if (!(RegisterCheck.isMobileNO(phoneNumber))) {//手机号码格式是否正确校验
						Toast toast = Toast.makeText(FindPwdActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT);
						toast.setMargin(0, 0.5f);
						toast.show();
						return;
					}
					// A null or empty code shows a toast and sends no request.
					if (phoneYZM != null && !phoneYZM.equals("")) {
						final ProgressDialog progressDialog = ProgressDialog.show(FindPwdActivity.this, "正在进行服务器验证", "请稍后...", true, false);
						HttpUtil.elneRa_DoGet(HttpUtil.elneRa_PhoneValidateCodeForPass("1.0", userName, phoneNumber, phoneYZM, ElneraSDK.getAdvertInfo(FindPwdActivity.this), ElneraSDK.getGameId(FindPwdActivity.this), atk.getPublicKey(), "0", atk.getSecretKey()), 
								new RequestListener(){

									@Override
									public void onComplete(final int networkStatus,final String response) {
										ZqDebug.debug("==验证验证码状态==", "" + networkStatus);
										ZqDebug.debug("==验证验证码内容==", response);
										// Here the status is checked before switching threads,
										// unlike the code request, so each branch posts its own UI
										// work.
										if (networkStatus == HttpStatus.SC_OK) {
											FindPwdActivity.this.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													progressDialog.dismiss();
													Toast toast = Toast.makeText(FindPwdActivity.this, "服务器验证成功", Toast.LENGTH_SHORT);
													toast.setMargin(0, 0.5f);
													toast.show();
													//服务器验证成功后解析返回数据，再进入重置密码页面
													HttpUtil.elneRa_AnalyticalPassYZM(response, FindPwdActivity.this);
													ResetPwdActivity.startMe(FindPwdActivity.this, userName, Users.getValidateCode());
												}
											});
										}else if (networkStatus == HttpStatus.SC_EXPECTATION_FAILED) {
											FindPwdActivity.this.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													progressDialog.dismiss();
													atk.cleanAccessToken();
													Toast.makeText(FindPwdActivity.this, HttpUtil.getHttpErrorMsg(response)+"，请退出重新登陆", Toast.LENGTH_LONG).show();
												}
											});
										}else {
											progressDialog.dismiss();
											FindPwdActivity.this.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													progressDialog.dismiss();
													Toast toast = Toast.makeText(FindPwdActivity.this, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_SHORT);
													toast.setMargin(0, 0.5f);
													toast.show();
												}
											});
										}
									}

									@Override
									public void onIOException(IOException e) {
										ZqDebug.debug("==找回密码==", e+"");
										onError(new ZQException(e));
									}

									@Override
									public void onError(ZQException e) {
										ZqDebug.debug("==找回密码==", e+"");
										FindPwdActivity.this.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												progressDialog.dismiss();
												Toast.makeText(FindPwdActivity.this, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
											}
										});
									}});
					}else {
						Toast toast = Toast.makeText(FindPwdActivity.this, "验证码不能为空", Toast.LENGTH_SHORT);
						toast.setMargin(0, 0.5f);
						toast.show();
					}
					
				}
			});
			
		
			
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops onTick and onFinish from touching yzm_button after the
		// activity is gone.
		time.cancel();
		// The static reference in ResetPwdActivity is cleared only if it points at this instance,
		// so a reference to a different activity is left in place.
		if (ResetPwdActivity._context == this) {
			ResetPwdActivity._context = null;
		}
	}
	
	/**
	 * Each tick disables the button and shows the whole seconds left. For example, 45500 ms
	 * remaining becomes 45500 / 1000 = 45, shown as "45秒". onFinish restores the text, the image
	 * and clickability.
	 */
	class TimeCount extends CountDownTimer {        						//倒计时60秒，1秒每次
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        
        public void onTick(long millisUntilFinished) {
            showButtonEnable(false);
            yzm_button.setClickable(false);
            yzm_button.setText(millisUntilFinished / 1000 + "秒");
        }
        
        public void onFinish() {
            yzm_button.setText("重新获取验证码");
            showButtonEnable(true);
            yzm_button.setClickable(true);
        }
    }
	
	/**
	 * Loads button.png when enabling and buttondisable.png when disabling from the app assets. The
	 * background changes only if decoding produced a bitmap. Any exception, such as a missing
	 * asset, is printed and leaves the button as it was.
	 */
	private void showButtonEnable(boolean enable) {
		try {
			AssetManager am = getResources().getAssets();
			InputStream is = null;
			if (enable) {
				is = am.open("button.png");// 打开图片
			}else {
				is = am.open("buttondisable.png");// 打开图片
			}
			Bitmap bmp = BitmapFactory.decodeStream(is);
			is.close();
			Drawable drawable = new BitmapDrawable(bmp);
			if(bmp != null){
				yzm_button.setBackgroundDrawable(drawable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
