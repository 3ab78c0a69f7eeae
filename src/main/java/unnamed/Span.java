package unnamed;

public class Span {

	public byte kind;
	public int startX;
	public int startY;
	public int length;
	public boolean active;

}
