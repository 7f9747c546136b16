/*
 * Callbacks a host implements to learn the outcomes of Sina and Tencent login, logout, share and
 * invite. EditContextActivity calls only the two share methods, passing 1 for success and 0
 * otherwise.
 */
package com.elnera.sdk.share;

public interface ShareInterface
{

	public void elneraSDK_SinaLoginFinish(int nStatus);

	public void elneraSDK_SinaLogoutFinish();

	public void elneraSDK_TXLoginFinish(int nStatus);

	public void elneraSDK_TXLogoutFinish(String userInfo);

	public void elneraSDK_TXShareFinish(int nStatus);

	public void elneraSDK_SinaShareFinish(int nStatus);

	public void elneraSDK_SinaInviteFinish(int nStatus);

}
