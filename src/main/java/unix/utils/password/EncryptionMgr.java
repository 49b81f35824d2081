package unix.utils.password;

/**
 * Tells the state and the encryption of an encrypted password field, as found in a password or
 * protected password database file.
 */
public class EncryptionMgr {

	/**
	 * @param encrypted the encrypted password field
	 * @return 1 for an active account with a recognised encryption, 0 for a locked or disabled
	 * one (the field starts with * or !), -2 when the field is no recognised encryption and -1
	 * when nothing can be told
	 */
	public static int isAccountActive(String encrypted) {
		if (encrypted == null) {
			return -1;
		}
		if (encrypted.startsWith("*") || encrypted.startsWith("!")) {
			return 0;
		}
		return getEncryption(encrypted).getEncryptionType() == EncryptedPassword.UNKNOWN ? -2 : 1;
	}

	/**
	 * @param encrypted the encrypted password field
	 * @return the EncryptedPassword of the field
	 */
	public static EncryptedPassword getEncryption(String encrypted) {
		return new EncryptedPassword(encrypted);
	}
}
