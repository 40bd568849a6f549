/*
 * Exercises a set of utilities: the chunked MD4 file hash, JSON round trips of a bean, text date
 * parsing, the chunked loop handlers with and without a pool, the simple thread pool's wait, and
 * the message fallbacks of BusinessRuntimeException. The MD4 test builds its expected chunked hash
 * by hand with the Bouncy Castle MD4Digest.
 */
package com.calnotro.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calnotro.framework.base.util.ChunkLoopHandler;
import com.calnotro.framework.base.util.LoopHandler;
import com.calnotro.framework.base.util.SmartChunkLoopHandler;
import com.calnotro.framework.exception.BusinessRuntimeException;
import com.calnotro.framework.util.emulehash.MD4Factory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.atomic.AtomicInteger;

import org.bouncycastle.crypto.digests.MD4Digest;
import org.junit.Test;

public class UtilTest {

	@Test
	public void md4HashesSmallAndChunkedFiles() throws Exception {
		File f = File.createTempFile("md4", ".bin");
		f.deleteOnExit();
		// Hashes the newly created file before anything is written to it.
		assertEquals("31d6cfe0d16ae931b73c59d7e0c089c0", MD4Factory.getInstance().addFile(f));
		FileOutputStream out = new FileOutputStream(f);
		out.write("abc".getBytes("US-ASCII"));
		out.close();
		assertEquals("a448017aaf21d8525fc10ae87aa6729d", MD4Factory.getInstance().add("abc"));
		// A string, a URL and a file path holding the same three bytes must give the same digest.
		assertEquals("a448017aaf21d8525fc10ae87aa6729d", MD4Factory.getInstance().addURL(f.toURI().toString()));

		// two chunks: the MD4 of the two chunk digests
		byte[] data = new byte[9728000 + 5];
		Arrays.fill(data, (byte) 'x');
		out = new FileOutputStream(f);
		out.write(data);
		out.close();
		// The expected hash is the MD4 of the first 9728000 bytes and the MD4 of the 5 bytes left
		// over, then the MD4 of those two 16-byte digests. doFinal resets the digest, so one
		// MD4Digest serves all three steps.
		byte[] d1 = new byte[16], d2 = new byte[16], all = new byte[16];
		MD4Digest md = new MD4Digest();
		md.update(data, 0, 9728000);
		md.doFinal(d1, 0);
		md.update(data, 9728000, 5);
		md.doFinal(d2, 0);
		md.update(d1, 0, 16);
		md.update(d2, 0, 16);
		md.doFinal(all, 0);
		StringBuilder hex = new StringBuilder();
		// & 0xff gives the unsigned value 0 to 255, printed as two lowercase hex digits.
		for (byte b : all)
			hex.append(String.format("%02x", b & 0xff));
		assertEquals(hex.toString(), MD4Factory.getInstance().addFile(f.getPath()));
	}

	public static class Bean {
		private String name;
		private Date created;
		private List<String> tags;
		private Map<String, Object> extra;
		private String[] codes;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public Date getCreated() { return created; }
		public void setCreated(Date created) { this.created = created; }
		public List<String> getTags() { return tags; }
		public void setTags(List<String> tags) { this.tags = tags; }
		public Map<String, Object> getExtra() { return extra; }
		public void setExtra(Map<String, Object> extra) { this.extra = extra; }
		public String[] getCodes() { return codes; }
		public void setCodes(String[] codes) { this.codes = codes; }
	}

	@Test
	public void jsonRoundTripsABean() {
		Bean bean = new Bean();
		// The quotes and the newline check that the encoder escapes them and the decoder restores
		// them.
		bean.setName("a \"quoted\"\nname");
		bean.setCreated(new Date(1000L));
		bean.setTags(new ArrayList<String>(Arrays.asList("x", "y")));
		Map<String, Object> extra = new HashMap<String, Object>();
		extra.put("n", 3);
		extra.put("ok", true);
		bean.setExtra(extra);
		bean.setCodes(new String[] { "a", "b" });
		String json = JsonEncoder.encode(bean);
		Bean back = JsonDecoder.decode(json, Bean.class);
		assertEquals(bean.getName(), back.getName());
		assertEquals(bean.getCreated(), back.getCreated());
		assertEquals(bean.getTags(), back.getTags());
		assertEquals(Arrays.asList("a", "b"), Arrays.asList(back.getCodes()));
		assertEquals(true, back.getExtra().get("ok"));
		// A number in an untyped map may come back as any Number type, so only the int value is
		// compared.
		assertEquals(3, ((Number) back.getExtra().get("n")).intValue());
		// Boxed arrays, primitive arrays and null encode as compact JSON with no spaces.
		assertEquals("[1,\"s\",null,[true]]", JsonEncoder.encode(new Object[] { 1, "s", null, new boolean[] { true } }));
	}

	@Test
	public void jsonDatesInTextFormsAreParsed() {
		Bean back = JsonDecoder.decode("{\"created\":\"2005-05-03 10:20:30\"}", Bean.class);
		assertEquals(DateUtil.parseDate("2005-05-03 10:20:30", "yyyy-MM-dd HH:mm:ss"), back.getCreated());
		// The test expects null when the pattern covers only part of the text.
		assertNull(DateUtil.parseDate("2005-05-03 10:20:30", "yyyy-MM-dd"));
	}

	@Test
	public void loopHandlersCoverEveryIndexOnce() {
		// Both handlers run over indices 3 to 102, once without a pool and once with one. Each
		// pass counts every index from 3 exactly twice and 0 to 2 never.
		for (final boolean pool : new boolean[] { false, true }) {
			// Atomic counters, because pooled handlers may run their ranges on several threads.
			final AtomicIntegerArray seen = new AtomicIntegerArray(103);
			List<LoopHandler> handlers = new ArrayList<LoopHandler>();
			handlers.add(new ChunkLoopHandler(3, 103, 4, pool) {
				public void loopDoRange(int start, int end) {
					for (int i = start; i < end; i++)
						seen.incrementAndGet(i);
				}
			});
			handlers.add(new SmartChunkLoopHandler(3, 103, 3, pool) {
				public void loopDoRange(int start, int end) {
					for (int i = start; i < end; i++)
						seen.incrementAndGet(i);
				}
			});
			for (LoopHandler h : handlers)
				h.loopProcess();
			for (int i = 0; i < 103; i++)
				assertEquals("index " + i, i < 3 ? 0 : 2, seen.get(i));
		}
	}

	@Test
	public void threadPoolWaitsForEveryTask() {
		SimpleThreadPool pool = new SimpleThreadPool();
		// The maximum is set below the core size; the test still expects every task to run.
		pool.setMaximumPoolSize(2);
		pool.setCorePoolSize(3);
		final AtomicInteger done = new AtomicInteger();
		for (int i = 0; i < 20; i++) {
			pool.execute(() -> {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
				done.incrementAndGet();
			});
		}
		pool.waitCompleted();
		assertEquals(20, done.get());
		// waitCompleted works again for tasks submitted after an earlier wait.
		pool.execute(() -> done.incrementAndGet());
		pool.waitCompleted();
		assertEquals(21, done.get());
		pool.shutdown();
	}

	@Test
	public void exceptionMessagesFallBackToTheErrorCode() {
		BusinessRuntimeException e = new BusinessRuntimeException("err.code", new Object[] { 1 });
		// With no message given, the code itself is the message. A given default message takes its
		// place, and a wrapped cause's message appears in the text.
		assertEquals("err.code", e.getMessage());
		assertEquals(1, e.getArgs()[0]);
		assertEquals("default", new BusinessRuntimeException("err.code", "default").getMessage());
		Exception cause = new IllegalStateException("inner");
		assertTrue(new BusinessRuntimeException(cause).getMessage().contains("inner"));
		assertFalse(new BusinessRuntimeException("c", cause).getCause() == null);
	}
}
