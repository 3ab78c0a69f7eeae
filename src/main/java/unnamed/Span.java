/*
 * Public data: tile set, position, tile number and a mirror flag.
 */
package unnamed;

public class Span {

	public byte tileSet;
	public int x;
	public int y;
	public int tile;
	public boolean mirrored;

}
