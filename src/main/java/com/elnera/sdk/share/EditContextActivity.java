/*
 * A weibo share editor that posts the user's text, and optionally a picture, to Tencent or Sina
 * weibo. startMe or startMeWitchPicture starts the activity and stores the share parameters in
 * static fields. The activity is created later, so onCreate reads those values. In onCreate, sf
 * picks the path: 1 builds a Tencent WeiboAPI from persisted account values, and 2 registers a
 * Sina share API. It then applies orientation and fullscreen flags and wires the back and send
 * buttons. Send calls share2TX or share2Sina. Tencent results come back through onResult, and Sina
 * results through onResponse, onComplete and onError. Each outcome is reported to the stored
 * ShareInterface as 1 for success or 0 otherwise.
 */
package com.elnera.sdk.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.elnera.debug.ZqDebug;
import com.elnera.open.R;
import com.elnera.sdk.MResource;
import com.elnera.sdk.ZQException;
import com.elnera.sdk.ElneraSDK;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.BitmapView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 微博发送文本编辑服
 * 
 */
public class EditContextActivity extends Activity implements HttpCallback, RequestListener,IWeiboHandler.Response {
	private ImageView back_view;
	private static LinearLayout pic_view;
	private ImageView picview;
	private TextView text_limit;
	private EditText editview;
	private Button send_btn;
	private String edstring = "";
	/**
	 * Filled by initIfDisplayPicture only when havePic is true, and uploaded by share2TX through
	 * addPic.
	 */
	private Bitmap bitmap = null;
	private PopupWindow popupWindow;
	/**
	 * Static and overwritten by each start call. When it is null or empty, share2Sina sends text
	 * only.
	 */
	private static String _picturePath;

	/**
	 * A value of 1 selects Tencent and 2 selects Sina. With any other value, onCreate builds no
	 * API and the send button does nothing.
	 */
	private static int sf;
	// 腾讯微博
	private static WeiboAPI TX_weiboAPI;
	private static Context txContext;
	private String TX_accessToken;
	private String lat;
	private String lon;
	private static String content;
	private static boolean havePic;
	/**
	 * When this is null, share2TX posts with coordinates 0.0, 0.0.
	 */
	private static Location mLocation;
	/**
	 * Created in share2TX for each Tencent send and dismissed in onResult.
	 */
	private static ProgressDialog dialog;
	private static IWeiboShareAPI  mWeiboShareAPI=null;
	private static Context sinaContext;
	/**
	 * Receives the share outcome callbacks. It is replaced on every start call, so only the latest
	 * caller is notified.
	 */
	private static ShareInterface _si ;
	private static String _shareText ;
	
	/**
	 * Starts the editor for a share whose picture path is cleared. A shareFlag of 1 keeps context
	 * as txContext, and any other flag keeps it as sinaContext. However, onCreate only acts on 1
	 * and 2.
	 */
	public static void startMe(Context context , String shareText , int shareFlag , boolean includePictrue , ShareInterface si)
	{
		Intent intent = new Intent(context,EditContextActivity.class );
		context.startActivity(intent);
		sf=shareFlag;
		if(sf==1){
			txContext = context;
		}else{
			sinaContext = context;
		}
		havePic = includePictrue;
		_si = si ;
		// a text-only share: no picture of an earlier share goes with it
		_picturePath = null ;
		
		_shareText = shareText ;
	}
	
	/**
	 * Same as startMe but also records the picture path.
	 */
	public static void startMeWitchPicture(Context context , String shareText , int shareFlag , boolean includePictrue , String picturePath , ShareInterface si)
	{
		// The picture path and includePictrue are used independently. initIfDisplayPicture and
		// share2TX look only at havePic, while share2Sina looks only at the path. A path given
		// with includePictrue false therefore reaches Sina without being previewed.
		Intent intent = new Intent(context,EditContextActivity.class );
		context.startActivity(intent);
		
		sf=shareFlag;
		if(sf==1){
			txContext = context;
		}else{
			sinaContext = context;
		}
		havePic = includePictrue;
		_si = si ;
		
		_picturePath = picturePath ;
		
		_shareText = shareText ;
	}
	
	
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_context_activity);
		
		if(sf == 1){
			TX_accessToken = Util.getSharePersistent(getApplicationContext(), "ACCESS_TOKEN");
			// EXPIRES_IN is parsed as a long, so a missing or non-numeric stored value makes
			// Long.valueOf throw during onCreate.
			String expires_in = Util.getSharePersistent(txContext, "EXPIRES_IN");
			String openID = Util.getSharePersistent(txContext, "OPEN_ID");
			String openKey = Util.getSharePersistent(txContext, "OPEN_KEY");
			String refreshToken = Util.getSharePersistent(txContext, "REFRESH_TOKEN");
			String name = Util.getSharePersistent(txContext, "NAME");
			String nick = Util.getSharePersistent(txContext, "NICK");
			
			AccountModel account = new AccountModel(TX_accessToken);
			account.setExpiresIn(Long.valueOf(expires_in));
			account.setName(name);
			account.setOpenID(openID);
			account.setRefreshToken(refreshToken);
			account.setOpenKey(openKey);
			account.setNike(nick);
			
			TX_weiboAPI = new WeiboAPI(account);
		}else if(sf==2){
			
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(sinaContext, "YOUR_SINA_APP_KEY");
			// The app is registered with the Sina API before any sendRequest is made in
			// share2Sina.
			regWeiBo();
			
			// After a recreation, the launching intent is passed to the Sina API, so a share
			// response carried by it can reach onResponse.
			if(savedInstanceState != null){
				mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
			}
		}

		// A status of 1 locks the window to sensor portrait and 2 to sensor landscape. Any other
		// value leaves the default orientation.
		if (ElneraSDK.sStatus == 1) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else if (ElneraSDK.sStatus == 2) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		// When the SDK does not need the status bar, the window is made fullscreen.
		if(!ElneraSDK.needStatus){
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		// Must run before initIfDisplayPicture and the listener setup, which dereference the view
		// fields it assigns.
		findViews();
		initIfDisplayPicture();
		
		back_view.setOnClickListener(new View.OnClickListener() {
			
		
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editview.getWindowToken(), 0);
				
				finish();
			}
		});
		editview.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// Logs the edited text's GBK byte length after each change.
					Log.d("contentafter",
							s.toString().getBytes("gbk").length + "");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				try {
					edstring = s.toString();
					// The remaining count is 140 minus half the GBK byte length, using integer
					// division. GBK uses two bytes per Chinese character and one per ASCII
					// character. For example, "你好ab" is 6 bytes, giving 140 - 3 = 137. Because
					// this runs before the edit, the logged figure lags by one change and is only
					// written to the log.
					String num = (140 - (s.toString().getBytes("gbk").length/2)) + "";
					Log.d("contentafter", num);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		
		});
		
		send_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editview.getWindowToken(), 0);
				// Hides the keyboard first, then sends through the service chosen at start.
				if(sf == 1){
					share2TX();
				}else if(sf == 2){
					share2Sina();
				}
			}
		});

	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A Sina result delivered as a new intent is handed to the share API, which calls back
		// onResponse.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}


	private void findViews() {

		// Each view id is looked up by name through MResource.getIdByName instead of a compiled
		// R.id constant.
		back_view = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "back_view"));
		pic_view = (LinearLayout) findViewById(MResource.getIdByName(getApplication(), "id", "pic_view"));
		picview = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "picview"));
		text_limit = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "text_limit"));
		editview = (EditText) findViewById(MResource.getIdByName(getApplicationContext(), "id", "editview"));
		send_btn = (Button) findViewById(MResource.getIdByName(getApplicationContext(), "id", "send_btn"));
		// Pre-fills the editor with the text passed to the start call.
		editview.setText(_shareText);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// If the popup is showing, the keyboard is hidden. Otherwise it is forced open after a
		// delay.
		if (popupWindow != null && popupWindow.isShowing()) {
			Log.d("mkl",""+imm.isActive());
			imm.hideSoftInputFromWindow(editview.getWindowToken(), 0);
		}else{
			// The 400 ms delay lets the window gain focus before the keyboard is forced open; the
			// task runs on the main thread.
	        editview.postDelayed(new Runnable() {

	            @Override
	            public void run() {
	            	imm.showSoftInput(editview, InputMethodManager.SHOW_FORCED);
	            }
	        }, 400);
			
		}
	}
	
	
	
// ============================ 腾讯微博接口返回信息 =====================================
	@Override
	public void onResult(Object object) {
		// Closes the sending dialog that share2TX opened before the outcome is shown.
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
		if (null != object) {
			// A non-null result is treated as a ModelResult. An expired result shows its error
			// message whether or not it reports success.
			ModelResult result = (ModelResult) object;
			if (result.isExpires()) {
				Toast.makeText(this, result.getError_message(), 1000).show();
			} else {
				if (result.isSuccess()) {
					Toast.makeText(this, "发送成功", 4000).show();
					Log.d("发送成功", object.toString());
				} else {
					Toast.makeText(this, result.getError_message(), 4000).show();
				}
			}
			// Only a sent post reports 1; an expired or failed one reports 0, as a null result does.
			_si.elneraSDK_TXShareFinish(!result.isExpires() && result.isSuccess() ? 1 : 0) ;
		} else {
			Log.e("---222---", "------------|" + object);
			Toast.makeText(this, "发送失败", Toast.LENGTH_LONG).show();
			_si.elneraSDK_TXShareFinish(0) ;
		}
		// The editor closes after every Tencent result, whether the send succeeded or failed.
		finish();
	}
	
// ============================= 新浪微博微博接口返回信息 =================================
	
	private void share2Sina(){
		// A null or empty picture path sends a single text message. Otherwise a multi-message
		// carries both the edited text and the decoded picture. The transaction id is the current
		// time in milliseconds.
		if(TextUtils.isEmpty(_picturePath)){
			WeiboMessage weiboMessage = new WeiboMessage();
			weiboMessage.mediaObject = getTextObj();
			
			SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();  
			request.transaction = String.valueOf(System.currentTimeMillis());  
			request.message = weiboMessage;  
			
			mWeiboShareAPI.sendRequest(request); 
		}else{
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();  
			weiboMessage.textObject = getTextObj();  
			weiboMessage.imageObject = getImageObj();  
			
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();  
			request.transaction = String.valueOf(System.currentTimeMillis());  
			request.multiMessage = weiboMessage;  
			
			mWeiboShareAPI.sendRequest(request);  
		}
	}
	

	/** 
	 * 创建文本消息对象。 
	 * 
	 * @return 文本消息对象。 
	 */  
	private TextObject getTextObj() {  
		TextObject textObject = new TextObject();  
		textObject.text = editview.getText().toString();  
		return textObject;  
	}  
	

	private static ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and
		// that null is what is handed to the image object.
		Bitmap bmp = BitmapFactory.decodeFile(_picturePath);
		imageObject.setImageObject(bmp);
		return imageObject;
	} 
	
	private void regWeiBo(){
		mWeiboShareAPI.registerApp();
	}

	public void initIfDisplayPicture(){
		
		// Only havePic controls the preview. The picture panel's visibility later also decides
		// whether share2TX accepts an empty text.
		if(havePic){
			BitmapView v = new BitmapView(this);
			bitmap = v.getLoacalBitmap(_picturePath);
			picview.setImageBitmap(bitmap);
			pic_view.setVisibility(View.VISIBLE);
		}else{
			pic_view.setVisibility(View.GONE);
		}
		
	}

	private void share2TX() {
		String content=editview.getText().toString();
		// Nothing is sent when the text is empty and no picture panel is shown. Text alone or a
		// picture alone is enough.
		if("".equals(content) && (pic_view.getVisibility() == View.GONE)){
			Toast.makeText(this, "无内容发送", Toast.LENGTH_SHORT).show();
		}else{
			// The limit counts Java chars, not GBK bytes. For example, 141 characters are rejected
			// here, while 140 Chinese characters pass.
			if(content.length() > 140){
				Toast.makeText(this, "请重新输入少于140个字的内容", Toast.LENGTH_SHORT).show();
			}else{
				// The dialog belongs to this activity and shows while the request is out; onResult
				// dismisses it.
				dialog = new ProgressDialog(this);
				dialog.setMessage("正在发送请稍后......");
				dialog.show();

				double longitude =0.0;
				double latitude = 0.0;
				
				if(mLocation!=null){
					longitude=mLocation.getLongitude();
					latitude=mLocation.getLatitude();
				}
				
				// The activity is passed as the HttpCallback, so the Tencent reply arrives in
				// onResult. The picture branch uploads the bitmap loaded in initIfDisplayPicture.
				if(havePic){
					TX_weiboAPI.addPic(txContext, content,
							"json", longitude, latitude, bitmap, 0, 0,
							this, null, 4);
				}else{
					TX_weiboAPI.addWeibo(txContext, content, "json", longitude, latitude, 0, 0, this, null, 4);
				}
			}
		}
	}

	@Override
	public void onIOException(IOException exception) {
			// Only shows the exception message. No ShareInterface callback runs and the editor
			// stays open.
			ZqDebug.debug("onIOException","onIOException");
			String error_info = exception.getMessage();
			Toast.makeText(this, error_info, Toast.LENGTH_SHORT).show();
		
	}

	/**
	 * Code 0 is reported through onComplete, 1 and 2 through onError, each after its toast; any
	 * other code is ignored.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
	    case 0:
	        Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
	        onComplete(baseResp.errCode, baseResp.errMsg);
	        break;
	    case 1:
	        Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
	        onError(null);
	        break;
	    case 2:
	        Toast.makeText(this, 
	                            "分享失败" + "Error Message: " + baseResp.errMsg, 
	                        Toast.LENGTH_LONG).show();
	        onError(null);
	        break;
	    }
		
	}




	@Override
	public void onComplete(int networkStatus, final String response) {
		// The toast and the success callback are posted to the UI thread, but finish() is
		// requested right away. After onResponse's own toast, a successful Sina share therefore
		// shows two toasts.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ZqDebug.debug("onComplete","onComplete");
				Toast.makeText(EditContextActivity.this, "分享成功!！", Toast.LENGTH_SHORT).show();
				_si.elneraSDK_SinaShareFinish(1);
			}
		});
		finish();
	}



	@Override
	public void onError(ZQException e) {
		// Reports 0 to the Sina share callback for both a cancel and a failure, and leaves the
		// editor open.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ZqDebug.debug("onError","onError");
				Toast.makeText(EditContextActivity.this, "分享失败！", Toast.LENGTH_SHORT).show();
				_si.elneraSDK_SinaShareFinish(0);
			}
		});
		
	}
}
