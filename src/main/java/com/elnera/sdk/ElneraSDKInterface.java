package com.elnera.sdk;

/**
 * Callbacks the SDK invokes on the listener it was given. The auto-login success path calls
 * loginFinish with the values read from Users.
 */
public interface ElneraSDKInterface {
	/**
	 * 登录完成或登录失败返回接口
	 * 
	 * @param loginResult
	 *            登录结果(true：登录成功,false：登录失败)
	 * @param ide
	 *            平台返回的ID
	 * @param userName
	 *            用户登录成功后的用户名
	 * @param tocken
	 *            令牌
	 */
	public void loginFinish(Boolean loginResult, String ide, String userName, String tocken);

	/**
	 * 登出完成返回接口
	 */
	public void loginOutFinish();

	/**
	 * 充值完成返回接口
	 */
	public void payFinish();

	/**
	 * 播放自己的动画结束后返回接口
	 */
	public void animationFinish();

	/**
	 * 打开网页从网内返回时候返回接口
	 */
	public void webviewFinish();

	/**
	 * 退出游戏点确定时候结束
	 */
	public void exitGameFinish();

	/**
	 * 退出游戏点取消时候结束
	 */
	public void exitGameCancle();
}
