/*
 * Four threads share one CryptoObject, and each encrypts then decrypts its own text 2000 times.
 * The test passes only if every round returns exactly the text that went in.
 */
package com.gartalin.library.java.crypto;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

/**
 * A settings file hands one CryptoObject to all its settings, which encrypt and decrypt on several
 * threads at once.
 */
class CryptoObjectTest
{
	@Test
	void threadsSharingOneObjectEachGetTheirOwnValueBack() throws Exception
	{
		// The eight-byte initialisation vector matches the Triple DES block size.
		final CryptoObject crypto = new CryptoObject("a key of twenty-four byte".getBytes(), "init vec".getBytes(),
				CryptoObject.KEY_ALGORITHM.TripleDES, CryptoObject.CIPHER_ALGORITHM.TripleDES);
		final ExecutorService threads = Executors.newFixedThreadPool(4);
		final List<Future<Boolean>> results = new ArrayList<Future<Boolean>>();
		for (int thread = 0; thread < 4; thread++)
		{
			final String value = "setting value " + thread;
			results.add(threads.submit(() -> {
				for (int round = 0; round < 2000; round++)
					if (!value.equals(new String(crypto.Decrypt(crypto.Encrypt(value.getBytes())))))
						return false;
				return true;
			}));
		}
		for (Future<Boolean> result : results)
			assertTrue(result.get());
		threads.shutdown();
	}
}
