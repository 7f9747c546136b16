package com.elnera.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnera.sdk.net.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account rules the screens check, and the platform answers that can't be read. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private static final String LONG = "a234567890123456789012345678901";

	@Test
	public void accountRules() {
		assertTrue(RegisterCheck.isAccountNameUseful("ab_1"));
		assertTrue(RegisterCheck.isAccountNameUseful("9" + LONG));
		assertFalse(RegisterCheck.isAccountNameUseful("ab1"));
		assertFalse(RegisterCheck.isAccountNameUseful("99" + LONG));
		assertFalse(RegisterCheck.isAccountNameUseful("_abc"));
		assertFalse(RegisterCheck.isAccountNameUseful("ab.c"));

		assertTrue(RegisterCheck.isPwdUseful("_abc12"));
		assertTrue(RegisterCheck.isPwdUseful("_" + LONG));
		assertFalse(RegisterCheck.isPwdUseful("abc12"));
		assertFalse(RegisterCheck.isPwdUseful("__" + LONG));
		assertFalse(RegisterCheck.isPwdUseful("abc 123"));

		assertTrue(RegisterCheck.isMobileNO("13812345678"));
		assertFalse(RegisterCheck.isMobileNO("1381234567"));
		assertFalse(RegisterCheck.isMobileNO("138123456789"));
		assertFalse(RegisterCheck.isMobileNO("12812345678"));

		assertTrue(RegisterCheck.isEmail("first.last@mail.example.com"));
		assertFalse(RegisterCheck.isEmail("first@mail"));
		assertFalse(RegisterCheck.isEmail("mail.example.com"));
	}

	@Test
	public void unreadableAnswersGiveTheDefaults() {
		assertEquals("error", HttpUtil.getHttpErrorMsg("<html>502</html>"));
		assertArrayEquals(new String[] { "", "", "", "" }, HttpUtil.elneRa_AnalyticalViewUrl("{\"data\":\"\"}"));
		String[] advert = HttpUtil.elneRa_AdvertUrl("{\"flag\":\"0\"}");
		assertEquals("3", advert[0]);
		assertEquals("", advert[2]);
		// a picture that can't be fetched
		assertEquals("http://127.0.0.1:1/ad.png", HttpUtil.elneRa_LoadPic("http://127.0.0.1:1/ad.png"));
	}
}
