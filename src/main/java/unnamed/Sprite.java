package unnamed;

public class Sprite {

	boolean visible;
	int left;
	int top;
	int right;
	int bottom;
	BitmapImage image;

	Sprite() {
	}
}
