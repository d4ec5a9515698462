/*
 * Stand-in for the "Crypto" security provider of Android 4.2 to 6, which the JVM lacks. Its
 * SHA1PRNG hands on to the JDK's own SHA1PRNG, which gives the same bytes for the same seed, so a
 * backup key made on one run decrypts on the next.
 */
package org.apache.harmony.security.provider.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

public final class CryptoProvider extends Provider {

	public CryptoProvider() {
		super("Crypto", "1.0", "SHA1PRNG of the JDK under the name Crypto");
		put("SecureRandom.SHA1PRNG", SHA1PRNG.class.getName());
	}

	public static final class SHA1PRNG extends SecureRandomSpi {
		private final SecureRandom mRandom;

		public SHA1PRNG() throws NoSuchAlgorithmException, NoSuchProviderException {
			mRandom = SecureRandom.getInstance("SHA1PRNG", "SUN");
		}

		@Override
		protected void engineSetSeed(byte[] seed) {
			mRandom.setSeed(seed);
		}

		@Override
		protected void engineNextBytes(byte[] bytes) {
			mRandom.nextBytes(bytes);
		}

		@Override
		protected byte[] engineGenerateSeed(int numBytes) {
			return mRandom.generateSeed(numBytes);
		}
	}
}
