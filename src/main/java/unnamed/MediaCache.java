/*
 * Keeps the most recently constructed instance in a static field; resetExtra drops both of its
 * buffers.
 */
package unnamed;

public class MediaCache extends ResourceCache {
	public static MediaCache instance;
	private char[] charBuffer;
	private byte[] byteBuffer;

	public MediaCache() {
		instance = this;
	}

	@Override
	void resetExtra() {
		charBuffer = null;
		byteBuffer = null;
	}
}
