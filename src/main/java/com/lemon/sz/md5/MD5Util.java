package com.lemon.sz.md5;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES that the server protocol and the cached lists use: AES-128/CBC/PKCS5Padding of the
 * UTF-8 text under the one key below, a fresh random IV put in front of the cipher text, and the
 * whole as Base64 text. Plain Java, so a server running outside Android can use it too.
 */
public class MD5Util {

	/** The shared key of the app and its server (16 bytes of ASCII: AES-128). */
	private static final byte[] KEY = "LemonFoodAes2016".getBytes(StandardCharsets.US_ASCII);

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	/** 加密：明文 → Base64(IV + 密文) */
	public static String encryptAES(String content) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh IV each call makes the same text encrypt differently every time, so cipher texts
		// cannot be compared to match plain texts.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
		// For example, 5 bytes of text pad to 16, so out is 16 + 16 = 32 bytes and 44 Base64
		// chars.
		byte[] out = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		return Base64.getEncoder().encodeToString(out);
	}

	/** 解密：Base64(IV + 密文) → 明文 */
	public static String decryptAES(String content) throws Exception {
		// The decoded input must hold at least the 16 IV bytes; shorter input throws.
		byte[] in = Base64.getDecoder().decode(content);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"),
				new IvParameterSpec(in, 0, IV_LENGTH));
		// A wrong key or altered data usually shows up here as a padding exception from doFinal.
		byte[] plain = cipher.doFinal(Arrays.copyOfRange(in, IV_LENGTH, in.length));
		return new String(plain, StandardCharsets.UTF_8);
	}
}
