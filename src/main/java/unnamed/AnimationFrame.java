/*
 * Plain data holder for one frame's origin, size and the array of Span parts it is drawn from.
 */
package unnamed;

public class AnimationFrame
{

	int partCount;
	public int width;
	public int height;
	public int x;
	public int y;
	public Span parts[];
}
