package unnamed;

public class Options {
	public long timeoutMs;
	public boolean looping;
	public boolean visible;
	public boolean enabled;
	public boolean paused;
	public boolean autoRepeat;

	public Options() {
		timeoutMs = 10L;
		looping = false;
		visible = true;
		enabled = true;
		paused = false;
		autoRepeat = true;
	}

	void copyFrom(Options options) {
		timeoutMs = options.timeoutMs;
		looping = options.looping;
		visible = options.visible;
		enabled = options.enabled;
		paused = options.paused;
		autoRepeat = options.autoRepeat;
	}
}
