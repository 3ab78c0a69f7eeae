/*
 * A mutable pair of package-visible integers, x and y, with no behavior.
 */
package unnamed;

public class Size {

	int x;
	int y;

}
