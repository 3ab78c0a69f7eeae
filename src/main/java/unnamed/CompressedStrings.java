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
			count = in.readChar() + 1;
			if (len <= 65535)
			{
				offsets = new char[count];
			}
			else
			{
				wideOffsets = new int[count];
			}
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
				
				short sl = in.readShort();
				if (sl > 0)
				{
					in.readFully(data, offset, sl);
				}
				
				offset += sl;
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
	
	public static void decodeInto(byte[] bits, int off, int len, StringBuffer sb, int posInto)
	{
		int end = off + len;
		int pos = off;
		
		while (pos < end)
		{
			int cch = bits[pos] & 0xFF;
			if (cch > 127)
			{
				break;
			}
			pos++;
			sb.insert(posInto++, (char)cch);
		}
		
		while (pos < end)
		{
			char ich;
			int cch = bits[pos++] & 0xFF;
			
			switch (cch >> 4)
			{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6: 
			case 7:  
				ich = (char)cch;
				break;
			case 12:
			case 13:
				ich = (char)((cch & 0x1F) << 6 | bits[pos++] & 0x3F);
				break;
			case 14:
				ich = (char)((cch & 0xF) << 12 | (bits[pos++] & 0x3F) << 6 | (bits[pos++] & 0x3F) << 0);
				break;
			default:
				ich = '\000';
				break;
			}
			
			sb.insert(posInto++, ich);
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
