/*
 * Stand-in for the engine's linear-chain CRF: the observation keys of a feature table's rows from
 * the dictionary's templates, and Viterbi decoding with the dictionary's weights.
 */
package com.ibm.dltj.crf;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ibm.dltj.crf.feature.FeatureTable;

final class CRFModel {

	private static final Pattern UNIGRAM = Pattern.compile("U\\[(-?\\d+),(\\d+)\\]");

	private CRFModel() {
	}

	/** The observation keys of each row: "U[r,c]=" and the feature string r rows away in column c. */
	static List<List<String>> observations(CRFDictionary dic, FeatureTable table) {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int row = 0; row < table.getRowSize(); row++) {
			List<String> keys = new ArrayList<String>();
			for (String template : dic.getTemplates()) {
				Matcher m = UNIGRAM.matcher(template.trim());
				if (!m.matches()) {
					continue;
				}
				int r = row + Integer.parseInt(m.group(1));
				int c = Integer.parseInt(m.group(2));
				String value = r < 0 ? "__BOS__" : r >= table.getRowSize() ? "__EOS__"
						: c < table.getColSize() ? dic.getFeatureMapping().getFeature(table.getFeature(r, c)) : null;
				keys.add(template.trim() + "=" + value);
			}
			rows.add(keys);
		}
		return rows;
	}

	static boolean hasTransitions(CRFDictionary dic) {
		for (String template : dic.getTemplates()) {
			if (template.trim().equals("B")) {
				return true;
			}
		}
		return false;
	}

	/** The best label index of each row. */
	static int[] viterbi(CRFDictionary dic, List<List<String>> observations, int labels) {
		int n = observations.size();
		double[][] score = new double[n][labels];
		int[][] back = new int[n][labels];
		boolean bigram = hasTransitions(dic) && dic.transitions != null;
		for (int i = 0; i < n; i++) {
			double[] emission = new double[labels];
			for (String key : observations.get(i)) {
				double[] w = dic.weights.get(key);
				if (w != null) {
					for (int y = 0; y < labels; y++) {
						emission[y] += w[y];
					}
				}
			}
			for (int y = 0; y < labels; y++) {
				if (i == 0) {
					score[i][y] = emission[y];
					continue;
				}
				double best = Double.NEGATIVE_INFINITY;
				for (int p = 0; p < labels; p++) {
					double s = score[i - 1][p] + (bigram ? dic.transitions[p][y] : 0);
					if (s > best) {
						best = s;
						back[i][y] = p;
					}
				}
				score[i][y] = best + emission[y];
			}
		}
		int[] path = new int[n];
		if (n == 0) {
			return path;
		}
		for (int y = 1; y < labels; y++) {
			if (score[n - 1][y] > score[n - 1][path[n - 1]]) {
				path[n - 1] = y;
			}
		}
		for (int i = n - 1; i > 0; i--) {
			path[i - 1] = back[i][path[i]];
		}
		return path;
	}
}
