/*
 * Stand-in for the engine's factory of token interpreters: for String tags, the Penn tag of
 * English and the simplified tag of other languages; for enum tag sets, the tag of that set.
 */
package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.tagger.feature.PennTag;
import com.ibm.dltj.tagger.feature.SimplifiedTag;

public class TokenInterpreterFactory {

	public static TokenInterpreterFactory newInstance() {
		return new TokenInterpreterFactory();
	}

	@SuppressWarnings("unchecked")
	public <X> TokenInterpreter<X> createInterpreter(final String language, final Class<?> tagType) {
		final boolean penn = tagType == PennTag.class || (tagType == String.class && "en".equals(language));
		return new TokenInterpreter<X>() {
			private Object tag(int pos) {
				Object tag = penn ? PennTag.of(pos) : SimplifiedTag.of(pos);
				return tag == null ? SimplifiedTag.UNKNOWN : tag;
			}

			private X as(Object tag) {
				return (X) (tagType == String.class ? tag.toString() : tag);
			}

			@Override
			public X toTag(CharSequence doc, int begin, int end) {
				return toTag(doc, begin, end, 1);
			}

			@Override
			public X toTag(CharSequence doc, int begin, int end, int wclass) {
				boolean digits = true;
				for (int i = begin; i < end; i++) {
					digits &= Character.isDigit(doc.charAt(i));
				}
				boolean capital = begin < end && Character.isUpperCase(doc.charAt(begin));
				return as(tag(digits ? SimplifiedTag.NUMBER.ordinal()
						: !Character.isLetterOrDigit(doc.charAt(begin)) ? SimplifiedTag.PUNCTUATION.ordinal()
								: capital ? SimplifiedTag.PROPER_NOUN.ordinal() : SimplifiedTag.NOUN.ordinal()));
			}

			@Override
			public X toTag(CharSequence doc, int begin, int end, int pos, int extPos, int[] morphMasks, int maskLen,
					boolean isFirst) {
				return as(tag(pos));
			}
		};
	}
}
