/*
 * Shows the signed-in account name and links to screens for binding a phone or email, changing the
 * password and signing out. startMe stores the caller's context statically, and onCreate uses it
 * for every resource lookup, so startMe has to run before the activity is created. The class
 * implements ElneraSDKInterface with empty methods and passes itself to LoginActivity on sign-out,
 * so any result reported back to it is ignored.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnera.sdk.entity.Users;
import com.elnera.sdk.util.AccessTokenKeeper;

public class PersonalActivity extends Activity implements ElneraSDKInterface{

	/**
	 * Shared by all instances and set only in startMe; it is also the context used to open the
	 * login screen after sign-out.
	 */
	private static Context mContext;
	private static AccessTokenKeeper atk;
	private ImageView gamecenterback;
	private RelativeLayout bindPhoneNum;
	private RelativeLayout bindEmail;
	private RelativeLayout modifyPassword;
	private RelativeLayout logOut;
	private TextView account;
	public static ElneraSDKInterface _callback;
	
	public static void startMe(Context context) {
		Intent intent = new Intent(context, PersonalActivity.class);
		context.startActivity(intent);
		mContext = context;		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName(mContext, "layout", "personal_activity"));
		atk = new AccessTokenKeeper(mContext);
		// findView has to run before setText and setOnClick, because both use the fields it fills.
		findView();
		account.setText(Users.getLogin_userName());
		setOnClick();
	}
	public void setOnClick() {
		gamecenterback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PersonalActivity.this.finish();
			}
		});
		
		bindPhoneNum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BindPhoneActivity.startMe(PersonalActivity.this);
			}
		});
		
		bindEmail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BindEmailActivity.startMe(PersonalActivity.this);
			}
		});
		
		modifyPassword.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ModifyPwdActivity.startMe(PersonalActivity.this);
			}
		});
		
		logOut.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				AccessTokenKeeper atk = new AccessTokenKeeper(PersonalActivity.this);
				// Clears the stored token before the login screen opens.
				atk.cleanAccessToken();   //注销
				
				// This screen closes first, then LoginActivity opens with this activity as its
				// callback.
				PersonalActivity.this.finish();
				LoginActivity.startMe(mContext, PersonalActivity.this);
			}
		});
	}
	public void findView() {
		gamecenterback = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "per_gamecenterback"));
		bindPhoneNum = (RelativeLayout) findViewById(MResource.getIdByName(mContext, "id", "bindPhoneNum"));
		bindEmail = (RelativeLayout) findViewById(MResource.getIdByName(mContext, "id", "bindEmail"));
		modifyPassword = (RelativeLayout) findViewById(MResource.getIdByName(mContext, "id", "modifyPassword"));
		logOut = (RelativeLayout) findViewById(MResource.getIdByName(mContext, "id", "logOut"));
		account = (TextView) findViewById(MResource.getIdByName(mContext, "id", "account"));
		
	}
	@Override
	public void loginFinish(Boolean result, String passId, String name,
			String token) {
		
	}
	@Override
	public void animationFinish() {
		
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
	@Override
	public void exitGameFinish() {
		
	}
	@Override
	public void exitGameCancle() {
		
	}
}
