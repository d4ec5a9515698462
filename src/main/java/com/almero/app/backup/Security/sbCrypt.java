/*
 * Encrypts and decrypts text or bytes with AES under a 128-bit key derived from a fixed seed,
 * carrying ciphertext as uppercase hex. The constructor derives the key once, and sbCryptInit
 * builds a single cipher in one direction that every encrypt or decrypt method shares, so
 * decrypting needs an init in decrypt mode. The byte methods work in pairs: sbEncryptGetByteArray
 * then sbEncryptGetFinalString, and sbDecryptGetByteArray (hex to bytes only) then
 * sbDecryptGetFinalByteArray.
 */
package com.almero.app.backup.Security;

import android.os.Build;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

// Usage: construct, call sbCryptInit(true) for encryption or sbCryptInit(false) for decryption,
// then sbEncrypt(String) returns a hex string and sbDecrypt(String) takes a hex string.

public class sbCrypt {
	private final String HEX = "0123456789ABCDEF";
	private final String gSeed = "1234!@#$";
	/**
	 * Stays null until sbCryptInit succeeds; sbEncrypt and the byte methods then catch the failure
	 * and return null, while sbDecrypt lets it reach the caller.
	 */
	Cipher gCipher;
	SecretKeySpec gkeySpec;
	byte[] gRawKey;
	
	public sbCrypt()
	{
		try 
		{
			gRawKey = sbGetRawKey(gSeed.getBytes());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void sbCryptInit(boolean pEncryptMode)
	{
		try 
		{
			// Covers a constructor whose key derivation threw; a failure here is printed and
			// leaves the cipher unset rather than throwing.
			if ( gRawKey == null ) {
				gRawKey = sbGetRawKey(gSeed.getBytes());
			}
			gkeySpec = new SecretKeySpec(gRawKey, "AES");
			// Only the algorithm is named, so mode and padding are the provider's defaults.
			gCipher = Cipher.getInstance("AES");			
			
			if (pEncryptMode) 
				gCipher.init(Cipher.ENCRYPT_MODE, gkeySpec);
			else 
				gCipher.init(Cipher.DECRYPT_MODE, gkeySpec);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public byte[] sbGetRawKey(byte[] pSeed) throws Exception
	{
		KeyGenerator tKgen = KeyGenerator.getInstance("AES");

		SecureRandom tSr = SecureRandom.getInstance("SHA1PRNG");
		
		{
			 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			 {
				 tSr = SecureRandom.getInstance("SHA1PRNG","Crypto");
			 }
			 else 
			 {
				 tSr = SecureRandom.getInstance("SHA1PRNG");
			 } 
		}
		
		// Seeding before any output ties the key to the seed, and decryption only works if the
		// decrypting side derives the same 16 bytes as the encrypting side.
		tSr.setSeed(pSeed);
		// 128 bits gives a 16-byte raw key.
		tKgen.init(128, tSr);
		SecretKey tSeckey  = tKgen.generateKey();
		byte[] tRaw = tSeckey.getEncoded();
		
		return tRaw;
	}

	public String sbEncrypt(String pClearText)
	{
		String sValue = null;
		
		try 
		{
			// getBytes here and new String in sbDecrypt both use the platform default charset, and
			// doFinal leaves the cipher ready for another call in the same mode.
			byte[] rEncrypted = gCipher.doFinal(pClearText.getBytes());
			sValue = toHex(rEncrypted);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sValue;
	}
        
	public byte[] sbEncryptGetByteArray(byte[] pTextByteArray)
	{
		byte[] sValue = null;
		
		try 
        {
              sValue = ( pTextByteArray == null ? null : gCipher.doFinal(pTextByteArray) );
        } catch (Exception e) {
              e.printStackTrace();
        }
		
        return sValue;
	}

   public String sbEncryptGetFinalString(byte[] pTextByteArray)
   {
	   String sValue = null;

	   if ( pTextByteArray ==  null ) return null;
	   try 
       {
              sValue = toHex(pTextByteArray);
       } catch (Exception e) {}

       return sValue;
   }

	public String sbDecrypt(String pEncrypted) throws Exception
	{
		byte[] tEnc = toByte(pEncrypted);
		// Input must be toHex output of ciphertext; a wrong key or bad padding makes doFinal throw
		// to the caller.
		byte[] tResult = gCipher.doFinal(tEnc);  
  
		return new String(tResult);
	}
  
   public byte[] sbDecryptGetByteArray(String pEncrypted)
   {
      byte[] tEnc = null;

      try 
      {
             // Only turns hex into bytes; decryption happens in sbDecryptGetFinalByteArray.
             tEnc = toByte(pEncrypted);
      } 
      catch (Exception e) {}

      return tEnc;
   }

   public byte[] sbDecryptGetFinalByteArray(byte[] pTextByteArray) throws Exception
   {
	   byte[] tResultByteArray = null;
	   try 
	   {
		   tResultByteArray = gCipher.doFinal(pTextByteArray);
	   } 
	   catch (Exception e) 
	   {
		   e.printStackTrace();
	   }		
	   
	   return tResultByteArray;
   }
  
	public byte[] toByte(String hexString) throws Exception 
	{
		// A trailing odd character is dropped, so "0AF" gives the single byte 0x0A; a non-hex pair
		// throws NumberFormatException.
		int tLength = hexString.length() / 2;
		byte[] tResult = new byte[tLength];
  
		for (int i = 0; i < tLength; i++) 
		{
			// The pair "FF" parses to 255, and byteValue narrows it to -1, the same bit pattern.
			tResult[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		}

		return tResult;
	}
  
	public String toHex(byte[] pBuf) throws Exception 
	{
		if (pBuf != null) 
		{
			StringBuffer rResult = new StringBuffer(2 * pBuf.length);
  
			for (int i = 0; i < pBuf.length; i++) 
			{
				appendHex(rResult, pBuf[i]);
			}
  
			return rResult.toString().trim();
		} 
		// A null buffer gives an empty string, not null.
		return "";
	}

	public void appendHex(StringBuffer sb, byte b) 
	{
		// The mask after the shift removes sign extension: for b = -1, b >> 4 is -1 and & 0x0f
		// gives 15, so "FF"; byte 0x3A gives "3A".
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}

}
