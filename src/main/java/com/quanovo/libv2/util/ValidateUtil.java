package com.quanovo.libv2.util;

public class ValidateUtil {

	/**
	 * 半角スペース・全角スペースだけの文字列なら true。
	 * An empty string is not "blanks only" and gives false; callers test "" themselves.
	 */
	public static boolean isSpaceCharOnly(String str) {
		// Only U+0020 and U+3000 count as blanks, so a tab or a newline gives false. A null str
		// throws.
		return str.matches("[ \u3000]+");
	}
}
