/*
 * Stores a block of length-prefixed strings read from a stream as one byte array plus an offset
 * table, and decodes single strings on demand. The constructor fills data and the offsets once.
 * getString and fillBufferAt find a string's span through offsetOf and lengthOf and pass it to
 * decodeInto, which writes characters into a StringBuffer.
 */
package unnamed;

import java.io.DataInputStream;

public class CompressedStrings
{
	private static StringBuffer sharedBuffer;

	private String[] strings;
	
	private int count;
	private char[] offsets;
	private int[] wideOffsets;
	private byte[] data;
	
	public CompressedStrings(DataInputStream in, int len)
	{
		try
		{
			// One slot more than the string count holds the end of the last string, so each length
			// is the difference of neighbouring offsets.
			count = in.readChar() + 1;
			if (len <= 65535)
			{
				offsets = new char[count];
			}
			else
			{
				wideOffsets = new int[count];
			}
			// The block length includes the 2-byte count and a 2-byte prefix per string, so
			// count*2 bytes are not payload.
			data = new byte[len - (count << 1)];
			
			int offset = 0;
			count--;
			
			for (int i = 0; i < count; i++)
			{
				if (offsets != null)
				{
					offsets[i] = (char)offset;
				}
				else
				{
					wideOffsets[i] = offset;
				}
				
				short length = in.readShort();
				if (length > 0)
				{
					in.readFully(data, offset, length);
				}
				
				offset += length;
			}
			if (offsets != null)
			{
				offsets[count] = (char)offset;
			}
			else
			{
				wideOffsets[count] = offset;
			}
		}
		catch (Exception e)
		{}
	}
	
	private int offsetOf(int i)
	{
		return (offsets != null) ? (int)offsets[i] : wideOffsets[i];
	}
	
	private int lengthOf(int i)
	{
		int l;
		if (offsets != null)
		{
			l = offsets[i + 1] - offsets[i];
			if (offsets[0] != '\000')
			{
				l-= 2;
			}
		}
		else
		{
			l = wideOffsets[i + 1] - wideOffsets[i];
			if (wideOffsets[0] != 0)
			{
				l-= 2;
			}
		}
		
		return l;
	}
	
	public static void decodeInto(byte[] bytes, int off, int len, StringBuffer sb, int posInto)
	{
		int end = off + len;
		int pos = off;
		
		while (pos < end)
		{
			int b = bytes[pos] & 0xFF;
			if (b > 127)
			{
				break;
			}
			pos++;
			sb.insert(posInto++, (char)b);
		}
		
		while (pos < end)
		{
			char ch;
			int b = bytes[pos++] & 0xFF;
			
			// Lead bytes follow the UTF-8 forms: one byte, two bytes for 0xC0–0xDF and three for
			// 0xE0–0xEF. For example, C3 A9 gives (3<<6)|0x29 = 0xE9. Any other lead byte yields
			// '\0'.
			switch (b >> 4)
			{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6: 
			case 7:  
				ch = (char)b;
				break;
			case 12:
			case 13:
				ch = (char)((b & 0x1F) << 6 | bytes[pos++] & 0x3F);
				break;
			case 14:
				ch = (char)((b & 0xF) << 12 | (bytes[pos++] & 0x3F) << 6 | (bytes[pos++] & 0x3F) << 0);
				break;
			default:
				ch = '\000';
				break;
			}
			
			sb.insert(posInto++, ch);
		}
	}
	
	public String getString(int i)
	{
		if (strings != null)
		{
			return strings[i];
		}
		int len = lengthOf(i);
		
		StringBuffer sb;
		// Short strings reuse one static buffer shared by all instances, and toString copies it
		// out before the next call clears it.
		if (len <= 128)
		{
			if (sharedBuffer == null)
			{
				sharedBuffer = new StringBuffer();
			}
			sb = sharedBuffer;
		}
		else
		{
			sb = new StringBuffer(len);
		}
		
		return fillBuffer(i, sb).toString();
	}
	
	public StringBuffer fillBuffer(int i, StringBuffer sb)
	{
		sb.setLength(0);
		return fillBufferAt(i, sb, 0);
	}
	
	public StringBuffer fillBufferAt(int i, StringBuffer sb, int posInto)
	{
		if (strings != null)
		{
			return sb.insert(posInto, strings[i]);
		}
		
		int off = offsetOf(i);
		int len = lengthOf(i);
		try
		{
			decodeInto(data, off, len, sb, posInto);
		}
		catch (Exception e)
		{}
		
		return sb;
	}
}
