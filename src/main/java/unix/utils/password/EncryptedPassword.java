package unix.utils.password;

import org.apache.commons.codec.digest.Crypt;

import at.favre.lib.crypto.bcrypt.BCrypt;

/**
 * An encrypted password field: MD5-crypt, Blowfish (bcrypt) or traditional DES crypt.
 */
public class EncryptedPassword {

	public static final int UNKNOWN = 0;
	public static final int MD5 = 1;
	public static final int BLOWFISH = 2;
	public static final int DES = 3;

	private final String encrypted;
	private final int encryptionType;

	EncryptedPassword(String encrypted) {
		this.encrypted = encrypted;
		if (encrypted.matches("\\$1\\$[^$]{0,8}\\$[./0-9A-Za-z]{22}")) {
			encryptionType = MD5;
		} else if (encrypted.matches("\\$2[aby]\\$\\d\\d\\$[./0-9A-Za-z]{53}")) {
			encryptionType = BLOWFISH;
		} else if (encrypted.matches("[./0-9A-Za-z]{13}")) {
			encryptionType = DES;
		} else {
			encryptionType = UNKNOWN;
		}
	}

	/**
	 * @return 1 for MD5, 2 for Blowfish, 3 for DES, 0 otherwise
	 */
	public int getEncryptionType() {
		return encryptionType;
	}

	/**
	 * Encrypts plain with the stored salt and compares it with the stored field.
	 *
	 * @param plain a clear-text password
	 * @return true when plain is the password of this field
	 * @throws InvalidEncryptionException when the field can't be checked
	 */
	public boolean equals(String plain) throws InvalidEncryptionException {
		if (encryptionType == UNKNOWN) {
			throw new InvalidEncryptionException(encrypted, null);
		}
		try {
			if (encryptionType == BLOWFISH) {
				return BCrypt.verifyer().verify(plain.toCharArray(), encrypted).verified;
			}
			return Crypt.crypt(plain, encrypted).equals(encrypted);
		} catch (IllegalArgumentException e) {
			throw new InvalidEncryptionException(encrypted, e);
		}
	}
}
