package unnamed;

class Header {

	byte mode;
	byte align;
	short width;
	short height;
	int stride; 

}
