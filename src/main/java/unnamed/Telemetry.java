/*
 * Static input queue that keeps pointer and key events in a ring of 20 reusable Header slots and
 * hands them out one at a time through nextEvent and the getLast getters. recordEvent converts
 * screen coordinates to view coordinates, applies the region, and rewrites press, drag and release
 * sequences against per-pointer pressed state before appendEvent stores them under eventLock. When
 * the ring is full, makeRoom drops the oldest events. init must run before recordEvent, because
 * the per-pointer arrays have one slot, so only pointer 0 fits; events are stored only after
 * setEnabled(true).
 */
package unnamed;

public final class Telemetry {

	/**
	 * Ring capacity; readIndex and writeIndex wrap modulo this value.
	 */
	private static final int BUFFER_SIZE = 20;

	// Event kinds
	private static final byte pointerPressed = 1;
	private static final byte pointerDragged = 2;
	private static final byte pointerReleased = 3;

	// Current region (relative to view)
	private static int regionX;
	private static int regionY;
	private static int regionWidth;
	private static int regionHeight;

	// Requested region size, negative for the view size
	private static int requestedWidth;
	/**
	 * A negative value makes the region follow the view size; refresh reapplies it.
	 */
	private static int requestedHeight;

	private static int readIndex;
	/**
	 * Points at the last written slot; makeRoom advances it before each write.
	 */
	private static int writeIndex;

	private static Header[] events;

	// True while a given key/button is pressed
	private static boolean[] pressed;
	private static long[] pressTimes;
	// Last x,y and time per key
	private static int[] pointerX;
	private static int[] pointerY;
	private static long[] pointerTime;
	private static boolean[] pointerFlag;
	// Accept events for keys other than 0
	private static boolean anyButton;

	// Blocks reading of queued events
	private static boolean readLocked;

	// Ignore input in events
	private static boolean ignoreInput;

	// View offset in screen coords
	private static int offsetX;
	private static int offsetY;

	// Number of queued events
	private static int pendingCount;

	// Last event fields
	private static int lastX;
	private static int lastY;
	private static byte lastAction;
	private static long lastEventTime;
	private static byte lastPointer;

	private static boolean enabled;

	private static final Object eventLock = new Object();
	private static final Object regionLock = new Object();

	/**
	 * Event times are stored as int offsets from class load so they fit Header.time; nextEvent
	 * adds this back.
	 */
	private static final long baseTime;

	static {
		baseTime = System.currentTimeMillis();
	}

	private Telemetry() {
	}

	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * Reapplies a region that follows the view size and updates the view offset
	 */
	public static void refresh() {
		// Only regions that follow the view are recomputed, so a fixed region survives a view
		// resize.
		if ((requestedWidth < 0 ) || (requestedHeight < 0)) {
			setRegion(regionX, regionY, requestedWidth, requestedHeight);
		}
		setOffset(GameEngine.instance.getOffsetX(), GameEngine.instance.getOffsetY());
	}

	public static boolean nextEvent() {
		// pendingCount is tested without the lock as a quick check; enabled is checked again
		// inside because setEnabled(false) drops the ring.
		if (pendingCount > 0 && !readLocked) {
			synchronized (eventLock) {
				if (!enabled) {
					return false;
				}
				Header event = events[readIndex];
				lastX = event.x;
				lastY = event.y;
				lastAction = event.action;
				lastEventTime = event.time + baseTime;
				lastPointer = event.pointer;
				pendingCount--;
				// Wraps from 19 back to 0.
				readIndex = (readIndex + 1) % BUFFER_SIZE;
			}
			return true;
		}
		return false;
	}

	public static void clearEvents() {
		synchronized (eventLock) {
			pendingCount = 0;
			readIndex = 0;
			// Set to the last slot so the first makeRoom advances it to slot 0.
			writeIndex = BUFFER_SIZE - 1;
			lastAction = 0;
			lastX = lastY = 0;
			// -1 means no event has been read since the clear.
			lastEventTime = -1L;
		}
	}

	public static int getLastX() {
		return lastX;
	}

	public static int getLastY() {
		return lastY;
	}

	public static byte getLastAction() {
		return lastAction;
	}

	public static byte getLastPointer() {
		return lastPointer;
	}

	public static void init() {
		pressTimes  = new long[1];
		pointerX       = new int[1];
		pointerY       = new int[1];
		pointerTime    = new long[1];
		pointerFlag    = new boolean[1];
		pressed     = new boolean[1];
		requestedWidth  = requestedHeight = -1;
		// The region covers the whole view until setRegion is called.
		regionWidth  = GameEngine.instance.getViewWidth();
		regionHeight = GameEngine.instance.getViewHeight();
	}

	/**
	 * Use if crashing without cleanly disabling to release buttons/keys
	 */
	public static void releasePressed() {
		long now = System.currentTimeMillis();
		for (int key = 0; key < pressed.length; key++) {
			if (pressed[key]) {
				// Releases are sent at each held pointer's last known position.
				appendEvent((byte) key, pointerX[key], pointerY[key], pointerReleased, now);
			}
		}
	}

	private static void makeRoom() {
		// The ring is full when the advanced write slot reaches readIndex while events are
		// pending.
		writeIndex = (writeIndex + 1) % BUFFER_SIZE;
		if (pendingCount > 0) {
			// Drops one or two of the oldest events without separating a pair: a leading release
			// is kept by swapping it forward, a press with a release right behind it is dropped
			// together with that release, and a press followed by anything else is swapped back so
			// the other event is dropped. For example, with a full ring starting with press then
			// release, both go and pendingCount drops from 20 to 18 before appendEvent adds one.
			if (writeIndex == readIndex) {
				int destIndex = readIndex;
				int index = readIndex;
				byte destAction = events[index].action;
				boolean clearDest = false;
				if (destAction == pointerReleased) {
					index = (index + 1) % BUFFER_SIZE;
					destAction = events[index].action;
					clearDest = true;
				}
				int deleted = 1;
				if (destAction == pointerPressed) {
					int secondIdx = (index + 1) % BUFFER_SIZE;
					if (events[secondIdx].action == pointerReleased) {
						deleted++;
					} else {
						swap(index, secondIdx);
					}
				}
				if (clearDest) {
					swap(destIndex, (deleted != 2) ? index : (index + 1) % BUFFER_SIZE);
				}
				readIndex = (readIndex + deleted) % BUFFER_SIZE;
				pendingCount -= deleted;
			}
		}
	}

	/**
	 *
	 * @param pointer key or button index
	 * @param x
	 * @param y
	 * @param action  1=pressed, 2=dragged, 3=released
	 * @param time    event time
	 */
	public static void recordEvent(byte pointer, int x, int y, byte action, long time) {
		// Input is dropped entirely while ignored, including the pressed-state updates.
		if (ignoreInput) {
			return;
		}
		// anyButton is false unless set elsewhere, so only pointer 0 gets past this check.
		if (!anyButton && pointer != 0) {
			return;
		}
		// Adjust to Canvas coords
		x -= offsetX;
		y -= offsetY;
		boolean inRegion = true;
		synchronized (regionLock) {
			// Test if x,y is in region
			inRegion = (x >= regionX) && (y >= regionY) && (x < (regionX + regionWidth)) && (y < (regionY + regionHeight));
			if (!inRegion) {
				// Clamp x,y to region if mouse prev pressed
				if(pressed[pointer]) {
					if (x < regionX) {
						x = regionX;
					} else if (x >= regionX + regionWidth) {
						x = regionX + regionWidth - 1;
					}
					if (y < regionY) {
						y = regionY;
					} else if (y >= regionY + regionHeight) {
						y = regionY + regionHeight - 1;
					}
					// Process pointer released for out of region
					inRegion = true;
					action = pointerReleased;
				}
			}
		}
		if (inRegion) {
			do {
				// With nothing held, a release is dropped and a drag starts a new press.
				if (!pressed[pointer]) {
					if (action == pointerReleased) {
						break;
					} else if (action == pointerDragged) {
						action = pointerPressed;
					}
				}
				// A second press without a release first gets a release at the last stored
				// position, so presses and releases stay paired.
				if ((action == pointerPressed) && pressed[pointer]) {
					// Add previous release event
					appendEvent(pointer, pointerX[pointer], pointerY[pointer], pointerReleased, pointerTime[pointer]);
				}
				appendEvent(pointer, x, y, action, time);
			} while (false);
		}
	}

	private static void appendEvent(byte pointer, int x, int y, byte action, long time) {

		synchronized (eventLock) {
			// While disabled nothing is queued, but the per-pointer state below is still updated.
			if (enabled) {
				makeRoom();
				pendingCount++;
				Header event = events[writeIndex];
				// Coordinates are stored as shorts and the time as an int offset from baseTime.
				event.x = (short) x;
				event.y = (short) y;
				event.action = action;
				event.pointer = pointer;
				event.time = (int) (time - baseTime);
			}
		}
		// Update
		pressed[pointer] = (action == pointerPressed) || (action == pointerDragged);
		pointerX[pointer]   = x;
		pointerY[pointer]   = y;
		pointerTime[pointer]= time;
	}

	public static boolean setRegion(int x, int y, int width, int height) {
		synchronized (regionLock) {
			requestedWidth  = width;
			requestedHeight = height;

			regionX = x;
			regionY = y;

			// A negative width or height takes the current view size, and the request is kept so
			// refresh can apply it again.
			if (width < 0) {
				regionWidth = GameEngine.instance.getViewWidth();
			} else {
				regionWidth = width;
			}
			if (height < 0) {
				regionHeight = GameEngine.instance.getViewHeight();
			} else {
				regionHeight = height;
			}
		}
		return true;
	}

	public static boolean setEnabled(boolean enabledNew) {
		synchronized (eventLock) {
			if (enabled != enabledNew) {
				enabled = enabledNew;
				// Enabling allocates fresh slots and clears the queue; disabling drops them and
				// zeroes pendingCount, so nextEvent returns false.
				if (enabled) {
					events = new Header[BUFFER_SIZE];
					for (int i = events.length - 1; i >= 0; i--) {
						events[i] = new Header();
					}
					clearEvents();
				} else {
					events = null;
					pendingCount = 0;
				}
			}
		}
		return true;
	}

	public static void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	public static boolean invert(boolean v) {
		return !v;
	}

	/**
	 * Exchanges slot references; the Header objects are reused, not copied.
	 */
	private static void swap(int first, int second) {
		Header temp = events[first];
		events[first] = events[second];
		events[second] = temp;
	}

	public static void setReadLocked(boolean locked) {
		// While locked, nextEvent returns false but events keep queuing.
		Telemetry.readLocked = locked;
	}

	/**
	 * Ignore incoming input
	 */
	public static void setIgnoreInput(boolean ignore) {
		ignoreInput = ignore;
	}
}
