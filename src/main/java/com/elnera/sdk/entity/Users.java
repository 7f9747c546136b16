/*
 * Keeps registration and login data (names, password, id, token, validation code and two result
 * flags) in static fields with static getters and setters. Every value is shared by the whole
 * process rather than by an instance. Strings start empty and the flags start false until a setter
 * runs. A later set replaces the earlier value for every reader.
 */
package com.elnera.sdk.entity;

public class Users {
	
	static String reg_Username="";
	static String reg_Password="";
	
	static String login_userName="";
	static String login_id="";
	static String login_passWord="";
	static String login_tocken="";
	static String validateCode="";
	static boolean reg_Result=false;
	static boolean login_Result=false;

	
	public static String getReg_Username() {
		return reg_Username;
	}
	public static void setReg_Username(String reg_Username) {
		Users.reg_Username = reg_Username;
	}
	
	public static String getReg_Password() {
		return reg_Password;
	}
	public static void setReg_Password(String reg_Password) {
		Users.reg_Password = reg_Password;
	}
	
	public static String getLogin_id() {
		return login_id;
	}
	public static void setLogin_id(String loginId) {
		Users.login_id = loginId;
	}
	public static String getLogin_userName() {
		return login_userName;
	}
	public static void setLogin_userName(String login_userName) {
		Users.login_userName = login_userName;
	}
	public static String getLogin_passWord() {
		return login_passWord;
	}
	public static void setLogin_passWord(String login_passWord) {
		Users.login_passWord = login_passWord;
	}
	public static String getLogin_tocken() {
		return login_tocken;
	}
	public static void setLogin_tocken(String Login_tocken) {
		Users.login_tocken = Login_tocken;
	}
	public static boolean isReg_Result() {
		return reg_Result;
	}
	public static void setReg_Result(boolean reg_Result) {
		Users.reg_Result = reg_Result;
	}
	public static boolean getLogin_Result() {
		return login_Result;
	}
	public static void setLoginResult(boolean loginResult) {
		Users.login_Result = loginResult;
	}
	public static String getValidateCode() {
		return validateCode;
	}
	public static void setValidateCode(String validate) {
		Users.validateCode = validate;
	}
	
	/**
	 * Creates a fresh object with no instance fields of its own. Values must still be read through
	 * the static getters, which return the shared state whichever object is used.
	 */
	public Users elneRaSDK_GetUserInfo()
	{
		return new Users();
	}
}
