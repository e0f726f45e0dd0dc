package com.alipay.android.app.lib;

/**
 * Stand-in for the Alipay RSA signing helper. The stand-in pays nothing, so it signs nothing and
 * returns an empty signature.
 */
public class Rsa {

	public static String sign(String content, String privateKey) {
		return "";
	}
}
