/*
 * Runs a full-screen game on its own thread. The constructor starts the thread, which waits for
 * the first show notification and applies start-up settings. It then loops through resize
 * handling, pause and resume, frame pacing, queued events, the subclass's updateGame, optional
 * sound, and renderContent drawn into a centred, clipped view. Key and pointer callbacks arrive on
 * other threads and write into a pending key buffer under keyLock; swapKeyBuffers copies it into
 * the per-frame snapshot that isKeyActive reads. Show and hide callbacks pass pause requests to
 * the loop through pauseState, guarded by the game thread's monitor.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public abstract class GameEngine extends BufferedScreen implements Runnable
{
	/**
	 * Shared cursors into readBuffer and writeBuffer; each read or write helper advances its
	 * cursor by the bytes it handles, with no bounds check, so callers set the buffer and position
	 * first.
	 */
	public static int readPos, writePos;
	private static int keyFilter[];
	public static GameEngine instance;
	static Thread thread;

	/**
	 * Lifecycle value shared by all instances: 0 after construction, 3 once run enters its main
	 * loop, 4 after shutdownResources; loops and requests check for 4 to stop.
	 */
	private static volatile byte state = 0;

	private static int crcTable[];

	/**
	 * Set by onShowNotify; run polls it before doing any start-up work.
	 */
	private static volatile boolean shownOnce = false;

	public static byte[] readBuffer;

	public static byte[] writeBuffer;

	private static int canvasWidth;

	private static int canvasHeight;

	/**
	 * Maps a key slot (1 to 63) to the key code that drives it. setKeyState scans the whole table,
	 * so one code can feed several slots, as -8 does for slots 4 and 7. Unset slots hold 0, which
	 * never matches because setKeyState returns early on code 0.
	 */
	private static final int keyCodeMap[] = new int[64];
	private static byte keyMask = 63;
	private static int initFlag = 1;

	static
	{
		keyCodeMap[1] = -1;
		keyCodeMap[2] = -3;
		keyCodeMap[3] = 35;
		keyCodeMap[4] = -8;
		keyCodeMap[5] = -4;
		keyCodeMap[6] = -2;
		keyCodeMap[7] = -8;
		keyCodeMap[8] = -5;
		keyCodeMap[9] = -10;
		keyCodeMap[10] = 42;
		keyCodeMap[11] = -16;
		keyCodeMap[12] = -17;
		keyCodeMap[13] = -13;
		keyCodeMap[14] = -14;
		keyCodeMap[15] = -9;
		// Slots 16 to 25 receive the character codes of '0' to '9' (48 + i).
		for (int i = 0; i < 10; i++)
			keyCodeMap[i + 16] = i + 48;
		keyCodeMap[27] = -6;
		keyCodeMap[29] = -7;
		keyCodeMap[30] = -1;
		keyCodeMap[31] = -2;
		keyCodeMap[32] = -3;
		keyCodeMap[33] = -4;
		keyCodeMap[34] = -5;
		keyCodeMap[35] = -23;
		keyCodeMap[36] = -20;
		keyCodeMap[37] = -21;
		keyCodeMap[39] = -22;
		keyCodeMap[40] = -15;
	}

	private boolean settingsInitialized;

	boolean soundEnabled;

	private boolean suspendRequested;

	private boolean shutdownRequested;

	private boolean sizeChanged;

	private byte stringBytes[];

	private char stringOffsets[];

	private String strings[];

	private volatile boolean textInputMode;

	private boolean anyKeyPressed;

	private boolean frameAnyKeyPressed;
	private volatile boolean multiTapActive;
	private volatile int lastKey;
	private volatile int keyRepeatCount;
	private volatile long lastKeyTime;
	private long lastFrameTime;
	PlaybackManager soundManager;

	private Vector pendingTasks;

	private volatile boolean hasTasks;

	private volatile boolean hasPendingEvent;

	private volatile int pendingEventType;

	private volatile byte pendingEventData[];

	private Object taskLock;

	private volatile boolean letterbox;

	private volatile boolean repaintRequested;

	private volatile long pauseStartTime;

	private boolean justPaused;

	private volatile int shiftState;

	private volatile char pendingChar;

	private volatile boolean charReady;

	private volatile int frameShiftState;
	private volatile char frameChar;
	private volatile boolean frameCharReady;
	private boolean resetTiming;

	private int frameDebt;
	private boolean frameSkipped;
	private boolean profiling;
	private int frameStats[];
	private int viewWidth;
	private int viewHeight;
	private int offsetX;
	private int offsetY;
	/**
	 * Guards both key buffers and the any-key flags between input callbacks and the game thread.
	 */
	private Object keyLock = new Object();
	/**
	 * Per-slot key byte: bits 0 to 5 count presses (capped at 63), 0x40 marks the key held, 0x80
	 * marks a release. pendingKeyBits collects input and frameKeyBits is the copy read during a
	 * frame.
	 */
	private byte frameKeyBits[] = new byte[64];
	private byte pendingKeyBits[] = new byte[64];
	private int keyCountA = 1;

	private int keyCountB = 1;

	private int keyCountC = 1;
	private final Object lockObject = new Object();

	/**
	 * frameDelay is the clamped duration of the last frame, kept between minFrameDelay and
	 * maxFrameDelay by updateFrameTiming; the default copies feed computeFrameDelays.
	 */
	private int frameDelay = 10;
	private int minFrameDelay = 10;
	private int maxFrameDelay = 100;
	private int defaultMinDelay = minFrameDelay;
	private int defaultMaxDelay = maxFrameDelay;
	/**
	 * A non-positive requested size makes the view fill that canvas dimension; setViewSize stores
	 * the request so updateCanvasSize can reapply it after a resize.
	 */
	private int requestedWidth = -1;

	private int requestedHeight = -1;
	/**
	 * -1 means no request; 1 is a hide request and 2 a show request, written by requestPauseState
	 * and consumed by runPauseLoop or waitForShutdown.
	 */
	private volatile int pauseState = -1;

	/**
	 * 1 while the loop treats the game as hidden, 2 while visible.
	 */
	private int visibilityState = 2;
	private long startTime;

	protected AppMidlet midlet;

	/**
	 * shownOnce and state are reset before the thread starts, so the new thread waits for this
	 * instance's first show.
	 */
	public GameEngine(AppMidlet app)
	{
		super(false);
		setFullScreenMode(true);
		this.startTime = System.currentTimeMillis();
		instance = this;
		this.midlet = app;
		state = 0;
		shownOnce = false;
		thread = new Thread(this);
		thread.start();
		computeFrameDelays();
		onConstructed();
		updateCanvasSize();
	}

	private void drawFrame(Graphics g)
	{
		// Without a Graphics the frame is skipped and a repaint is flagged, so the next drawn
		// frame also paints the borders.
		if (g == null)
		{
			this.repaintRequested = true;
		} else
		{
			if (canvasWidth != this.viewWidth || canvasHeight != this.viewHeight)
			{
				// Borders are painted only on frames where a repaint was requested, because run
				// copies repaintRequested into letterbox just before drawing.
				if (this.letterbox)
				{
					// clear the borders around the centered view
					int topH = canvasHeight - this.viewHeight + 1 >>> 1;
					// The bottom bar takes the rounded-up half of the spare height and the top bar
					// offsetY, the rounded-down half. With canvas 321 and view 300, offsetY is 10
					// and topH is 11, and 10 + 300 + 11 = 321. -16777216 is 0xFF000000, opaque
					// black.
					g.setColor(-16777216);
					if (topH > 0)
					{
						if (this.offsetY > 0)
							g.fillRect(0, 0, canvasWidth, this.offsetY);
						g.fillRect(0, canvasHeight - topH, canvasWidth, topH);
					}
					// The same split horizontally: the left bar is offsetX wide and the right bar
					// the rounded-up half.
					int sideW = canvasWidth - this.viewWidth + 1 >>> 1;
					if (sideW > 0)
					{
						if (this.offsetX > 0)
							g.fillRect(0, this.offsetY, this.offsetX, this.viewHeight);
						g.fillRect(canvasWidth - sideW, this.offsetY, sideW, this.viewHeight);
					}
				}
				// After the translation renderContent draws in view coordinates, and setClipToView
				// keeps it off the borders.
				g.translate(this.offsetX, this.offsetY);
			}
			setClipToView(g);
			renderContent(g);
		}
	}

	public static int updateCrc(int crc, byte data[], int offset, int len)
	{
		// The table is built on first use from 1024 unpacked bytes, each group of four read as one
		// big-endian int, giving 256 entries.
		if (crcTable == null)
		{
			crcTable = new int[256];
			byte in[] = unpackBytes("\u0400\000\000\000\000w\0070\026n\016a,\031\011Q:\007mD\031pjt\017ic%5\036d\025#\016[\0102y\\8$`Ui\036\027RY\010\0116L+~1|=g8-\007\020?\035\021\0357\020dj0 rs9qH\004>A^\032ZT}m]dktT5Q\003S\005G\023l\030Vdk(@}byz\012eIl\024\001\\Oc\006lYz\017=c\015\010\015u;n HLi\020^U`Ad\"gqr<\003dQK\004TGR\015\005}%\0125k55(zB2\030l[;IV,<y@2XlcE_\\u\\V\015O+Q=Y&Y0,Q^\000:HWQ\000?Pa\026!4t5V3D#O:\025\0318=%\017(\0028\036_\005\010\010F\014Y21\013i$/o|\007XhL\021Aa\035+6f-=v\\A\020\001[q\006\030R <oU\020*q1\005\011\00665\037\037?d%h8T3x\007I\"\017\000y4\026\011(\016a\016\030\030\177j\015;\010m=-\021dl\027fc\\\001kkQt\034lab\005e0Xrb\000Nl\006\025m\033\001%{\002\010tAu\017DWe0YF\0227iP\013>8j|9\010|b]\035_\025Z-I\014S|s{TLeM2aX:5QN#<\000tT;0bJ_%A=X\025W$QDmSVt{Ciij4nY|-g\010FZ`8PD\004-s3\003\035e*\012L_]\015|IP\005q<'\002A*>\013\020\020I\014 \006Wh5% o\00539fT\011Nad\037^^y\016)YI\0300P\030\"GW(4Y3=\027.4\015\0017=\\;@:l-m8\003 \032?36\0036b\014t1R\032jUG9\035Rw/\004[&\025s\\\026\003cc\013\022\024d;\004\015mj>zjZ(d\016O\013\023\011\177\035\012\000.'}\007\0361p\017\023D\007\010#R\036\001rhi\006B~wbW]\000egK\031l6qnk\006g~T\033v\011S+`\020ZzZg]JLy9_o\016>oy\0277>C`0\016UVV#h!Q\023~8XBDO_rRQ;gq&<Wg?5\006]H26KX\015+Z/\012\033L6\003JvA\004z`_`oC(g_U1n\016oFi>yKa3\014<f\003\032%oR Rhb6L\014w\025;\013G\003\"\002\0269U\005&/E:;>2=\013(+4Z\022\\3j\004BW\177'5PO1,Y\036\013[^.\035\033dB0lcr&uj#\034\002m\023\012\034\011\006)k\0166?r\007g\005\005\000W\023\025?J\002b8z\024{1+.\0146\0338\022R\016\033eU>\015|\\o7\013[_!\006SRTqTbBh]3x\037Z\003n\001>\026Mv9&[o0wa\0307Gw\010\010Zf\177\017jpf\006;J\021\001\013\\\017e\036\177xb.iak\177S\026lOE \012bxW\015RnN\004\003T9\0033B'g&aP`\026wIiGM>nw[.QjJYVZ\\@_\013f7X;p)<.S^;\036EG2O\17705\177i==r\034J:B\012S3\0230$4#&:P6\005MW\006\023T^W)#Yg?3fz.DaJ8]h\033\002*o+\0244\013>7C\014\016!Z\005_\033-\002o\015\000#\022.m|=Q3EN5~\036qj\000#\"HA)\0277\177TlQ2G[?L:!H!e\0167\177\030uB\020\003B\014L:9{'e\016Q3M_'\\\032`H\000#\022.m|=Q3o\033\037+4$@U\011W&\034\022`Y\"o\033\177gm\016\025\031\020tbT\013S\014\010v(yg-\027&\031\020lQrO[?nv(I\001!\027&U\011G\0048Vh{fo\033\037+4$@U\011\003");
			for (int i = 0; i < 1024; i += 4)
				crcTable[i >> 2] = (((in[i] & 0xff) << 8 | in[i + 1] & 0xff) << 8 | in[i + 2] & 0xff) << 8 | in[i + 3] & 0xff;
		}
		// Each byte is XORed with the low byte of crc to pick a table entry, which is XORed with
		// crc shifted right by 8. The caller supplies the starting value and any final complement,
		// as writeCrc32 does.
		for (int i = 0; i < len; i++)
			crc = crc >>> 8 ^ crcTable[(data[offset + i] ^ crc) & 0xff];

		return crc;
	}

	public static BitmapImage createRgbImage(int rgb[], int width, int height, boolean processAlpha)
	{
		ResourceLoader.noOp();
		BitmapImage img = BitmapImage.createRGBImage(rgb, width, height, processAlpha);
		ResourceLoader.noOp();
		return img;
	}

	public static void fillRect(Graphics g, int x, int y, int width, int height)
	{
		g.fillRect(x, y, width, height);
	}

	public static void fillRoundRect(Graphics g, int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public static void appendNumber(StringBuffer buffer, int value)
	{
		appendNumber(buffer, value, 0);
	}

	public static void appendNumber(StringBuffer buffer, int value, int minDigits)
	{
		appendNumber(buffer, value, minDigits, buffer.length());
	}

	public static void appendNumber(StringBuffer buffer, int value, int minDigits, int pos)
	{
		// A negative value gets '-' at pos, and the digits go after it.
		if (value < 0)
		{
			buffer.insert(pos, '-');
			value = -value;
			pos++;
		}
		// Digits are inserted at the same position, least significant first, so each lands in
		// front of the previous one. 123 with minDigits 5 inserts '3', '2', '1', then two '0's,
		// giving "00123". Values of 65536 and above use StringBuffer.insert(int) and ignore
		// minDigits.
		if (value < 65536)
		{
			while (true)
			{
				// 52429 * value >>> 19 equals value / 10 for values below 65536
				int quotient = 52429 * value >>> 19;
				// (quotient << 3) + (quotient << 1) is quotient * 10, so this is the last digit
				// plus 48, its ASCII character.
				buffer.insert(pos, (char) (value - ((quotient << 3) + (quotient << 1)) + 48));
				minDigits--;
				if (quotient == 0)
				{
					while (minDigits > 0)
					{
						minDigits--;
						buffer.insert(pos, '0');
					}
					return;
				}
				value = quotient;
			}
		}
		buffer.insert(pos, value);
	}

	/**
	 * The thread set here is the one whose monitor guards pause requests in requestPauseState,
	 * runPauseLoop and waitForShutdown.
	 */
	public static void setThread(Thread thread)
	{
		GameEngine.thread = thread;
	}

	public abstract void renderContent(Graphics graphics);

	public void setClipToView(Graphics g)
	{
		g.setClip(0, 0, this.viewWidth, this.viewHeight);
	}

	/**
	 * Records a pointer event with Telemetry when it is enabled. The fourth argument marks the
	 * phase: 1 here, 2 for drag and 3 for release. The third argument is not used.
	 */
	final void logPointerPressed(int x, int y, int unused, long capturedAt)
	{
		if (Telemetry.isEnabled())
			Telemetry.recordEvent((byte) 0, x, y, (byte) 1, capturedAt);
	}

	public void saveState(OutputStream out)
	{}

	/**
	 * Event 3 shuts down and exits unless shutdown already ran. Events 0, 1 and 2, raised by run
	 * and runPauseLoop at start, hide and show, force a repaint, restart frame timing and clear
	 * all key state. Other events, such as 4 after a resize and 5 after a resume, do nothing here.
	 */
	public void handleStateChange(int event)
	{
		if (event == 3)
		{
			if (state == 4)
				return;
			shutdownResources();
			this.midlet.exitApp();
		}
		if (event == 0 || event == 1 || event == 2)
		{
			this.repaintRequested = true;
			this.resetTiming = true;
			resetKeyBuffers();
			onReset();
		}
	}

	/**
	 * Only flags the change; the game thread applies it in applyPendingResize between frames, so
	 * canvas and view sizes do not change in the middle of a frame.
	 */
	@Override
	protected void onSizeChanged(int w, int h)
	{
		requestRepaint();
		this.sizeChanged = true;
	}

	final void logPointerReleased(int x, int y, int unused, long capturedAt)
	{
		if (Telemetry.isEnabled())
			Telemetry.recordEvent((byte) 0, x, y, (byte) 3, capturedAt);
	}

	final void logPointerDragged(int x, int y, int unused, long capturedAt)
	{
		if (Telemetry.isEnabled())
			Telemetry.recordEvent((byte) 0, x, y, (byte) 2, capturedAt);
	}

	public void loadState(InputStream input)
	{}

	public abstract void updateGame();

	/**
	 * The unsynchronised check on two volatile flags keeps the empty case free of locking. Under
	 * the lock, at most one pending data event is delivered, then queued tasks run in insertion
	 * order until the queue is empty, all while the lock is held.
	 */
	void dispatchPendingEvents()
	{
		if (!this.hasPendingEvent && !this.hasTasks)
			return;
		synchronized (getTaskLock())
		{
			if (this.hasPendingEvent)
			{
				this.hasPendingEvent = false;
				onDataReceived(this.pendingEventType, this.pendingEventData);
				this.pendingEventData = null;
			}
			if (this.hasTasks && this.pendingTasks != null)
			{
				while (!this.pendingTasks.isEmpty())
				{
					Runnable task = (Runnable) this.pendingTasks.elementAt(0);
					this.pendingTasks.removeElementAt(0);
					task.run();
				}
				this.hasTasks = false;
			}
		}
	}

	/**
	 * Reads the whole file named JgDataPersistence plus the number into memory, one byte at a
	 * time. available() only sizes the initial buffer, with 1024 used when it reports nothing. Any
	 * IOException, including a missing file, yields null.
	 */
	public byte[] loadPersistentData(int file)
	{
		String name = "JgDataPersistence" + file;
		byte[] ret;
		try
		{
			BufferedInputStream in = new BufferedInputStream(Display2.getActivity().openFileInput(name));

			int bufferSize = in.available();

			ByteArrayOutputStream outBuffered = new ByteArrayOutputStream(bufferSize <= 0 ? 1024 : bufferSize);

			try
			{
				int c;

				while ((c = in.read()) != -1)
					outBuffered.write(c);

				ret = outBuffered.toByteArray();
			}
			catch (IOException e)
			{
				ret = null;
			}

			// Reached after a failed read too, since the inner catch swallows read errors.
			in.close();
			outBuffered.close();
		}
		catch (IOException e)
		{
			ret = null;
		}

		return ret;
	}

	/**
	 * Passing null data deletes the file and returns deleteFile's result. Otherwise the result is
	 * true unless opening, writing or closing throws. Mode 0 replaces any existing file.
	 */
	public boolean savePersistentData(int file, byte[] data)
	{
		boolean ok = true;
		String name = "JgDataPersistence" + file;
		if (data != null)
		{
			try
			{
				FileOutputStream out = Display2.getActivity().openFileOutput(name, 0);
				try
				{
					out.write(data);
				}
				catch (IOException e)
				{
					ok = false;
				}
				out.close();
			}
			catch (IOException e)
			{
				ok = false;
			}
		} else
		{
			ok = Display2.getActivity().deleteFile(name);
		}
		return ok;
	}

	private Object getTaskLock()
	{
		if (this.taskLock == null)
			this.taskLock = new Object();
		return this.taskLock;
	}

	public static boolean readBoolean()
	{
		return readByte() != 0;
	}

	public static byte readByte()
	{
		return readBuffer[readPos++];
	}

	/**
	 * Java evaluates operands left to right, so the first byte read becomes the high byte; only
	 * the low byte is masked, because the high byte's sign is wanted.
	 */
	public static short readShort()
	{
		return (short) (readBuffer[readPos++] << 8 | readBuffer[readPos++] & 0xff);
	}

	public static char readChar()
	{
		return (char) readShort();
	}

	public static int readInt()
	{
		return readBuffer[readPos++] << 24 | (readBuffer[readPos++] & 0xff) << 16 | (readBuffer[readPos++] & 0xff) << 8 | readBuffer[readPos++] & 0xff;
	}

	/**
	 * The 20 ms sleep gives the platform time to start applying the request. The result only says
	 * whether the orientation code was recognised.
	 */
	public boolean setOrientationAndWait(int orientation)
	{
		boolean ok = setOrientation(orientation);
		sleep(20);
		return ok;
	}

	/**
	 * After loadStringTable, strings holds every decoded entry; the raw path runs while
	 * decodeStrings fills that array. An entry spans from its offset to the next one. When the
	 * first offset is non-zero, two bytes are dropped from each length. Decoding errors return
	 * null.
	 */
	public final String getString(int id)
	{
		if (this.strings != null)
			return this.strings[id];
		char off = this.stringOffsets[id];
		int readLen = this.stringOffsets[id + 1] - off;
		if (this.stringOffsets[0] != 0)
			readLen -= 2;
		try
		{
			return new String(this.stringBytes, off, readLen, "UTF-8");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * The resource holds a short count, then for each string a short byte length and that many
	 * UTF-8 bytes. stringBytes is the resource size less 2 bytes for the count and each length
	 * field, exactly the payload. -1 just clears the table. Read errors are ignored, and whatever
	 * was read is still decoded.
	 */
	public final void loadStringTable(int resourceId)
	{
		this.strings = null;
		this.stringBytes = null;
		this.stringOffsets = null;
		ResourceLoader.noOp();
		if (resourceId != -1)
		{
			try
			{
				DataInputStream stream = ResourceLoader.openStream(resourceId);
				// count + 1 offsets: one start per string plus the end of the last.
				this.stringOffsets = new char[stream.readShort() + 1];
				this.stringBytes = new byte[ResourceLoader.getSize(resourceId) - (this.stringOffsets.length << 1)];
				int byteOffset = 0;
				int i = 0;
				for (; i < this.stringOffsets.length - 1; i++)
				{
					this.stringOffsets[i] = (char) byteOffset;
					short strLen = stream.readShort();
					if (strLen > 0)
						stream.readFully(this.stringBytes, (char) byteOffset, strLen);
					byteOffset = (char) (byteOffset + strLen);
				}

				this.stringOffsets[i] = (char) byteOffset;
			}
			catch (Exception exception)
			{}
			decodeStrings();
		}
	}

	public static long readLong()
	{
		// The low int is masked so its sign bit does not spread into the high half.
		return (long) readInt() << 32 | (long) readInt() & 0xffffffffL;
	}

	/**
	 * Reads a two-byte length, then one byte per character taken as 0 to 255, the inverse of
	 * writeString.
	 */
	public static String readString()
	{
		char len = readChar();
		char chars[] = new char[len];
		for (int i = 0; i < len; i++)
			chars[i] = (char) (readBuffer[readPos + i] & 0xff);

		readPos += len;
		return new String(chars);
	}

	/**
	 * Inverse of setOrientation: requested orientation 0 maps to code 2, 1 to code 1, and anything
	 * else to 0.
	 */
	private int getOrientationCode()
	{
		int requested = Display2.getActivity().getRequestedOrientation();
		int code;
		switch (requested)
		{
			case 0:
				code = 2;
				break;

			case 1:
				code = 1;
				break;

			default:
				code = 0;
				break;
		}
		return code;
	}

	public static void writeBoolean(boolean value)
	{
		writeByte((byte) (value ? 1 : 0));
	}

	/**
	 * The first character gives the output length N. The next N characters give each byte's low 8
	 * bits through the cast. Each later character supplies the top bit of up to seven bytes in
	 * turn, from its bit 0 to bit 6, ORed into bytes from index 0 onward. With N of 2, a trailing
	 * character with bits 0 and 1 set adds 0x80 to both bytes.
	 */
	public static byte[] unpackBytes(String packed)
	{
		byte data[] = new byte[packed.charAt(0)];
		int dataIdx = 0;

		for (int i = 1; i < packed.length(); i++)
		{
			char ch = packed.charAt(i);
			if (i <= data.length)
			{
				data[i - 1] = (byte) ch;
				continue;
			}
			for (int k = 7; k > 0 && dataIdx < data.length; k--)
				data[dataIdx++] |= ch << k & 0x80;

		}

		return data;
	}

	private void applyOrientationSetting()
	{
		boolean requestPortrait = false;
		boolean doApply = false;
		if ("PORTRAIT".equalsIgnoreCase("NONE"))
		{
			doApply = true;
			requestPortrait = true;
		} else if ("LANDSCAPE".equalsIgnoreCase("NONE"))
		{
			doApply = true;
			requestPortrait = false;
		}
		if (doApply)
		{
			int orientation = 0;
			if (requestPortrait)
				if (1 != 0)
					orientation = 1;
				else
					orientation = 2;
			else if (1 != 0)
				orientation = 2;
			else
				orientation = 1;
			setOrientation(orientation);
			// Waits at most 250 ms in total, in 20 ms steps. It waits first for getOrientation to
			// report the requested code, then, for any code other than 0, for onSizeChanged to
			// flag the new size.
			long deadline = System.currentTimeMillis() + 250L;
			do
			{
				if (System.currentTimeMillis() >= deadline)
					return;
				sleep(20);
			} while (getOrientation() != orientation);
			if (0 != orientation)
				while (System.currentTimeMillis() < deadline && !this.sizeChanged)
					sleep(20);

		}
	}

	private void onPreRun()
	{}

	/**
	 * Non-positive durations return at once and sleeps of 50 ms or more yield first. An interrupt
	 * ends the sleep early without being reported.
	 */
	public static void sleep(int millis)
	{
		if (millis > 0)
		{
			if (millis >= 50)
				Thread.yield();
			try
			{
				Thread.sleep(millis);
			}
			catch (InterruptedException e)
			{}
		}
	}

	/**
	 * Highest byte first, the order readInt expects.
	 */
	public static void writeInt(int value)
	{
		writeBuffer[writePos++] = (byte) (value >> 24);
		writeBuffer[writePos++] = (byte) (value >> 16);
		writeBuffer[writePos++] = (byte) (value >> 8);
		writeBuffer[writePos++] = (byte) value;
	}

	/**
	 * Maps engine codes onto requested-orientation values: 0 to -1, 1 to 1, 2 to 0. Unknown codes
	 * change nothing and return false.
	 */
	private boolean setOrientation(int orientation)
	{
		boolean result;
		switch (orientation)
		{
			case 0:
				Display2.getActivity().setRequestedOrientation(-1);
				result = true;
				break;

			case 1:
				Display2.getActivity().setRequestedOrientation(1);
				result = true;
				break;

			case 2:
				Display2.getActivity().setRequestedOrientation(0);
				result = true;
				break;

			default:
				result = false;
				break;
		}
		return result;
	}

	/**
	 * The offsets centre the view and round toward zero. Canvas 240 with view 176 gives offsetX
	 * 32. A view 3 wider than the canvas gives -3, raised to -2 and halved to -1, rather than the
	 * -2 a plain shift would give.
	 */
	public void setViewSize(int width, int height)
	{
		this.repaintRequested = true;
		this.requestedWidth = width;
		this.requestedHeight = height;
		int cw = getCanvasWidth();
		int ch = getCanvasHeight();
		if (width <= 0)
			width = cw;
		if (height <= 0)
			height = ch;
		this.viewWidth = width;
		this.viewHeight = height;
		this.offsetX = cw - width;
		this.offsetY = ch - height;
		if (this.offsetX < 0)
			this.offsetX++;
		if (this.offsetY < 0)
			this.offsetY++;
		this.offsetX >>= 1;
		this.offsetY >>= 1;
		refreshDisplay();
	}

	/**
	 * Codes outside 1 to 63 yield -1, which getKeyBits reads as no key.
	 */
	private int toKeyIndex(int keyCode)
	{
		if (keyCode == 0 || keyCode >= 64 || keyCode < 0)
			return -1;
		return keyCode >= 0 ? keyCode : 63 - keyCode;
	}

	private int mapKeyCode(int rawCode)
	{
		return rawCode;
	}

	private void handleTextKey(int mappedCode)
	{
		if (!this.textInputMode || mappedCode == 0)
			return;
		long now = System.currentTimeMillis();
		boolean handled = false;
		for (int cursor = 0; cursor < "".length();)
		{
			short entryLen = (short) "".charAt(cursor);
			if ((short) "".charAt(cursor + 1) != mappedCode)
			{
				cursor += entryLen;
				continue;
			}
			this.pendingChar = "".charAt(cursor + 2);
			if (this.pendingChar >= 'a' && this.pendingChar <= 'z' && this.shiftState != 0)
				this.pendingChar = (char) (this.pendingChar - 32);
			if (!this.multiTapActive && this.shiftState == 1)
				this.shiftState = 0;
			handled = true;
			break;
		}
		// Without a table match, printable ASCII 32 to 127 plus 8 and 10 become the pending
		// character. When shiftState is non-zero a lowercase letter is uppercased by subtracting
		// 32 ('a' 97 becomes 'A' 65); shiftState 1 is cleared after one character.
		if (!handled && (mappedCode >= 32 && mappedCode <= 127 || mappedCode == 8 || mappedCode == 10))
		{
			this.pendingChar = (char) mappedCode;
			this.multiTapActive = false;
			this.charReady = false;
			if (this.pendingChar >= 'a' && this.pendingChar <= 'z' && this.shiftState != 0)
				this.pendingChar = (char) (this.pendingChar - 32);
			if (this.shiftState == 1)
				this.shiftState = 0;
		}
		// latchKeyState uses the recorded key time to end a multi-tap sequence 750 ms later.
		this.lastKey = mappedCode;
		this.keyRepeatCount = 0;
		this.lastKeyTime = now;
	}

	/**
	 * A press sets anyKeyPressed unless its code is in keyFilter, though updateKeyBit still sets
	 * it for codes that have a slot. Every slot mapped to the code is updated, except that text
	 * input mode skips slots 48 to 57.
	 */
	private void setKeyState(int mappedCode, boolean isDown)
	{
		if (mappedCode == 0)
			return;
		synchronized (this.keyLock)
		{
			if (isDown)
			{
				boolean ignore = false;
				if (keyFilter != null)
				{
					for (int i = keyFilter.length - 1; i >= 0; i--)
					{
						if (mappedCode != keyFilter[i])
							continue;
						ignore = true;
						break;
					}

				}
				if (!ignore)
					this.anyKeyPressed = true;
			}
			for (int code = 1; code < 64; code++)
			{
				if (mappedCode != keyCodeMap[code])
					continue;
				// A press on a slot already held in the pending buffer is ignored, so auto-repeat
				// does not raise the press count; releases always go through.
				if (!this.textInputMode || code < 48 || code > 57)
					if (!isDown || (this.pendingKeyBits[code] & 0x40) == 0)
						updateKeyBit(code, isDown);
			}

		}
	}

	private void onKeySnapshot()
	{}

	/**
	 * Applies an onSizeChanged notice on the game thread: rereads the canvas size, reapplies the
	 * requested view size and raises event 4.
	 */
	private void applyPendingResize()
	{
		if (!this.sizeChanged)
			return;
		if (updateCanvasSize())
			handleStateChange(4);
		this.sizeChanged = false;
		onSizeApplied();
	}

	private boolean updateCanvasSize()
	{
		int cw = this.getWidth();
		int ch = this.getHeight();
		canvasWidth = cw;
		canvasHeight = ch;
		setViewSize(this.requestedWidth, this.requestedHeight);
		return true;
	}

	private void onSizeApplied()
	{}

	/**
	 * state is set to 4 first, so the run loop and later requests stop at their next check.
	 */
	private void shutdownResources()
	{
		state = 4;
		ResourceLoader.clearCache();
		if (this.soundManager != null)
			this.soundManager.shutdown();
	}

	/**
	 * Entering a pause for the first time blocks telemetry input, runs event 1 and sets justPaused
	 * so run draws one more frame. A hide request is consumed at once and the loop ends, leaving
	 * visibilityState at 1. A show request waits until the canvas is shown and 750 ms have passed
	 * since the request, polling every 250 ms. It then re-enables input and raises events 2 and 5;
	 * a newer request, checked under the monitor, takes precedence.
	 */
	private void runPauseLoop()
	{
		while (this.pauseState != -1)
		{
			if (this.visibilityState != 1)
			{
				Telemetry.setIgnoreInput(true);
				Telemetry.releasePressed();
				Telemetry.setReadLocked(false);
				handleStateChange(1);
				this.visibilityState = 1;
				this.justPaused = true;
			}
			Thread gameThread = getThread();
			if (gameThread == null)
				break;
			synchronized (gameThread)
			{
				if (this.pauseState == 1)
					this.pauseState = -1;
			}
			for (; this.pauseState == 2 && !isShown(); sleep(50));
			while (this.pauseState == 2 && isShown())
			{
				if ((int) (System.currentTimeMillis() - this.pauseStartTime) < 750)
				{
					sleep(250);
					continue;
				}
				synchronized (gameThread)
				{
					if (this.pauseState != 2)
						break;
					this.pauseState = -1;
				}
				handleStateChange(2);
				Telemetry.setReadLocked(false);
				Telemetry.setIgnoreInput(false);
				this.visibilityState = 2;
				handleStateChange(5);
			}

		}
	}

	public static Thread getThread()
	{
		return thread;
	}

	/**
	 * Before the main loop, if a request is pending, waits in 100 ms steps until a show request
	 * arrives, which it consumes, or until shutdown.
	 */
	private void waitForShutdown()
	{
		if (this.pauseState == -1)
			return;
		do
		{
			if (state == 4)
				break;
			synchronized (getThread())
			{
				if (this.pauseState == 2)
				{
					this.pauseState = -1;
					break;
				}
			}
			sleep(100);
		} while (true);
	}

	private final void onLoopStart()
	{}

	private final void onFrameUpdate()
	{}

	/**
	 * Ignored after shutdown. While running, hide and show requests stop sound, and a hide also
	 * locks telemetry reads. The request and its time are stored under the game thread's monitor.
	 * 3 exits, and any other value goes straight to handleStateChange.
	 */
	public void requestPauseState(int newState)
	{
		if (state == 4)
			return;
		if (newState == 3)
			handleStateChange(newState);
		else if (newState == 1 || newState == 2)
		{
			if (state == 3)
			{
				if (newState == 1)
				{
					if (this.soundManager != null)
						this.soundManager.release(-1);
					Telemetry.setReadLocked(true);
				} else if (this.soundManager != null)
					this.soundManager.release(-1);
			}
			Thread gameThread = getThread();
			if (gameThread == null)
			{
				this.pauseState = newState;
				this.pauseStartTime = System.currentTimeMillis();
			} else
			{
				synchronized (gameThread)
				{
					this.pauseState = newState;
					this.pauseStartTime = System.currentTimeMillis();
				}
			}
		} else
		{
			handleStateChange(newState);
		}
	}

	@Override
	protected void onPointerPressed(int x, int y)
	{
		logPointerPressed(x, y, 0, 0L);
		super.onPointerPressed(x, y);
	}

	public int getCanvasWidth()
	{
		return canvasWidth;
	}

	public int getCanvasHeight()
	{
		return canvasHeight;
	}

	public int getViewWidth()
	{
		return this.viewWidth;
	}

	public int getViewHeight()
	{
		return this.viewHeight;
	}

	public int getOffsetX()
	{
		return this.offsetX;
	}

	public int getOffsetY()
	{
		return this.offsetY;
	}

	public void requestRepaint()
	{
		this.repaintRequested = true;
	}

	public int getOrientation()
	{
		return getOrientationCode();
	}

	/**
	 * After the swap, the new pending buffer keeps only the held bit, so a key still down is
	 * remembered but its press count restarts at zero. A slot pressed during the frame gets the
	 * held bit in the snapshot even if already released, so a tap shorter than a frame still
	 * shows.
	 */
	public void swapKeyBuffers()
	{
		synchronized (this.keyLock)
		{
			onKeySnapshot();
			byte tmp[] = this.frameKeyBits;
			this.frameKeyBits = this.pendingKeyBits;
			this.pendingKeyBits = tmp;
			for (int i = 0; i < 64; i++)
			{
				this.pendingKeyBits[i] = (byte) (this.frameKeyBits[i] & 0x40);
				if ((this.frameKeyBits[i] & 0x3f) != 0)
					this.frameKeyBits[i] = (byte) (this.frameKeyBits[i] | 0x40);
			}

			this.frameAnyKeyPressed = this.anyKeyPressed;
			this.anyKeyPressed = false;
			this.keyCountA = this.keyCountB = this.keyCountC = 1;
			latchKeyState();
			onKeyReset();
		}
	}

	/**
	 * Keys held in the snapshot get 0x80 in the pending buffer and everything else is cleared.
	 * Since 0x80 lacks the held bit, updateKeyBit ignores a release that arrives afterwards.
	 */
	public void resetKeyBuffers()
	{
		synchronized (this.keyLock)
		{
			for (int i = 1; i < 64; i++)
			{
				if ((this.frameKeyBits[i] & 0x40) != 0)
					this.pendingKeyBits[i] = -128;
				else
					this.pendingKeyBits[i] = 0;
				this.frameKeyBits[i] = 0;
			}

			this.anyKeyPressed = false;
			this.frameAnyKeyPressed = false;
			this.keyCountA = this.keyCountB = this.keyCountC = 1;
		}
	}

	public int getFrameDelay()
	{
		return this.frameDelay;
	}

	/**
	 * Also makes the next updateFrameTiming start fresh instead of measuring the gap.
	 */
	public void resetFrameDelay()
	{
		this.frameDelay = this.minFrameDelay;
		this.resetTiming = true;
	}

	/**
	 * Only in text input mode. A multi-tap sequence ends once 750 ms separate the last key from
	 * the last frame start, which also clears a one-shot shift. The pending character and shift
	 * are copied for the frame and cleared, so each character appears in one frame.
	 */
	private void latchKeyState()
	{
		if (!this.textInputMode)
			return;
		if (this.multiTapActive && this.lastFrameTime - this.lastKeyTime >= 750L)
		{
			this.multiTapActive = false;
			if (this.shiftState == 1)
				this.shiftState = 0;
		}
		this.frameShiftState = this.shiftState;
		this.frameChar = this.pendingChar;
		this.pendingChar = 0;
		this.frameCharReady = this.charReady;
		this.charReady = false;
	}

	private void prepareDisplay()
	{
		Telemetry.init();
	}

	private void refreshDisplay()
	{
		Telemetry.refresh();
	}

	private void onReset()
	{}

	/**
	 * Orders the two defaults and clamps them, so minFrameDelay is at least 0 and maxFrameDelay at
	 * least 1; 10 and 100 stay as they are.
	 */
	private void computeFrameDelays()
	{
		this.minFrameDelay = Math.min(this.defaultMinDelay, this.defaultMaxDelay);
		this.minFrameDelay = Math.max(this.minFrameDelay, 0);
		this.maxFrameDelay = Math.max(this.defaultMinDelay, this.defaultMaxDelay);
		this.maxFrameDelay = Math.max(this.maxFrameDelay, 1);
	}

	private long currentTime()
	{
		return System.currentTimeMillis();
	}

	/**
	 * frameDebt accumulates the time by which frames come in under minFrameDelay. Each frame adds
	 * at most 250 and the total stays within ±500. A frame that took at least the minimum adds
	 * nothing. After a reset, from a pause or resetFrameDelay, timing restarts at the minimum with
	 * no debt.
	 */
	private void updateFrameTiming()
	{
		long current = currentTime();
		if (this.resetTiming)
		{
			this.resetTiming = false;
			this.frameDelay = this.minFrameDelay;
			this.frameDebt = 0;
			if (this.profiling)
				this.frameSkipped = true;
		} else
		{
			int rawDelta = (int) (current - this.lastFrameTime);
			int adjDelta = rawDelta;
			if (adjDelta < this.minFrameDelay)
				adjDelta = this.minFrameDelay;
			if (this.profiling)
				this.frameStats[1] = rawDelta;
			int elapsed = rawDelta;
			if (elapsed < 0)
				elapsed = 0;
			int slack = adjDelta - elapsed;
			if (slack > 250)
				slack = 250;
			else if (slack < -250)
				slack = -250;
			this.frameDebt += slack;
			if (this.frameDebt > 500)
				this.frameDebt = 500;
			else if (this.frameDebt < -500)
				this.frameDebt = -500;
			// Once debt passes 40, the frame's elapsed time is added, an eighth of the sum is
			// slept, and the measured time since the last frame is subtracted. With a 10 ms
			// minimum and 4 ms frames, debt grows by 6 per frame to 42. It becomes 42 + 4 = 46, 5
			// ms is slept, and a 9 ms frame leaves 37.
			if (this.frameDebt > 40)
			{
				this.frameDebt -= -elapsed;
				sleep(this.frameDebt / 8);
				current = currentTime();
				rawDelta = (int) (current - this.lastFrameTime);
				rawDelta = Math.max(rawDelta, 0);
				// Profiling slots: 1 raw frame time, 2 sleep gained, 3 shortfall and 4 overshoot
				// against the expected time, 5 the resulting frame delay.
				if (this.profiling)
				{
					int requestedSleep = this.frameDebt / 8;
					int expected = this.frameStats[1] + requestedSleep;
					if (rawDelta >= expected)
					{
						this.frameStats[4] = rawDelta - expected;
						this.frameStats[3] = 0;
					} else
					{
						this.frameStats[4] = 0;
						this.frameStats[3] = expected - rawDelta;
						requestedSleep -= expected - rawDelta;
					}
					this.frameStats[2] = requestedSleep;
				}
				this.frameDebt = -rawDelta + this.frameDebt;
			} else if (this.profiling)
			{
				this.frameStats[2] = 0;
				this.frameStats[4] = 0;
				this.frameStats[3] = 0;
			}
			// A 250 ms stall with the default maximum reports 100.
			if (adjDelta > this.maxFrameDelay)
			{
				adjDelta = this.maxFrameDelay;
				this.frameDelay = adjDelta;
			} else
			{
				this.frameDelay = adjDelta;
			}
			if (this.profiling)
				this.frameStats[5] = this.frameDelay;
		}
		// Stored after any sleep, so the next frame is measured from this point.
		this.lastFrameTime = current;
	}

	private final void onPreSound()
	{}

	private void onConstructed()
	{}

	private void onPreUpdate()
	{}

	private void onStartup()
	{}

	public static void writeByte(byte value)
	{
		writeBuffer[writePos++] = value;
	}

	public static void writeChar(char value)
	{
		writeShort((short) value);
	}

	private void setKeyStateUnused()
	{}

	private byte getKeyBits(byte keyCode)
	{
		int idx = toKeyIndex(keyCode);
		if (idx >= 0)
			return this.frameKeyBits[idx];
		return 0;
	}

	/**
	 * A press raises the count, capped at 63, and sets the held bit. Releasing a held slot keeps
	 * the count, clears the held bit and sets 0x80. Releasing a slot that is not held does
	 * nothing.
	 */
	private void updateKeyBit(int slot, boolean isDown)
	{
		byte pressCount = (byte) (this.pendingKeyBits[slot] & 0x3f);
		if (isDown)
		{
			if (pressCount < 63)
				pressCount++;
			this.pendingKeyBits[slot] = (byte) (pressCount | 0x40);
			this.anyKeyPressed = true;
		} else
		{
			if ((this.pendingKeyBits[slot] & 0x40) == 0)
				return;
			this.pendingKeyBits[slot] = (byte) (pressCount | 0xffffff80);
		}
	}

	/**
	 * keyMask 63 tests the press count in the frame snapshot. The result is true only in frames
	 * during which a new press arrived, not for a key held down since an earlier frame.
	 */
	public boolean isKeyActive(byte keyCode)
	{
		return hasKeyBit(keyCode, keyMask);
	}

	public boolean isKeyHeld(byte keyCode)
	{
		return isKeyActive(keyCode);
	}

	private boolean hasKeyBit(byte keyCode, byte mask)
	{
		return (getKeyBits(keyCode) & mask) != 0;
	}

	/**
	 * Only each character's low byte is written, so values above 255 do not come back from
	 * readString.
	 */
	public static void writeString(String string)
	{
		int n = string.length();
		writeChar((char) n);
		for (int i = 0; i < n; i++)
		{
			writeBuffer[writePos] = (byte) string.charAt(i);
			writePos++;
		}

	}

	public static void writeShort(short value)
	{
		writeBuffer[writePos++] = (byte) (value >> 8);
		writeBuffer[writePos++] = (byte) value;
	}

	/**
	 * Data needs at least four bytes. The checksum of all but the last four, seeded with a fixed
	 * constant and complemented, is stored big-endian in those last four.
	 */
	public static void writeCrc32(byte[] data)
	{
		int offsetCRC = data.length - 4;
		int crc32 = -1269336406;
		crc32 = updateCrc(crc32, data, 0, offsetCRC);
		crc32 = ~crc32;
		data[offsetCRC] = (byte) (crc32 >> 24);
		data[offsetCRC + 1] = (byte) (crc32 >> 16);
		data[offsetCRC + 2] = (byte) (crc32 >> 8);
		data[offsetCRC + 3] = (byte) crc32;
	}

	@Override
	protected void onPointerReleased(int x, int y)
	{
		logPointerReleased(x, y, 0, 0L);
		super.onPointerReleased(x, y);
	}

	@Override
	protected void onPointerDragged(int x, int y)
	{
		logPointerDragged(x, y, 0, 0L);
		super.onPointerDragged(x, y);
	}

	public void onDataReceived(int id, byte data[])
	{}

	/**
	 * Converts every entry once through getString, then drops the raw bytes and offsets, which
	 * moves getString to the array path. If loading failed before stringBytes existed, strings
	 * stays null.
	 */
	private void decodeStrings()
	{
		this.strings = null;
		if (this.stringBytes != null)
		{
			String decoded[] = new String[this.stringOffsets.length - 1];
			for (int i = 0; i < decoded.length; i++)
				decoded[i] = getString(i);

			this.strings = decoded;
			this.stringBytes = null;
			this.stringOffsets = null;
		}
	}

	private void onKeyReset()
	{}

	/**
	 * Runs once per instance; the argument is not used.
	 */
	synchronized void initSettings(boolean afterChange)
	{
		if (this.settingsInitialized)
		{
			return;
		} else
		{
			this.settingsInitialized = true;
			this.soundEnabled = true;
			this.suspendRequested = true;
			this.shutdownRequested = true;
			return;
		}
	}

	@Override
	protected void onKeyPressed(int code)
	{
		// The key bit is updated before text handling and before the superclass sees the code.
		int mapped = mapKeyCode(code);
		setKeyState(mapped, true);
		handleTextKey(mapped);
		super.onKeyPressed(mapped);
	}

	@Override
	protected void onKeyReleased(int code)
	{
		int mapped = mapKeyCode(code);
		setKeyState(mapped, false);
		super.onKeyReleased(mapped);
	}

	@Override
	public final void onShowNotify()
	{
		// The show request is stored before shownOnce is set, so when run wakes, waitForShutdown
		// finds the request and consumes it.
		requestPauseState(2);
		shownOnce = true;
	}

	@Override
	public final void onHideNotify()
	{
		requestPauseState(1);
	}

	@Override
	public final void run()
	{
		// Nothing starts until the first show notification.
		do
		{
			if (shownOnce)
				break;
			sleep(50);
		} while (true);
		applyOrientationSetting();
		prepareDisplay();
		onStartup();
		onPreRun();
		waitForShutdown();
		// Resize notices from start-up are dropped, since the size is read directly next.
		this.sizeChanged = false;
		updateCanvasSize();
		state = 3;
		// Event 0 clears keys and timing before the first frame.
		handleStateChange(0);
		System.gc();
		System.runFinalization();
		System.gc();
		System.runFinalization();
		do
		{
			if (state == 4)
				break;
			applyPendingResize();
			this.justPaused = false;
			onLoopStart();
			runPauseLoop();
			// Frames run while the canvas is shown and not hidden, plus one extra frame right
			// after a pause begins, on which sound is skipped.
			if (isShown() && this.visibilityState != 1 || this.justPaused)
			{
				updateFrameTiming();
				onFrameUpdate();
				onPreUpdate();
				dispatchPendingEvents();
				updateGame();
				if (state == 4)
					break;
				if (this.soundManager != null && isShown() && this.visibilityState != 1 && !this.justPaused)
				{
					onPreSound();
					this.soundManager.run();
				}
				if (state == 4)
					break;
				if (isShown() && this.visibilityState != 1 || this.justPaused)
				{
					// letterbox takes the repaint flag, so borders are repainted only when a
					// repaint was requested.
					this.letterbox = this.repaintRequested;
					this.repaintRequested = false;
					drawFrame(getGraphics());
					flush();
				}
			} else
			{
				// While hidden, the loop idles and marks timing for reset, so the idle gap is not
				// paced as a slow frame.
				sleep(100);
				this.resetTiming = true;
			}
			Thread.yield();
		} while (true);
		// Telemetry is released and instance cleared only after shutdown.
		if (state == 4)
		{
			Telemetry.setEnabled(false);
			Telemetry.releasePressed();
			Telemetry.setIgnoreInput(false);
			Telemetry.setReadLocked(false);
			instance = null;
		}
	}
}
