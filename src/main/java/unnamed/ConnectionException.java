/*
 * IOException subtype for connection failures, with or without a message.
 */
package unnamed;

import java.io.IOException;

public class ConnectionException extends IOException {

	public ConnectionException() {
	}

	public ConnectionException(String msg) {
		super(msg);
	}
}
