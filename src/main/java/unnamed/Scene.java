package unnamed;

public class Scene {
	static PlaybackController listener;

	int state;
	int previousState;
	public static Object context;
	boolean visible;
	int frame;
	protected Options options;

	public Scene() {
		state = 0;
		previousState = -1;
		visible = true;
		frame = 0;
		options = new Options();
	}

	protected void paint(Graphics graphics) {
	}

	protected void onActivate(boolean resumed) {
	}

	protected void onStateChanged(int newState) {
	}

	protected void onInit() {
	}

	protected Object getContext() {
		return context;
	}

	public void setOption(int option, boolean value) {
		if (listener != null) {
			listener.requestSwitch(option, value);
		}
		GameState.activeScene = (byte) option;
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
