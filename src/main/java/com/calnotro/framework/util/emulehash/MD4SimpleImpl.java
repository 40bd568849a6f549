/*
 * Computes the eMule hash of text, a file or the content of a URL by streaming the input through
 * two MD4 digests. The first digests each chunk, and each chunk's 16-byte result is fed into the
 * second. The input stream is closed after reading. A lone chunk's digest is returned as it is;
 * the outer digest is used only when there are two or more chunks.
 */
package com.calnotro.framework.util.emulehash;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * The eMule (ed2k) hash: the MD4 of each 9,728,000-byte chunk, and when there is more than one
 * chunk the MD4 of the chunk digests; 32 hex digits.
 */
public class MD4SimpleImpl implements IMD4 {
	public static final int CHUNK_SIZE = 9728000;

	public String add(String s) throws Exception {
		return hash(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)));
	}

	public String addFile(String s) throws Exception {
		return addFile(new File(s));
	}

	public String addFile(File file) throws Exception {
		return hash(new FileInputStream(file));
	}

	public String addURL(String s) throws Exception {
		return hash(new URL(s).openStream());
	}

	private String hash(InputStream in) throws IOException {
		MD4Digest chunk = new MD4Digest();
		MD4Digest all = new MD4Digest();
		byte[] digest = new byte[16];
		byte[] buf = new byte[8192];
		int chunks = 0;
		long inChunk = 0;
		try {
			int n;
			// Each read is capped at the room left in the current chunk, so no read crosses a
			// chunk boundary.
			while ((n = in.read(buf, 0, (int) Math.min(buf.length, CHUNK_SIZE - inChunk))) > 0) {
				chunk.update(buf, 0, n);
				inChunk += n;
				if (inChunk == CHUNK_SIZE) {
					chunk.doFinal(digest, 0);
					all.update(digest, 0, 16);
					chunks++;
					inChunk = 0;
				}
			}
		} finally {
			in.close();
		}
		// This also finishes the digest for empty input, which yields the MD4 of nothing. Input of
		// exactly one full chunk skips this step and counts as one chunk.
		if (inChunk > 0 || chunks == 0) {
			chunk.doFinal(digest, 0);
			all.update(digest, 0, 16);
			chunks++;
		}
		// With one chunk, digest still holds that chunk's MD4 from the earlier doFinal, and that
		// is the result.
		if (chunks > 1)
			all.doFinal(digest, 0);
		StringBuilder sb = new StringBuilder(32);
		for (byte b : digest)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
