/*
 * Shows a list dialog of share targets from R.array.share_btn_item and dispatches the tapped index
 * to a share routine with fixed test text. Index 2 shares text to Weibo and index 3 calls
 * ElneRaSDKTXShare, both passing the caller's ShareInterface; index 4 sends an SMS; indices 0, 1
 * and any others only log. The callback sits in a static field so the click listener can use it
 * after this method returns.
 */
package com.elnera.sdk.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elnera.debug.ZqDebug;
import com.elnera.open.R;

public class ElneraShare {

	private static ShareInterface shareCallback;

	/**
	 * context must be an Activity; the cast runs before the dialog is built, so any other context
	 * throws before anything shows.
	 */
	public static void shareMainEntrance(final Context context, ShareInterface si) {

        String[] mStrings=context.getResources().getStringArray(R.array.share_btn_item);
        
        final Activity activity=(Activity)context;
        
        shareCallback=si;
		
		 new AlertDialog.Builder(context)
         .setItems(mStrings, new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 // The index follows the order of entries in the string array, so reordering that
                 // resource changes which action runs.
                 switch (which) {
                 case 0:
                	 ZqDebug.debug("------","我选了微信"+which);
                     break;
                 case 1:
                	 ZqDebug.debug("------","我选了朋友圈"+which);
                     break;
                 case 2:
                	 // Passing null as the bitmap selects sendWeiboMsg's text-only message path.
                	 ElneRaSDKSinaShare.sendWeiboMsg(activity, "中青宝新浪微博测试", null,shareCallback);
                	
                     ZqDebug.debug("------","我选了新浪"+which);
                     break;
                 case 3:
                	 ElneRaSDKTXShare.shareText(context, "中青宝腾讯分享测试",shareCallback);
                     ZqDebug.debug("------","我选了腾讯微博"+which);
                     break;
                 case 4:
                	 ZqDebug.debug("------","我选了短信"+which);
                	 ElneRaSDKSmsShare.smsSend(context, "短信分享测试");
                     break;
                 default:
                	 ZqDebug.debug("------","我选了默认"+which);
                     break;
                 }
             }
         }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
             // Cancelling only logs; shareCallback is not called.
             @Override
             public void onClick(DialogInterface dialog, int which) {
            	 ZqDebug.debug("------","我选了取消---");
                 
             }
         }).show();
		
	}
	

}
