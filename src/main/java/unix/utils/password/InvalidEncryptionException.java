package unix.utils.password;

/**
 * Thrown when a password can't be checked against an encrypted password field.
 */
public class InvalidEncryptionException extends Exception {

	public InvalidEncryptionException(String message, Throwable cause) {
		super(message, cause);
	}
}
