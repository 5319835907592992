package com.gartalin.library.java.crypto;

/**
 * Checked exception for a failed encryption or decryption.
 */
public class CryptoFailedException extends Exception
{
	private static final long	serialVersionUID	= 4190718552096412378L;

	public CryptoFailedException(final String Message, final Throwable Cause)
	{
		super(Message, Cause);
	}
}
