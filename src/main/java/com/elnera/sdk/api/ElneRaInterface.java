/*
 * Holds a process-wide screen status integer that callers set through a static setter.
 */
package com.elnera.sdk.api;

public class ElneRaInterface {

	public static int sStatus = 0;


	public static void elneRaSDK_SetScreen( int nStatus)
	{
		sStatus = nStatus;
	}

	public static void tencent_weibo()
	{

	}

}
