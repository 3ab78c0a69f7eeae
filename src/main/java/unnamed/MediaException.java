package unnamed;

public class MediaException extends Exception {
	public MediaException() {
	}

	public MediaException(String exception) {
		super(exception);
	}
}
