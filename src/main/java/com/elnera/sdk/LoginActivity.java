/*
 * Shows a login screen and signs the user in. On open it pre-fills the account and password from
 * the last registration kept in "lastRegInfo". While the user types, it offers the accounts saved
 * in "passwordFile" as suggestions and fills in the matching saved password after decrypting it.
 * The login button checks the input locally, then sends a GET request through HttpUtil. On HTTP
 * 200 it parses the reply, updates the saved-password and auto-login preferences, reports to the
 * static _callback and closes. startMe must run before launch so that _callback is set. The two
 * checkbox states live in static flags, so they carry over to later instances in the same process.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.RegisterCheck;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;

import org.apache.http.HttpStatus;

/**
 * Login interface
 * 
 */
public class LoginActivity extends Activity implements RequestListener {

	/**
	 * Account field. Its suggestion list is rebuilt from the keys of "passwordFile" as the user
	 * types.
	 */
	private AutoCompleteTextView cardNumAuto;
	private EditText mEditPwd;
	private CheckBox savePasswordCB;

	private CheckBox autoLoginCB;
	/**
	 * Static, so the save-password choice survives into the next LoginActivity in the same
	 * process. It starts as true.
	 */
	private static boolean isSavePWDCheck = true;
	private String mUserName;
	private String mPassword;
	private Button need_an_account;
	private ImageView login_back;
	private TextView findpwd;
	private int loginMainH;
	/**
	 * Static, and replaced with a fresh keeper on every onCreate. The login request reads its
	 * public and secret keys, and the 417 path clears its token.
	 */
	private static AccessTokenKeeper atk;
	/**
	 * Keys are account names and values are 3DES-encrypted passwords. Entries are written or
	 * removed only after a login reply.
	 */
	private SharedPreferences sp;
	/**
	 * Holds "accountname" and "password" from the last registration. It is read once in onCreate
	 * and may be cleared on a login click.
	 */
	private SharedPreferences spLastRegInfo;

	public LoginActivity() {
	}

	public static Context mContext;

	/**
	 * Stores the callback and context statically before starting the activity. The success path
	 * calls _callback.loginFinish, so calling this first is a precondition.
	 */
	public static void startMe(Context context, ElneraSDKInterface callback) {
		_callback = callback;
		mContext = context;
		final Intent intent = new Intent(mContext, LoginActivity.class);
		mContext.startActivity(intent);

	}

	/**
	 * Compared with the typed account on each login click. If they differ, the stored registration
	 * data is dropped.
	 */
	private String lastRegAccount;
	private String lastRegPWD;

	public static ElneraSDKInterface _callback;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// ElneraSDK.sStatus 1 forces sensor portrait and 2 forces sensor landscape. Any other
		// value leaves the orientation unchanged.
		if (ElneraSDK.sStatus==1) {
		    // 竖屏
		    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (ElneraSDK.sStatus==2) {
        	// 横屏
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
		if (!ElneraSDK.needStatus){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// The layout and every view below are looked up by resource name through MResource rather
		// than through R constants.
		setContentView(MResource.getIdByName(getApplication(), "layout",
				"login_activity"));
		atk = new AccessTokenKeeper(this);
		// Declared final because the anonymous login listener writes to it after the reply
		// arrives.
		final SharedPreferences spAutoLogin = getSharedPreferences(
				"autoLoginInfo", MODE_PRIVATE);
		cardNumAuto = (AutoCompleteTextView) this.findViewById(MResource.getIdByName(getApplication(), "id","login_username"));
		mEditPwd = (EditText) this.findViewById(MResource.getIdByName(getApplication(), "id", "login_password"));
		need_an_account = (Button) this.findViewById(MResource.getIdByName(getApplication(), "id", "need_an_account"));
		login_back = (ImageView) this.findViewById(MResource.getIdByName(getApplication(), "id", "back_view"));
		savePasswordCB = (CheckBox) this.findViewById(MResource.getIdByName(getApplication(), "id","savePasswordCB"));
		autoLoginCB = (CheckBox) this.findViewById(MResource.getIdByName(getApplication(), "id", "autoLoginCB"));
		findpwd = (TextView) this.findViewById(MResource.getIdByName(getApplication(), "id", "findpwd"));
		ZqDebug.debug("loginMainH", loginMainH + "");

		sp = this.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);

		spLastRegInfo = this.getSharedPreferences("lastRegInfo",
				Context.MODE_PRIVATE);

		Button loginBtn = (Button) this.findViewById(MResource.getIdByName(
				getApplication(), "id", "login_button"));

		// Restores the checkbox from the static flag, so the previous instance's choice is shown.
		if (isSavePWDCheck) {
			savePasswordCB.setChecked(true);
		} else {
			savePasswordCB.setChecked(false);
		}

		// Keeps the static flag in step with the checkbox. The text watcher reads the flag, not
		// the checkbox.
		savePasswordCB
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							isSavePWDCheck = true;
						} else {
							isSavePWDCheck = false;
						}
					}
				});

		if (isAutoLoginCheck) {
			autoLoginCB.setChecked(true);
		} else {
			autoLoginCB.setChecked(false);
		}

		autoLoginCB.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isAutoLoginCheck = true;
				} else {
					isAutoLoginCheck = false;
				}
			}
		});

		// Both values default to an empty string when no registration was stored.
		lastRegAccount = spLastRegInfo.getString("accountname", "");
		String threeDesPWD = spLastRegInfo.getString("password", "");
		this.lastRegPWD = ZQSDK_3DesKey.DES3_Decrypt(threeDesPWD);
		cardNumAuto.setText(lastRegAccount);
		mEditPwd.setText(lastRegPWD);

		// A threshold of 1 shows suggestions after the first typed character.
		cardNumAuto.setThreshold(1);
		cardNumAuto.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				ZqDebug.debug("onTextChanged", isSavePWDCheck + "");
				// Builds a new adapter from every saved account on each edit. When saving is off,
				// no new adapter is built, but the one already set stays attached.
				if (isSavePWDCheck) {
					// 获取存储的键值，也就是账号
					String[] allUserName = sp.getAll().keySet()
							.toArray(new String[0]);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							LoginActivity.this,
							android.R.layout.simple_dropdown_item_1line,
							allUserName);
					cardNumAuto.setAdapter(adapter);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				ZqDebug.debug("afterTextChanged", isSavePWDCheck + "");
				if (isSavePWDCheck) {
					// Uses the exact typed text as the key, so every edit replaces the password
					// field. For example, typing "abc" when only "ab" is saved fills in the entry
					// for "abc", or an empty key result.
					String threeDESPWD = sp.getString(cardNumAuto.getText()
							.toString(), "");
					// 保存到的密码得解密显示

					mEditPwd.setText(ZQSDK_3DesKey.DES3_Decrypt(threeDESPWD));

				}
			}
		});

		loginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The values are copied into fields at click time because the reply handlers use
				// mUserName and mPassword later.
				mUserName = cardNumAuto.getText().toString();
				mPassword = mEditPwd.getText().toString();

				// Typing a different account than the last registered one deletes both stored
				// registration keys, so the next launch won't pre-fill them. Each removal is a
				// separate commit.
				if (!mUserName.equals(lastRegAccount)) {
					spLastRegInfo.edit().remove("accountname").commit();
					spLastRegInfo.edit().remove("password").commit();
				}

				// 检测EditText中输入的用户名首位是否为数字或字母
				if (mUserName.equals("") || mUserName.length() == 0) {
					Toast toast = Toast.makeText(LoginActivity.this,
							"请输入通行证账号", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				} else if (mPassword.equals("") || mPassword.length() == 0) {
					Toast toast = Toast.makeText(LoginActivity.this, "请输入密码",
							Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				} else if (RegisterCheck.isEmail(mUserName) == false
						&& RegisterCheck.isAccountNameUseful(mUserName) == false) {
					Toast toast = Toast
							.makeText(LoginActivity.this, "账号由4-32位字母,数字,下划线组成，"
									+ "首位为字母或数字,也支持邮箱格式", Toast.LENGTH_LONG);
					toast.setMargin(0, 0.5f);
					toast.show();
				} else if (RegisterCheck.isPwdUseful(mPassword) == false) {
					Toast toast = Toast.makeText(LoginActivity.this,
							"密码由6-32位字母,数字,下划线组成，字母区分大小写", Toast.LENGTH_LONG);
					toast.setMargin(0, 0.5f);
					toast.show();
				} else {
					// The dialog is indeterminate and not cancelable. Each reply branch dismisses
					// it.
					progressDialog = ProgressDialog.show(
							LoginActivity.this, "登录中...", "请稍后...", true, false);
					// The URL is built from version "1.0", the public key, the raw credentials,
					// advert info, game id, "0" and the secret key. The replies below touch views
					// only inside runOnUiThread.
					HttpUtil.elneRa_DoGet(
							HttpUtil.elneRa_GetLoginURL("1.0", atk.getPublicKey(),
									mUserName, mPassword,
									ElneraSDK.getAdvertInfo(LoginActivity.this),
									ElneraSDK.getGameId(LoginActivity.this), "0",
									atk.getSecretKey()),
							new RequestListener() {

								@Override
								public void onIOException(IOException e) {
									// An IOException is wrapped and routed to the same
									// network-error toast as onError.
									onError(new ZQException(e));
								}

								@Override
								public void onError(ZQException e) {
									runOnUiThread(new Runnable() {
										public void run() {
											progressDialog.dismiss();
											Toast.makeText(LoginActivity.this,
													"网络异常，请检查网络后重试", Toast.LENGTH_LONG)
													.show();
										}
									});

								}

								@Override
								public void onComplete(final int networkStatus, final String response) {
									ZqDebug.debug("==登录回调==", response);

									ZqDebug.debug("==登录回调状态==", networkStatus + "");

									// HTTP 200 is the only success. The checkboxes are read here,
									// at reply time, not at click time.
									if (networkStatus == HttpStatus.SC_OK) {
										runOnUiThread(new Runnable() {
									        public void run() {
									        	progressDialog.dismiss();
									        	Toast.makeText(LoginActivity.this, "登录成功!", Toast.LENGTH_LONG).show();
										// read first: the auto sign-in below saves the token that it gives
										HttpUtil.elneRa_AnalyticalLoginData(
												response, LoginActivity.this);
										// When checked, the password is stored encrypted under the
										// account name. When unchecked, any saved entry for that
										// account is removed.
										if (savePasswordCB.isChecked()) {
											// 保存账号，密码编码后保存

											sp.edit()
													.putString(
															mUserName,
															ZQSDK_3DesKey
																	.DES3_encrypt(mPassword))
													.commit();
										} else {
											sp.edit().remove(mUserName)
													.commit();
										}
										// 点击登录按钮的时候，就把登陆页面保存的数据给登陆页面完成后的页面使用
										if (autoLoginCB.isChecked()) {
											// Writes "state", "name", the encrypted password and
											// the token parsed from the reply into
											// "autoLoginInfo". The else branch sets "state" to
											// false and blanks the other three.
											Editor editor = spAutoLogin.edit();// 获取编辑器
											editor.putBoolean("state", true);
											editor.putString("name", mUserName);
											editor.putString("password",
													ZQSDK_3DesKey
															.DES3_encrypt(mPassword));
											editor.putString("token",
													Users.getLogin_tocken());
											// 提交修改
											editor.commit();
										} else {
											Editor editor = spAutoLogin.edit();// 获取编辑器
											editor.putBoolean("state", false);
											editor.putString("name", "");
											editor.putString("password", "");
											editor.putString("token", "");
											// 提交修改
											editor.commit();
										}
										// Reports the login to the advert manager before handing
										// the result to the caller.
										ElneraSDK.adverManager(LoginActivity.this, "login");
										// Passes the result, id, user name and token that the
										// reply parse left in Users, then closes this screen.
										_callback.loginFinish(
												Users.getLogin_Result(),
												Users.getLogin_id(),
												Users.getLogin_userName(), 
										    	Users.getLogin_tocken()
								            );
										finish();
									    }
								    });
									} else if (networkStatus == HttpStatus.SC_EXPECTATION_FAILED) {
									   // HTTP 417 clears the stored access token, shows the
									   // server's message with a prompt to log in again, drops the
									   // saved password for this account and marks the login as
									   // failed.
									   runOnUiThread(new Runnable() {
									       public void run() {
										   progressDialog.dismiss();
										   atk.cleanAccessToken();
									       Toast.makeText(
												LoginActivity.this, 
												HttpUtil.getHttpErrorMsg(response) + "，请退出重新登陆", 
												Toast.LENGTH_LONG)
											.show();
									       sp.edit().remove(mUserName).commit();
									   Users.setLoginResult(false);
									   }
								    });
									} else {
										// Any other status shows the server's error message, drops
										// the saved password for this account and marks the login
										// as failed. The token is kept.
										runOnUiThread(new Runnable() {
											public void run() {
										    progressDialog.dismiss();
											Toast.makeText(
													LoginActivity.this,
													HttpUtil.getHttpErrorMsg(response),
													Toast.LENGTH_LONG).show();
											sp.edit().remove(mUserName)
													.commit();
											Users.setLoginResult(false);
										}
									});
									}
								}
							});
				}
			}

		});

		need_an_account.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens registration and forwards the same callback. This screen stays open
				// underneath.
				RegisterActivity.startMe(LoginActivity.this, _callback);
			}
		});
		login_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findpwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						FindPwdActivity.class);
				startActivity(intent);
			}
			
		});
	}

	/**
	 * Set by the login click and dismissed from the reply handlers and onError.
	 */
	ProgressDialog progressDialog;
	Handler mUiThreadHandler;

	// 当android:configChanges="orientation|screenSize|keyboardHidden"
	// 时，配置变更时不会去调用onCreate,而是调用这里
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		ZqDebug.debug("ZQSDK", "ConfigurationChanged:2");
	}

	/**
	 * Static auto-login choice, true until the user clears it.
	 */
	private static boolean isAutoLoginCheck = true;

	/**
	 * Dismisses the dialog and toasts on the UI thread, but calls finish directly from the calling
	 * thread.
	 */
	public void onComplete(String response) {
		ZqDebug.debug("LoginResponse", response);
		runOnUiThread(new Runnable() {
			public void run() {
				progressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "welcome, login success!",
						Toast.LENGTH_LONG).show();
			}
		});
		this.finish();
	}

	/**
	 * The activity's own listener methods are not used by the login button, which passes an
	 * anonymous listener. This one ignores IO errors.
	 */
	@Override
	public void onIOException(IOException e) {

	}

	/**
	 * Shows the error message and dismisses the dialog on the UI thread.
	 */
	@Override
	public void onError(ZQException e) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(LoginActivity.this,
						"Oops! login failed with error: " + e.getMessage(),
						Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
			}
		});

	}

	/**
	 * Does nothing with the status and response passed to it.
	 */
	@Override
	public void onComplete(int networkStatus, String response) {
		
	}

}
