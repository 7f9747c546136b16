/*
 * Builds signed GET request URLs for an account and advertising web API, parses that API's JSON
 * replies, and runs GET requests on background threads through one shared HTTP client. Each URL
 * builder stamps the current millisecond time and hashes a fixed ordering of its arguments plus a
 * secret with Sha1.elneRa_SHA1. The secret itself stays out of the URL, while the resulting
 * signature becomes the last path segment. The parsers reduce a reply to a status string. The
 * handshake parser stores the public and secret keys in the "networkInitInfo" preferences. The
 * login and password-code parsers read that stored secret to build their decryption key, so the
 * handshake reply must be parsed first.
 */
package com.elnera.sdk.net;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ImageView;

import com.calvoza.utils.md5.Md5Utils;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.ZQException;
import com.elnera.sdk.ElneraSDK;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.util.AesBase64;
import com.elnera.sdk.util.Sha1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static, so callers use the class without creating an instance.
 */
public class HttpUtil {

	private static final String TAG = "RestfulHelper";
    private static final String CHARSET = "UTF-8";

    static String account;
    static String areaId;

    /**
     * Make sure that the HttpClient used in any of the outgoing HTTP requests
     * is configurerd propertly.
     */
    private static HttpClient httpClient;
    ImageView imageView;

   
    
    /**
     * Lazily builds one client and reuses it for every request. The method is synchronized so that
     * two threads calling it at once cannot each create a client. The thread-safe connection
     * manager lets the many threads started by elneRa_DoGet share that single client.
     */
    private static synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            // Create and initialize HTTP parameters
            final HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, CHARSET);
            HttpProtocolParams.setUseExpectContinue(params, false);
            // Waits up to 3000 ms for a free pooled connection. It then allows 20000 ms to connect
            // and 20000 ms between reads before the request fails with an exception.
            ConnManagerParams.setTimeout(params, 3000);
            HttpConnectionParams.setConnectionTimeout(params, 20000);
            HttpConnectionParams.setSoTimeout(params, 20000);

            // Create and initialize scheme registry
            final SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schReg.register(new Scheme("https", SSLSocketFactory
                    .getSocketFactory(), 443));

            // Create an HttpClient with the ThreadSafeClientConnManager.
            final ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
                    params, schReg);
            httpClient = new DefaultHttpClient(conMgr, params);

            // Have HttpClient retry failed requests a limited number of times
            final HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
                // The executionCount is the number of attempts already made. A request therefore
                // runs at most three times: after the third failure the count is 3 and retrying
                // stops, whatever the exception was.
                public boolean retryRequest(IOException exception,
                        int executionCount, HttpContext context) {
                    if (executionCount >= 3) {
                        // 如果超过3次业，则不要重试
                        return false;
                    }

                    if (exception instanceof NoHttpResponseException) {
                        // 如果服务器丢掉了连接重试
                        return true;
                    }

                    if (exception instanceof SSLHandshakeException) {
                        // 不要重试 SSL握手异常
                        return false;
                    }

                    // Reaching this point means the error was neither a dropped response nor a
                    // handshake failure. Only requests without a body, such as the GET used by
                    // elneRa_DoGet, are retried, because sending a body twice could repeat a
                    // change on the server.
                    HttpRequest request = (HttpRequest) context
                            .getAttribute(ExecutionContext.HTTP_REQUEST);

                    // 请求不带实体时认为是幂等的，重试；否则不重试
                    boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
                    return idempotent;
                }
            };

            ((DefaultHttpClient) httpClient)
                    .setHttpRequestRetryHandler(retryHandler);
        }
        return httpClient;
    }
    
    public static enum RequestMethod {

        GET, POST, PUT, DELETE
    }
    
    /**
     * 使用Get方法进行请求
     * @param getUrl  请求路径
     * @param listener RequestListener
     */
    public static void elneRa_DoGet(final String getUrl,final RequestListener listener) {
    	// Returns at once. The request, the reading of the reply and both listener callbacks all
    	// happen on a new thread, so listener code runs off the calling thread and must hand UI
    	// work back to the main thread itself.
    	ZqDebug.debug("Http.URL", getUrl);
    	final HttpGet httpGet = new HttpGet(getUrl);
        final HttpClient client = getHttpClient();
        
        new Thread(){
            @Override
            public void run() {
            	try {
            		HttpResponse httpResponse = client.execute(httpGet);
            		HttpEntity entity = httpResponse.getEntity();
            		InputStream inputStream = entity.getContent();
            		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            		String response = "";
            		// Joins the lines with their line breaks removed. A reply spread over several
            		// lines arrives as one string, and an empty body gives "".
            		while(true){
            			String readLine = reader.readLine();
            			if(readLine==null){
            				break;
            			}
            			response += readLine;
            		}
            		ZqDebug.debug("response", response);
            		// Called for every status code, not only 200, so the listener must check the
            		// code. If onComplete throws, the catch below runs as well, and the listener
            		// also receives onError for the same request.
            		listener.onComplete(httpResponse.getStatusLine().getStatusCode(), response);
            		inputStream.close();
            		reader.close();
            	} catch (Exception e) {
            		httpGet.abort(); // gives the pooled connection back, its stream unread
            		listener.onError(new ZQException(e));
            		Log.i("Exception", "Exception"+e);
            	}
            }
        }.start();
    }

    /**
     * 手机绑定手机的专用请求url
     * @param version
     * @param name
     * @param phone
     * @param adverinfo
     * @param token
     * @param gameid
     * @param public_key
     * @param remark
     * @param secret_key
     * @return url
     */
	public static String elneRa_PhoneBingDingValidate(String version,String name, String phone,String adverinfo,String token,String gameid,String public_key,String remark,String secret_key){
		String Url = "http://platform.api.elnera.com/phonebingdingvalidate/";
		ZqDebug.debug("==public_key==", public_key);
		long current = System.currentTimeMillis();//获取系统当前时间,毫秒值
		String timeStamp =   String.valueOf(current);     //转换成字符串
		StringBuilder builderSign = new StringBuilder();
		// The signature input runs version, the name/phone/adverinfo/token query, gameid,
		// public_key, timestamp, remark and secret_key together with no separators. For example,
		// "v1", "a", "1", "x", "t", "g", "p" give "v1name=a&phone=1&adverinfo=x&token=t" followed
		// by "gp", the millisecond timestamp, the remark and the secret.
		builderSign.append(version).append("name=").append(name).append("&phone=").append(phone).append("&adverinfo=").append(adverinfo).append("&token=").append(token).append(gameid).append(public_key)
		.append(timeStamp).append(remark).append(secret_key);
		String sign = Sha1.elneRa_SHA1(builderSign.toString());
		StringBuilder builder = new StringBuilder();
		// The URL carries the same values split by "/" in the same order. secret_key is the one
		// value replaced by the signature, so the server can recompute the hash from the path and
		// its own copy of the secret.
		builder.append(Url).append(version).append("/name=").append(name).append("&phone=").append(phone).append("&adverinfo=").append(adverinfo).append("&token=").append(token).append("/")
		.append(gameid).append("/").append(public_key).append("/").append(timeStamp).append("/")
		.append(remark).append("/").append(sign);
		ZqDebug.debug("==elneRa_PhoneBingDingValidate==", builder.toString());
		return builder.toString();
	}
	
	/**
	 * 手机绑定手机
	 * @param version
	 * @param name
	 * @param phone
	 * @param validetecode
	 * @param adverinfo
	 * @param token
	 * @param gameid
	 * @param public_key
	 * @param remark
	 * @param secret_key
	 * @return url
	 */
	public static String elneRa_Phonebindingphone(String version,String name, String phone,String validetecode,String adverinfo,String token,String gameid,String public_key,String remark,String secret_key){
		// Follows the same signing scheme as elneRa_PhoneBingDingValidate, with validetecode added
		// to the query after phone, in both the signature input and the URL.
		String Url = "http://platform.api.elnera.com/phonebindingphone/";
		long current = System.currentTimeMillis();//获取系统当前时间,毫秒值
		String timeStamp =   String.valueOf(current);     //转换成字符串
		StringBuilder builderSign = new StringBuilder();
		// The query text here must match the URL's query character for character, apart from the
		// leading "/". If the two differ, the server's recomputed signature will not match.
		builderSign.append(version).append("name=").append(name).append("&phone=").append(phone).append("&validetecode=").append(validetecode).append("&adverinfo=").append(adverinfo).append("&token=").append(token).append(gameid).append(public_key)
		.append(timeStamp).append(remark).append(secret_key);
		String sign = Sha1.elneRa_SHA1(builderSign.toString());
		StringBuilder builder = new StringBuilder();
		builder.append(Url).append(version).append("/name=").append(name).append("&phone=").append(phone).append("&validetecode=").append(validetecode).append("&adverinfo=").append(adverinfo).append("&token=").append(token).append("/")
		.append(gameid).append("/").append(public_key).append("/").append(timeStamp).append("/")
		.append(remark).append("/").append(sign);
		ZqDebug.debug("==elneRa_Phonebindingphone==", builder.toString());
		return builder.toString();
	}
	
	/**
	 * 手机绑定邮箱请求URL
	 * @param version
	 * @param name
	 * @param email
	 * @param adverinfo
	 * @param token
	 * @param gameid
	 * @param public_key
	 * @param remark
	 * @param secret_key
	 * @return url
	 */
	public static String elneRa_phonebindingemail(String version,String name, String email,String adverinfo,String token,String gameid,String public_key,String remark,String secret_key){
		// Follows the same signing scheme as the phone-binding builders, with an email in place of
		// the phone.
		String Url = "http://platform.api.elnera.com/phonebindingemail/";
		long current = System.currentTimeMillis();//获取系统当前时间,毫秒值
		String timeStamp =   String.valueOf(current);     //转换成字符串
		StringBuilder builderSign = new StringBuilder();
		builderSign.append(version).append("name=").append(name).append("&email=").append(email).append("&adverinfo=").append(adverinfo).append("&token=").append(token).append(gameid).append(public_key)
		.append(timeStamp).append(remark).append(secret_key);
		String sign = Sha1.elneRa_SHA1(builderSign.toString());
		StringBuilder builder = new StringBuilder();
		// Every call reads the clock again, so two calls with identical arguments produce
		// different timestamps and signatures.
		builder.append(Url).append(version).append("/name=").append(name).append("&email=").append(email).append("&adverinfo=").append(adverinfo).append("&token=").append(token).append("/")
		.append(gameid).append("/").append(public_key).append("/").append(timeStamp).append("/")
		.append(remark).append("/").append(sign);
		ZqDebug.debug("==elneRa_phonebindingemail==", builder.toString());
		return builder.toString();
	}
	
	/**
	 * 手机登录修改密码请求URL
	 * @param version
	 * @param name
	 * @param oldpwd
	 * @param newpwd
	 * @param adverinfo
	 * @param token
	 * @param gameid
	 * @param public_key
	 * @param remark
	 * @param secret_key
	 * @return url
	 */
	public static String elneRa_phonerevisepass(String version,String name, String oldpwd,String newpwd,String adverinfo,String token,String gameid,String public_key,String remark,String secret_key){
		String Url = "http://platform.api.elnera.com/phonerevisepass/";
		long current = System.currentTimeMillis();//获取系统当前时间,毫秒值
		String timeStamp =   String.valueOf(current);     //转换成字符串
		// Each password is sent twice, once as the Md5Utils result and once as the Sha1 result.
		// The raw old and new passwords themselves never enter the URL or the signature input.
		String oldmd5 = Md5Utils.md5To32(oldpwd);
		String oldsha1 = Sha1.elneRa_SHA1(oldpwd);
		String newmd5 = Md5Utils.md5To32(newpwd);
		String newsha1 = Sha1.elneRa_SHA1(newpwd);
		StringBuilder builderSign = new StringBuilder();
		builderSign.append(version).append("name=").append(name).append("&oldmd5=").append(oldmd5).append("&oldsha1=").append(oldsha1).append("&newmd5=").append(newmd5).append("&newsha1=").append(newsha1).append("&adverinfo=").append(adverinfo).append("&token=").append(token).append(gameid).append(public_key)
		.append(timeStamp).append(remark).append(secret_key);
		String sign = Sha1.elneRa_SHA1(builderSign.toString());
		StringBuilder builder = new StringBuilder();
		builder.append(Url).append(version).append("/name=").append(name).append("&oldmd5=").append(oldmd5).append("&oldsha1=").append(oldsha1).append("&newmd5=").append(newmd5).append("&newsha1=").append(newsha1).append("&adverinfo=").append(adverinfo).append("&token=").append(token).append("/")
		.append(gameid).append("/").append(public_key).append("/").append(timeStamp).append("/").append(remark).append("/").append(sign);
		ZqDebug.debug("==elneRa_phonerevisepass==", builder.toString());
		return builder.toString();
	}
	
	/**
	 * 解析进入个人中心的json数据
	 * @param code
	 * @return
	 */
	public static String elneRa_PersonalView(String code){
		// Returns the "status" field of the reply.
		ZqDebug.debug("==elneRa_PersonalView==", code);
		String status = "error";
		try {
			JSONObject jobj;
			jobj = new JSONObject(code);
			status = jobj.getString("status");
		} catch (JSONException e) {
			e.printStackTrace();
			// Unlike the other parsers, which fall back to "error", a reply that is not JSON or
			// lacks "status" is returned unchanged as the status.
			status = code;
		}	
		return status;
	}
	
	/**
	 * 拼接网络请求地址：获取游戏中心地址
	 * @param packageID 
	 * @param version_Info 
	 * @return url字符串
	 */
	public static String elneRa_GetViewUrl(String packageID,
			String version_Info){
		String surl = "http://g.elnera.com/phone/android/config/";
		// Math.random() lies in [0, 1), so the cast gives 0 to 8998 and the suffix falls between
		// 1000 and 9998. For example, 0.5 gives 4499 + 1000 = 5499. The changing query makes each
		// request URL different.
		int s1 = (int) (Math.random()*8999)+1000;
		String url = new StringBuilder().append(surl).append(packageID).append("/").
				append(version_Info).append("?").append(s1).toString();
		return url;
	}

	/**
	 * 解析获取游戏中心地址返回值字段
	 * @param rev 网络请求返回值
	 * @return 解析出的四个字段,失败时均为空字符串
	 */
	public static String[] elneRa_AnalyticalViewUrl(String rev){
		// Returns a four-slot array: game center url, question, forum and support email.
		String revJson = rev;
		String[] needStr = new String[4];
		try {
			JSONObject jobj;
			jobj = new JSONObject(revJson);		    
			// getString returns "data" as text even when it holds a nested object. That text is
			// then parsed a second time, so the four fields are read from inside "data" rather
			// than from the top level.
			String data = jobj.getString("data");
			revJson = data;
			jobj = new JSONObject(revJson);
			ZqDebug.debug("==data==", data);
			needStr[0] = jobj.getString("gamecenterurl");
			needStr[1] = jobj.getString("gamequestion");
			needStr[2] = jobj.getString("gamebbs");
			needStr[3] = jobj.getString("gamekfemail");
	
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSONException at any step, including a missing key, blanks all four slots. Callers
			// therefore see either four values or four empty strings, never a partial mix.
			needStr[0] = "";
			needStr[1] = "";
			needStr[2] = "";
			needStr[3] = "";
		}	
		return needStr;
	}
	
	/**
	 * 加载图片
	 */
	public static String elneRa_LoadPic(String url){
		// Returns its argument unchanged on every path. It only opens, connects to and closes a
		// connection to that address, and reads no image data.
		URL mUrl = null;
		try {
			mUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// A malformed address ends the method before any connection is attempted.
			return url;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) mUrl.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			return url;
		}
		conn.setConnectTimeout(5000); // 设置超时5秒
		conn.setDoInput(true); // 表示可以读入数据（若不写则无法读入数据流）
		conn.setUseCaches(false); // 不使用缓存

		// A failed connect is only logged. getInputStream below then fails as well, which leaves
		// inputStream null.
		try {
			conn.connect();
		} catch (IOException e) {
			e.printStackTrace();
		}

		InputStream inputStream = null;
		try {
			inputStream = conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}

				// The null check covers the case where getInputStream threw. disconnect is called
				// even then, because openConnection succeeded.
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				conn.disconnect();
		return url;
	}

	/**
	 * 拼接网络请求地址：获取广告系统开关接口
	 */
	public static String elneRa_GetAdvertUrl(String mark){	
		String surl = "http://g.elnera.com/phone/Android/game/adimage/";
		// The mark is appended raw, so it is not URL-encoded. An empty mark leaves the base path
		// alone.
		String url = new StringBuilder().append(surl).append(mark).toString();
		return url;
	}
	
	/**
	 * 解析广告系统开关返回字段
	 * @param url 返回字串
	 * @return  flag、status、gourl、bigiconurl 四个字段,解析失败时flag为"3"
	 */
	public static String[] elneRa_AdvertUrl(String url){
		// Slot order is flag, status, gourl, bigiconurl.
		String[] needStr = new String[4];
		try {
			JSONObject jobj = new JSONObject(url);
			ZqDebug.debug("==data==", url);	
			needStr[0] = jobj.getString("flag");
			needStr[1] = jobj.getString("status");
			needStr[2] = jobj.getString("gourl");
			needStr[3] = jobj.getString("bigiconurl");
	
		} catch (JSONException e) {
			e.printStackTrace();
			ZqDebug.debug("HttpUtil", "JSONException");
			// On a parse failure, flag becomes "3" and slots 2 and 3 become empty. Slot 1 keeps
			// whatever was read before the failure, or null if nothing was read.
			needStr[0] = "3";
			needStr[2] = "";
			needStr[3] = "";
		}	
		return needStr;
	}

	/**
	 * 拼接网络初始化(握手)URL
	 */
	public static String elneRa_InitNetwork(String ver,String publicKey,String adver,String appId,String appKey,String suiji){
		long current = System.currentTimeMillis();//获取系统当前时间,毫秒值
		String timeStamp =   String.valueOf(current);     //转换成字符串
		StringBuilder builderSign = new StringBuilder();
		// Handshake signature input. With ver "1", adver "x", appId "9" and publicKey "p", the
		// input is "1adverinfo=x9p" followed by the timestamp, suiji and appKey. Here appKey takes
		// the secret's place.
		builderSign.append(ver).append("adverinfo=").append(adver).append(appId).append(publicKey).append(timeStamp).append(suiji).append(appKey);
		String sshSign = Sha1.elneRa_SHA1(builderSign.toString());
		// The path repeats the signed values split by "/": version, "adverinfo=x", appId,
		// publicKey, timestamp and suiji, then the signature. appKey never appears in the URL.
		String InitNewworkUrl = new StringBuilder()
		.append("http://platform.api.elnera.com/Handshake/").append(ver)
			.append("/adverinfo=").append(adver).append("/").append(appId)
			.append("/").append(publicKey).append("/").append(timeStamp)
			.append("/").append(suiji).append("/").append(sshSign)
			.toString();
		ZqDebug.debug("InitNewworkUrl=", InitNewworkUrl);
		return InitNewworkUrl;
	}

	/**
	 * 拼接登录URL
	 * @param ver
	 * @param publicKey
	 * @param user
	 * @param Pwd
	 * @param adver
	 * @param appId
	 * @param suiji
	 * @return
	 */
	public static String elneRa_GetLoginURL(String ver,String publicKey,String user,String Pwd,String adver,String appId,String suiji,String SecretKey){		
		// The password is sent only as its two digests. These appear in both the signature input
		// and the URL query.
		String MD5Pwd = Md5Utils.md5To32(Pwd);
		String SHA1Pwd = Sha1.elneRa_SHA1(Pwd);
		long current = System.currentTimeMillis();//获取系统当前时间,毫秒值
		String timeStam =   String.valueOf(current);     //转换成字符串
		StringBuilder builderSign = new StringBuilder();
		// Signed order: ver, the name/MD5/SHA1/adverinfo query, appId, publicKey, timestamp, suiji
		// and SecretKey. The URL below repeats the same values in that order, with SecretKey
		// replaced by the signature.
		builderSign.append(ver).append("name=").append(user).append("&MD5=").append(MD5Pwd).append("&SHA1=").append(SHA1Pwd).append("&adverinfo=").append(adver).append(appId).append(publicKey).append(timeStam).append(suiji).append(SecretKey);
		String sign = Sha1.elneRa_SHA1(builderSign.toString());
		String loginUrl = new StringBuilder()
		.append("http://platform.api.elnera.com/login/").append(ver)
		.append("/").append("name=").append(user).append("&")
		.append("MD5=").append(MD5Pwd).append("&SHA1=").append(SHA1Pwd)
		.append("&adverinfo=").append(adver)
		.append("/").append(appId).append("/")
		.append(publicKey).append("/").append(timeStam).append("/")
		.append(suiji).append("/").append(sign).toString();
		ZqDebug.debug("loginUrl=", loginUrl);
		return loginUrl;
	
	}
	/**
	 * 拼接注册URL
	 * @param ver
	 * @param user
	 * @param Pwd
	 * @param type
	 * @param YZM
	 * @param adver
	 * @param appId
	 * @param suiji
	 * @return
	 */
	public static String elneRa_GetRegisterURL(String ver,String user,String Pwd,String type,String YZM,String adver,String publicKey,String appId,String suiji,String SecretKey){		
		String MD5Pwd = Md5Utils.md5To32(Pwd);
		String SHA1Pwd = Sha1.elneRa_SHA1(Pwd);
		long current = System.currentTimeMillis();//获取系统当前时间,毫秒值
		String timeStam =   String.valueOf(current);     //转换成字符串
		StringBuilder builderSign = new StringBuilder();
		String sign;
		String registerUrl;
		// Type "1" adds "&phonevalidate=" with the code to both the signature input and the URL.
		// Any other type omits the code. Both branches use the same endpoint. A null type throws a
		// NullPointerException.
		if(type.equals("1")){
			builderSign.append(ver).append("name=").append(user).append("&MD5=").append(MD5Pwd).append("&SHA1=")
			.append(SHA1Pwd).append("&type=").append(type).append( "&phonevalidate=").append(YZM)
			.append("&adverinfo=").append(adver).append(appId).append(publicKey).append(timeStam).append(suiji).append(SecretKey);
			sign = Sha1.elneRa_SHA1(builderSign.toString());
			 registerUrl = new StringBuilder()
			.append("http://platform.api.elnera.com/phoneregist/").append(ver)
			.append("/name=").append(user)
			.append("&MD5=").append(MD5Pwd).append("&SHA1=").append(SHA1Pwd)
			.append("&type=").append(type).append( "&phonevalidate=").append(YZM)
			.append("&adverinfo=").append(adver)
			.append("/").append(appId).append("/")
			.append(publicKey).append("/").append(timeStam).append("/")
			.append(suiji).append("/").append(sign)
			.toString();
		}else{
			// Same layout as the type "1" branch, except that adverinfo follows type directly.
			StringBuilder builder = new StringBuilder();
			builderSign.append(ver).append("name=").append(user).append("&MD5=").append(MD5Pwd).append("&SHA1=")
			.append(SHA1Pwd).append("&type=").append(type).append( "&adverinfo=").append(adver).append(appId).append(publicKey).append(timeStam).append(suiji).append(SecretKey);
			sign = Sha1.elneRa_SHA1(builderSign.toString());
			registerUrl = builder.append("http://platform.api.elnera.com/phoneregist/").append(ver)
			.append("/name=").append(user)
			.append("&MD5=").append(MD5Pwd).append("&SHA1=").append(SHA1Pwd)
			.append("&type=").append(type).append("&adverinfo=").append(adver)
			.append("/").append(appId).append("/")
			.append(publicKey).append("/").append(timeStam).append("/")
			.append(suiji).append("/").append(sign)
			.toString();
		}
		ZqDebug.debug("registerUrl=", registerUrl);
		return registerUrl;
	}

	/**
	 * 获取验证彰URL
	 * @param ver
	 * @param phone
	 * @param adver
	 * @param appId
	 * @param publicKey
	 * @param suiji
	 * @param SecretKey
	 * @return
	 */
	public static String elneRa_GetPhoneValidateCodeURL(String ver,String phone,String adver,String appId,String publicKey,String suiji,String SecretKey){		
		long current = System.currentTimeMillis();//获取系统当前时间,毫秒值
		String timeStam =   String.valueOf(current);     //转换成字符串
		StringBuilder builderSign = new StringBuilder();
		// Signs ver, the phone/adverinfo query, appId, publicKey, timestamp, suiji and SecretKey,
		// in that order.
		builderSign.append(ver).append("phone=").append(phone).append("&adverinfo=").append(adver).append(appId).append(publicKey).append(timeStam).append(suiji).append(SecretKey);
		String sign = Sha1.elneRa_SHA1(builderSign.toString());
		String phoneValidateCodeURL = new StringBuilder()
		.append("http://platform.api.elnera.com/phonevalidatecode/").append(ver)
		.append("/").append("phone=").append(phone).append("&")
		.append("adverinfo=").append(adver).append("/").append(appId)
		.append("/").append(publicKey).append("/").append(timeStam)
		.append("/").append(suiji).append("/").append(sign)
		.toString();
		ZqDebug.debug("registerUrl=", phoneValidateCodeURL);
		return phoneValidateCodeURL;
	}

	/**
	 * 获取验证彰URL
	 * @param ver
	 * @param user
	 * @param phone
	 * @param adver
	 * @param appId
	 * @param publicKey
	 * @param suiji
	 * @param SecretKey
	 * @return
	 */
	public static String elneRa_FindBackPWDYZM(String ver,String user,String phone,String adver,String appId,String publicKey,String suiji,String SecretKey){		
		long current = System.currentTimeMillis();//获取系统当前时间,毫秒值
		String timeStam =   String.valueOf(current);     //转换成字符串
		StringBuilder builderSign = new StringBuilder();
		// Like elneRa_GetPhoneValidateCodeURL, with the account name placed before the phone in
		// both the signature input and the URL.
		builderSign.append(ver).append("name=").append(user).append("&phone=").append(phone).append("&adverinfo=").append(adver).append(appId).append(publicKey).append(timeStam).append(suiji).append(SecretKey);
		String sign = Sha1.elneRa_SHA1(builderSign.toString());
		String phoneValidateCodeURL = new StringBuilder()
		.append("http://platform.api.elnera.com/phonevalidatecodeforpass/").append(ver)
		.append("/").append("name=").append(user).append("&")
		.append("phone=").append(phone).append("&")
		.append("adverinfo=").append(adver).append("/").append(appId)
		.append("/").append(publicKey).append("/").append(timeStam)
		.append("/").append(suiji).append("/").append(sign)
		.toString();
		ZqDebug.debug("getYZMUrl=", phoneValidateCodeURL);
		return phoneValidateCodeURL;
	}

	public static String elneRa_PhoneValidateCodeForPass(String ver,String user,String phone,String validatecode,String adver,String appId,String publicKey,String suiji,String SecretKey){	
		long current = System.currentTimeMillis();//获取系统当前时间,毫秒值
		String timeStam =   String.valueOf(current);     //转换成字符串
		StringBuilder builderSign = new StringBuilder();
		// Adds validatecode after phone. The reply to this request is the one
		// elneRa_AnalyticalPassYZM decrypts to get passValidateCode.
		builderSign.append(ver).append("name=").append(user).append("&phone=").append(phone).append("&validatecode=").append(validatecode).append("&adverinfo=").append(adver).append(appId).append(publicKey).append(timeStam).append(suiji).append(SecretKey);
		String sign = Sha1.elneRa_SHA1(builderSign.toString());
		String phoneValidateCodeForPassUrl = new StringBuilder()
		.append("http://platform.api.elnera.com/phonevalidate/").append(ver)
		.append("/").append("name=").append(user).append("&")
		.append("phone=").append(phone).append("&")
		.append("validatecode=").append(validatecode).append("&")
		.append("adverinfo=").append(adver).append("/").append(appId)
		.append("/").append(publicKey).append("/").append(timeStam)
		.append("/").append(suiji).append("/").append(sign)
		.toString();
		ZqDebug.debug("passYZMUrl=", phoneValidateCodeForPassUrl);
		return phoneValidateCodeForPassUrl;
	}
	
	public static String elneRa_PhoneNewPassword(String ver,String user,String Pwd,String passValidateCode,String adver,String appId,String publicKey,String suiji,String SecretKey){		
		String MD5Pwd = Md5Utils.md5To32(Pwd);
		String SHA1Pwd = Sha1.elneRa_SHA1(Pwd);
		long current = System.currentTimeMillis();//获取系统当前时间,毫秒值
		String timeStam =   String.valueOf(current);     //转换成字符串
		StringBuilder builderSign = new StringBuilder();
		// Signs the new password's two digests together with passValidateCode, in the same order
		// the URL uses.
		builderSign.append(ver).append("name=").append(user).append("&MD5=").append(MD5Pwd).append("&SHA1=").append(SHA1Pwd).append("&passValidateCode=").append(passValidateCode).append("&adverinfo=").append(adver).append(appId).append(publicKey).append(timeStam).append(suiji).append(SecretKey);
		String sign = Sha1.elneRa_SHA1(builderSign.toString());
		String phoneNewPasswordUrl = new StringBuilder()
		.append("http://platform.api.elnera.com/phonenewpassword/").append(ver)
		.append("/").append("name=").append(user).append("&")
		.append("MD5=").append(MD5Pwd).append("&SHA1=").append(SHA1Pwd)
		.append("&passValidateCode=").append(passValidateCode).append("&")
		.append("adverinfo=").append(adver).append("/").append(appId)
		.append("/").append(publicKey).append("/").append(timeStam)
		.append("/").append(suiji).append("/").append(sign)
		.toString();
		ZqDebug.debug("registerUrl=", phoneNewPasswordUrl);
		return phoneNewPasswordUrl;
	}
	
	public static String elneRa_PhoneAdvertUrl(Activity context,String ver,String firstFlag,String evenType,String OptType,String advername,String appId,String publicKey,String suiji,String SecretKey){		
		long current = System.currentTimeMillis();//获取系统当前时间,毫秒值
		String timeStam =   String.valueOf(current);     //转换成字符串
		String MAC = "";
		String IPS = "";
		String Optime = "";
		String IMEI = "";
		int IP = 0;
		// getDeviceId needs the phone-state permission and throws a SecurityException without it,
		// which this method does not catch. A null IMEI would be appended as the text "null".
		TelephonyManager TelephonyMgr =  (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = TelephonyMgr.getDeviceId();//获取IMEI
		//MAC
		WifiManager wifiMgr =  (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// A missing Wi-Fi service or connection info leaves MAC as "" and IP as 0. The checks
		// below then turn both into "0".
		WifiInfo info = (wifiMgr == null)? null: wifiMgr.getConnectionInfo();
		if (info != null) {
			MAC = info.getMacAddress();//获取MAC
			IP = info.getIpAddress();
		}
		if(MAC==null||MAC.equals("")){
			MAC = "0";
		}
		
		//ip地址
		if(IP != 0){
			IPS = new StringBuilder().
			append(IP       & 0xff).append(".").    //低八位
			append(IP >> 8  & 0xff).append(".").    //低9到16位
			append(IP >> 16 & 0xff).append(".").    //低17到24位
			append(IP >> 24 & 0xff).toString();    //左边的8位
		}else{
			IPS = "0";
		}
		
		//时间
		 SimpleDateFormat dateformat1=new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss E");
		    // The pattern output begins with 10 date characters, then the 3 characters "%20", then
		    // 8 time characters. Cutting at 21 keeps exactly those and drops the space and weekday
		    // that "E" adds.
		    String optTime = dateformat1.format(new Date()).substring(0, 21);
		    try {
				// Decoding turns "%20" into a real space. The signature uses this decoded time,
				// while the URL carries the encoded optTime, so the server must decode before it
				// checks the signature.
				Optime = URLDecoder.decode(optTime,"UTF-8");
				ZqDebug.debug("==time=Decode==", Optime);
			} catch (Exception e) {
				Optime ="error";
				e.printStackTrace();
			}
		    ZqDebug.debug("===当前时间===", optTime);
		    ZqDebug.debug("===optTime=decode===", Optime);
		    ZqDebug.debug("===ip地址===", IPS);
		    ZqDebug.debug("===手机imei===", IMEI);
		StringBuilder builderSign = new StringBuilder();
		// The signature input holds the tracking fields in a fixed order, followed by the constant
		// "&APP_TYPE=1", then appId, publicKey, timestamp, suiji and SecretKey.
		builderSign.append(ver).append("IMEI=").append(IMEI)
		.append("&MAC=").append(MAC)
		.append("&IP_ADDRESS=").append(IPS)
		.append("&FIRST_FLAG=").append(firstFlag)
		.append("&EVENT_TYPE=").append(evenType)
		.append("&OPT_TIME=").append(Optime)
		.append("&OPT_TYPE=").append(OptType)
		.append("&AD_CODE=").append(advername)
		.append("&APP_TYPE=1")
		.append(appId).append(publicKey).append(timeStam).append(suiji).append(SecretKey);
		String sign = Sha1.elneRa_SHA1(builderSign.toString());
		
		StringBuilder builder = new StringBuilder();
		// The URL puts each field and its "&" in the same order as the signature input. The only
		// difference is OPT_TIME, which carries the still-encoded time.
		String phoneAdvertUrl = builder.append("http://platform.api.elnera.com/phoneAdvert/").append(ver).append("/")
		.append("IMEI=").append(IMEI).append("&")
		.append("MAC=").append(MAC).append("&")
		.append("IP_ADDRESS=").append(IPS).append("&")
		.append("FIRST_FLAG=").append(firstFlag).append("&")
		.append("EVENT_TYPE=").append(evenType).append("&")
		.append("OPT_TIME=").append(optTime).append("&")
		.append("OPT_TYPE=").append(OptType).append("&")
		.append("AD_CODE=").append(advername).append("&")
		.append("APP_TYPE=1").append("/")
		.append(appId).append("/").append(publicKey).append("/")
		.append(timeStam).append("/").append(suiji).append("/")
		.append(sign)
		.toString();
		ZqDebug.debug("==广告系统接口===", phoneAdvertUrl);
		return phoneAdvertUrl;
	}
	
	
	/**
	 * 解析后获取的注册数据
	 */
	public static String elneRa_AnalyticalRegisterData(String rev){
		// Returns the reply's "status". It falls back to "error" if the reply is not JSON or lacks
		// either "status" or "accountname".
		String status = "error";
		try {
			JSONObject jobj;
			jobj = new JSONObject(rev);
			status = jobj.getString("status");
		    // The value is not kept. Reading it only makes a reply without "accountname" throw,
		    // which turns the result into "error".
		    jobj.getString("accountname");
		} catch (Exception e) {
			e.printStackTrace();
			status = "error";
		}	
		return status;
	}
	
	
	/**
	 * 解析后获取的加密意密钥
	 */
	public static String elneRa_AnalyticalInitData(String rev,Context context){
		String status = "error";
		try {
			// The handshake reply is decrypted with a key taken from the app key. The secret that
			// later replies need is not stored until this succeeds.
			String appKey = ElneraSDK.getAppKey();
			// An app key that is null or shorter than 16 characters throws here, and the outer
			// catch returns "error".
			final String AESKEY = appKey.substring(0, 16);
			try {
				String decodeResponse = AesBase64.decodeInitResponse(rev,AESKEY);
				JSONObject jobj;
				jobj = new JSONObject(decodeResponse);
			    String publicKey = jobj.getString("public_key");
			    String secretKey = jobj.getString("secret_key");
			    // Both keys go to the "networkInitInfo" preferences. elneRa_AnalyticalLoginData
			    // and elneRa_AnalyticalPassYZM read "secretKey" from the same file.
			    SharedPreferences preferences = context.getSharedPreferences("networkInitInfo", Context.MODE_PRIVATE);
			    SharedPreferences.Editor editor = preferences.edit();
			    editor.putString("publicKey", publicKey);
			    editor.putString("secretKey", secretKey);
			    // commit writes synchronously. The keys are therefore stored before "200" is
			    // returned and any login reply is handled.
			    editor.commit();
			    ZqDebug.debug("==publicKey==", publicKey);
			    status = "200";
			} catch (Exception e) {
				e.printStackTrace();
				status = "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = "error";
		}	
		return status;
	}
	
	/**
	 * 解析后获取的登录数据
	 */
	public static String elneRa_AnalyticalLoginData(String rev,Context context){
		String status = "error";
		try {
			SharedPreferences  preferences = context.getSharedPreferences("networkInitInfo", Context.MODE_PRIVATE);
			String key = preferences.getString("secretKey", "");
			// The first 16 characters of the stored secret form the AES key. Before a successful
			// handshake the default "" makes substring throw, so the method returns "error".
			final String AESKEY = key.substring(0, 16);
			try {
				String decodeResponse = AesBase64.decodeInitResponse(rev,AESKEY);
				JSONObject jobj;
				ZqDebug.debug("LoginJson-5", decodeResponse);
				jobj = new JSONObject(decodeResponse);
				
				
				// All five keys must be present. phone and email are only logged, but a missing
				// one still throws, and then no Users field is set.
				String id = jobj.getString("id");
			    String name = jobj.getString("name");
			    String phone = jobj.getString("phone");
			    String email = jobj.getString("email");
			    String token = jobj.getString("token");
			    
			    ZqDebug.debug("==login==item===", new StringBuilder().append(id).append("|").append(name).append("|")
			    .append(phone).append("|").append(email).append("|").append(token).toString());
			    
			    // The Users fields are set only after every field was read. A failed parse
			    // therefore leaves any earlier login state untouched.
			    Users.setLoginResult(true); 
			    Users.setLogin_id(id);
			    Users.setLogin_userName(name);
			    Users.setLogin_tocken(token);
			    status = "200";
			} catch (Exception e) {
				e.printStackTrace();
				status = "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = "error";
		}	
		return status;
	}
	
	
	/**
	 * 保存手机找回密码返回的验证密钥 
	 */
	public static String elneRa_AnalyticalPassYZM(String rev,Context context){
		String status = "error";
		try {
			SharedPreferences  preferences = context.getSharedPreferences("networkInitInfo", Context.MODE_PRIVATE);
			String key = preferences.getString("secretKey", "");
			// Takes the same 16-character key as the login parser and has the same need for a
			// completed handshake.
			final String AESKEY = key.substring(0, 16);
			try {
				String decodeResponse = AesBase64.decodeInitResponse(rev,AESKEY);
				ZqDebug.debug("==验证随机码的返回码-5==", decodeResponse);
				JSONObject jobj;
				jobj = new JSONObject(decodeResponse);
				// The code is kept in Users, where a later elneRa_PhoneNewPassword call can take
				// it as its passValidateCode argument.
				String code = jobj.getString("passValidateCode");
				Users.setValidateCode(code); 
				status = "200";
			} catch (Exception e) {
				e.printStackTrace();
				status = "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = "error";
		}	
		return status;
	}
	
	
	
	/**
	 * 返回网络请求信息
	 */
	public static String getHttpErrorMsg(String rev){
		// Returns the reply's "msg" text. If the reply is not JSON or has no "msg", it returns
		// "error".
		String status = "error";
		try {
			ZqDebug.debug("==网络请求失败信息==", rev);
			JSONObject jobj;
			jobj = new JSONObject(rev);
			status = jobj.getString("msg");
		} catch (Exception e) {
			e.printStackTrace();
			status = "error";
		}	
		return status;
		
	}
	
	
	
	
}
