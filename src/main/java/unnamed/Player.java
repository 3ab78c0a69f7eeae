/*
 * Playback lifecycle contract: prepare, start and stop, looping, seeking, state queries, reset and
 * close.
 */
package unnamed;

public interface Player {
	public long setMediaTime(long time);

	public void prepare();

	public void reset();

	public void close();

	public int getState();

	public void start();

	public void stop();

	public void setLoopCount(int count);

}
