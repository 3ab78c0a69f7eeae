/*
 * Holds per-scene settings whose defaults are a timeout of 10, visible, enabled, not looping, not
 * destroyed on leave, and controls cleared. copyFrom copies all six fields.
 */
package unnamed;

public class Options {
	public long timeoutMs;
	public boolean looping;
	public boolean visible;
	public boolean enabled;
	public boolean destroyOnLeave;
	public boolean clearControls;

	public Options() {
		timeoutMs = 10L;
		looping = false;
		visible = true;
		enabled = true;
		destroyOnLeave = false;
		clearControls = true;
	}

	void copyFrom(Options options) {
		timeoutMs = options.timeoutMs;
		looping = options.looping;
		visible = options.visible;
		enabled = options.enabled;
		destroyOnLeave = options.destroyOnLeave;
		clearControls = options.clearControls;
	}
}
