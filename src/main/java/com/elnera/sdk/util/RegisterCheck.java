package com.elnera.sdk.util;

/**
 * The account rules that the login and register screens state in their toasts.
 */
public class RegisterCheck {

	public static boolean isEmail(String s) {
		return s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 4-32 letters, digits or _, the first a letter or digit */
	public static boolean isAccountNameUseful(String s) {
		// For example, "_abc" fails and "a_bc" passes.
		return s.matches("[A-Za-z0-9]\\w{3,31}");
	}

	/** 6-32 letters, digits or _ */
	public static boolean isPwdUseful(String s) {
		return s.matches("\\w{6,32}");
	}

	/** an 11-digit mobile number */
	public static boolean isMobileNO(String s) {
		return s.matches("1[3-9]\\d{9}");
	}
}
