/*
 * Shows a frame animation with no title bar, then after 2 seconds does one of two things and
 * closes. If ani is 1 it opens LoginActivity; otherwise it calls the callback's animationFinish.
 * startMe sets the static mode and callback before launch. The animation restarts and the timer is
 * re-armed whenever the window gains focus. Back presses are swallowed, so the screen cannot be
 * left early.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class LoginAnimation extends Activity {

	private ImageView ivAnimation;
	private AnimationDrawable animationDrawable;
	/** runs the one step after the animation; each focus gain puts it off anew */
	private final Handler handler = new Handler();
    /**
     * A value of 1 leads on to LoginActivity; any other value reports animationFinish to
     * _callback.
     */
    static int ani;
    public static ElneraSDKInterface _callback;
    public static void startMe(Context context,int anima,ElneraSDKInterface callback) {
        _callback = callback;
        ani = anima;
        Intent intent = new Intent(context, LoginAnimation.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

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

        setContentView(MResource.getIdByName(getApplication(), "layout",
                "login_ani"));

        // The "animation_list" resource must be an animation drawable, or the cast at the end of
        // onCreate fails.
        ivAnimation = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "login_animation"));
        // 使用ImageView显示动画
        ivAnimation.setImageResource(MResource.getIdByName(getApplication(), "anim", "animation_list"));
        // 得到AnimationDrawable对象
        animationDrawable = (AnimationDrawable) ivAnimation.getDrawable();
    }

    /**
     * Left empty so Back cannot leave before the delayed step runs.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Both branches restart the animation from the start by stopping it first, and differ only
        // in the delayed step.
        if (ani == 1) {
        if(hasFocus) {
            //初始化
            animationDrawable.stop();
            // 开始播放动画
            animationDrawable.start();

            // Clearing pending posts keeps only one step queued. For example, focus gains at 0 s
            // and 1.5 s make the step run at 3.5 s.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                public void run() {
                	// 登陆
                    LoginActivity.startMe(LoginAnimation.this,_callback);
                    finish();
                }
            }, 2000);
        }
        } else {
        	if(hasFocus) {
                //初始化
                animationDrawable.stop();
                // 开始播放动画
                animationDrawable.start();

                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        _callback.animationFinish();
                        finish();
                    }
                }, 2000);
            }
        }
    }
}
