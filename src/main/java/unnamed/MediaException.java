/*
 * Checked exception for media failures, with or without a message.
 */
package unnamed;

public class MediaException extends Exception {
	public MediaException() {
	}

	public MediaException(String message) {
		super(message);
	}
}
