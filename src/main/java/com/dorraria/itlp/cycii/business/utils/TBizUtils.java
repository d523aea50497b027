/*
 * Static helpers used across the business code: null-tolerant comparison and string handling, MD5
 * and hex text, DES encryption of a stream, byte order mark detection, reading and writing file
 * text, recursive deletion and logging to the Android log. Stream helpers read in fixed-size
 * buffers until end of stream. readFileText runs getStreamCharSet before building its reader, so a
 * detected mark overrides the caller's charset. The only shared state is the static debug switch,
 * set by setDebugLogEnabled and read by DLog. Most helpers report failure as null or false, but
 * desEncode and getStreamCharSet throw.
 */
package com.dorraria.itlp.cycii.business.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.type.TResPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PushbackInputStream;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 公用方法集
 */
public final class TBizUtils{
	
	/** 空字符串 */
	public static final String EmptyString = "";
	
	/** 测试日志 */
	private static boolean FDebugLogEnabled = false;
	
	/**
	 * 比较对象
	 * @param aL 左操作者
	 * @param aR 右操作者
	 * @return 结果
	 */
	public static boolean equalsObject(Object aL, Object aR){
		// Identity covers the both-null case; a null left with a non-null right is false,
		// otherwise the left object's equals decides.
		if(aL == aR){
			return true;
		}
		if(aL == null){
			return false;
		}
		return aL.equals(aR);
	}
	
	/**
	 * 获取对象在数组中的顺序值
	 * @param aArray 数组
	 * @param aObj 对象
	 * @return 顺序值
	 */
	public static int indexOfArray(Object[] aArray, Object aObj){
		// Matching uses aObj.equals, so null elements never match, a null target or array gives
		// -1, and with duplicates the first index wins.
		if(aObj == null){
			return -1;
		}
		if(aArray == null){
			return -1;
		}
		int mIndex = 0;
		for(Object mObj : aArray){
			if(aObj.equals(mObj)){
				return mIndex;
			}
			mIndex += 1;
		}
		return -1;
	}
	
	/**
	 * 字符串非空，当其为Null时，转换为空
	 * @param aString 字符串
	 * @return 使用
	 */
	public static String stringOfNotNull(String aString){
		if(aString == null){
			return EmptyString;
		}else{
			return aString;
		}
	}
	
	/**
	 * 是否空字符串
	 * @param aString 字符串
	 * @return 使用检测
	 */
	public static boolean isEmptyString(String aString){
		return ((aString == null)||(aString.length() == 0));
	}
	
	/**
	 * 是否相同字符串
	 * @param aLeft 左字符串
	 * @param aRight 右字符串
	 * @return 是否相同
	 */
	public static boolean isSameString(String aLeft, String aRight){
		// Two nulls count as the same, exactly one null as different; isSameText below follows the
		// same rule but ignores case.
		boolean mResult = false;
		if(aLeft == aRight){
			mResult = true;
		}else{
			if((aLeft != null)&&(aRight != null)){
				mResult = aLeft.equals(aRight);
			}
		}
		return mResult;
	}
	
	/**
	 * 是否相同文本（忽略大小写）
	 * @param aLeft 左字符串
	 * @param aRight 右字符串
	 * @return 是否相同
	 */
	public static boolean isSameText(String aLeft, String aRight){
		boolean mResult = false;
		if(aLeft == aRight){
			mResult = true;
		}else{
			if((aLeft != null)&&(aRight != null)){
				mResult = aLeft.equalsIgnoreCase(aRight);
			}
		}
		return mResult;
	}
	
	/**
	 * 字串
	 * @param aStr 原始字串
	 * @param aStart 起始位置（从0开始）
	 * @param aCount 字数
	 * @return 字串
	 */
	public static String substring(String aStr, int aStart, int aCount){
		// Returns null rather than throwing for a null string, a negative start, a non-positive
		// count or a start at or past the end.
		if(aStr == null){
			return null;
		}
		if(aStart < 0){
			return null;
		}
		if(aCount <= 0){
			return null;
		}
		if(aStart >= aStr.length()){
			return null;
		}
		// The count is clipped to the characters left: for "abcdef", start 4, count 5, the sum 9
		// exceeds 6, so the end is 4 + 2 = 6 and the result is "ef".
		int mEnd = aStart;
		mEnd += ((aStart + aCount) > aStr.length()) ? (aStr.length() - aStart) : aCount;
		return aStr.substring(aStart, mEnd);
	}
	
	/**
	 * 获取GUID字符串
	 * @return 结果
	 */
	public static String stringOfGuid(){
		String mId = UUID.randomUUID().toString();
		if(mId == null){
			mId = null;
		}
		return mId;
	}
	
	/**
	 * 获取指定时间的内容
	 * @param aDateFormat 时间格式
	 * @param aDate 时间
	 * @return 结果
	 */
	public static String stringOfDate(DateFormat aDateFormat, Date aDate){
		if((aDate == null)||(aDateFormat == null)){
			return null;
		}
		return aDateFormat.format(aDate);
	}
	
	/**
	 * 读取输入流文本
	 * @param aInputStream 输入流
	 * @param aCharsetName 字符集名
	 * @return 文本
	 */
	public static String inputStreamToString(InputStream aInputStream, String aCharsetName){
		String mResult = null;
		try{
			// Any failure, including an unknown charset name, ends in the catch and yields null;
			// an empty stream yields an empty string.
			InputStreamReader mReader = new InputStreamReader(aInputStream, aCharsetName);
			try{
				StringBuffer mSb = new StringBuffer(1024);
				char[] mBuffer = new char[1024];
				for(;;){
					int mLen = mReader.read(mBuffer);
					if(mLen == -1){
						mResult = mSb.toString();
						break;
					}
					mSb.append(mBuffer, 0, mLen);
				}
			}finally{
				// Closing the reader also closes aInputStream, so the caller cannot read from it
				// afterwards.
				mReader.close();
			}
		}catch(Exception mE){
			mResult = null;
		}
		return mResult;
	}
	
	/**
	 * 计数md5的字符串
	 * @param aString 文本
	 * @param aCharsetName 编码
	 * @return 结果
	 */
	public static String md5String(String aString, String aCharsetName){
		String mResult = null;
		try{
			MessageDigest mMd5 = MessageDigest.getInstance("MD5");
			// A null text or an unknown charset throws an exception that is swallowed, so the
			// result stays null.
			byte[] mByteArray = aString.getBytes(aCharsetName);
			byte[] mResultByteArray = mMd5.digest(mByteArray);
			StringBuffer mSb = new StringBuffer();
			for(int i = 0; i < mResultByteArray.length; i++){
				// Each digest byte becomes two characters, high nibble first, so the 16-byte
				// digest gives a 32-character string.
				int mValue = mResultByteArray[i] & 0xFF;
				int mHigh = mValue >>> 4;
				int mLow = mValue & 0x0f;
				mSb.append((char)((mHigh < 10) ? 48 + mHigh : 55 + mHigh));
				mSb.append((char)((mLow < 10) ? 48 + mLow : 55 + mLow));
			}
			mResult = mSb.toString();
		}catch(Exception mE){
		}
		return mResult;
	}
	

	/** 
     * 将byte转为16进制 
     * @param aByte   --byte数组
     * @return        --16进制字符串
     */  
	public static String byte2HexStr(byte[] aByte) {  
    	StringBuilder d = new StringBuilder();
        for (int i = 0; i < aByte.length; i++)
        {
            // Masking with 0xFF keeps negative bytes positive, and values below 16 get a leading
            // zero, so 0x0A becomes "0A" after upper-casing.
            String hex = Integer.toHexString(aByte[i] & 0xFF);
            if (hex.length() == 1)
            {
                //补零
                d.append("0").append(hex);
            }
            else
                d.append(hex);
        } 
        return d.toString().toUpperCase(Locale.getDefault());
    }
	
	/**
	 * Encrypts everything read from aIs with DES in ECB mode with PKCS5 padding and writes the
	 * result to aOs. The key is the ASCII bytes of aKey. Neither stream is closed, aOs is only
	 * flushed, and every exception reaches the caller.
	 */
	@SuppressLint("TrulyRandom")
	public static void desEncode(String aKey, InputStream aIs, OutputStream aOs) throws Exception{
    	byte[] mKeyByte = aKey.getBytes("ASCII");
    	SecretKeySpec mKey = new SecretKeySpec(mKeyByte, "DES");
    	Cipher mCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
    	mCipher.init(Cipher.ENCRYPT_MODE, mKey);
    	byte[] mInBuffer = new byte[4096];
    	byte[] mOutBuffer = new byte[4096];
    	for(;;){
    		// A read of 0 or -1 ends the loop; update can emit fewer bytes than it takes, because
    		// it holds back a partial cipher block.
    		int mInLength = aIs.read(mInBuffer);
    		if(mInLength <= 0){
    			break;
    		}
    		int mOutLength = mCipher.update(mInBuffer, 0, mInLength, mOutBuffer);
    		if(mOutLength > 0){
        		aOs.write(mOutBuffer, 0, mOutLength);
    		}
    	}
		// doFinal emits the held-back bytes plus padding, so the output ends on a whole block;
		// without this call the tail of the input would be lost.
		int mOutLength = mCipher.doFinal(mOutBuffer, 0);
		if(mOutLength > 0){
    		aOs.write(mOutBuffer, 0, mOutLength);
		}
		aOs.flush();
    }
	
	/**
	 * 获取异常的字符串
	 * @param aE 异常
	 * @return 结果
	 */
	public static String stringByException(Throwable aE){
		// Gives the simple class name, followed by ": " and the message when that is non-empty,
		// for example "IOException: no space"; aE must not be null.
		String mMsg = aE.getMessage();
		String mName = aE.getClass().getSimpleName();
		if(!isEmptyString(mMsg)){
			mName = mName + ": " + mMsg;
		}
		return mName;
	}
	
	/**
	 * 获取输入流的字符集
	 * <br>如果字符集未知，则返回的内容为null
	 * @param aStream 输入流
	 * @return 字符集
	 */
	public static String getStreamCharSet(PushbackInputStream aStream) throws IOException{
		// The pushback buffer must hold at least 3 bytes. A recognised mark is consumed, so the
		// next read starts at the text; otherwise every real byte read is pushed back and the
		// result is null.
		String mCharset = null;
		if(aStream != null){
			int mByte1 = aStream.read();
			// These are the byte order marks: EF BB BF for UTF-8, FE FF for UTF-16 big-endian and
			// FF FE for UTF-16 little-endian.
			if(mByte1 == 0xEF){
				int mByte2 = aStream.read();
				if(mByte2 == 0xBB){
					int mByte3 = aStream.read();
					if(mByte3 == 0xBF){
						mCharset = "UTF8";
					}else{
						// 逆序回退，保持原有字节顺序
						if(mByte3 != -1){
							aStream.unread(mByte3);
						}
						aStream.unread(mByte2);
						aStream.unread(mByte1);
					}
				}else{
					// End of stream (-1) is never pushed back, only bytes that were actually read.
					if(mByte2 != -1){
						aStream.unread(mByte2);
					}
					aStream.unread(mByte1);
				}
			}else if(mByte1 == 0xFE){
				int mByte2 = aStream.read();
				if(mByte2 == 0xFF){
					mCharset = "UTF-16BE";
				}else{
					if(mByte2 != -1){
						aStream.unread(mByte2);
					}
					aStream.unread(mByte1);
				}
			}else if(mByte1 == 0xFF){
				int mByte2 = aStream.read();
				if(mByte2 == 0xFE){
					mCharset = "UTF-16LE";
				}else{
					if(mByte2 != -1){
						aStream.unread(mByte2);
					}
					aStream.unread(mByte1);
				}
			}else if(mByte1 != -1){
				aStream.unread(mByte1);
			}
		}
		return mCharset;
	}
	
	/**
	 * 获取间隔时间（ms）
	 * @param aL 起始时间
	 * @param aR 终止时间
	 * @return 间隔时间
	 */
	public static long dateInterval(Date aL, Date aR){
		// A null date counts as time 0; the result is aR minus aL, so 1000 ms to 4000 ms gives
		// 3000, and it is negative when aR is the earlier date.
		long mL = 0;
		long mR = 0;
		if(aL != null){
			mL = aL.getTime();
		}
		if(aR != null){
			mR = aR.getTime();
		}
		return mR - mL;
	}

	public static String md5String(InputStream aInputStream){
		return null;
	}
	
	/**
	 * 写文件文本内容
	 * @param aFile 文件
	 * @param aText 文本内容
	 * @param aCharset 字符集
	 * @return 操作结果
	 */
	public static boolean writeFileText(File aFile, String aText, String aCharset){
		boolean mResult = false;
		OutputStream mOutputStream;
		try{
			// FileOutputStream replaces any existing content; a file that cannot be opened returns
			// false.
			mOutputStream = new FileOutputStream(aFile);
		}catch(FileNotFoundException mE1){
			return mResult;
		}
		try{
			OutputStreamWriter mWriter;
			// A null or empty charset falls back to the platform default encoding.
			if(isEmptyString(aCharset)){
				mWriter = new OutputStreamWriter(mOutputStream);
			}else{
				mWriter = new OutputStreamWriter(mOutputStream, aCharset);
			}
			try{
				mWriter.write(aText);
				mWriter.flush();
			}finally{
				mWriter.close();
			}
			mResult = true;
		}catch(IOException mE2){
		}
		return mResult;
	}
	
	/**
	 * 读取文件文本
	 * @param aFile 文件
	 * @param aCharset 字符集
	 * @return 详细内容
	 */
	public static TReadFileTextResult readFileText(File aFile, String aCharset){
		InputStream mInputStream;
		try{
			mInputStream = new FileInputStream(aFile);
		}catch(FileNotFoundException mE1){
			return new TReadFileTextResult(false, null);
		}
		try{
			// 回退缓冲需容纳BOM检测时读取的最多3个字节
			PushbackInputStream mPushbackInputStream = new PushbackInputStream(mInputStream, 3);
			// A byte order mark, when found, overrides aCharset and has already been skipped.
			String mCharset = TBizUtils.getStreamCharSet(mPushbackInputStream);
			if(mCharset ==  null){
				mCharset = aCharset;
			}
			InputStreamReader mReader;
			// With neither a mark nor aCharset, the platform default charset is used.
			if(TBizUtils.isEmptyString(mCharset)){
				mReader = new InputStreamReader(mPushbackInputStream);
			}else{
				mReader = new InputStreamReader(mPushbackInputStream, mCharset);
			}
			StringBuilder mSb = new StringBuilder(4096);
			try{
				char[] mBuffer = new char[1024];
				for(;;){
					int mLen = mReader.read(mBuffer);
					if(mLen == -1){
						break;
					}
					mSb.append(mBuffer, 0, mLen);
				}
			}finally{
				mReader.close();
			}
			// A true result carries the text; both failure paths give false with null text.
			return new TReadFileTextResult(true, mSb.toString());
		}catch(IOException mE2){
			return new TReadFileTextResult(false, null);
		}
	}
	
	/**
	 * 删除目录
	 * @param aFile 目录文件
	 * @return 操作结果
	 */
	public static boolean deleteDirectory(File aFile){
		// A path that does not exist counts as deleted. Directories are emptied depth first, and
		// the first child that cannot be deleted ends the walk with false, leaving the remaining
		// entries in place.
		boolean mDeleted = true;
		if(aFile.exists()){
			if(aFile.isFile()){
				mDeleted = aFile.delete();
			}else{
				if(aFile.isDirectory()){
					File[] aFiles = aFile.listFiles();
					for(int i = 0; i < aFiles.length; i++){
						if(!deleteDirectory(aFiles[i])){
							return false;
						}
					}
				}
				mDeleted = aFile.delete();
			}
		}
		return mDeleted;
	}
	
	/**
	 * 设置启动Debug日志
	 * @param aEnabled 是否
	 */
	public static void setDebugLogEnabled(boolean aEnabled){
		// This switch is process-wide, read by every DLog call, and starts disabled.
		FDebugLogEnabled = aEnabled;
	}
	
	/**
	 * 显示Debug日志
	 * @param aFormat 格式内容
	 * @param aArgs 参数
	 */
	public static void DLog(String aFormat, Object... aArgs){
		// aArgs is null only when a null array is passed explicitly. A call with no extra
		// arguments passes an empty array, so the text still goes through String.format and a
		// literal percent sign must be escaped.
		if(FDebugLogEnabled){
			if(aArgs == null){
				Log.d("log", aFormat);
			}else{
				Log.d("log", String.format(Locale.getDefault(), aFormat, aArgs));
			}
		}
	}
	
	/**
	 * 显示信息日志（始终输出）
	 * @param aFormat 格式内容
	 * @param aArgs 参数
	 */
	public static void ALog(String aFormat, Object... aArgs){
		// Unlike DLog, this ignores the debug switch and logs at info level under the same tag.
		if(aArgs == null){
			Log.i("log", aFormat);
		}else{
			Log.i("log", String.format(Locale.getDefault(), aFormat, aArgs));
		}
	}

	/**
	 * 获取资源访问器访问资源的顺序值
	 * @param aVisitor 访问器
	 * @param aPath 资源路径
	 * @return 顺序值0以上，没找到-1
	 */
	public static int indexOfVisitor(IResVisitor aVisitor, TResPath aPath){
		if(aPath == null){
			return -1;
		}
		if(aVisitor == null){
			return -1;
		}
		// Each index is selected with moveTo and compared to current() through aPath.equals;
		// indices where moveTo fails are skipped, and the first match is returned.
		int mCount = aVisitor.count();
		for(int i = 0; i < mCount; i++){
			if(aVisitor.moveTo(i)){
				if(aPath.equals(aVisitor.current())){
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * 读取文本文件的结果
	 */
	public static final class TReadFileTextResult{
		
		/** 结果 */
		public final boolean Result;
		
		/** 文本 */
		public final String Text;
		
		/** 构造函数 */
		public TReadFileTextResult(boolean aResult, String aText){
			Result = aResult;
			Text = aText;
		}
		
	}

}
