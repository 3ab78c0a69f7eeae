package unnamed;

public class FrameTimer {

	private int intervalMs, frameCount, elapsed, delta, fps, totalTime;
	private long windowStart, lastTime;
	/**
	 * Field initializers run before the constructor body, so setIntervalSeconds already sees 1000
	 * here.
	 */
	private int msPerSecond = 1000;

	public FrameTimer() {
		setIntervalSeconds(1);
		reset();
	}

	public int getElapsed() {
		return elapsed;
	}
	
	public void reset() {
		windowStart = lastTime = System.currentTimeMillis();
		frameCount = 0;
		totalTime = 0;
	}

	public void update() {
		// Get current time
		final long currentTime = System.currentTimeMillis();

		// Increment frame count
		frameCount++;

		// If the window time has elapsed, calculate FPS
		if (currentTime - windowStart > intervalMs) {
			long window = currentTime - windowStart;
			if (window > 0) {
				// Integer FPS over the window: 61 frames in 1020 ms gives 61000 / 1020 = 59.
				fps = (int) ((frameCount * msPerSecond) / window);
			}
			// Reset counters
			frameCount = 0;
			windowStart = currentTime;
		}

		// Calculate elapsed and delta time
		elapsed = (int) (currentTime - lastTime);
		delta = elapsed * FixedPoint.parseFixed("0.001");

		// Update lastTime explicitly
		lastTime = currentTime;

		// totalTime sums delta values and is cleared only by reset.
		totalTime += delta;
	}

	public void setIntervalSeconds(final int seconds) {
		intervalMs = msPerSecond * seconds;
	}
}
