/*
 * Checks whether a string has the form of an email address.
 */
package com.quanovo.libv2.util;

import android.util.Patterns;

public class MailAdressValidator {

	/**
	 * メールアドレスの形式なら true。"" gives false.
	 */
	public static boolean isMailAddress(String address) {
		return Patterns.EMAIL_ADDRESS.matcher(address).matches();
	}
}
