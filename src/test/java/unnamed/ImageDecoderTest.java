package unnamed;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The PNG reader that images the platform cannot decode go through (BitmapImage.createImage). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDecoderTest
{
	@Test
	public void filteredPaletteRowsAndGreyscaleGiveTheirColours() throws Exception
	{
		// palette red, green, blue, white; row 0 is indices 0 1 2 under Sub (filter 1), row 1 is 3 2 1 under Up (filter 2)
		byte[] palette = {(byte) 255, 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255, (byte) 255, (byte) 255, (byte) 255};
		// Row 0 is 1,0,1,1: under Sub the indices are 0, 0+1=1, 1+1=2. Row 1 is 2,3,1,255: under
		// Up they are 3+0=3, 1+1=2, (255+2) mod 256=1.
		Bitmap indexed = decode(png(3, 2, 3, palette, new byte[] {1, 0, 1, 1, 2, 3, 1, (byte) 255}));
		int[] expected = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF, 0xFF0000FF, 0xFF00FF00};
		for (int i = 0; i < expected.length; i++)
		{
			// Pixel i is at x=i%3, y=i/3. Comparing hex strings makes a failure readable.
			assertEquals("pixel " + i, Integer.toHexString(expected[i]), Integer.toHexString(indexed.getPixel(i % 3, i / 3)));
		}

		// 8-bit greyscale has no palette chunk: black and white stay so
		Bitmap grey = decode(png(2, 1, 0, null, new byte[] {0, 0, (byte) 255}));
		assertEquals(0xFF000000, grey.getPixel(0, 0));
		assertEquals(0xFFFFFFFF, grey.getPixel(1, 0));
	}

	private static Bitmap decode(byte[] png)
	{
		return new ImageDecoder(png, 0, png.length).toBitmap().getBitmap();
	}

	/** An 8-bit PNG of the colour type given, with its filtered rows in one IDAT chunk. */
	private static byte[] png(int width, int height, int colourType, byte[] palette, byte[] rows) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The fixed 8-byte PNG signature.
		out.writeLong(0x89504E470D0A1A0AL);
		// IHDR holds 13 bytes. Only 10 are written; the zeroed rest gives compression 0, filter
		// method 0 and no interlace.
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) colourType).array());
		if (palette != null)
		{
			chunk(out, "PLTE", palette);
		}
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		// DeflaterOutputStream writes the zlib wrapping that IDAT requires. Closing it finishes
		// the stream before packed is read.
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(packed))
		{
			deflater.write(rows);
		}
		chunk(out, "IDAT", packed.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return bytes.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException
	{
		CRC32 crc = new CRC32();
		// The CRC covers the type and the data but not the length.
		crc.update(type.getBytes());
		crc.update(data);
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
