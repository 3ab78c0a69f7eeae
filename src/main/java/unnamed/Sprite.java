/*
 * Plain data: a looping flag, speed, top, x, y and a BitmapImage.
 */
package unnamed;

public class Sprite {

	boolean looping;
	int speed;
	int top;
	int x;
	int y;
	BitmapImage image;

	Sprite() {
	}
}
