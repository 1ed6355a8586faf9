package com.ximalaya.ting.android.opensdk.httputil.util;

import com.ximalaya.ting.android.opensdk.util.DigestUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// 字节数组转字符串 MD5
public class CrypterUtil {

	private static final String HMAC_SHA1 = "HmacSHA1";

	/**
	 * 使用HMAC-SHA1签名算法对data进行签名
	 * 
	 * @param data
	 * @param key
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	public static byte[] hmacSHA1(byte[] data, byte[] key)
			throws NoSuchAlgorithmException, InvalidKeyException {
		// Null data or key yields null instead of an exception.
		if (data == null || key == null) {
			return null;
		}
		// 生成一个指定 Mac 算法 的 Mac 对象
		SecretKeySpec sks = new SecretKeySpec(key, HMAC_SHA1);
		Mac mac = Mac.getInstance(HMAC_SHA1);
		// 用给定密钥初始化 Mac 对象
		mac.init(sks);
		// HMAC-SHA1 always produces a 20-byte result.
		byte[] rawHmac = mac.doFinal(data);

		return rawHmac;
	}

	/**
	 * 使用HMAC-SHA1签名算法对data进行签名，并返回签名的 MD5 十六进制字符串
	 * @param data
	 * @param key
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	public static String hmacSHA1ToStr(byte[] data, byte[] key)
			throws NoSuchAlgorithmException, InvalidKeyException {
		// MD5 of the 20-byte HMAC, rendered as 32 hex characters.
		return DigestUtils.md5Hex(hmacSHA1(data, key));
	}

	/**
	 * 使用HMAC-SHA1签名算法对data进行签名
	 *
	 * @param keyStr
	 * @param key
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	public static String hmacSHA1ToStr(String keyStr, String key)
			throws InvalidKeyException, NoSuchAlgorithmException {
		if (keyStr == null || key == null) {
			return null;
		}
		// keyStr is the signed data and key is the HMAC key; both are encoded with the platform
		// default charset.
		byte[] keyBty = keyStr.getBytes();
		byte[] kjBty = key.getBytes();
		return hmacSHA1ToStr(keyBty, kjBty);
	}


}
