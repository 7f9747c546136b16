package com.elnera.sdk.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares by SMS: opens the phone's message composer with the text.
 */
public class ElneRaSDKSmsShare {

	public static void smsSend(Context context, String text) {
		// "smsto:" without a number lets the user choose the recipient; sms_body fills in the
		// text.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", text);
		context.startActivity(intent);
	}
}
