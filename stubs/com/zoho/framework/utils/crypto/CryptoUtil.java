/* Stand-in for the maker's framework (can't be had): encrypts and decrypts with the installed
 * EnDecryptAES256Impl, or with one for a named key. */
package com.zoho.framework.utils.crypto;

import java.security.GeneralSecurityException;

public class CryptoUtil
{
	private static EnDecryptAES256Impl enDecrypt = new EnDecryptAES256Impl();

	public static void setEnDecryptInstance(EnDecryptAES256Impl instance)
	{
		enDecrypt = instance;
	}

	public static String encrypt(String plainText) throws GeneralSecurityException
	{
		return enDecrypt.encrypt(plainText);
	}

	public static String decrypt(String cipherText) throws GeneralSecurityException
	{
		return enDecrypt.decrypt(cipherText);
	}

	public static String decrypt(String cipherText, String keyName) throws GeneralSecurityException
	{
		return new EnDecryptAES256Impl(keyName).decrypt(cipherText);
	}
}
