/*
 * Plain data holder grouping a frame count, a frame size shared by all frames, and the
 * AnimationFrame array.
 */
package unnamed;

public class AnimationSequence
{

	public int frameCount;
	public int frameWidth;
	public int frameHeight;
	public AnimationFrame frames[];
}
