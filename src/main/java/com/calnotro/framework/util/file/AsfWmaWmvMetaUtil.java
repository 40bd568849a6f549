/*
 * Reads the header of an ASF (WMA/WMV) file into an AsfWmaWmvMeta holding file properties, stream
 * formats, codec names and content description text. parseFlvMeta checks the leading header GUID,
 * then walks the header's sub-objects in order, each starting with a 16-byte GUID and an 8-byte
 * little-endian size. Known objects are decoded field by field and the rest are skipped by size.
 * The private read helpers share one DataInput, so every call advances the same stream position. A
 * missing file, a wrong first GUID or any exception gives null.
 */
package com.calnotro.framework.util.file;

import com.calnotro.framework.util.JsonEncoder;
import com.calnotro.framework.util.StringUtil;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Logger;

public class AsfWmaWmvMetaUtil {

	private static Logger log = Logger.getLogger(FlvMetaUtil.class);


	/**
	 * Holder filled in place by parseFlvMeta; a field keeps its zero or empty default when the
	 * matching object is absent, so hasAudio and hasVideo tell whether the stream fields were set.
	 */
	public static class AsfWmaWmvMeta {
		//BC19EFC0-5B4D-11CF-A8FD-00805F5C442B Video Media 
		//B7DC0791-A9B7-11CF-8EE6-00C00C205365 ASF Stream Properties Object
		boolean hasVideo = false;
		boolean hasAudio = false;

		//F8699E40-5B4D-11CF-A8FD-00805F5C442B Audio Media 
		int audioNumberOfChannels = 0;
		int audioSamplesPerSecond = 0;
		int audioBytesPerSecond = 0;
		int audioBitsPerSamples = 0;
		int audioCodecId = 0;
		String audioDecodecName = "";
		String audioDecodecDesc = "";

		//BC19EFC0-5B4D-11CF-A8FD-00805F5C442B Video Media 
		int videoWidth = 0;
		int videoHeight = 0;
		//86D15240-311D-11D0-A3A4-00A0C90348F6 Codec List Object 
		String videoDecodecName = "";
		String videoDecodecDesc = "";

		//8CABDCA1-A947-11CF-8EE4-00C00C205365 ASF File Properties Object 
		long fileSize = 0;
		long playDuration = 0;
		long sendDuration = 0;
		long dataPacketsCount = 0;
		long creationDate = 0;
		String fileId = "";

		//75B22633-668E-11CF-A6D9-00AA0062CE6C ASF Content Description Object 
		String title = "";
		String author = "";
		String description = "";
		String copyright = "";
		String rating = "";
		public int getAudioBitsPerSamples() {
			return audioBitsPerSamples;
		}
		public int getAudioBytesPerSecond() {
			return audioBytesPerSecond;
		}
		public int getAudioCodecId() {
			return audioCodecId;
		}
		public String getAudioDecodecDesc() {
			return audioDecodecDesc;
		}
		public String getAudioDecodecName() {
			return audioDecodecName;
		}

		public int getAudioNumberOfChannels() {
			return audioNumberOfChannels;
		}
		public int getAudioSamplesPerSecond() {
			return audioSamplesPerSecond;
		}
		public long getCreationDate() {
			return creationDate;
		}
		public long getDataPacketsCount() {
			return dataPacketsCount;
		}
		public String getFileId() {
			return fileId;
		}
		public long getFileSize() {
			return fileSize;
		}
		public boolean isHasAudio() {
			return hasAudio;
		}
		public boolean isHasVideo() {
			return hasVideo;
		}

		public long getPlayDuration() {
			return playDuration;
		}
		public long getSendDuration() {
			return sendDuration;
		}
		public String getVideoDecodecDesc() {
			return videoDecodecDesc;
		}
		public String getVideoDecodecName() {
			return videoDecodecName;
		}
		public int getVideoHeight() {
			return videoHeight;
		}
		public int getVideoWidth() {
			return videoWidth;
		}
		public String getAuthor() {
			return author;
		}
		public String getCopyright() {
			return copyright;
		}
		public String getDescription() {
			return description;
		}
		public String getRating() {
			return rating;
		}
		public String getTitle() {
			return title;
		}


	}

	private static final String GUID_ASF_Header_Object = "75B22630-668E-11CF-A6D9-00AA0062CE6C";
	//Header object.
	private static final String GUID_ASF_File_Properties_Object = "8CABDCA1-A947-11CF-8EE4-00C00C205365";
	//File properties object.
	private static final String GUID_ASF_Stream_Properties_Object = "B7DC0791-A9B7-11CF-8EE6-00C00C205365";
	//Stream properties object.
	private static final String GUID_ASF_Audio_Media = "F8699E40-5B4D-11CF-A8FD-00805F5C442B";
	//Audio stream.
	private static final String GUID_ASF_Video_Media = "BC19EFC0-5B4D-11CF-A8FD-00805F5C442B";
	//Video stream.
	private static final String GUID_ASF_Codec_List_Object = "86D15240-311D-11D0-A3A4-00A0C90348F6";
	//Codec List object.
	private static final String GUID_ASF_Content_Description_Object = "75B22633-668E-11CF-A6D9-00AA0062CE6C";
	//Content description object.
	private static final int guidSize = 16;
	public static AsfWmaWmvMeta parseFlvMeta(String fileName) {

		return parseFlvMeta (new File(fileName));

	}
	/**
	 * Each branch in the loop must consume exactly its object's bytes, or the next GUID is read
	 * from the wrong position.
	 */
	public static AsfWmaWmvMeta parseFlvMeta(File file) {
		if (!file.exists()) {
			log.error("file not found:" +file);
			return null;
		}

		AsfWmaWmvMeta meta = new AsfWmaWmvMeta();
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);

			DataInput in = new DataInputStream(fin);
			String guid = readGuid(in);
			if (!guid.equalsIgnoreCase(GUID_ASF_Header_Object)) {
				log.error("not asf/wma/wmv file format:" +file);
				return null;
			}

			// ASF integers are little-endian while DataInput reads big-endian, so the size is
			// byte-reversed; the count and two skipped bytes complete the header's fixed 30 bytes
			// (16 + 8 + 4 + 2).
			long headerObjectSize = Long.reverseBytes(in.readLong());
			log.debug("headerObjectSize:" + headerObjectSize);
			int headerObjectNumber = readInt(in);
			log.debug("headerObjectNumber:" + headerObjectNumber);
			in.skipBytes(2);
			for (int i = 0; i < headerObjectNumber; i++) {
				guid = readGuid(in);
				log.debug("guid:" + guid);
				// Each sub-object's size includes its own 24-byte GUID and size prefix, which is
				// why the skips below subtract 24 or more.
				long iBlockSize = Long.reverseBytes(in.readLong());
				if (guid.equalsIgnoreCase(GUID_ASF_File_Properties_Object)) {
					meta.fileId =readGuid(in);
					meta.fileSize = Long.reverseBytes(in.readLong());
					// Creation time comes in 100-nanosecond ticks since 1601; dividing by 10000
					// gives milliseconds and subtracting 11644473600000 moves the origin to 1970,
					// the epoch Date uses. The durations use the same division.
					meta.creationDate = Long.reverseBytes(in.readLong())/10000-11644473600000L;
					log.debug(new Date(meta.creationDate));
					meta.dataPacketsCount = Long.reverseBytes(in.readLong());
					meta.playDuration = Long.reverseBytes(in.readLong())/10000;
					meta.sendDuration = Long.reverseBytes(in.readLong())/10000;
					// The 24 skipped bytes finish the fixed fields, 16 + 5×8 + 24 = 80 bytes after
					// the prefix.
					in.skipBytes(24);
				} else if (guid.equalsIgnoreCase(GUID_ASF_Stream_Properties_Object)) {
					// The stream type GUID comes first and picks how the rest is decoded.
					guid = readGuid(in);
					if (guid.equalsIgnoreCase(GUID_ASF_Audio_Media)) {
						meta.hasAudio = true;
						// Skips 38 bytes to the type-specific data; with the 16 bytes of audio
						// fields, 24 + 16 + 38 + 16 = 94 bytes are used, hence the final skip of
						// iBlockSize-94.
						in.skipBytes(38);
						meta.audioCodecId = readShort(in);
						meta.audioNumberOfChannels = readShort(in);
						meta.audioSamplesPerSecond = readInt(in);
						meta.audioBytesPerSecond = readInt(in);
						in.skipBytes(2);
						meta.audioBitsPerSamples = readShort(in);
						in.skipBytes((int)iBlockSize-94);
					} else if (guid.equalsIgnoreCase(GUID_ASF_Video_Media)) {
						meta.hasVideo = true;
						in.skipBytes(38);
						// Width and height are the first eight type-specific bytes, so 24 + 16 +
						// 38 + 8 = 86 bytes are used before the remainder is skipped.
						meta.videoWidth = readInt(in);
						meta.videoHeight = readInt(in);
						in.skipBytes((int)iBlockSize-86);
					} else {
						// Only the 24-byte prefix and 16-byte type GUID, 40 bytes, have been read
						// here.
						in.skipBytes((int)iBlockSize-40);
					}
				} else if (guid.equalsIgnoreCase(GUID_ASF_Codec_List_Object)) {
					in.skipBytes(16);

					int count = readInt(in);
					log.debug("Codec List Count:" + count);
					for (int j = 0; j < count; j++) {
						int type = readShort(in);
						int length = 0;
						String str = null;
						// These lengths count two-byte characters and go straight to
						// readUnicodeString, unlike the content description's byte lengths; type 1
						// fills the video names, type 2 the audio names, other types are only
						// logged.
						length = readShort(in);
						str = readUnicodeString(in, length);
						if (type == 0x01) {
							meta.videoDecodecName = str;
						} else if (type == 0x02) {
							meta.audioDecodecName = str;
						}
						log.debug("  codecName:" + str);
						length = readShort(in);
						str = readUnicodeString(in, length);
						if (type == 0x01) {
							meta.videoDecodecDesc = str;
						} else if (type == 0x02) {
							meta.audioDecodecDesc = str;
						}
						log.debug("  codecDesc:" + str);
						length = readShort(in);
						log.debug("Codec info length:" + length);
						
						// The codec information is skipped by its byte length.
						in.skipBytes(length);
					}
				} else if (guid.equalsIgnoreCase(GUID_ASF_Content_Description_Object)) {
					// Five byte lengths precede five strings in this fixed order; halving gives
					// characters, e.g. a length of 10 yields 5.
					int titleLength=readShort(in);
					int authorLength=readShort(in);
					int copyrightLength=readShort(in);
					int descriptionLength=readShort(in);
					int ratingLength=readShort(in);
					meta.title = readUnicodeString(in,titleLength/2);
					meta.author = readUnicodeString(in,authorLength/2);
					meta.copyright = readUnicodeString(in,copyrightLength/2);
					meta.description = readUnicodeString(in,descriptionLength/2);
					meta.rating = readUnicodeString(in,ratingLength/2);
				} else {
					
					// Unknown objects are skipped by size minus the 16-byte GUID and 8-byte size
					// already read.
					in.skipBytes((int)iBlockSize-16-8);
				}

			}

		} catch(Exception e) {
			log.error("error:" +e);
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (fin != null) {
					fin.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return meta;
	}





	/**
	 * A read failure is logged, not thrown, and the buffer is formatted by StringUtil as far as it
	 * was filled.
	 */
	private static String readGuid(DataInput in) {
		byte[] bytes = new byte[guidSize];
		try {
			in.readFully(bytes);
		} catch (IOException e) {
			log.error("error:" +e);
			e.printStackTrace();
		}
		return StringUtil.bytes2Guid(bytes);
	}
	/**
	 * Reads length little-endian 16-bit code units, e.g. bytes 41 00 give 'A', then trims, which
	 * also drops trailing NULs; a length of zero or less, or a read error, gives an empty string.
	 */
	private static String readUnicodeString(DataInput in, int length) {
		try {
			if (length <= 0) {
				return "";
			}
			char[] chars = new char[length];
			for (int i = 0; i< length; i++) {
				int ch = in.readUnsignedByte() + (in.readUnsignedByte() << 8);
				chars[i] = (char) ch;
			}
			return new String(chars).trim();
		} catch (IOException e) {
			log.error("error:" +e);
			e.printStackTrace();
			return "";
		}
	}
	/**
	 * Assembles four bytes least significant first: 01 02 00 00 gives 0x0201 = 513, and a top byte
	 * of 0x80 or more makes the result negative. Read errors are logged and the partial sum
	 * returned.
	 */
	private static int readInt(DataInput in) {
		int ret = 0;
		try {
			ret += in.readUnsignedByte();
			ret += in.readUnsignedByte()<<8;
			ret += in.readUnsignedByte()<<16;
			ret += in.readUnsignedByte()<<24;
		} catch (IOException e) {
			log.error("error:" +e);
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Unsigned result from 0 to 65535, e.g. 10 00 gives 16; errors are handled as in readInt.
	 */
	private static int readShort(DataInput in) {
		int ret = 0;
		try {
			ret += in.readUnsignedByte();
			ret += in.readUnsignedByte()<<8;
		} catch (IOException e) {
			log.error("error:" +e);
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Prints the result for a hard-coded file as JSON.
	 */
	public static void main(String[] args) {
		System.out.println(JsonEncoder.encode(AsfWmaWmvMetaUtil.parseFlvMeta("c:/QQDownload/Movies/9_apartment.wmv")));
	}
}
