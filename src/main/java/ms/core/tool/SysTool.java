/*
 * Static helpers for detecting the operating system, checking files and directories, writing UTF-8
 * text and reading encoded lines, indexing into lists of arrays, making UUIDs and random numbers,
 * and computing byte checksums. writeTextFile calls getFilePath and dirExists to create the parent
 * directory before it writes. readTxtFile reads only when fileExists returns 1. Most methods catch
 * exceptions, log them and return a sentinel such as -1, false, null or an empty string, so
 * callers must check the return value.
 */
package ms.core.tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SysTool {
	
	private static Logger logger = LogManager.getLogger(SysTool.class);
	
  	/**
  	 * These are the codes getOSType returns; it returns -1 when os.name matches none of them.
  	 */
  	public static final int WINDOWS = 0;
  	public static final int LINUX = 1;
  	public static final int UNIX = 2;
  	public static final int MAC = 3;
  	public static final int SOLARIS = 4;
  	
  	/** 
  	 * 获取操作系统的类型
  	 * @return int
  	 */
  	public static int getOSType() {
  	     String ret = System.getProperty("os.name").toLowerCase();
  	     // The first substring that matches wins, so a name containing two keywords gets the code
  	     // checked earlier.
  	     if (ret.indexOf("windows") >= 0) return WINDOWS;
  	     if (ret.indexOf("linux") >= 0) return LINUX;
  	     if (ret.indexOf("unix") >= 0) return UNIX;
  	     if (ret.indexOf("mac") >= 0) return MAC;
  	     if (ret.indexOf("solaris") >= 0) return SOLARIS;
  	     return -1;
  	}
  	
	/**
	 * 判断文件是否存在
	 * @param fileName String 完整文件名
	 * @return int  [当fileName为空时：-1;true：1;false:0]
	 */
	public static int fileExists(String fileName) {
		if(StrTool.isBlankStr(fileName)) {
			return -1;
		}
		
		int ret = -1;
		try {
			File file = new File(fileName);
			if (file.exists()) ret = 1;
			else ret = 0;
			file = null;
		}
		catch(Exception e) {
			logger.error(e, e);
		}
		
		return ret;
	}
	
	/**
	 * 写文本的流
	 * @param fileName String 完整文件名
	 * @param content String 文件内容
	 * @return boolean  [成功时：true;失败时：false]
	 */
	public static boolean writeTextFile(String fileName, String content) {
		boolean ret = false;
		try {
			// For a bare file name with no directory part, getParentFile returns null, so
			// getFilePath logs the error and returns an empty string.
			String path = getFilePath(fileName);
			dirExists(path, true);
					
			File file = new File(fileName);
			// Deleting and recreating the file means the append-mode stream starts on an empty
			// file, so old content is replaced rather than extended.
			if (file.exists()) file.delete();
			file.createNewFile();
			try (FileOutputStream out = new FileOutputStream(file, true)) {
				out.write(content.getBytes("UTF-8"));
			}
			ret = true;
		} 
		catch (IOException e) {
			logger.error(e, e);
		}
		
		return ret;
	}
	
	/**
	 * 读取文本文件
	 * @param fileName String 完整文件名
	 * @param encoding String 编码方式
	 * @return List<String>  [成功时：文本行列表;文件不存在或失败时：null]
	 */
	public static List<String> readTxtFile(String fileName, String encoding) {
		List<String> rets = null;
		try {  
            File file = new File(fileName);  
            // A missing file leaves the result null, while an existing empty file gives an empty
            // list.
            if (fileExists(fileName) == 1) {
            	rets = new ArrayList<String>();
                try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding))) {
                	String lineTxt = null;  
                	while ((lineTxt = br.readLine()) != null) { 
                		rets.add(lineTxt);
                	}  
                }
            }  
		   }
		   catch (Exception e) {  
		     logger.error(e, e);  
		     rets = null;
		   }
		return rets;
	}  
	
 	/**
 	 * 检测路径是否存在，当create为true时支持创建目录
 	 * @param path String 路径名
 	 * @param create boolean 不存在时是否创建
 	 * @return int	[异常时：-1;存在：1;不存在:0]
 	 */
	public static int dirExists(String path, boolean create) {
		int ret = -1;
		try {
			File file = new File(path);
			boolean exist = file.exists();
			if (exist) ret = 1;
			else {
				ret = 0;
				// mkdirs also creates missing parent directories; if it fails, the result stays 0.
				if (create){
					if (file.mkdirs())
						ret = 1;
				}
			}
			file = null;
		}
		catch(Exception e) {
			logger.error(e, e);
		}
		
		return ret;
	}
	
	/**
	 * 获取路径
	 * @param fileName String 文件全名
	 * @return String 
	 */
	public static String getFilePath(String fileName) {
		String ret = "";
		try {
			File file = new File(fileName);
			ret = file.getParentFile().getPath();	
			file = null;			
		}
		catch(Exception e) {
			logger.error(e, e);
		}
		
		return ret;
	}
	
	/**
	 * 获取Application的目录
	 * @return String 路径
	 */
	public static String getApplicationPath() {	
	   return System.getProperty("user.dir");
	}
	
	/**
	 * 调控线程
	 * @param millis 	延时毫秒数
	 */
	public static void sleep(long millis) {
    	try {
    		Thread.sleep(millis);
    	}
    	catch (InterruptedException e) {
    		logger.error(e, e);
    		// Sets the interrupt flag again so callers further up can still see the interruption.
    		Thread.currentThread().interrupt();
   	   }
	}
	
	/**
	 * 获取列表中数组数据的值
	 * @param objs	列表数据源
	 * @param row	のObject[]
	 * @param col	のObject[]のcol
	 * @return Object
	 */
	public static Object getListObjectItemValue(List<Object[]> objs, int row, int col) {
		Object ret = null;
		try {
			// An index past the end returns null; for a list of size 2, row 2 fails because 2 > 1.
			// A negative index throws inside the try, which is logged and also gives null.
			if(row > objs.size() - 1) return null;
			Object[] obj = objs.get(row);
			if(col > obj.length - 1) return null;
			ret = obj[col];
		}
		catch(Exception e) {
			logger.error(e, e);
		}
		
		return ret;
	}
	
	/**
	 * 设置列表中数组数据的值
	 * @param objs	列表数据源
	 * @param row	のObject[]
	 * @param col	のObject[]のcol
	 * @param value	设置的值
	 */
	public static void setListObjectItemValue(List<Object[]> objs, int row, int col, Object value) {
		try {
			if(row > objs.size() - 1) return;
			Object[] obj = objs.get(row);
			if(col > obj.length - 1) return;

			// Writes into the stored array itself, so the change shows through the list without
			// putting the element back.
			obj[col] = value;
		}
		catch(Exception e) {
			logger.error(e, e);
		}
	}
	
	/**
	 * 获取UUID，即GUID
	 * @param format	格式化脏字符
	 * @return UUID
	 */
	public static String makeUUID(String format) {
	   String ret = UUID.randomUUID().toString();
	   // The UUID text has four dashes, and each is replaced by format; passing "_" puts
	   // underscores in their place.
	   return ret.replace("-", format);
	}
	
	/**
	 * 生成指定范围内的随机数，含minValue和maxValue
	 * @param minValue	最小值
	 * @param maxValue	最大值
	 * @return int	随机数
	 */ 
	public static int getRandomNum(int minValue, int maxValue) {
		// Truncation makes each integer equally likely: with 1 and 6, Math.random in [0,1) scaled
		// by 6 and shifted gives [1,7), which casts to 1..6.
		return (int)((minValue + Math.random() * (maxValue - minValue + 1)));
	}
	
	/**
	 * 获取字节流校验码
	 * @param buf	字节流
	 * @param len	校验范围数据长度
	 * @return short	取余后的校验码
	 */ 
	public static short getChecksum(byte[] buf, int len) {
		short sum = 0;
        for (int i = 0; i < len; i++) {
        	// Bytes are signed and the short sum may wrap, but only its low 8 bits are used
        	// afterwards. len must not exceed buf.length.
        	sum += buf[i];
        }
        // Inverts the low byte: a sum of 3 gives 3 ^ 0xFF = 0xFC (252).
        sum = (short) ((sum & 0xFF) ^ 0xFF);
        return sum;
	}
	
	/**
	 * 获取字节流校验码，CRC16
	 * @param buf	字节流
	 * @param len	校验范围数据长度
	 * @return short 	0-表示CRC16高位校验码，1-表示CRC16低位校验码
	 */ 
	public static short[] getCRC16(byte[] buf, int len) {
		// Starts at 0. The char casts in the loop keep the value within 0..65535, so index 0 of
		// the result (high byte) and index 1 (low byte) each fall in 0..255.
		int crc16 = 0;

		for (int i = 0; i < len; i++) {
			// Swaps the two bytes of the 16-bit value, then mixes the next input byte in through
			// the shifted XOR steps below.
			crc16 = (char) (crc16 >> 8 | (crc16) << 8);
			crc16 ^= (buf[i] & 0xFF);
			crc16 ^= (char) ((crc16 & 0xFF) >> 4);
			crc16 ^= (char) ((crc16 << 8) << 4);
			crc16 ^= (char) ((crc16 & 0xFF) << 4 << 1);
		}
		short[] ret = new short[2];
		ret[0] = (short)(crc16/256);
		ret[1] = (short)(crc16%256);
		
		return ret;
	}
	
	/**
	 * 深创建目录，以"/"为目录分割符
	 * @param dirPath
	 */
	public static void deepMkDir(String dirPath) {
		String[] pathDirs = dirPath.split("/");
		File file=null;
		// Relative paths are rebuilt from "." and absolute ones from the root. Empty segments from
		// leading or doubled slashes are skipped, so "a//b" creates "./a" and then "./a/b".
		String path=dirPath.startsWith("/") ? "" : ".";
		for(String dir : pathDirs){
			if(!"".equals(dir)){
				path+="/"+dir;
				file=new File(path);
				if(!file.exists()){
					file.mkdirs();
				}
			}
		}
	}
	
	//测试main
	public static void main(String[] args) {
		String data = "AA550600C55000";
		char[] tmp =  data.toCharArray();
		// Parses the hex text two characters per byte and reserves two extra trailing bytes for
		// the CRC.
		byte[] buf = new byte[tmp.length/2+2];
		for(int i=0;i<tmp.length/2;i++){
			buf[i] = (byte) Integer.parseInt(String.copyValueOf(tmp, 2*i, 2), 16); 
		}
    	short[] crc = getCRC16(buf, buf.length-2);
    	// The CRC covers every byte except the last two and is then appended low byte first, high
    	// byte second.
    	buf[buf.length-2] = (byte)crc[1];
    	buf[buf.length-1] = (byte)crc[0];
	}
}
