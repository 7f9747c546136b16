/*
 * Presents three registration forms (a generated account, a phone number with a verification code,
 * and an email address) as pages in a ViewPager, with tab labels and cursor images above them. The
 * register button checks the fields of the current page, sends a registration GET request and
 * handles the reply in updateUi. After HTTP 200 it stores the account, waits 5 seconds, then logs
 * in with the same credentials and reports the result through the static callback. startMe or
 * startMeFromLoginDia must run first, because they fill the static caller context, callback and
 * dialog that later code reads. Network replies are moved onto the main thread before any view is
 * touched.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.open.R;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.RegisterCheck;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpStatus;

/**
 * The activity is the RequestListener for the registration request only; the verification-code and
 * login requests use their own anonymous listeners.
 */
public class RegisterActivity extends Activity implements OnClickListener,
		RequestListener {
	/**
	 * Only one of the three cursor images is visible at a time, chosen by a tab click or by
	 * currIndex when the pager's scroll state changes.
	 */
	private ImageView mImageView1;// 标签选择后的图片

	private ImageView mImageView2;// 标签选择后的图片
	private ImageView mImageView3;// 标签选择后的图片
	private ViewPager viewPager;// 用来放置界面切换
	private List<View> views;// Tab页面列表
	private View view1, view2, view3;// 各个页面
	private TextView onekey_reg, phone_reg, mailbox_reg;// 导航栏按钮

	/**
	 * Set in InitImageView to half the space left around the cursor bitmap inside one third of the
	 * screen width.
	 */
	private int offset = 0;// 动画图片偏移量
	/**
	 * 0 is the generated-account page, 1 the phone page and 2 the email page; it decides which
	 * fields the register button reads and which registerWay code is sent.
	 */
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度

	private ImageView back_view;

	/**
	 * Static, so the value from the latest start call stays in effect; only the value 1 makes a
	 * successful login dismiss _dia.
	 */
	private static int fromWhere = 0;// 0 betwen activity 1 login dia 2 pop

	/**
	 * Created lazily by getMainThreadHandler, on the main looper.
	 */
	Handler mUiThreadHandler;

	/**
	 * While unchecked, regButton is disabled and shows the disabled background.
	 */
	CheckBox contract;

	CheckBox phone_show_pw;

	CheckBox mail_show_pw;

	Button regButton;
	TextView reg_contract_link;

	private EditText ok_reg_userName, ok_reg_passWord;

	private EditText phone_reg_userName, phone_reg_num, phone_reg_passWord;

	private EditText mail_reg_userName, mail_reg_passWord;

	/**
	 * Captured when a button is pressed and read again in updateUi for saving and for the
	 * automatic login, so they must still hold the submitted values when the reply arrives.
	 */
	private String regUserName, regUserPwd, regPhoneYZM;

	/**
	 * Supplies the public and secret keys sent with every request, and clears the stored access
	 * token on a 417 reply.
	 */
	private AccessTokenKeeper atk;

	/**
	 * The caller's context, static so it outlives the caller's call; on login success it is cast
	 * to Activity and finished if it is a LoginActivity.
	 */
	static Context _context;

	private static ElneraSDKInterface _callback;

	private static Dialog _dia;

	/**
	 * Shared by the registration, login and verification-code flows; each reply path dismisses
	 * whichever dialog was assigned last.
	 */
	ProgressDialog progressDialog;

	/**
	 * A 60-second countdown that ticks once per second; it is started after a code request and
	 * cancelled in onDestroy.
	 */
	private TimeCount time;

	Button verify_btn;

	/**
	 * Stores the callback, context and dialog in statics before starting the activity, with
	 * fromWhere 1 so that a later successful login also dismisses loginDia.
	 */
	public static void startMeFromLoginDia(Context context,
			ElneraSDKInterface callback, Dialog loginDia) {
		_callback = callback;
		_context = context;
		_dia = loginDia;
		fromWhere = 1;
		Intent i = new Intent(context, RegisterActivity.class);
		context.startActivity(i);
	}

	/**
	 * Same as startMeFromLoginDia but sets fromWhere 2, so _dia keeps whatever value a previous
	 * call left and is not dismissed.
	 */
	public static void startMe(Context context, ElneraSDKInterface callback) {
		_callback = callback;
		_context = context;
		fromWhere = 2;
		Intent i = new Intent(context, RegisterActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the window feature request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// sStatus 1 locks the sensor portrait orientation and 2 the sensor landscape orientation;
		// any other value leaves the default.
		if (ElneraSDK.sStatus == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

		} else if (ElneraSDK.sStatus == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		if (!ElneraSDK.needStatus) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		atk = new AccessTokenKeeper(this);
		// 初始化控件
		setContentView(MResource.getIdByName(getApplication(), "layout",
				"register_activity"));

		// Created before InitViewPager, because the verify button listener set up there calls
		// time.start.
		time = new TimeCount(60000, 1000);
		// InitViewPager also looks up contract, regButton, reg_contract_link and back_view, so it
		// has to run before the listeners below are attached to them.
		InitImageView();
		InitTextView();
		InitViewPager();

		regButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each page has its own checks. For example, on page 1 the number must pass
				// isMobileNO and the code field must be non-empty before the shared password check
				// runs.
				if (currIndex == 0) {
					regUserName = ok_reg_userName.getText().toString();
					regUserPwd = ok_reg_passWord.getText().toString();
					if (RegisterCheck.isAccountNameUseful(regUserName) == false) {
						Toast toast = Toast.makeText(RegisterActivity.this,
								"账号由4-32位字母,数字,下划线组成，首位为字母或数字",
								Toast.LENGTH_SHORT);
						toast.setMargin(0, 0.5f);
						toast.show();
						return;
					}
				} else if (currIndex == 1) {
					regUserName = phone_reg_userName.getText().toString();
					regUserPwd = phone_reg_passWord.getText().toString();
					regPhoneYZM = phone_reg_num.getText().toString();
					if (RegisterCheck.isMobileNO(regUserName) == false) {
						Toast toast = Toast.makeText(RegisterActivity.this,
								"请输入正确的手机号码", Toast.LENGTH_SHORT);
						toast.setMargin(0, 0.5f);
						toast.show();
						return;
					} else {
						if (regPhoneYZM == null || regPhoneYZM.equals("")) {
							Toast toast = Toast.makeText(RegisterActivity.this,
									"验证码不能为空", Toast.LENGTH_SHORT);
							toast.setMargin(0, 0.5f);
							toast.show();
							return;
						}
					}
				} else if (currIndex == 2) {
					regUserName = mail_reg_userName.getText().toString();
					regUserPwd = mail_reg_passWord.getText().toString();
					if (RegisterCheck.isEmail(regUserName) == false) {
						Toast toast = Toast.makeText(RegisterActivity.this,
								"请输入正确的邮箱格式", Toast.LENGTH_SHORT);
						toast.setMargin(0, 0.5f);
						toast.show();
						return;
					}
				}
				// The password rule applies to all three pages; a failure shows a toast and sends
				// nothing.
				if (RegisterCheck.isPwdUseful(regUserPwd) == false) {
					Toast toast = Toast.makeText(RegisterActivity.this,
							"密码由6-32位字母,数字,下划线组成，字母区分大小写",
							Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
					return;
				} else {
					SharedPreferences networkInitInfo = getSharedPreferences(
							"networkInitInfo", MODE_PRIVATE);
					// Page 0 sends "3", page 1 sends "1", and page 2 (or any other index) sends
					// "2".
					String registerWay = "";
					if (currIndex == 0) {
						registerWay = "3";
					} else if (currIndex == 1) {
						registerWay = "1";
					} else {
						registerWay = "2";
					}
					// regPhoneYZM is only assigned on the phone page and is never cleared, so it
					// holds the last code read there.
					String phoneValidate = "";
					if (regPhoneYZM != null && !"".equals(regPhoneYZM)) {
						phoneValidate = regPhoneYZM;
					}
					// The reply goes to this activity's onComplete, onIOException or onError.
					HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetRegisterURL("1.0",
							regUserName, regUserPwd, registerWay, phoneValidate,
							ElneraSDK.getAdvertInfo(RegisterActivity.this),
							atk.getPublicKey(),
							ElneraSDK.getGameId(RegisterActivity.this), "0",
							atk.getSecretKey()), RegisterActivity.this);

					// Passing false for cancelable keeps the user from dismissing the dialog; only
					// a reply callback closes it.
					progressDialog = ProgressDialog.show(RegisterActivity.this,
							"注册中...", "请稍后...", true, false);

				}
			}
		});

		// Keeps the background image and the enabled state of regButton in step with the agreement
		// checkbox.
		contract.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					showButtonEnable(regButton, true);
					regButton.setEnabled(true);
				} else {
					showButtonEnable(regButton, false);
					regButton.setEnabled(false);
				}
			}
		});
		reg_contract_link.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback passed here has no logic in any of its methods, so closing the page
				// reports nothing back.
				ElneraSDK.openUrl(RegisterActivity.this,
						"http://m.sdk-vendor.example/protocol.html",
						new ElneraSDKInterface() {

							@Override
							public void animationFinish() {
							}

							@Override
							public void exitGameCancle() {
							}

							@Override
							public void exitGameFinish() {
							}

							@Override
							public void loginFinish(Boolean success,
									String passid, String account, String token) {
							}

							@Override
							public void payFinish() {
							}

							@Override
							public void webviewFinish() {
							}

							@Override
							public void loginOutFinish() {
							}

						});
			}
		});
		// Closes the screen without calling _callback.
		back_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so that onTick and onFinish no longer update verify_btn after the
		// activity is gone.
		time.cancel();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.register, menu);
		return true;
	}

	@Override
	public void onClick(View arg0) {
	}

	/** 获取UI线程Handler */
	@Override
	public synchronized Handler getMainThreadHandler() {
		if (mUiThreadHandler == null) {
			mUiThreadHandler = new Handler(Looper.getMainLooper());
		}
		return mUiThreadHandler;
	}

	@Override
	public void onComplete(int status, String response) {
		ZqDebug.debug("===注册状态===", status + "");
		ZqDebug.debug("==注册网络回调==", response);
		updateUi(status, response, this);
	}

	@Override
	public void onIOException(IOException msg) {
		onError(new ZQException(msg));
	}

	@Override
	public void onError(ZQException msg) {
		Users.setReg_Result(false);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				Toast.makeText(RegisterActivity.this, "网络异常，请检查网络后重试",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Runs on the main thread. On HTTP 200 it saves the account, sets the success flags and
	 * schedules a login 5000 ms later; any other status sets reg_Result false and shows the
	 * server's message from getHttpErrorMsg.
	 */
	private void updateUi(final int state, final String response,
			final Context context) {
		// onComplete always passes this activity, so the cast holds on that path.
		final Activity activity = (Activity) context;
		getMainThreadHandler().post(new Runnable() {

			public void run() {
				progressDialog.dismiss();
				if (state == HttpStatus.SC_OK) {
					// Stores the account name and the output of ZQSDK_3DesKey.DES3_encrypt for the
					// password under "lastRegInfo"; commit writes synchronously.
					SharedPreferences pref = getSharedPreferences(
							"lastRegInfo", MODE_PRIVATE);
					Editor editor = pref.edit();
					editor.putString("accountname", regUserName);
					editor.putString("password",
							ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
					editor.commit();
					ElneraSDK.reg_Result = true;
					Users.setReg_Username(regUserName);
					// Users keeps the plain registered credentials; the login request below reads
					// the fields again.
					Users.setReg_Password(regUserPwd);
					progressDialog = ProgressDialog.show(RegisterActivity.this,
							"注册成功", "登录中...", true, false);
					// new Handler() binds to the current looper, which is the main looper because
					// this code runs inside a main-thread post.
					Handler handler = new Handler();
					// 休眠5秒
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Logs in with the account and password that were just registered,
							// using the same key pair and game id.
							HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetLoginURL(
									"1.0", atk.getPublicKey(), regUserName,
									regUserPwd, ElneraSDK
											.getAdvertInfo(RegisterActivity.this),
									ElneraSDK.getGameId(RegisterActivity.this),
									"0", atk.getSecretKey()), new RequestListener(){
								@Override
								public void onComplete(int state, final String response) {
									ZqDebug.debug("===登录状态===",state + "");
									ZqDebug.debug("==登录网络回调==",response);
									progressDialog.dismiss();
									ZqDebug.debug("loginComplete",response);
									if (state == HttpStatus.SC_OK) {
										// After the reply is parsed, the callback is given the
										// values read back from Users.
										String result = HttpUtil
												.elneRa_AnalyticalLoginData(
														response, context);
										ZqDebug.debug("==登录网络回调解析==",result);
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												progressDialog.dismiss();
												// Only the login-dialog entry path dismisses _dia;
												// with startMe it is left alone.
												if (fromWhere == 1) {
													_dia.dismiss();
												}
												Toast.makeText(context, "登录成功!", Toast.LENGTH_LONG).show();
												ElneraSDK.adverManager(context,
														"login");
												_callback.loginFinish(
														Users.getLogin_Result(),
														Users.getLogin_id(),
														Users.getLogin_userName(),
														Users.getLogin_tocken());
												// This cast needs _context to be an Activity; when
												// it is a LoginActivity, that screen is closed along
												// with this one.
												Activity theLastActivity = (Activity) _context;
												if (theLastActivity instanceof LoginActivity) {
													theLastActivity.finish();
												}
												activity.finish();
											}
										});
									} else if(state == HttpStatus.SC_EXPECTATION_FAILED){
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												progressDialog.dismiss();
												atk.cleanAccessToken();
												Toast.makeText(RegisterActivity.this, HttpUtil.getHttpErrorMsg(response)+"，请退出重新登陆", Toast.LENGTH_LONG).show();
											}
										});
										
									}else{
										// Any other status only shows the server's message and
										// leaves the screen open.
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												progressDialog.dismiss();
												Toast.makeText(context,HttpUtil.getHttpErrorMsg(response),Toast.LENGTH_LONG).show();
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
									// Unlike a failed registration, a network failure during login
									// sets the login result false and reports it through the
									// callback.
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											progressDialog.dismiss();
											Toast.makeText(context,
													"网络异常，请检查网络后重试",
													Toast.LENGTH_LONG).show();
											Users.setLoginResult(false);
											_callback.loginFinish(
													Users.getLogin_Result(),
													Users.getLogin_id(),
													Users.getLogin_userName(),
													Users.getLogin_tocken());
										}
									});
								}								
							});
							// Runs as soon as the login request is issued, not when its reply
							// arrives.
							ElneraSDK.adverManager(RegisterActivity.this,
									"register");
						}
					}, 5000);
				} else {
					// A non-200 registration reply keeps the user on the form, with the server's
					// message shown.
					ElneraSDK.reg_Result = false;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(context,
									HttpUtil.getHttpErrorMsg(response),
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
	}

	/**
	 * Loads button.png or buttondisable.png from assets and sets it as the background only if
	 * decoding produced a bitmap. Any exception, such as a missing asset, is printed and leaves
	 * the background unchanged.
	 */
	private void showButtonEnable(Button btn, boolean isEnable) {
		try {
			AssetManager assetManager = getResources().getAssets();
			String inputPath = "button.png";
			if (isEnable) {
				inputPath = "button.png";
			} else {
				inputPath = "buttondisable.png";
			}
			InputStream inputStream = assetManager.open(inputPath);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			Drawable drawable = new BitmapDrawable(bitmap);
			if (bitmap != null) {
				btn.setBackgroundDrawable(drawable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws numbers in 0-35 and keeps only those in 0-9, drawing again otherwise, so each digit is
	 * equally likely. For example, 27 is rejected and 4 appends '4'. A pwd_len of 0 or less
	 * returns "".
	 */
	public static String genRandomNum(int pwd_len) {
		// 随机数范围为0-35，只取落在数字数组内的值
		final int maxNum = 36;
		int i; // 生成的随机数
		int count = 0; // 生成的密码的长度
		char[] str = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

		StringBuffer pwd = new StringBuffer("");
		Random r = new SecureRandom();
		while (count < pwd_len) {
			// 生成随机数，取绝对值，防止生成负数，
			i = Math.abs(r.nextInt(maxNum)); // 生成的数最大为36-1
			if (i >= 0 && i < str.length) {
				pwd.append(str[i]);
				count++;
			}
		}
		return pwd.toString();
	}

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		viewPager = (ViewPager) findViewById(MResource.getIdByName(
				getApplication(), "id", "vPager"));
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		view1 = inflater.inflate(MResource.getIdByName(getApplication(),
				"layout", "onekey_reg"), null);
		views.add(view1);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		ok_reg_userName = (EditText) view1.findViewById(MResource.getIdByName(
				getApplication(), "id", "ok_reg_username"));
		ok_reg_passWord = (EditText) view1.findViewById(MResource.getIdByName(
				getApplication(), "id", "ok_reg_password"));

		// Prefills the first page with "zq" plus 8 random digits, for example "zq04718253". That
		// is 10 characters, inside the 4-32 length in the account rule, and the 6-digit password
		// meets the 6-character minimum.
		String randomUserName = genRandomNum(8);

		ok_reg_userName.setText("zq" + randomUserName);
		String randomPassWord = genRandomNum(6);
		ok_reg_passWord.setText(randomPassWord);
		// These controls come from the activity layout, not from a page view, so they are found
		// with the activity's findViewById.
		contract = (CheckBox) findViewById(MResource.getIdByName(
				getApplication(), "id", "reg_contract"));
		regButton = (Button) findViewById(MResource.getIdByName(
				getApplication(), "id", "reg_button"));
		reg_contract_link = (TextView) findViewById(MResource.getIdByName(
				getApplication(), "id", "reg_contract_link"));

		back_view = (ImageView) findViewById(MResource.getIdByName(
				getApplication(), "id", "back_view"));

		view2 = inflater.inflate(MResource.getIdByName(getApplication(),
				"layout", "phone_reg"), null);
		views.add(view2);

		viewPager.setAdapter(new MyViewPagerAdapter(views));
		phone_reg_userName = (EditText) view2
				.findViewById(MResource.getIdByName(getApplication(), "id",
						"phone_reg_username"));
		phone_reg_num = (EditText) view2.findViewById(MResource.getIdByName(
				getApplication(), "id", "phone_reg_num"));
		phone_reg_passWord = (EditText) view2
				.findViewById(MResource.getIdByName(getApplication(), "id",
						"phone_reg_password"));
		verify_btn = (Button) view2.findViewById(MResource.getIdByName(
				getApplication(), "id", "verify_btn"));
		phone_show_pw = (CheckBox) view2.findViewById(MResource.getIdByName(
				getApplication(), "id", "phone_show_pw"));
		verify_btn.setOnClickListener(new OnClickListener() {
			// 点击事件
			@Override
			public void onClick(View arg0) {
				// Overwrites the regUserName field with the phone number, the same field the
				// register button later fills.
				regUserName = phone_reg_userName.getText().toString();
				if (RegisterCheck.isMobileNO(regUserName) == false) {
					Toast toast = Toast.makeText(RegisterActivity.this,
							"请输入正确的手机号码", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				} else {
					progressDialog = ProgressDialog.show(RegisterActivity.this,
							"正在获取验证码", "请稍后...", true, false);
					// Uses the same version, advert info, game id and key pair as registration;
					// the reply is handled by the anonymous listener below.
					HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetPhoneValidateCodeURL("1.0",regUserName, ElneraSDK.getAdvertInfo(RegisterActivity.this), ElneraSDK.getGameId(RegisterActivity.this),atk.getPublicKey(), "0", atk.getSecretKey()),new RequestListener() {
								@Override
								public void onIOException(IOException arg0) {
									onError(new ZQException(arg0));
								}
		
								@Override
								public void onError(ZQException arg0) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											progressDialog.dismiss();
											Toast.makeText(RegisterActivity.this,"网络异常，请检查网络后重试",Toast.LENGTH_LONG).show();
										}
									});
								}
		
								@Override
								public void onComplete(final int state,final String response) {
									ZqDebug.debug("==验证码状态==", state + "");
									ZqDebug.debug("==获取验证码==", response);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											progressDialog.dismiss();
											progressDialog.dismiss();
											if (state == HttpStatus.SC_OK) {
												Toast toast = Toast.makeText(
														RegisterActivity.this,
														"验证码已发送至手机",
														Toast.LENGTH_SHORT);
												toast.setMargin(0, 0.5f);
												toast.show();
											} else if(state == HttpStatus.SC_EXPECTATION_FAILED){
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														progressDialog.dismiss();
														atk.cleanAccessToken();
														Toast.makeText(RegisterActivity.this, HttpUtil.getHttpErrorMsg(response)+"，请退出重新登陆", Toast.LENGTH_LONG).show();
													}
												});
												
											}else{
												Toast toast = Toast.makeText(
														RegisterActivity.this,
														HttpUtil.getHttpErrorMsg(response),
														Toast.LENGTH_SHORT);
												toast.setMargin(0, 0.5f);
												toast.show();
											}
										}
									});
								}
								
							}
						);
					// Starts right after the request is issued, whatever the reply, so the button
					// stays locked for 60 seconds even if the request fails.
					time.start(); // 开始计时
				}
			}
		});
		// Checked shows the phone-page password as plain text; unchecked masks it again.
		phone_show_pw.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (phone_show_pw.isChecked()) {
					phone_reg_passWord
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					phone_reg_passWord
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
			}
		});

		view3 = inflater.inflate(MResource.getIdByName(getApplication(),
				"layout", "mailbox_reg"), null);
		views.add(view3);
		viewPager.setAdapter(new MyViewPagerAdapter(views));

		mail_reg_userName = (EditText) view3.findViewById(MResource
				.getIdByName(getApplication(), "id", "mail_reg_username"));
		mail_reg_passWord = (EditText) view3.findViewById(MResource
				.getIdByName(getApplication(), "id", "mail_reg_password"));
		mail_show_pw = (CheckBox) view3.findViewById(MResource.getIdByName(
				getApplication(), "id", "mail_show_pw"));

		// Same toggle for the email-page password field.
		mail_show_pw.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (mail_show_pw.isChecked()) {
					mail_reg_passWord
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					mail_reg_passWord
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
			}
		});

	}

	/**
	 * 初始化头标
	 */
	private void InitTextView() {
		// The three tab labels map to pages 0, 1 and 2 through MyOnClickListener.
		onekey_reg = (TextView) findViewById(MResource.getIdByName(
				getApplication(), "id", "onekey_reg"));
		phone_reg = (TextView) findViewById(MResource.getIdByName(
				getApplication(), "id", "phone_reg"));
		mailbox_reg = (TextView) findViewById(MResource.getIdByName(
				getApplication(), "id", "mailbox_reg"));

		onekey_reg.setOnClickListener(new MyOnClickListener(0));
		phone_reg.setOnClickListener(new MyOnClickListener(1));
		mailbox_reg.setOnClickListener(new MyOnClickListener(2));
	}

	/**
	 * 初始化动画
	 */
	private void InitImageView() {
		// Finds the cursor images and computes offset. For example, a 1080 px wide screen with a
		// 120 px bitmap gives (360 - 120) / 2 = 120.
		mImageView1 = (ImageView) findViewById(MResource.getIdByName(
				getApplication(), "id", "cursor1"));
		mImageView2 = (ImageView) findViewById(MResource.getIdByName(
				getApplication(), "id", "cursor2"));
		mImageView3 = (ImageView) findViewById(MResource.getIdByName(
				getApplication(), "id", "cursor3"));

		bmpW = BitmapFactory.decodeResource(getResources(), MResource
				.getIdByName(getApplication(), "drawable", "a")).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);

	}

	/**
	 * 头标点击监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public int getCurrentPageNum() {
			return index;
		}

		public void onClick(View v) {
			viewPager.setCurrentItem(index);
			switch (index) {
			case 0:
				mImageView1.setVisibility(View.VISIBLE);
				mImageView2.setVisibility(View.GONE);
				mImageView3.setVisibility(View.GONE);
				break;
			case 1:
				mImageView1.setVisibility(View.GONE);
				mImageView2.setVisibility(View.VISIBLE);
				mImageView3.setVisibility(View.GONE);
				break;
			case 2:
				mImageView1.setVisibility(View.GONE);
				mImageView2.setVisibility(View.GONE);
				mImageView3.setVisibility(View.VISIBLE);
				break;
			}
		}

	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {

		/**
		 * Fields are set when the listener is built in InitViewPager, after InitImageView has
		 * filled offset and bmpW. With offset 120 and bmpW 120, one is 360 (a third of a 1080 px
		 * screen) and two is 720.
		 */
		int one = offset * 2 + bmpW;// 页卡1-> 和页卡2偏移量
		int two = one * 2;// 页卡1 -> 页卡3偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Any currIndex other than 1 or 2 shows the first cursor.
			switch (currIndex) {
			case 1:
				mImageView1.setVisibility(View.GONE);
				mImageView2.setVisibility(View.VISIBLE);
				mImageView3.setVisibility(View.GONE);
				break;
			case 2:
				mImageView1.setVisibility(View.GONE);
				mImageView2.setVisibility(View.GONE);
				mImageView3.setVisibility(View.VISIBLE);
				break;
			default:
				mImageView1.setVisibility(View.VISIBLE);
				mImageView2.setVisibility(View.GONE);
				mImageView3.setVisibility(View.GONE);
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Builds a translation from one times the old index to one times the new index, then
			// records the new index, which the register button reads.
			Animation animation = new TranslateAnimation(one * currIndex,
					one * arg0, 0, 0);
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 定义适配器
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是我们的页卡
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The same view objects are removed here and added again in instantiateItem, so text
			// typed into a page survives being paged away.
			container.removeView(mListViews.get(position));// 删除页卡
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
			container.addView(mListViews.get(position), 0);// 添加页卡
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * onTick disables the verify button and shows the whole seconds left, so 59000 ms shows "59秒";
	 * onFinish restores the label, the enabled background and clickability.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			showButtonEnable(verify_btn, true);
			verify_btn.setText("获取验证码");
			verify_btn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			showButtonEnable(verify_btn, false);
			verify_btn.setClickable(false);
			verify_btn.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
