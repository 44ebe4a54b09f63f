package com.ibm.dltj.uima_annotator.lex_analysis.pos;

import java.io.IOException;
import java.net.URI;
import java.util.Locale;
import java.util.logging.Logger;

import org.apache.uima.cas.CAS;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.tagger.TagHandler;
import com.ibm.dltj.uima_annotator.lex_analysis.LemmaEntry;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalToken;
import com.ibm.icu.util.ULocale;

/**
 * A part-of-speech method: tags the tokens of a sentence and puts first the lemma entry that
 * matches each tag.
 *
 * @param <T> the tag type
 */
public abstract class Method<T> {

	protected static final Logger _logger = Logger.getLogger(Method.class.getName());

	protected final URI _uri;
	protected final ULocale _ulocale;
	protected TagHandler<? extends T> _handler;

	protected Method(URI uri, ULocale ulocale) throws IOException {
		_uri = uri;
		_ulocale = ulocale;
	}

	/**
	 * The method for a part-of-speech file, by its extension: ".crf" for a CRF model, ".rules" for
	 * rule-based tagging, any other for mapping-based tagging.
	 */
	public static Method<?> newMethod(URI uri, ULocale ulocale) throws DLTException, IOException {
		String name = uri.getPath().toLowerCase(Locale.ENGLISH);
		if (name.endsWith(".crf")) {
			return new MethodCRF<Object>(uri, ulocale);
		}
		if (name.endsWith(".rules")) {
			return new MethodRuleBased(uri, ulocale);
		}
		return new MethodMappingBased(uri, ulocale);
	}

	/** Starts a document. */
	public abstract void setCas(CAS cas, String text);

	/** Tags the tokens of the sentence from beginIndex to endIndex. */
	public abstract void invoke(int beginIndex, int endIndex, Iterable<LexicalToken> tokens) throws DLTException;

	/** The index of the first lemma entry whose tag is tag, or -1. */
	protected int seek(LexicalToken token, T tag) {
		int index = 0;
		for (LemmaEntry entry : token) {
			if (tag.equals(entry._posTag) || tag.toString().equals(entry._posTag)) {
				return index;
			}
			index++;
		}
		return -1;
	}

	/** Gives the token its tag (none when null) and puts first the lemma entry that matches it. */
	protected void annotate(LexicalToken token, T tag) {
		if (tag == null) {
			return;
		}
		token._posTag = tag.toString();
		int index = seek(token, tag);
		if (index > 0) {
			token.moveToFront(index);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + _uri + ")";
	}
}
