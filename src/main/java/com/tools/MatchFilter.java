/*
 * Validates user input strings with regular expressions. Each pattern is compiled on first use and
 * cached in a static field. Every check first rejects input with cheap length or character tests,
 * then requires a full match.
 */
package com.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatchFilter {
	// 邮箱正则
	private static Pattern emailPattern = null;
	private static final String EMAIL_REGEX = "^[A-Z0-9a-z]{1}[\\w_.]{1,19}@[\\w_-]+\\.[a-zA-Z]{2,4}$";
	// 密码正则
	private static Pattern passwordPattern = null;
	/**
	 * Only 6 to 16 ASCII letters or digits.
	 */
	private static final String PASSWORD_REGEX = "^[a-z0-9A-Z]{6,16}$";
	// 电话号码正则
	private static Pattern phonePattern = null;
	/**
	 * Eleven digits, the first being '1'.
	 */
	private static final String PHONE_REGEX = "^((1[0-9]))\\d{9}$";
	// 4位数字正则
	private static Pattern codePattern = null;
	private static final String CODE_REGEX = "^[0-9]{4}$";

	/**
	 * 判断是否是邮箱
	 */
	public static boolean isEmail(String email) {

		// The prechecks require '@' and '.', no leading '-', and a length of 2 to 30. A null email
		// throws here, since this is outside the try.
		if (email.indexOf("@") == -1 || email.indexOf(".") == -1
				|| email.startsWith("-")  || email.length() > 30  || email.length() < 2) {

			return false;
		}
		try {
			if (emailPattern == null) {
				emailPattern = Pattern.compile(EMAIL_REGEX);
			}
			Matcher matcher = emailPattern.matcher(email);

			return matcher.matches();

		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 判断是否是合法的密码
	 */
	public static boolean isPassword(String password) {

		if (password.length() > 16) {
			return false;
		}
		try {
			if (passwordPattern == null) {
				passwordPattern = Pattern.compile(PASSWORD_REGEX);
			}
			Matcher matcher = passwordPattern.matcher(password);

			return matcher.matches();

		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 判断是否为电话号码
	 */
	public static boolean isPhone(String phone) {

		try {
			// This check sits inside the try, so a null phone is caught and returns false, unlike
			// the other checks, where null throws.
			if (phone.length() != 11) {
				return false;
			}
			if (phonePattern == null) {
				phonePattern = Pattern.compile(PHONE_REGEX);
			}
			Matcher matcher = phonePattern.matcher(phone);

			return matcher.matches();

		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 判断是否为4位数字
	 */
	public static boolean isCode(String code) {

		if (code.length() != 4) {
			return false;
		}
		try {
			if (codePattern == null) {
				codePattern = Pattern.compile(CODE_REGEX);
			}
			Matcher matcher = codePattern.matcher(code);

			return matcher.matches();

		} catch (Exception e) {
			return false;
		}
	}
}
