/*
 * Encrypts a value with AES-128 in CBC mode under a key derived from a configuration setting, and
 * returns the hex of the random IV followed by the cipher text.
 */
package pac1.Bean;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * Encrypts sensitive values for ns_decrypt: AES-128/CBC, key = first 16 bytes of SHA-256 of the
 * installation setting ixrorio.script.encryptionKey, result = hex of IV + cipher text.
 */
public class ScriptPasswordEncrypter
{
	public static char[] encryptString(char[] plain)
	{
		try
		{
			// SHA-256 gives 32 bytes; only the first 16 are kept, the AES-128 key length.
			byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
					.digest(Config.getValue("ixrorio.script.encryptionKey").getBytes(StandardCharsets.UTF_8)), 16);
			byte[] iv = new byte[16];
			// A fresh random IV per call means the same plain text encrypts differently each time.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			byte[] enc = cipher.doFinal(new String(plain).getBytes(StandardCharsets.UTF_8));
			// IV then cipher text; e.g. a 5-byte value pads to 16 cipher bytes, 32 bytes in all,
			// 64 hex characters.
			byte[] out = Arrays.copyOf(iv, 16 + enc.length);
			System.arraycopy(enc, 0, out, 16, enc.length);
			return Hex.encodeHex(out);
		}
		catch (Exception e)
		{
			// Any cryptographic or configuration failure becomes an unchecked exception.
			throw new IllegalStateException(e);
		}
	}
}
