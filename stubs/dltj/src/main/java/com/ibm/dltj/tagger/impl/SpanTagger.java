/*
 * Stand-in for the engine's taggers (see DLTTaggerFactory).
 */
package com.ibm.dltj.tagger.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ibm.dltj.tagger.Tagger;
import com.ibm.dltj.tagger.Token;
import com.ibm.dltj.tagger.feature.DefaultTagHandler;
import com.ibm.dltj.tagger.feature.SimplifiedTag;

class SpanTagger<T> implements Tagger<T, T> {

	static final String TAG_HANDLER = "com.ibm.dltj.tagger.properites.unsupervised-rule-based.tag-handler";

	private final boolean ruleBased;
	private final List<String[]> rules = new ArrayList<String[]>();
	private final Map<String, String> mapping = new HashMap<String, String>();
	private final List<T> glosses = new ArrayList<T>();
	private final List<T> tags = new ArrayList<T>();

	SpanTagger(boolean ruleBased) {
		this.ruleBased = ruleBased;
	}

	@Override
	public void open(URL url) throws IOException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null;) {
				String[] rule = line.trim().split("\\s+");
				if (line.startsWith("#")) {
					continue;
				}
				if (ruleBased && rule.length == 3) {
					rules.add(rule);
				} else if (!ruleBased && rule.length == 2) {
					mapping.put(rule[0], rule[1]);
				}
			}
		}
	}

	@Override
	public Object getFeature(String name) {
		return TAG_HANDLER.equals(name) ? new DefaultTagHandler<SimplifiedTag>(SimplifiedTag.class) : null;
	}

	@Override
	public void setText(String text) {
	}

	@Override
	public void setAnnotation(int begin, int end, T gloss) {
		glosses.add(gloss);
	}

	@Override
	public boolean isEmpty() {
		return glosses.isEmpty();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void process() {
		tags.clear();
		for (int i = 0; i < glosses.size(); i++) {
			T gloss = glosses.get(i);
			T tag = ruleBased ? null : (T) mapping.get(String.valueOf(gloss));
			if (ruleBased && gloss instanceof Collection) {
				Collection<T> candidates = (Collection<T>) gloss;
				String previous = i > 0 ? String.valueOf(tags.get(i - 1) != null ? tags.get(i - 1) : glosses.get(i - 1)) : "";
				String next = i + 1 < glosses.size() ? String.valueOf(glosses.get(i + 1)) : "";
				for (String[] rule : rules) {
					if ((rule[0].equals("*") || rule[0].equals(previous)) && (rule[1].equals("*") || rule[1].equals(next))) {
						for (T candidate : candidates) {
							if (candidate.toString().equals(rule[2]) && tag == null) {
								tag = candidate;
							}
						}
					}
				}
				if (tag == null && !candidates.isEmpty()) {
					tag = candidates.iterator().next();
				}
			}
			tags.add(tag);
		}
	}

	@Override
	public Iterator<Token<T, T>> iterator() {
		List<Token<T, T>> tokens = new ArrayList<Token<T, T>>();
		for (int i = 0; i < glosses.size(); i++) {
			final T tag = i < tags.size() ? tags.get(i) : null;
			final T gloss = glosses.get(i);
			tokens.add(new Token<T, T>() {
				@Override
				public T getTag() {
					return tag;
				}

				@Override
				public T getGloss() {
					return gloss;
				}
			});
		}
		return tokens.iterator();
	}

	@Override
	public void clear() {
		glosses.clear();
		tags.clear();
	}
}
