/*
 * Stand-in for the engine's CRF tagger: labels every row of a feature table with the dictionary's
 * model (Viterbi decoding); unseen observations weigh nothing.
 */
package com.ibm.dltj.crf;

import java.util.List;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.crf.feature.FeatureTable;

public class CRFTagger {

	private final CRFDictionary dictionary;

	public CRFTagger(CRFDictionary dictionary) {
		this.dictionary = dictionary;
	}

	public void process(FeatureTable table) throws DLTException {
		List<String> labels = dictionary.getLabelSet().getLabels();
		int[] path = CRFModel.viterbi(dictionary, CRFModel.observations(dictionary, table), labels.size());
		for (int row = 0; row < path.length; row++) {
			table.setLabel(row, labels.get(path[row]));
		}
	}
}
