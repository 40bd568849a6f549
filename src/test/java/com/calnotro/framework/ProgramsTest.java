/*
 * Runs the framework's demo mains with System.out captured and compares what they print. It also
 * feeds the FLV and ASF metadata parsers small files written byte by byte through
 * DataOutputStream, which writes big-endian, so longs and ints are reversed where the ASF layout
 * needs little-endian. captureOut is the shared step: it swaps in a buffer and always restores the
 * real stream. The file tests check the parsed duration, width, flags, file id, size and creation
 * time against the values written.
 */
package com.calnotro.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calnotro.framework.entity.Period;
import com.calnotro.framework.entity.money.Money;
import com.calnotro.framework.util.BinarySearchTree;
import com.calnotro.framework.util.RandomCheckout;
import com.calnotro.framework.util.file.AsfWmaWmvMetaUtil;
import com.calnotro.framework.util.file.AsfWmaWmvMetaUtil.AsfWmaWmvMeta;
import com.calnotro.framework.util.file.FlvMetaUtil;
import com.calnotro.framework.util.file.FlvMetaUtil.FlvMeta;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The framework's own programs, through their mains and parsers.
 */
public class ProgramsTest {

	/**
	 * The finally restores System.out even if the main throws, so later tests print normally. The
	 * stream auto-flushes, so nothing is lost before toString.
	 */
	static String captureOut(Runnable r) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			r.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	@Test
	public void moneyMainFormatsAndExchanges() {
		String out = captureOut(() -> Money.main(null));
		// Carriage returns are removed so the compare holds for either line ending.
		assertEquals("USD $45.67\nRMB ¥78.78\nUSD $10.10\n", out.replace("\r", ""));
	}

	@Test
	public void periodMainRollsWeeksAndTellsBeforeAfter() {
		String out = captureOut(() -> Period.main(null));
		assertTrue(out, out.contains("getCleanWeekPeriod date:2005-05-02 00:00:00 ~ 2005-05-09 00:00:00"));
		assertTrue(out, out.contains("inPeriod:true,before:true,after:true"));
		assertTrue(out, out.contains("getWeekPeriod date:2005-05-03 00:00:00 ~ 2005-05-10 00:00:00\n2005-05-10 00:00:00 ~ 2005-05-17 00:00:00"));
	}

	@Test
	public void binarySearchTreeMainVisitsBreadthFirst() {
		String out = captureOut(() -> BinarySearchTree.main(null));
		// Whitespace is collapsed so only the order of printed values counts: 20 first, then its
		// children 4 and 25, then the next level down.
		assertEquals("sss20 4 25 1 15 31 10 16", out.replaceAll("\\s+", " ").trim());
	}

	@Test
	public void randomCheckoutMainDrawsByWeight() {
		String out = captureOut(() -> RandomCheckout.main(null));
		String[] lines = out.trim().split("\\s+");
		// The first line is the total of the weights: 0.00001 + 0.05 + 0.10 = 0.15001.
		assertEquals("0.15001", lines[0]);
		for (int i = 1; i < lines.length; i++) {
			String[] f = lines[i].split(":");
			// Each further line reads id, a middle field, then frequency. The drawn frequency must
			// land within 0.005 of the weight for id 1, 2, or 0.10 for any other id.
			float expected = f[0].equals("1") ? 0.00001f : f[0].equals("2") ? 0.05f : 0.10f;
			assertEquals(expected, Float.parseFloat(f[2]), 0.005);
		}
	}

	@Test
	public void flvMetaIsReadFromTheScriptTag() throws Exception {
		File f = File.createTempFile("meta", ".flv");
		f.deleteOnExit();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
		// The header gives the signature, a version byte, a flags byte and the header length 9,
		// then a zero previous-tag size.
		out.writeBytes("FLV");
		out.writeByte(1);
		out.writeByte(5);
		out.writeInt(9);
		out.writeInt(0);
		// A tag of type 0x12 with a three-byte data size, four timestamp bytes and a three-byte
		// stream id, followed by the script body.
		out.writeByte(0x12);
		out.write(new byte[] { 0, 0, 100 });
		out.writeInt(0);
		out.write(new byte[] { 0, 0, 0 });
		// An AMF string names the body, then type 8 opens an array declaring 5 entries: duration,
		// keyframes, tags, width and hasVideo.
		out.writeByte(2);
		out.writeShort(10);
		out.writeBytes("onMetaData");
		out.writeByte(8);
		out.writeInt(5);
		out.writeShort(8);
		out.writeBytes("duration");
		out.writeByte(0);
		out.writeDouble(12.5);
		out.writeShort(9);
		out.writeBytes("keyframes");
		out.writeByte(3); // an object holding a strict array of numbers
		out.writeShort(5);
		out.writeBytes("times");
		out.writeByte(0x0a);
		out.writeInt(2);
		out.writeByte(0);
		out.writeDouble(0);
		out.writeByte(0);
		out.writeDouble(6);
		// These three bytes close the keyframes object.
		out.write(new byte[] { 0, 0, 9 });
		out.writeShort(4);
		out.writeBytes("tags");
		// tags is a strict array holding one string, hd.
		out.writeByte(0x0a);
		out.writeInt(1);
		out.writeByte(2);
		out.writeShort(2);
		out.writeBytes("hd");
		out.writeShort(5);
		out.writeBytes("width");
		out.writeByte(0);
		out.writeDouble(640);
		out.writeShort(8);
		out.writeBytes("hasVideo");
		// Type 1 is a boolean, here true.
		out.writeByte(1);
		out.writeByte(1);
		out.close();
		FlvMeta meta = FlvMetaUtil.parseFlvMeta(f);
		assertEquals(12.5, meta.getDuration(), 0);
		assertEquals(640, meta.getWidth());
		assertTrue(meta.isHasVideo());
		// No creator entry was written, so the parser reports "unknown".
		assertEquals("unknown", meta.getCreator());
		// A missing file gives null rather than an exception.
		assertNull(FlvMetaUtil.readFlvMetaMap(new File(f.getPath() + ".missing")));
	}

	/**
	 * Turns the text form of a GUID into its 16 bytes with the first three groups byte-reversed.
	 * As order shows, the first hex pair lands in byte 3.
	 */
	static byte[] guid(String text) {
		String h = text.replace("-", "");
		int[] order = { 3, 2, 1, 0, 5, 4, 7, 6, 8, 9, 10, 11, 12, 13, 14, 15 };
		byte[] b = new byte[16];
		for (int i = 0; i < 16; i++)
			b[order[i]] = (byte) Integer.parseInt(h.substring(i * 2, i * 2 + 2), 16);
		return b;
	}

	@Test
	public void asfCreationDateAndFileIdAreRead() throws Exception {
		File f = File.createTempFile("meta", ".wmv");
		f.deleteOnExit();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
		out.write(guid("75B22630-668E-11CF-A6D9-00AA0062CE6C"));
		// The header object size is a 30-byte header (16-byte GUID, 8-byte size, 4-byte count, 2
		// reserved bytes) plus one 104-byte child.
		out.writeLong(Long.reverseBytes(30 + 104));
		out.writeInt(Integer.reverseBytes(1));
		out.writeShort(0);
		out.write(guid("8CABDCA1-A947-11CF-8EE4-00C00C205365"));
		// The child's 104 bytes are 24 of GUID and size, 16 of file id, five 8-byte values and 24
		// zero bytes at the end.
		out.writeLong(Long.reverseBytes(104));
		out.write(guid("01020304-0506-0708-090A-0B0C0D0E0F10"));
		out.writeLong(Long.reverseBytes(4096));
		long created = 1115078400000L; // 2005-05-03T00:00:00Z
		// Milliseconds are shifted by the added constant and multiplied by 10000, and the parser
		// must undo both to return created.
		out.writeLong(Long.reverseBytes((created + 11644473600000L) * 10000));
		out.writeLong(Long.reverseBytes(7));
		// At 10000 units per millisecond, 300000000 becomes the 30000 asserted below.
		out.writeLong(Long.reverseBytes(300000000L));
		out.writeLong(Long.reverseBytes(310000000L));
		out.write(new byte[24]);
		out.close();
		AsfWmaWmvMeta meta = AsfWmaWmvMetaUtil.parseFlvMeta(f);
		// The id comes back in the same text form that the guid helper took in.
		assertEquals("01020304-0506-0708-090A-0B0C0D0E0F10", meta.getFileId());
		assertEquals(created, meta.getCreationDate());
		assertEquals(4096, meta.getFileSize());
		assertEquals(30000, meta.getPlayDuration());
	}
}
