/*
 * Stand-in for the engine's analyzer of text already cut into tokens: it walks the tokens of a
 * PretokenizedParsingStream, looks each one up (lexical dictionaries, then out-of-vocabulary ones
 * when the token asks for it) and commits it, then reports the end of each sentence.
 */
package com.ibm.dltj;

import java.text.CharacterIterator;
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
		int unit = 0;
		PretokenizedParsingStream.LUIterator<PretokenizedParsingStream.Token> tokens = ((PretokenizedParsingStream) stream)
				.getTokensIterator();
		while (tokens.hasNext()) {
			PretokenizedParsingStream.Token token = tokens.next();
			token.prepare();
			String word = text.substring(token.getBegin(), token.getEnd());
			GlossCollection glosses = lookup(lexical, word, true, false);
			if (glosses == null && token.doOOVLookup()) {
				glosses = lookup(oov, word, true, true);
			}
			if (glosses != null) {
				token.processGlosses(glosses);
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
}
