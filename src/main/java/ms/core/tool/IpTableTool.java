/*
 * Finds the area and provider text for an IPv4 address in a binary table file from the classpath.
 * The constructor reads the first and last index offsets from the file's first 8 bytes. search
 * binary-searches the 7-byte index records (4-byte start address, 3-byte record offset), then
 * getInfo and getArea follow mode bytes and 3-byte pointers to zero-terminated GBK strings.
 * readLong reads all numbers little-endian, and every read seeks the one shared file.
 */
package ms.core.tool;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import ms.core.support.IpEntry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IpTableTool
{
	protected RandomAccessFile ipDataFile;
	protected final int RECORD_LEN = 7;
	protected final int MODE_1 = 1;
	protected final int MODE_2 = 2;
	// not use
	protected final int MODE_3 = 3;
	protected long indexBegin;
	protected long indexEnd;
	
	private static Logger logger = LogManager.getLogger(IpTableTool.class);
	
	/**
	 * Any failure is only logged and leaves ipDataFile null, which search answers with placeholder
	 * text.
	 */
	public IpTableTool()
	{
		try
		{
			String fileName = new File(this.getClass().getResource("/config/iptable.dat").toURI()).getPath();
			ipDataFile = new RandomAccessFile(fileName, "r");
			indexBegin = readLong(4, 0L);
			indexEnd = readLong(4, 4L);
		}
		catch(Exception e)
		{
			logger.error(e, e);
		}
	}
	
	@Override
	protected void finalize()
	{
		close();
		try
		{
			super.finalize();
		}
		catch(Throwable e)
		{
			logger.error(e, e);
		}
	}

	public void close()
	{
		try
		{
			if(ipDataFile != null)
			{
				ipDataFile.close();
			}
		}
		catch(IOException e)
		{
			logger.error(e, e);
		}
		
		ipDataFile = null;
	}
	
	public IpEntry search(String ipStr)
	{
		IpEntry ret = new IpEntry();
		ret.setArea("未知地区");
		ret.setIsp("未知提供商");
		ret.setIp(ipStr);
		if(ipDataFile == null)
		{
			return ret;
		}
		// indexEnd is the last record's offset: indexBegin 100 and indexEnd 114 give 14 / 7 + 1 =
		// 3 records.
		long recordCount = (indexEnd - indexBegin) / RECORD_LEN + 1;
		long itemStart = 0;
		long itemEnd = recordCount - 1;
		
		long ip = stringIP2Long(ipStr);
		if(ip < 0)
		{
			ret.setArea("IP地址错误");
			return ret;
		}
		
		long middle = 0;
		long midIP = 0;
		while(itemStart <= itemEnd)
		{
			middle = (itemStart + itemEnd) / 2;
			midIP = readLong(4, indexBegin + middle * RECORD_LEN);
			if(midIP == ip)
			{
				break;
			}
			else if(midIP < ip)
			{
				itemStart = middle + 1;
			}
			else
			{
				itemEnd = middle - 1;
			}
		}
		
		// Without an exact match, middle may sit on the record above the target: for starts 10,
		// 20, 30 and target 25 the loop ends at 30, and this step moves to 20.
		if(ip < midIP && middle > 0)
		{
			middle--;
		}
		
		long item = readLong(3, indexBegin + middle * RECORD_LEN + 4);
		String[] result = getInfo(item + 4);
		ret.setArea(result[0]);
		ret.setIsp(result[1]);
		// The reported IP is the record's start address, not the one queried.
		ret.setIp(long2StringIP(readLong(4, indexBegin + middle * RECORD_LEN)));
		return ret;
	}

	public static IpEntry queryIp(String ip)
	{
		IpTableTool tool = new IpTableTool();
		try
		{
			return tool.search(ip);
		}
		finally
		{
			tool.close();
		}
	}

	public static String long2StringIP(long ip)
	{
		long ip4 = ip >> 0 & 0xff;
		long ip3 = ip >> 8 & 0xff;
		long ip2 = ip >> 16 & 0xff;
		long ip1 = ip >> 24 & 0xff;
		
		return String.valueOf(ip1)+"."+String.valueOf(ip2)+"."+String.valueOf(ip3)+"."+String.valueOf(ip4);
	}

	public static Long stringIP2Long(String ipStr)
	{
		String[] list = ipStr.split("\\.");
		if(list.length != 4)
		{
			System.out.println("IP地址格式错误");
			return -1L;
		}
		
		try
		{
			long ip = Long.parseLong(list[0]) << 24 & 0xff000000;
			ip += Long.parseLong(list[1]) << 16 & 0xff0000;
			ip += Long.parseLong(list[2]) << 8 & 0xff00;
			ip += Long.parseLong(list[3]) << 0 & 0xff;
			
			return ip;
		}
		catch(NumberFormatException e)
		{
			System.out.println("IP地址格式错误");
			return -1L;
		}
	}

	/**
	 * Least significant byte first: bytes 0x10 0x20 with nByte 2 give 0x2010; a count outside 0 to
	 * 4 or a read error gives -1.
	 */
	private long readLong(int nByte, long offset)
	{
		try
		{
			ipDataFile.seek(offset);
			long result = 0;
			if(nByte > 4 || nByte < 0)
			{
				System.out.println("nBit should be 0-4");
				return -1;
			}
			
			for(int i=0;i<nByte;i++)
			{
				// The mask drops sign extension, so byte 0xFF adds 255, not -1.
				result |= ((long)ipDataFile.readByte()) << (8*i) & 0xffL << (8*i);
			}
			return result;
		}
		catch(Exception e)
		{
			logger.error(e, e);
			return -1L;
		}
	}

	/**
	 * Mode 1: the whole {country, area} pair is at the 3-byte pointer that follows; mode 2: only
	 * the country is there and the area follows the pointer; otherwise the byte starts the country
	 * string, with the area after its terminator.
	 */
	private String[] getInfo(long itemStartPos)
	{
		String[] result = {"未知国家", "未知地区"};
		try
		{
			ipDataFile.seek(itemStartPos);
			byte mode = ipDataFile.readByte();
			long offset = itemStartPos;
			long redirPos = 0;
			switch(mode)
			{
			case MODE_1:
				offset = itemStartPos + 1;
				redirPos = readLong(3, offset);
				result = getInfo(redirPos);
				break;
			case MODE_2:
				offset = itemStartPos + 1;
				redirPos = readLong(3, offset);
				result = getInfo(redirPos);
				result[1] = getArea(offset + 3);
				break;
			default:
				offset = itemStartPos;
				int countryLen = getStrLength(offset);
				result[0] = getString(offset, countryLen);
				offset = itemStartPos + countryLen + 1;
				result[1] = getArea(offset);
				break;
			}

			return result;
		}
		catch(Exception e)
		{
			logger.error(e, e);
			return result;
		}
	}

	/**
	 * A leading byte 1 or 2 marks a 3-byte pointer to the string.
	 */
	private String getArea(long offset)
	{
		try
		{
			ipDataFile.seek(offset);
			byte cityMode =  ipDataFile.readByte();
			if(cityMode == MODE_2 || cityMode == MODE_1)
	        {
				offset = readLong(3, offset+1);
	        }
			int cityLen = getStrLength(offset);
			return getString(offset, cityLen);
		}
		catch(Exception e)
		{
			logger.error(e, e);
			return "unknow area";
		}
	}

	/**
	 * Counts bytes before the zero terminator: "ab\0" gives 2.
	 */
	private int getStrLength(long pos)
	{
		try
		{
			ipDataFile.seek(pos);
			long strEnd = pos-1;
			while(ipDataFile.readByte() != 0x00)
			{
				strEnd++;
			}

			return (int)(strEnd - pos + 1);
		}
		catch(Exception e)
		{
			logger.error(e, e);
			return -1;
		}
	}

	
	private String getString(long pos, int len)
	{
		byte[] buf = new byte[len];
		try
		{
			ipDataFile.seek(pos);
			ipDataFile.read(buf);
			return new String(buf, "gbk");
		}
		catch(IOException e)
		{
			logger.error(e, e);
		}

		return null;
	}
}
