/*
 * Stand-in for the engine's CRF tagger: labels the rows of a feature table with a CRF model.
 */
package com.ibm.dltj.crf;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.crf.feature.FeatureTable;

public class CRFTagger {

	private final CRFDictionary dictionary;

	public CRFTagger(CRFDictionary dictionary) {
		this.dictionary = dictionary;
	}

	public void process(FeatureTable table) throws DLTException {
		throw new DLTException("No CRF model in " + dictionary);
	}
}
