/*
 * Stand-in for the IK Chinese analyzer's Lucene 3 adapter (org.wltea.analyzer.lucene.IKAnalyzer),
 * of which no build for Lucene 3 is served. It is a Lucene 3.6 Analyzer whose tokens come from the
 * served IK segmenter (com.janeluo:ikanalyzer, org.wltea.analyzer.core), which has no Lucene
 * references. This class shadows the served jar's Lucene 4 adapter of the same name, since the
 * project's classes come first on the classpath.
 * The segmenter joins words over '#', which the indexes use to separate ids and keywords
 * ("#12#5#"), so '#' is read as a space.
 */
package org.wltea.analyzer.lucene;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.wltea.analyzer.core.IKSegmenter;
import org.wltea.analyzer.core.Lexeme;

public final class IKAnalyzer extends Analyzer {

	public TokenStream tokenStream(String fieldName, Reader reader) {
		return new Segments(reader);
	}

	private static final class Segments extends Tokenizer {
		private final CharTermAttribute term = addAttribute(CharTermAttribute.class);
		private final OffsetAttribute offset = addAttribute(OffsetAttribute.class);
		private final IKSegmenter segmenter;
		private int end = 0;

		Segments(Reader in) {
			super(in);
			segmenter = new IKSegmenter(hashAsSpace(in), false);
		}

		private static Reader hashAsSpace(Reader in) {
			return new FilterReader(in) {
				public int read(char[] buf, int off, int len) throws IOException {
					int n = super.read(buf, off, len);
					for (int i = off; i < off + n; i++)
						if (buf[i] == '#')
							buf[i] = ' ';
					return n;
				}
			};
		}

		public boolean incrementToken() throws IOException {
			clearAttributes();
			Lexeme lexeme = segmenter.next();
			if (lexeme == null)
				return false;
			term.setEmpty().append(lexeme.getLexemeText());
			offset.setOffset(correctOffset(lexeme.getBeginPosition()), correctOffset(lexeme.getEndPosition()));
			end = Math.max(end, lexeme.getEndPosition());
			return true;
		}

		public void reset(Reader in) throws IOException {
			super.reset(in);
			segmenter.reset(hashAsSpace(in));
			end = 0;
		}

		public void end() {
			offset.setOffset(correctOffset(end), correctOffset(end));
		}
	}
}
