/*
 * String constants naming functions such as "SdkInit", "Login" and "Pay", kept together so every
 * user shares one spelling.
 */
package com.calvoza.extention.contants;

public class FunNameConstant {
		public static final String SDKINIT="SdkInit";
		public static final String LOGIN="Login";
		public static final String USERCENTER="UserCenter";
		public static final String PAY="Pay";
		public static final String LOGOUT="Logout";
		public static final String GETSYSTEMINFO="GetSystemInfo";
}
