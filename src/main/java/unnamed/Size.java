package unnamed;

public class Size {

	int width;
	int height;

}
