/*
 * Stand-in for the engine's factory of taggers. MAPPING_BASED keeps the tag given with each span,
 * or the one its file maps it to (lines "FROM TO");
 * UNSUPERVISED_RULE_BASED resolves ambiguous spans (compound tags) by the rules of its file: lines
 * "PREVIOUS NEXT TAG" choosing TAG when it is among the candidates between those neighbours ("*"
 * for any), else the first candidate.
 */
package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.tagger.Tagger;

public class DLTTaggerFactory {

	public static DLTTaggerFactory newInstance() {
		return new DLTTaggerFactory();
	}

	@SuppressWarnings("unchecked")
	public <T, G> Tagger<T, G> createTagger(String name) {
		switch (name) {
		case "MAPPING_BASED":
			return (Tagger<T, G>) new SpanTagger<Object>(false);
		case "UNSUPERVISED_RULE_BASED":
			return (Tagger<T, G>) new SpanTagger<Object>(true);
		default:
			throw new IllegalArgumentException("No tagger " + name);
		}
	}
}
