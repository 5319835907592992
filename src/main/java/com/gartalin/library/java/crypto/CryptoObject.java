package com.gartalin.library.java.crypto;

import com.sun.crypto.provider.SunJCE;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * This prepares a Cipher object for encryption or decryption and provides a simple procedure for performing those operations
 *
 */
public final class CryptoObject
{
	private final IvParameterSpec ivSpec;
	private final SecretKey theKey;
	private final Cipher cipher;
	private final Provider cryptoProvider = new SunJCE();
	
	public static enum KEY_ALGORITHM {DES, TripleDES};
	public static enum CIPHER_ALGORITHM {DES, TripleDES};
	
	/**
	 * This preps a Cipher encryption and decryption object so that
	 * a byte[] of data can be encrypted or decrypted
	 * @param KeyData - The actual data to use for the key - DES uses 8 bytes for a key, while 3DES uses 24 bytes
	 * @param IVData - The actual data to use for the Initialization Vector - this is always 8 bytes
	 * @param KeyAlgorithm - The Algorithm to use for the Secret Key
	 * @param CipherAlgorithm - The Algorithm to use for the Cipher
	 * @throws CryptoFailedException - If an Exception is raised creating the objects needed for encryption or decryption
	 */
	public CryptoObject(byte[] KeyData, byte[] IVData, KEY_ALGORITHM KeyAlgorithm, CIPHER_ALGORITHM CipherAlgorithm) throws CryptoFailedException
	{
		Security.addProvider(cryptoProvider);
		
		String keyAlgo;
		String cipherAlgo;
		int keyLength=0;
		switch (KeyAlgorithm)
		{
		default:
		case TripleDES:
			keyAlgo="DESede";
			keyLength=24;
			break;
		case DES:
			keyAlgo="DES";
			keyLength=8;
			break;
		}
		switch (CipherAlgorithm)
		{
		default:
		case TripleDES:
			cipherAlgo="DESede/CBC/PKCS5Padding";
			break;
		case DES:
			cipherAlgo="DES/CBC/PKCS5Padding";
			break;
		}
		
		try
		{
			if (KeyData.length!=keyLength)
			{
				byte[] temp= KeyData.clone();
				KeyData=new byte[keyLength];
				for (int idx=0;idx<keyLength;idx++)
				{
					if (idx < temp.length -1)
						KeyData[idx]=temp[idx];
					else
						KeyData[idx]=0;
				}
			}
			if (IVData.length!=8)
			{
				byte[] temp= IVData.clone();
				IVData=new byte[8];
				for (int idx=0;idx<8;idx++)
				{
					if (idx < temp.length -1)
						IVData[idx]=temp[idx];
					else
						IVData[idx]=0;
				}
			}
	        ivSpec = new IvParameterSpec(IVData);

			KeySpec dkey;
			switch (KeyAlgorithm)
			{
			case DES:
				dkey = new DESKeySpec(KeyData);
				break;
			default:
			case TripleDES:
				dkey = new DESedeKeySpec(KeyData);
				break;
			}
			
			SecretKeyFactory keyFactory=SecretKeyFactory.getInstance(keyAlgo, cryptoProvider);
			
			theKey = keyFactory.generateSecret(dkey);
			
			cipher = Cipher.getInstance(cipherAlgo, cryptoProvider);
	        cipher.init( Cipher.ENCRYPT_MODE, theKey, ivSpec );
		} catch (InvalidKeyException | NoSuchAlgorithmException 
				| NoSuchPaddingException | InvalidKeySpecException | InvalidAlgorithmParameterException e )
		{
			e.printStackTrace();
			throw new CryptoFailedException("Unable to create Encryptor object\n",e);
		}
	}
	
	/**
	 * Returns the same data, encrypted by the key/IV/Cipher type entered in the constructor
	 * @throws CryptoFailedException - If an Exception is raised while attempting to encrypt the data
	 */
	public final synchronized byte[] Encrypt(byte[] decryptedData) throws CryptoFailedException
	{
		try
		{
	        cipher.init( Cipher.ENCRYPT_MODE, theKey, ivSpec );

	        byte[] inputData = decryptedData.clone();
	        return cipher.doFinal( inputData );
		}
		catch (IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException | InvalidKeyException e)
		{
			e.printStackTrace();
			throw new CryptoFailedException("Unable to encrypt data",e);
		}
		
	}

	/**
	 * Returns the same data, decrypted by the key/IV/Cipher type entered in the constructor
	 * @throws CryptoFailedException - If an Exception is raised while attempting to decrypt the data
	 */
	public final synchronized byte[] Decrypt(byte[] encryptedData) throws CryptoFailedException
	{
		try
		{
	        cipher.init( Cipher.DECRYPT_MODE, theKey, ivSpec );

	        byte[] inputData = encryptedData.clone();
	        return cipher.doFinal( inputData );
		}
		catch (IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException | InvalidKeyException e)
		{
			e.printStackTrace();
			throw new CryptoFailedException("Unable to decrypt data",e);
		}
		
	}
}
