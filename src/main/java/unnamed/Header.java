/*
 * Holds one input record: pointer, action, 16-bit x and y, and a time.
 */
package unnamed;

class Header {

	byte pointer;
	byte action;
	short x;
	short y;
	int time; 

}
