package unnamed;

public interface Player {
	public long seekTo(long value);

	public void prepare();

	public void reset();

	public void close();

	public int getState();

	public void start();

	public void stop();

	public void setVolume(int volume);

}
