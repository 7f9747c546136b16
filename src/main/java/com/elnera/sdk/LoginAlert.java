/*
 * Runs the SDK's login flow. doLogin first checks through AccessTokenKeeper whether network
 * initialisation has been done, and runs loginInitNetwork if not. Otherwise it either logs in
 * automatically with the credentials saved in the "autoLoginInfo" preferences or opens the dialog
 * built by displayLoginAlert. Every request goes through HttpUtil.elneRa_DoGet with a
 * RequestListener, and UI work in the listeners is posted to the main thread. A successful
 * response is parsed into Users before _callback.loginFinish reads it. All state is held in static
 * fields set by doLogin, so fromWhere and _callback must be assigned before any listener fires.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Every member is static, so each call to doLogin or displayLoginAlert overwrites the shared
 * fields, and listeners always see the values from the most recent call.
 */
public class LoginAlert {
	
	/**
	 * Set only by doLogin; the listeners in doLogin and displayLoginAlert report to this field,
	 * not to displayLoginAlert's callback parameter.
	 */
	public static ElneraSDKInterface _callback;
	/**
	 * The context passed to doLogin, cast to Activity; listeners use its runOnUiThread to reach
	 * the UI thread.
	 */
	static Activity fromWhere;
	/**
	 * Maps each saved account name to its 3DES-encrypted password; its key set feeds the account
	 * autocomplete.
	 */
	static SharedPreferences spPasswordFile;
	/**
	 * Holds "accountname" and an encrypted "password" used to prefill the dialog.
	 */
	static SharedPreferences spLastRegInfo;
	/**
	 * Keys are "state", "name", "password" (3DES-encrypted) and "token"; doLogin reads them to
	 * decide on auto-login.
	 */
	static SharedPreferences spAutoLogin;
	static CheckBox autoLoginCB;
	static CheckBox savePasswordCB;
	static AutoCompleteTextView cardNumAuto;
	static EditText mEditPwd;
	static String mUserName;
	static String mPassword;
	private static String threeDesmPassword;
	static String lastRegAccount;
	private static String lastRegPWD;
	static ProgressDialog progressDialog;
	private static Button loginBtn;
	private static Button registerBtn;
	static LinearLayout mainLayout;
	private static String secretKey;
	private static String publicKey;
	static AccessTokenKeeper atk;
	/**
	 * These two flags mirror the dialog checkboxes, so the user's last choice carries into the
	 * next dialog in the same process; both start true.
	 */
	private static boolean isSavePWDCheck = true;
	private static boolean isAutoLoginCheck = true;
	/**
	 * Loaded from the "state" preference in doLogin; it defaults to true when nothing is stored.
	 */
	private static boolean autoLoginState = true;
	private static ImageView iVClosed;
	static ProgressDialog initDialog;
	private static SharedPreferences spInitPlantform; 
	private static TextView findBackPWD;
	
	/**
	 * 登陆入口
	 * @param context
	 * @param ifIgnoreAtoLogin 是否无视autoLogin直接登陆
	 * @param callback 登陆回调监听
	 */
	public static void doLogin(final Context context, Boolean ifIgnoreAtoLogin, ElneraSDKInterface callback) {
		// Throws ClassCastException if context is not an Activity.
		fromWhere = ((Activity) context);	
		_callback = callback;
		atk = new AccessTokenKeeper(context);
		spAutoLogin = context.getSharedPreferences("autoLoginInfo", Activity.MODE_PRIVATE);
		autoLoginState = spAutoLogin.getBoolean("state", true);
		mUserName = spAutoLogin.getString("name","");
		threeDesmPassword = spAutoLogin.getString("password","");
		mPassword = ZQSDK_3DesKey.DES3_Decrypt(threeDesmPassword);
		// When initialisation is not done, the init callback opens the dialog itself, so
		// auto-login is never attempted on that call.
		if (!atk.getInitState()) {
			loginInitNetwork(context);//先网络初始化
		}else {
			// Auto-login needs all three: the stored state, no ignore flag, and a stored name. For
			// example, state true, ifIgnoreAtoLogin false and name "abc" log in at once, while
			// ifIgnoreAtoLogin true opens the dialog. The Boolean is unboxed only when
			// autoLoginState is true.
			if (autoLoginState && (!ifIgnoreAtoLogin) && mUserName != null && !mUserName.equals("")) {
				progressDialog = ProgressDialog.show(context, "自动登录中...", "请稍后...", true, false);	
				// The URL combines the stored name and decrypted password with the public and
				// secret keys held by atk, the advert info and the game id.
				String loginUrl = HttpUtil.elneRa_GetLoginURL("1.0", atk.getPublicKey(), mUserName, mPassword, ElneraSDK.getAdvertInfo(context), ElneraSDK.getGameId(context), "0", atk.getSecretKey());
				HttpUtil.elneRa_DoGet(loginUrl, new RequestListener() {

					@Override
					public void onIOException(IOException e) {
						// IO failures are wrapped and sent to onError, so both share the
						// toast-and-dialog fallback.
						onError(new ZQException(e));
					}

					@Override
					public void onError(ZQException e) {
						fromWhere.runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(context, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
								// On a network failure during auto-login, the user falls back to
								// the manual dialog.
								displayLoginAlert(context, _callback);
							}
						});
					}

					@Override
					public void onComplete(int networkStatus, final String response) {
						progressDialog.dismiss();
						ZqDebug.debug("loginComplete", response);
							// There are three outcomes: HTTP 200 succeeds; 417 clears the access
							// token; any other status wipes the saved auto-login record. Both
							// failure branches then open the dialog.
							if (networkStatus == HttpStatus.SC_OK) {
								fromWhere.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progressDialog.dismiss();
										Toast.makeText(context, "登录成功!", Toast.LENGTH_LONG).show();		
										// The response must be parsed into Users before
										// loginFinish reads the Users getters.
										HttpUtil.elneRa_AnalyticalLoginData(response,context);
										ElneraSDK.adverManager(context, "login");
										_callback.loginFinish(
												Users.getLogin_Result(),
												Users.getLogin_id(),
												Users.getLogin_userName(),
												Users.getLogin_tocken());	
									}
								});
							}else if (networkStatus == HttpStatus.SC_EXPECTATION_FAILED) {
								//token 失效
								fromWhere.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										progressDialog.dismiss();
										atk.cleanAccessToken();
										Toast.makeText(context,
												HttpUtil.getHttpErrorMsg(response)+"，请退出重新登陆", Toast.LENGTH_LONG).show();
										displayLoginAlert(context, _callback);
									}
								});
								
							} else {
								fromWhere.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										progressDialog.dismiss();
										//重新保存空的记住密码状态
										SharedPreferences.Editor editor = spAutoLogin.edit();
										editor.putBoolean("state",false);
										editor.putString("name", "");
										editor.putString("password", "");
										editor.putString("token", "");
										editor.commit();
										Toast.makeText(context, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
										Users.setLoginResult(false);
										displayLoginAlert(context, _callback);
									}
								});
							}
					}	
				});
			}else{
				displayLoginAlert(context,_callback);			
			}
			
		}
		
	}
	
	/**显示登录界面*/
	public static void displayLoginAlert(final Context context,ElneraSDKInterface callback){
		
		LayoutInflater inflater = LayoutInflater.from(context);  
        // Layout, style and view ids are looked up through MResource.getIdByName with a resource
        // type and a name.
        View view = inflater.inflate(MResource.getIdByName(context, "layout", "manage_username_dialog"),null);     
        final Dialog dia = new Dialog(context, MResource.getIdByName(context, "style", "edit_AlertDialog_style"));
        // The dialog can be closed only through iVClosed or a successful login.
        dia.setCanceledOnTouchOutside(false);
        dia.setContentView(view);    
        cardNumAuto = (AutoCompleteTextView) view.findViewById(MResource.getIdByName(context, "id", "edit_dialog_input_account"));
        mEditPwd = (EditText) view.findViewById(MResource.getIdByName(context, "id", "edit_dialog_input_pwd"));
        loginBtn = (Button) view.findViewById(MResource.getIdByName(context, "id", "dialog_login"));
        registerBtn = (Button) view.findViewById(MResource.getIdByName(context, "id", "dialog_reg"));
        savePasswordCB = (CheckBox) view.findViewById(MResource.getIdByName(context, "id", "savePWD"));
        autoLoginCB = (CheckBox) view.findViewById(MResource.getIdByName(context, "id", "autoLogin"));
        iVClosed = (ImageView) view.findViewById(MResource.getIdByName(context, "id", "iVClosed"));
        findBackPWD = (TextView) view.findViewById(MResource.getIdByName(context, "id", "findbackpwd"));
        //密码卡
    	spPasswordFile = context.getSharedPreferences("passwordFile", Activity.MODE_PRIVATE);
    	spLastRegInfo = context.getSharedPreferences("lastRegInfo", Activity.MODE_PRIVATE);
    	// Assigned again here because displayLoginAlert is public and its success path writes to
    	// spAutoLogin.
    	spAutoLogin = context.getSharedPreferences("autoLoginInfo", Activity.MODE_PRIVATE);
    	
        //1、是否记住密码
    	if (isSavePWDCheck) {
        	savePasswordCB.setChecked(true);
		}else{
			savePasswordCB.setChecked(false);
		}
        // Keeps isSavePWDCheck in step with the box. The text watcher reads the flag, while the
        // success path reads the checkbox itself.
        savePasswordCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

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
		 // 2、是否自动登录
    	if (isAutoLoginCheck) {
    		autoLoginCB.setChecked(true);
		}else {
			autoLoginCB.setChecked(false);
		}
    	// Keeps isAutoLoginCheck in step so the next dialog restores this choice.
    	autoLoginCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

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
    	// The fields are prefilled with the last registered account and its decrypted password.
    	lastRegAccount = spLastRegInfo.getString("accountname", "");
    	lastRegPWD = ZQSDK_3DesKey.DES3_Decrypt(spLastRegInfo.getString("password",""));
    	cardNumAuto.setText(lastRegAccount);
    	mEditPwd.setText(lastRegPWD);
    	// Suggestions appear after one typed character.
    	cardNumAuto.setThreshold(1);
    	cardNumAuto.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				ZqDebug.debug("onTextChanged", String.valueOf(isSavePWDCheck));
				if (isSavePWDCheck) {
					// The adapter is rebuilt on every change from all account names in
					// passwordFile, but only while save-password is on.
					String[] allUserName = spPasswordFile.getAll().keySet().toArray(new String[] {});
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
							android.R.layout.simple_dropdown_item_1line, allUserName);
					cardNumAuto.setAdapter(adapter);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				ZqDebug.debug("afterTextChanged", String.valueOf(isSavePWDCheck));
				if (isSavePWDCheck) {
					// Each edit replaces the password field with the saved password for the typed
					// name. An unsaved name passes the empty default to DES3_Decrypt.
					mEditPwd.setText(ZQSDK_3DesKey.DES3_Decrypt(spPasswordFile.getString(cardNumAuto.getText().toString(),"")));
				}		
			}
		});
    	//登陆按钮
    	loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZqDebug.debug("测试", "==登录==");
				//账号
				mUserName = cardNumAuto.getText().toString();
				//密码
				mPassword = mEditPwd.getText().toString();
				
				//判断本地保存的是不是账号不一样，是的话清楚最后登陆的账号
				if (!mUserName.equals(lastRegAccount)) {
		    		 // Typing a different account drops the stored last-registration record, so
		    		 // the next dialog no longer prefills it.
		    		 spLastRegInfo.edit().remove("accountname").commit();
					 spLastRegInfo.edit().remove("password").commit();
				}
					
				// 1.判断输入的"账号"是否为空
				if (mUserName.equals("") || mUserName.length() == 0) {
					Toast toast = Toast.makeText(context,"请输入通行证账号", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				} else if (!mPassword.equals("") && mPassword.length() != 0){
					
					//2.检测用户名
					if(!RegisterCheck.isEmail(mUserName) 
							&& !RegisterCheck.isAccountNameUseful(mUserName)){	
						Toast toast = Toast.makeText(context, "账号由4-32位字母,数字,下划线组成，首位为字母或数字,也支持邮箱格式",
								Toast.LENGTH_LONG);
						toast.setMargin(0, 0.5f);
						toast.show();
					}else if(!RegisterCheck.isPwdUseful(mPassword)){
						Toast toast = Toast.makeText(context, "密码由6-32位字母,数字,下划线组成，字母区分大小写",
								Toast.LENGTH_LONG);
						toast.setMargin(0, 0.5f);
						toast.show();
					}else{
					//========3.之后组装上数据发起请求======
							atk = new AccessTokenKeeper(context);
							// A fresh AccessTokenKeeper supplies the public and secret keys for
							// this attempt.
							String loginUrl = HttpUtil.elneRa_GetLoginURL("1.0", atk.getPublicKey(), mUserName, mPassword, ElneraSDK.getAdvertInfo(context), ElneraSDK.getGameId(context), "0", atk.getSecretKey());
							// shown before the request: its answer dismisses it
							progressDialog = ProgressDialog.show(context, "登录中...", "请稍后...", true, false);
							HttpUtil.elneRa_DoGet(loginUrl, new RequestListener() {

								@Override
								public void onIOException(IOException e) {
									onError(new ZQException(e));
								}

								@Override
								public void onError(ZQException e) {
									fromWhere.runOnUiThread(new Runnable() {							
										@Override
										public void run() {
											progressDialog.dismiss();
											// On a network error the dialog stays open so the user
											// can retry.
											Toast.makeText(context, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
										}
									});
								}

								@Override
								public void onComplete(
										int networkStatus,
										final String response) {
									progressDialog.dismiss();
									ZqDebug.debug("loginComplete", response);

										if (networkStatus == HttpStatus.SC_OK) {
											// Parsing happens before the UI runnable, which then
											// reads the resulting Users values and the token.
											String email = HttpUtil.elneRa_AnalyticalLoginData(response,context);
											ZqDebug.debug("onComplete:LoginNewwork",email);
											/**登陆成功*/
											fromWhere.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													progressDialog.dismiss();
													dia.dismiss();
													Toast.makeText(context, "登录成功!", Toast.LENGTH_LONG).show();
													//记住密码保存
													if (savePasswordCB.isChecked()) {
														spPasswordFile.edit().putString(mUserName, ZQSDK_3DesKey.DES3_encrypt(mPassword)).commit();
										        	}
													//不记住密码
									    			else {
														spPasswordFile.edit().remove(mUserName).commit();
													}
													//自动登录保存
											    	if (autoLoginCB.isChecked()) {
											    		SharedPreferences.Editor editor = spAutoLogin.edit();
											    		editor.putBoolean("state",true);
														editor.putString("name", mUserName);
														editor.putString("password", ZQSDK_3DesKey.DES3_encrypt(mPassword));
														// Read after parsing, so it holds the token from
														// this response.
														editor.putString("token", Users.getLogin_tocken());
														editor.commit();
											    	}else {
											    		//重新保存空的记住密码状态
											    		SharedPreferences.Editor editor = spAutoLogin.edit();
											    		editor.putBoolean("state",false);
														editor.putString("name", "");
														editor.putString("password", "");
														editor.putString("token", "");
														editor.commit();
													}
														//广告管理者
														ElneraSDK.adverManager(context,"login");
														_callback
															.loginFinish(
															Users.getLogin_Result(),
															Users.getLogin_id(),
															Users.getLogin_userName(),
															Users.getLogin_tocken());	
												}
											});
										}else if (networkStatus == HttpStatus.SC_EXPECTATION_FAILED) {
											//token 失效
											fromWhere.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													progressDialog.dismiss();
													// On 417 the access token is cleared and the dialog
													// stays open.
													atk.cleanAccessToken();
													Toast.makeText(context,
															HttpUtil.getHttpErrorMsg(response)+"，请退出重新登陆", Toast.LENGTH_LONG).show();										
												}
											});
											
										} else {
											fromWhere.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													progressDialog.dismiss();
													Toast.makeText(context, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
													// Any other status marks the login as failed and
													// leaves the dialog open.
													Users.setLoginResult(false);
												}
											});
										}
								}	
							});
					}	
				}else {
					Toast toast = Toast.makeText(context,"请输入密码", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				}
			}
		});
    	  //注册按钮
    	registerBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ZqDebug.debug("测试", "==注册==");
								
				// The dialog is handed over so the registration screen can work with it.
				RegisterActivity.startMeFromLoginDia(context, _callback, dia);
			}
		});
    	//找回密码
    	findBackPWD.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ZqDebug.debug("测试", "==找密码==");
				Intent intent = new Intent(context,
						FindPwdActivity.class);
				// Starts the password-recovery activity from the given context.
				context.startActivity(intent);
			}
		});
    	//关闭窗口按钮
    	iVClosed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZqDebug.debug("测试", "==关窗口==");
				dia.dismiss();
			}
		});
        // Shown first; the position offsets are applied afterwards to the live window's
        // attributes.
        dia.show(); 		
        //通过这段代码可以配置窗口的位置
        Window w = dia.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 10;
        // x and y are pixel offsets from the window's gravity position.
        lp.y = -207;
        dia.onWindowAttributesChanged(lp);
	}
	
		//网络初始化
		public static void loginInitNetwork(final Context context){
			// initDialog is created in a UI-thread runnable, and every dismiss below is also
			// posted to the main thread.
			fromWhere.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initDialog = ProgressDialog.show(context, "网络初始化中...", "请稍后...", true, false);	
				}
			});
			spInitPlantform = context.getSharedPreferences("initPlantform", Activity.MODE_PRIVATE);
			// Records ElneraSDK's advert and game-id fields in the "initPlantform" preferences
			// before the request is sent.
			spInitPlantform.edit().putString("advert", ElneraSDK.uAdvert).commit();
			spInitPlantform.edit().putString("gameId", ElneraSDK.iGameId).commit();
			// The init URL uses the advert info, game id and app key from ElneraSDK.
			String getUrl = HttpUtil.elneRa_InitNetwork("1.0","0",ElneraSDK.getAdvertInfo(context),ElneraSDK.getGameId(context),ElneraSDK.getAppKey(),"0");
			HttpUtil.elneRa_DoGet(getUrl, new RequestListener() {

				@Override
				public void onComplete(int networkStatus, final String response) {
					ZqDebug.debug("==网络初始化回调==", response);
					ZqDebug.debug("==网络初始化状态==", String.valueOf(networkStatus));
					if (networkStatus == HttpStatus.SC_OK) {
						fromWhere.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								//广告传值
								HttpUtil.elneRa_AnalyticalInitData(response,context);
								initDialog.dismiss();
								Toast toast = Toast.makeText(context, "网络初始化成功",
										Toast.LENGTH_SHORT);
								toast.setMargin(0, 0.5f);
								toast.show();
								// After initialisation the dialog opens directly, skipping
								// auto-login.
								displayLoginAlert(context,_callback);
								//广告管理者
								ElneraSDK.adverManager(context,"Activation");
							}
						});
					} else {
						// On any non-200 status no dialog opens; doLogin must be called again to
						// retry.
						fromWhere.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								initDialog.dismiss();
								Toast toast = Toast.makeText(context, "网络初始化失败",
										Toast.LENGTH_LONG);
								toast.setMargin(0, 0.5f);
								toast.show();
							}
						});
					}
				}
				@Override
				public void onIOException(IOException e) {
					onError(new ZQException(e));
				}
				@Override
				public void onError(ZQException e) {
					// Posts through the main-looper handler instead of fromWhere; either way the
					// runnable runs on the main thread.
					getMainThreadHandler().post(new Runnable() {
						@Override
						public void run() {
							initDialog.dismiss();
							Toast toast = Toast.makeText(context, "网络异常，请检查网络后重试",Toast.LENGTH_LONG);
							toast.setMargin(0, 0.5f);
							toast.show();
						}
					});
				}
			});
		}
	
	/**
	 * The main-thread Handler, created lazily by getMainThreadHandler.
	 */
	static Handler mUiThreadHandler;

	/**
	 * 获取UI线程handler
	 * @return
	 */
	public synchronized static Handler getMainThreadHandler() {
		if (mUiThreadHandler == null) {
			mUiThreadHandler = new Handler(Looper.getMainLooper());
		}
		return mUiThreadHandler;
	}
}
