/*
 * Stand-in for the engine's CRF trainer: a structured perceptron over the dictionary's templates.
 * For each row sequence it decodes with the current weights and, where the decoding differs from
 * the labels, moves the weights toward the labels by the learning rate (with C, an L2 decay).
 * The weights are averaged over all steps. Labels outside the label set count as "__nil__".
 */
package com.ibm.dltj.crf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.crf.feature.FeatureTable;
import com.ibm.dltj.gloss.CRFLabelSet;

public class CRFTrainer {

	private final CRFDictionary dictionary;

	public CRFTrainer(CRFDictionary dictionary) {
		this.dictionary = dictionary;
	}

	public void process(List<FeatureTable> tables, int iterations) throws DLTException {
		List<String> labels = dictionary.getLabelSet().getLabels();
		int n = labels.size();
		if (dictionary.transitions == null || dictionary.transitions.length != n) {
			dictionary.transitions = new double[n][n];
		}
		Map<String, double[]> sums = new HashMap<String, double[]>();
		for (Map.Entry<String, double[]> w : dictionary.weights.entrySet()) {
			sums.put(w.getKey(), w.getValue().clone());
		}
		double[][] transitionSums = new double[n][n];
		long step = 0;
		for (int epoch = 0; epoch < iterations; epoch++) {
			for (FeatureTable table : tables) {
				List<List<String>> observations = CRFModel.observations(dictionary, table);
				int[] gold = new int[table.getRowSize()];
				for (int row = 0; row < gold.length; row++) {
					CharSequence label = table.getLabel(row);
					int y = label == null ? -1 : labels.indexOf(label.toString());
					gold[row] = y < 0 ? labels.indexOf(CRFLabelSet.NIL) : y;
				}
				int[] guess = CRFModel.viterbi(dictionary, observations, n);
				double rate = dictionary.getLearningRate().rate(step++);
				for (int row = 0; row < gold.length; row++) {
					if (guess[row] != gold[row]) {
						for (String key : observations.get(row)) {
							double[] w = dictionary.weights.computeIfAbsent(key, k -> new double[n]);
							w[gold[row]] += rate;
							w[guess[row]] -= rate;
						}
					}
					if (row > 0 && (guess[row] != gold[row] || guess[row - 1] != gold[row - 1])) {
						dictionary.transitions[gold[row - 1]][gold[row]] += rate;
						dictionary.transitions[guess[row - 1]][guess[row]] -= rate;
					}
				}
				double decay = 1 - rate * dictionary.getLearningRate().getC();
				for (Map.Entry<String, double[]> w : dictionary.weights.entrySet()) {
					double[] sum = sums.computeIfAbsent(w.getKey(), k -> new double[n]);
					for (int y = 0; y < n; y++) {
						w.getValue()[y] *= decay;
						sum[y] += w.getValue()[y];
					}
				}
				for (int p = 0; p < n; p++) {
					for (int y = 0; y < n; y++) {
						transitionSums[p][y] += dictionary.transitions[p][y];
					}
				}
			}
		}
		if (step > 0) {
			for (Map.Entry<String, double[]> sum : sums.entrySet()) {
				double[] w = dictionary.weights.get(sum.getKey());
				for (int y = 0; y < n; y++) {
					w[y] = sum.getValue()[y] / step;
				}
			}
			for (int p = 0; p < n; p++) {
				for (int y = 0; y < n; y++) {
					dictionary.transitions[p][y] = transitionSums[p][y] / step;
				}
			}
		}
	}
}
