/*
 * Shows a password-change screen. It sends the old and new password, with the logged-in user's
 * name and token from Users, in an HttpUtil GET request and toasts the result. The header icons
 * open the game center, the forum view, the personal page or online service. startMe must run
 * first, because onCreate, findView and the reply handlers all use the static mContext. Those uses
 * cover the key keeper, resource lookups, toasts and posting to the UI thread. onCreate runs
 * findView before setOnClick, since the listeners are attached to the views it finds.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.open.R;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;

import java.io.IOException;

import org.apache.http.HttpStatus;

public class ModifyPwdActivity extends Activity {

    /**
     * Set by startMe and read in onCreate, findView and the reply handlers. It must be an
     * Activity, because the handlers cast it.
     */
    static Context mContext;
    private ImageView gamecenterback;
    private ImageView gamecenter;
    private ImageView bbs;
    private ImageView goback;
    private ImageView online;
    private ImageView webrefresh;
    /**
     * Static and rebuilt on each onCreate from mContext rather than from this activity.
     */
    private static AccessTokenKeeper atk;
    private CheckBox showPwd;
    private EditText oldPwd;
    private EditText newPwd;
    private Button submit;
    ProgressDialog progressDialog;
    public static void startMe(Context context) {
        Intent intent = new Intent(context, ModifyPwdActivity.class);
        context.startActivity(intent);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout comes from an R constant, while the views are looked up by name with
        // MResource.
        setContentView(R.layout.modify_pwd_activity);
        atk = new AccessTokenKeeper(mContext);
        // findView must run before setOnClick, or attaching the listeners hits null views.
        findView();
        setOnClick();
    }

    public void setOnClick(){
        gamecenterback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gamecenter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The game center and forum icons open the same activity and differ only in the
                // third argument, 0 here and 2 below.
                GameCenterActivity.startMe(mContext, null, 0);
            }
        });

        bbs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GameCenterActivity.startMe(mContext, null, 2);
            }
        });

        goback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the personal page without finishing this screen.
                PersonalActivity.startMe(mContext);
            }
        });
        webrefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        online.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OnlineServiceActivity.startMe(mContext, 2);
            }
        });
        // Toggles only the new-password field between plain and masked text. The old-password
        // field keeps its layout setting.
        showPwd.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (showPwd.isChecked()) {
                    // 显示密码
                    newPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 隐藏密码
                    newPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

            }
        });
        // Takes no local input checks before sending. The field texts are read at click time, and
        // the dialog cannot be cancelled by the user.
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog = ProgressDialog
                        .show(ModifyPwdActivity.this, "加载中...", "请稍后...", true, false);
                // Arguments follow the order version "1.0", user name, old and new password,
                // advert info, token, game id, public key, "0" and secret key.
                HttpUtil.elneRa_DoGet(
                        HttpUtil.elneRa_phonerevisepass("1.0",
                                Users.getLogin_userName(), oldPwd.getText().toString(), newPwd.getText().toString(),
                                ElneraSDK.getAdvertInfo(ModifyPwdActivity.this),
                                Users.getLogin_tocken(),
                                ElneraSDK.getGameId(ModifyPwdActivity.this),
                                atk.getPublicKey(),
                                "0",
                                atk.getSecretKey()
                                ), new RequestListener() {

                            @Override
                            public void onIOException(IOException e) {
                                // An IOException only dismisses the dialog and logs. No message
                                // reaches the user.
                                progressDialog.dismiss();
                                ZqDebug.debug("onIOException", "onIOException");

                            }

                            @Override
                            public void onError(ZQException e) {
                                progressDialog.dismiss();
                                ZqDebug.debug("onError", "onError");
                                // Posts the toast through the launching activity, so mContext must
                                // still be an Activity.
                                Activity ac = (Activity)mContext;
                                ac.runOnUiThread(new Runnable(){
                                    public void run() {
                                        Toast.makeText(mContext, "网络异常，请检查网络后重试",
                                                Toast.LENGTH_LONG).show();
                                    }
                                });

                            }

                            @Override
                            public void onComplete(final int networkStatus, final String response) {
                                ZqDebug.debug("onComplete", "onComplete");
                                progressDialog.dismiss();
                                Activity ac = (Activity)mContext;
                                // The status branches match the login screen: 200 shows success,
                                // 417 clears the access token and asks for a new login, and
                                // anything else shows the server's error. This screen stays open
                                // in every case.
                                ac.runOnUiThread(new Runnable(){
                                    public void run() {
                                        if (networkStatus == HttpStatus.SC_OK) {
                                            Toast.makeText(mContext, "修改成功",
                                                    Toast.LENGTH_LONG).show();
                                        } else if (networkStatus == HttpStatus.SC_EXPECTATION_FAILED) {
                                            atk.cleanAccessToken();
                                            Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(response)+"，请退出重新登陆",
                                                    Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(response),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        });

            }
        });
    }

    /**
     * Resolves every view id by name relative to mContext. It must run after setContentView has
     * set up this activity's layout.
     */
    public void findView(){
        gamecenterback = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "mopw_gamecenterback"));
        gamecenter = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "mopw_gamecenter"));
        bbs = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "mopw_bbs"));
        goback = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "mopw_goback"));
        webrefresh = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "mopw_webrefresh"));
        online = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "mopw_online"));
        oldPwd =  (EditText) findViewById(MResource.getIdByName(mContext, "id", "oldPwd"));
        newPwd = (EditText) findViewById(MResource.getIdByName(mContext, "id", "newPwd"));
        showPwd = (CheckBox) findViewById(MResource.getIdByName(mContext, "id", "show_pwd"));
        submit = (Button) findViewById(MResource.getIdByName(mContext, "id", "modify_pwd_submit"));
    }

}
