/*
 * Stand-in for the engine's analyzer of text already cut into tokens: it walks the tokens of a
 * PretokenizedParsingStream, looks each one up (lexical dictionaries, then spell-correction ones,
 * then out-of-vocabulary ones when the token asks for it) and commits it, a token that does not
 * start with a letter or digit with the punctuation class; it reports a multi-word unit of the
 * multi-word dictionaries (the longest over two tokens or more within the multi-word boundary)
 * with its last token, before that token's commit, and then the end of each sentence. Case is
 * treated as in the tokenizing analyzer.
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
		boolean sentenceStart = true;
		for (int i = 0; i < tokens.size(); i++) {
			PretokenizedParsingStream.Token token = tokens.get(i);
			boolean lowerCase = !caseStrict || sentenceStart;
			for (int j = boundaryEnd(tokens, units, i, mwBoundarySpan); mwu == null && j > i; j--) {
				mwu = lookup(multiWord, text.substring(token.getBegin(), tokens.get(j).getEnd()), lowerCase, false);
				mwuFirst = i;
				mwuLast = j;
			}
			token.prepare();
			String word = text.substring(token.getBegin(), token.getEnd());
			GlossCollection glosses = lookupWord(word, lowerCase, token.doOOVLookup());
			if (glosses != null) {
				token.processGlosses(glosses);
			}
			if (mwu != null && i == mwuLast) {
				reportMultiWord(stream, tokens.get(mwuFirst).getBegin(), token.getEnd(), mwu);
				mwu = null;
			}
			if (glosses != null) {
				token.commit();
			} else {
				token.commit(word.isEmpty() || Character.isLetterOrDigit(word.codePointAt(0)) ? wordClass(word) : PUNCTUATION);
			}
			sentenceStart = false;
			while (unit < units.size() && units.get(unit).end <= token.getEnd()) {
				if (units.get(unit).sentenceEnd) {
					sentenceStart = true;
					stream.createBreakpoint(0, units.get(unit).end, units.get(unit).paragraphEnd ? 1 : 2);
				}
				unit++;
			}
		}
	}

	/** The index of the last token that a multi-word unit from token i may reach within the boundary span. */
	private static int boundaryEnd(List<PretokenizedParsingStream.Token> tokens, List<Unit> units, int i, int span) {
		int end = Integer.MAX_VALUE;
		for (Unit unit : units) {
			if (endsSpan(unit, span) && unit.end >= tokens.get(i).getEnd()) {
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
