/*
 * Lets the signed-in user bind an email address. A submit click checks the address format and
 * stops with a toast if it fails. Otherwise it sends one GET request built from the current user
 * name, login token, game id and the stored key pair. BindPhoneActivity.Answer handles the reply,
 * and the toolbar comes from BindPhoneActivity.setToolbar with the mail_ id prefix.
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
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.RegisterCheck;

/**
 * Binds an email address to the signed-in account.
 */
public class BindEmailActivity extends Activity {
	private AccessTokenKeeper atk;
	private EditText email;

	public static void startMe(Context context) {
		context.startActivity(new Intent(context, BindEmailActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName(this, "layout", "bind_email_activity"));
		// Holds the keys saved by the network handshake; they go into each request.
		atk = new AccessTokenKeeper(this);
		BindPhoneActivity.setToolbar(this, "mail_");
		email = (EditText) findViewById(MResource.getIdByName(this, "id", "bindmail"));
		findViewById(MResource.getIdByName(this, "id", "mail_submit")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String address = email.getText().toString();
				if (!RegisterCheck.isEmail(address)) {
					Toast.makeText(BindEmailActivity.this, "请输入正确的邮箱格式", Toast.LENGTH_SHORT).show();
					return;
				}
				// finishOnSuccess is true, so the page closes once the address is bound.
				HttpUtil.elneRa_DoGet(HttpUtil.elneRa_phonebindingemail("1.0", Users.getLogin_userName(), address,
						ElneraSDK.getAdvertInfo(BindEmailActivity.this), Users.getLogin_tocken(), ElneraSDK.getGameId(BindEmailActivity.this),
						atk.getPublicKey(), "0", atk.getSecretKey()), new BindPhoneActivity.Answer(BindEmailActivity.this, "绑定成功", true));
			}
		});
	}
}
