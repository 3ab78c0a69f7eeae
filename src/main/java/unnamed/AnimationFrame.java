package unnamed;

public class AnimationFrame
{

	int flags;
	public int offsetX;
	public int offsetY;
	public int width;
	public int height;
	public Span parts[];
}
