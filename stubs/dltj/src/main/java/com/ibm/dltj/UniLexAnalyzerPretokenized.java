/*
 * Stand-in for the engine's analyzer of text already cut into tokens: it walks the tokens of a
 * PretokenizedParsingStream, looks each one up (lexical dictionaries, then out-of-vocabulary ones
 * when the token asks for it) and commits it; it reports a multi-word unit of the multi-word
 * dictionaries (the longest over two tokens or more within a sentence) with its last token, before
 * that token's commit, and then the end of each sentence.
 */
package com.ibm.dltj;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;

import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.parser.PretokenizedParsingStream;
import com.ibm.icu.util.ULocale;

public class UniLexAnalyzerPretokenized extends UniLexAnalyzer {

	public UniLexAnalyzerPretokenized(ULocale locale) {
		super(locale);
	}

	@Override
	public void processTextMW(CharacterIterator it, ParsingStream stream, int mwBoundarySpan, int mwOutputStyle)
			throws DLTException {
		if (!(stream instanceof PretokenizedParsingStream)) {
			throw new DLTException("A pretokenized analysis needs a PretokenizedParsingStream");
		}
		String text = text(it);
		stream.reset(this);
		List<Unit> units = units(text);
		List<PretokenizedParsingStream.Token> tokens = new ArrayList<PretokenizedParsingStream.Token>();
		for (PretokenizedParsingStream.LUIterator<PretokenizedParsingStream.Token> all = ((PretokenizedParsingStream) stream)
				.getTokensIterator(); all.hasNext();) {
			tokens.add(all.next());
		}
		int unit = 0;
		int mwuFirst = -1;
		int mwuLast = -1;
		GlossCollection mwu = null;
		for (int i = 0; i < tokens.size(); i++) {
			PretokenizedParsingStream.Token token = tokens.get(i);
			for (int j = sentenceEnd(tokens, units, i); mwu == null && j > i; j--) {
				mwu = lookup(multiWord, text.substring(token.getBegin(), tokens.get(j).getEnd()), true, false);
				mwuFirst = i;
				mwuLast = j;
			}
			token.prepare();
			String word = text.substring(token.getBegin(), token.getEnd());
			GlossCollection glosses = lookup(lexical, word, true, false);
			if (glosses == null && token.doOOVLookup()) {
				glosses = lookup(oov, word, true, true);
			}
			if (glosses != null) {
				token.processGlosses(glosses);
			}
			if (mwu != null && i == mwuLast) {
				for (Gloss gloss : mwu) {
					stream.createMWU(0, tokens.get(mwuFirst).getBegin(), token.getEnd(), gloss);
				}
				mwu = null;
			}
			if (glosses != null) {
				token.commit();
			} else {
				token.commit(wordClass(word));
			}
			while (unit < units.size() && units.get(unit).end <= token.getEnd()) {
				if (units.get(unit).sentenceEnd) {
					stream.createBreakpoint(0, units.get(unit).end, units.get(unit).paragraphEnd ? 1 : 2);
				}
				unit++;
			}
		}
	}

	/** The index of the last token of the sentence of token i. */
	private static int sentenceEnd(List<PretokenizedParsingStream.Token> tokens, List<Unit> units, int i) {
		int end = Integer.MAX_VALUE;
		for (Unit unit : units) {
			if (unit.sentenceEnd && unit.end >= tokens.get(i).getEnd()) {
				end = unit.end;
				break;
			}
		}
		int last = i;
		while (last + 1 < tokens.size() && tokens.get(last + 1).getEnd() <= end) {
			last++;
		}
		return last;
	}
}
