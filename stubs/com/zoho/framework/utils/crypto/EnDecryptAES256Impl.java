/* Stand-in for the maker's framework (can't be had): AES-256 with a random IV, as hex text (IV
 * first); the key is the SHA-256 of a key name, a fixed default or the one given. */
package com.zoho.framework.utils.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EnDecryptAES256Impl
{
	private static final String DEFAULT_KEY_NAME = "servicedesk.default.key";
	private final String keyName;

	public EnDecryptAES256Impl()
	{
		this(DEFAULT_KEY_NAME);
	}

	public EnDecryptAES256Impl(String keyName)
	{
		this.keyName = keyName;
	}

	public String encrypt(String plainText) throws GeneralSecurityException
	{
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
		return HexFormat.of().formatHex(iv) + HexFormat.of().formatHex(encrypted);
	}

	public String decrypt(String cipherText) throws GeneralSecurityException
	{
		byte[] bytes = HexFormat.of().parseHex(cipherText);
		Cipher cipher = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(bytes, 16));
		return new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
	}

	private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException
	{
		byte[] key = MessageDigest.getInstance("SHA-256").digest(keyName.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}
