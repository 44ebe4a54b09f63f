/*
 * Stand-in for the engine's lexical analyzer, which cannot be had. It cuts the text into words
 * and punctuation with ICU4J's BreakIterator, looks each word up in its dictionaries and reports
 * what it finds to a ParsingStream, in text order:
 *   - a multi-word unit of the multi-word dictionaries (the longest, over two words or more,
 *     within the multi-word boundary), once per gloss (once with no gloss for an entry that has
 *     none), before its words, which are skipped with style 2;
 *   - a word of a lexical dictionary (createStd), else of a spell-correction dictionary
 *     (createStd), else of an out-of-vocabulary dictionary (createStd, generic glosses), else,
 *     when decomposing (opt 0x1), the parts of a compound of
 *     lexical words (startGroup, fork, createStd per part, mergeRoutes, closeGroup), else an
 *     unknown word with its character class;
 *   - punctuation, and the ends of sentences (breakpoint 2) and paragraphs (1, at a blank line).
 * Words are looked up as written, then in lower case unless the case-strict mode is on and the
 * word is not the first of its sentence. With match policy 0 a word gets the glosses of every
 * dictionary of a kind that holds it, with policy bit 0x1 only those of the first. The
 * three-argument setDictionaries has the given lexical dictionaries serve the multi-word lookup
 * too. A break-rule dictionary keeps its entries (e.g. abbreviations) in one token; opt 0x2 keeps
 * hyphenated words in one token.
 */
package com.ibm.dltj;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.ibm.dltj.decomposition.DecompositionRuleSet;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.icu.text.BreakIterator;
import com.ibm.icu.util.ULocale;

public class UniLexAnalyzer {

	/** Character classes of unknown words and punctuation. */
	static final int LETTERS = 1, DIGITS = 2, MIXED = 3, OTHER = 4, PUNCTUATION = 5;
	/** The multi-word boundary flags: within a sentence, within a paragraph. */
	static final int SPAN_SENTENCE = 1, SPAN_PARAGRAPH = 2;
	/** The multi-word output style that skips the constituent words. */
	static final int STYLE_MWU_ONLY = 2;
	private static final int PUNCTUATION_PRIORITY = 0x8000;

	protected final ULocale locale;
	private Dictionary breakRules;
	private DecompositionRuleSet decompositionRules;
	protected Dictionary[] lexical = new Dictionary[0];
	protected Dictionary[] oov = new Dictionary[0];
	protected Dictionary[] spellCorrection = new Dictionary[0];
	protected Dictionary[] multiWord = new Dictionary[0];
	protected boolean caseStrict = true;
	private int policy;
	private int opt;

	protected UniLexAnalyzer(ULocale locale) {
		this.locale = locale;
	}

	public static UniLexAnalyzer getUniLexAnalyzer(ULocale locale) {
		return new UniLexAnalyzer(locale);
	}

	public void setBreakIteratorByInstance(Dictionary breakRules) {
		this.breakRules = breakRules;
	}

	public void setDecompositionRules(DecompositionRuleSet rules) {
		this.decompositionRules = rules;
	}

	public void setDictionaries(Dictionary[] lexical, Dictionary[] oov, Dictionary[] spellCorrection, Dictionary[] multiWord) {
		setDictionaries(lexical, oov, spellCorrection);
		this.multiWord = multiWord == null ? new Dictionary[0] : multiWord;
	}

	public void setDictionaries(Dictionary[] lexical, Dictionary[] oov, Dictionary[] spellCorrection) {
		this.lexical = lexical == null ? new Dictionary[0] : lexical;
		this.oov = oov == null ? new Dictionary[0] : oov;
		this.spellCorrection = spellCorrection == null ? new Dictionary[0] : spellCorrection;
		this.multiWord = this.lexical;
	}

	public void setCaseStrictMode(boolean caseStrict) {
		this.caseStrict = caseStrict;
	}

	/** Starts a session with the match policy, options and secondary options. */
	public void open(int policy, int opt, int sopt) throws DLTException {
		this.policy = policy;
		this.opt = opt;
	}

	public void close() {
	}

	/** A word or punctuation mark of the text, and the ends that follow it. */
	static final class Unit {
		final int begin;
		int end;
		final boolean word;
		boolean sentenceEnd;
		boolean paragraphEnd;

		Unit(int begin, int end, boolean word) {
			this.begin = begin;
			this.end = end;
			this.word = word;
		}
	}

	static String text(CharacterIterator it) {
		StringBuilder s = new StringBuilder();
		for (char c = it.first(); c != CharacterIterator.DONE; c = it.next()) {
			s.append(c);
		}
		return s.toString();
	}

	/** Cuts the text into words and punctuation, marking sentence and paragraph ends. */
	List<Unit> units(String text) {
		List<Unit> units = new ArrayList<Unit>();
		BreakIterator words = BreakIterator.getWordInstance(locale);
		words.setText(text);
		int newLines = 0;
		for (int begin = words.first(), end = words.next(); end != BreakIterator.DONE; begin = end, end = words.next()) {
			if (text.substring(begin, end).trim().isEmpty()) {
				newLines += text.substring(begin, end).chars().filter(c -> c == '\n').count();
				if (!units.isEmpty() && newLines >= 2) {
					units.get(units.size() - 1).paragraphEnd = true;
				}
				continue;
			}
			newLines = 0;
			boolean word = Character.isLetterOrDigit(text.codePointAt(begin));
			Unit last = units.isEmpty() ? null : units.get(units.size() - 1);
			if (last != null && last.end == begin && (opt & 0x2) != 0 && word && last.word == false
					&& text.charAt(begin - 1) == '-' && units.size() > 1 && units.get(units.size() - 2).word
					&& units.get(units.size() - 2).end == last.begin) {
				units.remove(units.size() - 1);
				units.get(units.size() - 1).end = end;
				continue;
			}
			units.add(new Unit(begin, end, word));
		}
		joinBreakRules(text, units);
		BreakIterator sentences = BreakIterator.getSentenceInstance(locale);
		sentences.setText(text);
		int u = 0;
		for (int end = sentences.next(); end != BreakIterator.DONE; end = sentences.next()) {
			while (u < units.size() && units.get(u).end <= end) {
				u++;
			}
			if (u > 0) {
				units.get(u - 1).sentenceEnd = true;
			}
		}
		for (Unit unit : units) {
			unit.sentenceEnd |= unit.paragraphEnd;
		}
		return units;
	}

	/** Joins the units that an entry of the break rules covers from a unit's begin to a unit's end. */
	private void joinBreakRules(String text, List<Unit> units) {
		if (breakRules == null) {
			return;
		}
		MatchBuffer mb = new MatchBuffer();
		java.text.StringCharacterIterator it = new java.text.StringCharacterIterator(text);
		for (int i = 0; i < units.size(); i++) {
			it.setIndex(units.get(i).begin);
			if (!breakRules.lookupLongest(it, mb)) {
				continue;
			}
			int j = i;
			while (j + 1 < units.size() && units.get(j + 1).begin < mb.index[0]) {
				j++;
			}
			if (j > i && units.get(j).end == mb.index[0]) {
				units.get(i).end = mb.index[0];
				units.subList(i + 1, j + 1).clear();
			}
		}
	}

	/**
	 * The glosses of a word in the dictionaries that hold it (the first only, by the match policy),
	 * as written, then in lower case when allowed; or null.
	 */
	GlossCollection lookup(Dictionary[] dictionaries, String word, boolean lowerCase, boolean generic) {
		GlossCollection found = null;
		for (Dictionary dictionary : dictionaries) {
			GlossCollection glosses = dictionary.get(word);
			if (glosses == null && lowerCase) {
				glosses = dictionary.get(word.toLowerCase(Locale.ROOT));
			}
			if (glosses != null && found != null) {
				found.addAll(glosses);
			} else if (glosses != null) {
				found = new GlossCollection(glosses, generic);
			}
			if (found != null && (policy & 1) != 0) {
				break;
			}
		}
		return found;
	}

	/** The glosses of a word: lexical, then spell-correction, then out-of-vocabulary when asked; or null. */
	GlossCollection lookupWord(String word, boolean lowerCase, boolean oovLookup) {
		GlossCollection glosses = lookup(lexical, word, lowerCase, false);
		if (glosses == null) {
			glosses = lookup(spellCorrection, word, lowerCase, false);
		}
		return glosses != null || !oovLookup ? glosses : lookup(oov, word, lowerCase, true);
	}

	static int wordClass(String word) {
		boolean letters = false, digits = false, other = false;
		for (int i = 0; i < word.length(); i++) {
			char c = word.charAt(i);
			letters |= Character.isLetter(c);
			digits |= Character.isDigit(c);
			other |= !Character.isLetterOrDigit(c);
		}
		return other ? OTHER : letters && digits ? MIXED : digits ? DIGITS : LETTERS;
	}

	public void processTextMW(CharacterIterator it, ParsingStream stream, int mwBoundarySpan, int mwOutputStyle)
			throws DLTException {
		String text = text(it);
		stream.reset(this);
		List<Unit> units = units(text);
		boolean sentenceStart = true;
		for (int i = 0; i < units.size(); i++) {
			Unit unit = units.get(i);
			int last = multiWord(text, units, i, stream, mwBoundarySpan, sentenceStart);
			if (last > i && mwOutputStyle == STYLE_MWU_ONLY) {
				i = last;
				unit = units.get(i);
			} else if (unit.word) {
				word(text, unit, stream, sentenceStart);
			} else {
				stream.createPunctuation(PUNCTUATION_PRIORITY, unit.begin, unit.end, PUNCTUATION);
			}
			sentenceStart = unit.sentenceEnd;
			if (unit.sentenceEnd) {
				stream.createBreakpoint(0, unit.end, unit.paragraphEnd ? 1 : 2);
			}
		}
	}

	/** Whether a multi-word unit of the boundary span may not reach past the unit. */
	static boolean endsSpan(Unit unit, int span) {
		return span == SPAN_SENTENCE ? unit.sentenceEnd : span == SPAN_PARAGRAPH && unit.paragraphEnd;
	}

	/** Reports the longest multi-word unit from unit i; the index of its last unit, or i. */
	private int multiWord(String text, List<Unit> units, int i, ParsingStream stream, int span, boolean sentenceStart) {
		if (multiWord.length == 0 || !units.get(i).word) {
			return i;
		}
		int limit = i;
		while (limit + 1 < units.size() && !endsSpan(units.get(limit), span)) {
			limit++;
		}
		for (int j = limit; j > i; j--) {
			String candidate = text.substring(units.get(i).begin, units.get(j).end);
			GlossCollection glosses = lookup(multiWord, candidate, !caseStrict || sentenceStart, false);
			if (glosses != null) {
				reportMultiWord(stream, units.get(i).begin, units.get(j).end, glosses);
				return j;
			}
		}
		return i;
	}

	/** Reports a multi-word unit once per gloss, or once with no gloss when it has none. */
	static void reportMultiWord(ParsingStream stream, int begin, int end, GlossCollection glosses) {
		if (glosses.isEmpty()) {
			stream.createMWU(0, begin, end, null);
		}
		for (Gloss gloss : glosses) {
			stream.createMWU(0, begin, end, gloss);
		}
	}

	private void word(String text, Unit unit, ParsingStream stream, boolean sentenceStart) {
		String word = text.substring(unit.begin, unit.end);
		GlossCollection glosses = lookupWord(word, !caseStrict || sentenceStart, true);
		if (glosses != null) {
			stream.createStd(0, unit.begin, unit.end, glosses);
			return;
		}
		List<String> parts = (opt & 0x1) != 0 ? decompose(word.toLowerCase(Locale.ROOT)) : null;
		if (parts == null) {
			stream.createUnknown(0, unit.begin, unit.end, wordClass(word));
			return;
		}
		stream.startGroup(unit.begin, unit.end, 1);
		stream.fork();
		int begin = unit.begin;
		for (String part : parts) {
			GlossCollection partGlosses = lookup(lexical, part, true, false);
			if (partGlosses != null) {
				stream.createStd(0, begin, begin + part.length(), partGlosses);
			}
			begin += part.length();
		}
		stream.mergeRoutes(1);
		stream.closeGroup(1);
	}

	/**
	 * Splits a word into two or more words of the lexical dictionaries, each but the last
	 * optionally followed by a linking element; the parts (linking elements as parts of their own
	 * with no glosses), or null.
	 */
	private List<String> decompose(String word) {
		for (int split = word.length() - 1; split > 1; split--) {
			String head = word.substring(0, split);
			if (lookup(lexical, head, true, false) == null) {
				continue;
			}
			for (String link : linkingElements()) {
				if (!word.startsWith(link, split)) {
					continue;
				}
				String rest = word.substring(split + link.length());
				List<String> tail = lookup(lexical, rest, true, false) != null && rest.length() > 1
						? new ArrayList<String>(List.of(rest)) : rest.length() > 2 ? decompose(rest) : null;
				if (tail != null) {
					List<String> parts = new ArrayList<String>();
					parts.add(head);
					if (!link.isEmpty()) {
						parts.add(link);
					}
					parts.addAll(tail);
					return parts;
				}
			}
		}
		return null;
	}

	private List<String> linkingElements() {
		List<String> links = new ArrayList<String>();
		links.add("");
		if (decompositionRules != null) {
			links.addAll(decompositionRules.getLinkingElements());
		}
		return links;
	}
}
