/*
 * Stand-in for the engine's multi-word gloss, written "mw=lemma:L;pos:N" in the stand-in's
 * dictionary format: its lemma and the lexical gloss of the unit.
 */
package com.ibm.dltj.gloss;

import java.text.CharacterIterator;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;

public class MWGloss extends Gloss implements LemmaGenerator {

	private final MidGloss user;

	public MWGloss(MidGloss user) {
		this.user = user;
	}

	public Gloss getUserGloss() {
		return user;
	}

	@Override
	public String getLemma(CharacterIterator it, int begin, int end) throws DLTException {
		Object lemma = user.getLemmaGloss();
		if (lemma != null) {
			return ((LemmaGenerator) lemma).getLemma(it, begin, end);
		}
		StringBuilder s = new StringBuilder();
		for (char c = it.setIndex(begin); it.getIndex() < end; c = it.next()) {
			s.append(c);
		}
		return s.toString();
	}
}
