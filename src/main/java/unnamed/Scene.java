/*
 * Base screen whose painting, layout, key, loading and deactivation hooks all do nothing;
 * subclasses override the ones they need. switchScene forwards the request to the shared
 * controller when one is set, and in every case records the scene number in GameState.activeScene.
 */
package unnamed;

public class Scene {
	static PlaybackController controller;

	int state;
	int previousSlot;
	public static Object context;
	boolean visible;
	int heldControls;
	protected Options options;

	public Scene() {
		state = 0;
		// -1 means no previous slot has been recorded.
		previousSlot = -1;
		visible = true;
		heldControls = 0;
		options = new Options();
	}

	protected void paint(Graphics graphics) {
	}

	protected void onDeactivate(boolean suspended) {
	}

	protected void onKeyReleased(int key) {
	}

	protected void onInit() {
	}

	protected Object getContext() {
		return context;
	}

	public void switchScene(int scene, boolean autoStart) {
		if (controller != null) {
			controller.requestSwitch(scene, autoStart);
		}
		// The cast to byte means scene numbers above 127 wrap to negative values.
		GameState.activeScene = (byte) scene;
	}

	protected void loadResources(boolean resumed) {
	}

	protected void onKeyPressed(int key) {
	}

	public void destroy() {
	}

	protected void onLayout(Graphics graphics) {
	}
}
