/*
 * Extracts the onMetaData script values of an FLV file, first as a name-to-value map and then as a
 * typed FlvMeta. readFlvMetaMap reads the file header and the first tag header, requires that tag
 * to be script data (type 0x12), and decodes the AMF0 ECMA array following the onMetaData name.
 * Strings, booleans, numbers and dates go into the map, while nested objects and arrays pass to
 * skipValue. parseFlvMeta then copies known keys from the map, casting numbers from Double. All
 * reads are big-endian on one DataInputStream, so the helpers must run in file order.
 */
package com.calnotro.framework.util.file;

import com.calnotro.framework.util.JsonEncoder;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class FlvMetaUtil {
	private static Logger log = Logger.getLogger(FlvMetaUtil.class);

	/**
	 * Prints the FlvMeta built for a hard-coded file as JSON.
	 */
	public static void main(String[] args) {
		System.out.println(JsonEncoder.encode(parseFlvMeta("d:/temp/test/c.flv")));
	}

	public static FlvMeta parseFlvMeta(String fileName) {

		return parseFlvMeta (new File(fileName));

	}
	/**
	 * AMF0 numbers arrive in the map as Double, so integer fields are truncated, e.g. 44100.0
	 * becomes 44100, while rates and times keep their fractions. A missing key falls back to 0,
	 * false or "unknown".
	 */
	public static FlvMeta parseFlvMeta(File file) {

		Map<String, Object> map = readFlvMetaMap(file);

		FlvMeta meta = new FlvMeta();
		meta.audiocodecid = map.get("audiocodecid")==null?0:((Double)map.get("audiocodecid")).intValue();
		meta.audiosamplerate = map.get("audiosamplerate")==null?0:((Double)map.get("audiosamplerate")).intValue();
		meta.audiosamplesize = map.get("audiosamplesize")==null?0:((Double)map.get("audiosamplesize")).intValue();
		meta.audiosize = map.get("audiosize")==null?0:((Double)map.get("audiosize")).intValue();
		meta.lastkeyframelocation = map.get("lastkeyframelocation")==null?0:((Double)map.get("lastkeyframelocation")).intValue();
		meta.datasize = map.get("datasize")==null?0:((Double)map.get("datasize")).intValue();
		meta.filesize = map.get("filesize")==null?0:((Double)map.get("filesize")).intValue();
		meta.height = map.get("height")==null?0:((Double)map.get("height")).intValue();
		meta.videocodecid = map.get("videocodecid")==null?0:((Double)map.get("videocodecid")).intValue();
		meta.videosize = map.get("videosize")==null?0:((Double)map.get("videosize")).intValue();
		meta.width = map.get("width")==null?0:((Double)map.get("width")).intValue();

		meta.audiodatarate =  map.get("audiodatarate")==null?0:((Double)map.get("audiodatarate")).doubleValue();
		meta.audiodelay =  map.get("audiodelay")==null?0:((Double)map.get("audiodelay")).doubleValue();
		meta.duration =  map.get("duration")==null?0:((Double)map.get("duration")).doubleValue();
		meta.framerate =  map.get("framerate")==null?0:((Double)map.get("framerate")).doubleValue();
		meta.lastkeyframetimestamp =  map.get("lastkeyframetimestamp")==null?0:((Double)map.get("lastkeyframetimestamp")).doubleValue();
		meta.lasttimestamp =  map.get("lasttimestamp")==null?0:((Double)map.get("lasttimestamp")).doubleValue();
		meta.videodatarate =  map.get("videodatarate")==null?0:((Double)map.get("videodatarate")).doubleValue();

		meta.canSeekToEnd =  map.get("canSeekToEnd")==null?false:((Boolean)map.get("canSeekToEnd")).booleanValue();
		meta.hasAudio =  map.get("hasAudio")==null?false:((Boolean)map.get("hasAudio")).booleanValue();
		meta.hasKeyframes =  map.get("hasKeyframes")==null?false:((Boolean)map.get("hasKeyframes")).booleanValue();
		meta.hasMetadata =  map.get("hasMetadata")==null?false:((Boolean)map.get("hasMetadata")).booleanValue();
		meta.hasVideo =  map.get("hasVideo")==null?false:((Boolean)map.get("hasVideo")).booleanValue();
		meta.stereo =  map.get("stereo")==null?false:((Boolean)map.get("stereo")).booleanValue();
		meta.creationdate =  map.get("creationdate")==null?"unknown":(String)map.get("creationdate");
		meta.creator =  map.get("creator")==null?"unknown":(String)map.get("creator");
		meta.metadatacreator =  map.get("metadatacreator")==null?"unknown":(String)map.get("metadatacreator");
		return meta;

	}
	public static Map<String, Object> readFlvMetaMap(String fileName) {
		return readFlvMetaMap(new File(fileName));
	}
	/**
	 * Returns null for a missing file, a wrong signature, a first tag that is not script data, a
	 * non-array value after onMetaData, or any exception; if the first name is not onMetaData the
	 * map comes back empty.
	 */
	public static Map<String, Object> readFlvMetaMap(File file) {
		if (!file.exists()) {
			log.error("file not found:" +file);
			return null;
		}

		Map<String, Object> meta = new HashMap<String, Object>();
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);

			DataInput in = new DataInputStream(fin);
			FlvHeader header = readHeader(in);
			if(!header.flag.equalsIgnoreCase("FLV")) {
				log.error("It is not flv file:" +file);
				return null;
			}
			FlvTag tag = readTag(in);
			if (tag.tagType != 0x12) {
				log.error("no meta :" +file);
				return null;
			}
			int len = 0;
			String key = null;
			// One 1024-byte buffer serves every name and string; a length above 1024 makes
			// readFully throw, and the catch below turns that into null.
			byte[] bytes = new byte[1024];
			byte dataType = in.readByte();
			// Type 2 is a string with a 16-bit length and type 1 takes one signed byte as the
			// length; any other type leaves len at 0 and the name empty.
			if (dataType == 0x02) {
				len = in.readUnsignedShort();
			}
			if (dataType == 0x01) {
				len = in.readByte();
			}
			in.readFully(bytes, 0, len);
			key = new String(bytes, 0, len);
			if (key.equalsIgnoreCase("onMetaData")) {
				dataType = in.readByte();
				if (dataType != 0x08) {
					log.error("error meta :" +file);
					return null;
				}
				// The 32-bit count bounds the loop, so the array's closing empty name and end
				// marker are never read.
				int num = in.readInt();

				// Each entry is a name with a 16-bit length, then a one-byte type and its value.
				for (int i =0; i < num; i++) {
					len = in.readUnsignedShort();
					in.readFully(bytes, 0, len);
					key = new String(bytes, 0, len);
					dataType = in.readByte();
					if (dataType == 0x02) {
						len = in.readUnsignedShort();
						in.readFully(bytes, 0, len);
						String v = new String(bytes, 0, len);
						meta.put(key, v);

					} else if (dataType == 0x01) {
						// Any positive byte reads as true, so 0 and bytes of 0x80 or more read as
						// false.
						int v = in.readByte();
						meta.put(key, v>0?true:false);

					} else if (dataType == 0x00) {
						double v = in.readDouble();
						meta.put(key, v);

					} else if (dataType == 0x0a) {
						// A strict array is skipped value by value.
						skipValue(in, dataType);

					} else if (dataType == 0x0b) {
						// A date is an 8-byte double of milliseconds plus a 2-byte time zone, read
						// and dropped here so the next name starts in place; the map holds only
						// the Double.
						double v = in.readDouble();
						meta.put(key, v);

						in.readUnsignedShort();
					} else {
						// Objects, such as the keyframes table, and other values are skipped whole.
						skipValue(in, dataType);
					}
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
	 * Reads past one AMF0 value of the given type; a type it does not know ends the parse.
	 */
	private static void skipValue(DataInput in, byte dataType) throws IOException {
		// Numbers take 8 bytes and dates 10, the double plus its time zone.
		if (dataType == 0x00 || dataType == 0x0b) {
			in.skipBytes(dataType == 0x00 ? 8 : 10);
		} else if (dataType == 0x01) {
			in.readByte();
		} else if (dataType == 0x02 || dataType == 0x0c) {
			// Strings (0x02) carry a 16-bit length and long strings (0x0c) a 32-bit one, read just
			// before the skip.
			in.skipBytes(dataType == 0x02 ? in.readUnsignedShort() : in.readInt());
		} else if (dataType == 0x03 || dataType == 0x08) {
			// Objects and ECMA arrays share the name/value layout, the array first giving a 4-byte
			// count that is ignored; recursion covers nesting, e.g. object {a: 1} is 00 01 'a', 00
			// and 8 bytes, then 00 00 09.
			if (dataType == 0x08) {
				in.readInt();
			}
			// Named values up to the empty name and the end marker 0x09.
			for (int len = in.readUnsignedShort(); len > 0; len = in.readUnsignedShort()) {
				in.skipBytes(len);
				skipValue(in, in.readByte());
			}
			in.readByte();
		} else if (dataType == 0x0a) {
			// Strict array values have no names; the 32-bit count gives how many follow.
			for (int n = in.readInt(); n > 0; n--) {
				skipValue(in, in.readByte());
			}
		} else if (dataType != 0x05 && dataType != 0x06) {
			throw new IOException("unknown AMF type:" + dataType);
		}
	}

	/**
	 * parseFlvMeta overwrites every field, so these initial values show only on instances built
	 * elsewhere.
	 */
	public static class FlvMeta {
		String creator = "";
		String metadatacreator = "";
		String creationdate = "unknown";
		boolean hasKeyframes = false;
		boolean hasVideo = false;
		boolean hasAudio = false;
		boolean hasMetadata = false;
		boolean canSeekToEnd = false;
		boolean stereo = false;
		int datasize = 0;
		int videosize = 0;
		int audiosize = 0;
		int videocodecid = 0;
		int width = 0;
		int height = 0;
		int audiocodecid = 0;
		int audiosamplerate = 0;
		int audiosamplesize = 0;
		int filesize = 0;
		int lastkeyframelocation = 0;
		double framerate = 0;
		double duration = 0;
		double videodatarate = 0;
		double audiodatarate = 0;
		double lasttimestamp = 0;
		double lastkeyframetimestamp = 0;
		double audiodelay = 0;
		public int getAudiocodecid() {
			return audiocodecid;
		}
		public double getAudiodatarate() {
			return audiodatarate;
		}
		public double getAudiodelay() {
			return audiodelay;
		}
		public int getAudiosamplerate() {
			return audiosamplerate;
		}
		public int getAudiosamplesize() {
			return audiosamplesize;
		}
		public int getAudiosize() {
			return audiosize;
		}
		public boolean isCanSeekToEnd() {
			return canSeekToEnd;
		}
		public String getCreationdate() {
			return creationdate;
		}
		public String getCreator() {
			return creator;
		}
		public int getDatasize() {
			return datasize;
		}
		public double getDuration() {
			return duration;
		}
		public int getFilesize() {
			return filesize;
		}
		public double getFramerate() {
			return framerate;
		}
		public boolean isHasAudio() {
			return hasAudio;
		}
		public boolean isHasKeyframes() {
			return hasKeyframes;
		}
		public boolean isHasMetadata() {
			return hasMetadata;
		}
		public boolean isHasVideo() {
			return hasVideo;
		}
		public int getHeight() {
			return height;
		}
		public int getLastkeyframelocation() {
			return lastkeyframelocation;
		}
		public double getLastkeyframetimestamp() {
			return lastkeyframetimestamp;
		}
		public double getLasttimestamp() {
			return lasttimestamp;
		}
		public String getMetadatacreator() {
			return metadatacreator;
		}

		public boolean isStereo() {
			return stereo;
		}
		public int getVideocodecid() {
			return videocodecid;
		}
		public double getVideodatarate() {
			return videodatarate;
		}
		public int getVideosize() {
			return videosize;
		}
		public int getWidth() {
			return width;
		}

	}

	/**
	 * Values read by readHeader: the three signature characters, version, flags byte and the
	 * header's own length.
	 */
	private static class FlvHeader {
		String flag;
		byte version;
		byte media;
		long size;
		public String getFlag() {
			return flag;
		}
		public byte getMedia() {
			return media;
		}
		public long getSize() {
			return size;
		}
		public byte getVersion() {
			return version;
		}

	}

	/**
	 * Values read by readTag: the four-byte previous-tag size, then the tag header.
	 */
	private static class FlvTag {
		long preTagSize;
		byte tagType;
		int tagSize;
		long stamp;
		int streamId;
		public long getPreTagSize() {
			return preTagSize;
		}
		public long getStamp() {
			return stamp;
		}
		public int getStreamId() {
			return streamId;
		}
		public int getTagSize() {
			return tagSize;
		}
		public byte getTagType() {
			return tagType;
		}
	}
	/**
	 * Reads 15 bytes big-endian; the three-byte size and stream id are a 16-bit value times 256
	 * plus one byte, e.g. 00 01 2C gives 1*256+44 = 300. Read errors are logged and the partly
	 * filled tag returned, and a type never read stays 0 and fails the caller's 0x12 check.
	 */
	private static FlvTag readTag(DataInput in) {
		FlvTag tag = new FlvTag();
		try {
			tag.preTagSize = in.readInt();
			tag.tagType = in.readByte();
			tag.tagSize = (in.readUnsignedShort())*256 + in.readUnsignedByte();
			tag.stamp = in.readInt();
			tag.streamId = (in.readUnsignedShort())*256 + in.readUnsignedByte();
		} catch (IOException e) {
			log.error("error:" +e);
			e.printStackTrace();
		}
		return tag;
	}
	/**
	 * A header length above 9 has the excess skipped, so the stream is left at the first
	 * previous-tag size that readTag expects.
	 */
	private static FlvHeader readHeader(DataInput in) {
		FlvHeader header = new FlvHeader();
		try {
			byte[] buf = new byte[3];
			in.readFully(buf);
			header.flag = new String(buf);
			header.version =  in.readByte();
			header.media = in.readByte();
			header.size = in.readInt();
			if (header.size > 0x09) {
				in.skipBytes((int)header.size - 0x09);
			}
		} catch (IOException e) {
			log.error("error:" +e);
			e.printStackTrace();
		}
		return header;
	}
}
