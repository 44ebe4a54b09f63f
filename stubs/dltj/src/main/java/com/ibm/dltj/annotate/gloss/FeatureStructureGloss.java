/*
 * Stand-in for the engine's feature structure gloss, written
 * "fs=TYPE;feature:value;feature:value" in the stand-in's dictionary format: it creates an
 * annotation of TYPE over the match, with the features given. A value is a string, an integer
 * ("#12"), or a string array ("[a|b]").
 */
package com.ibm.dltj.annotate.gloss;

import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.annotate.Annotate;
import com.ibm.dltj.annotate.AnnotateContext;
import com.ibm.dltj.annotate.AnnotateException;

public class FeatureStructureGloss extends Gloss implements Annotate {

	private final String type;
	private final Map<String, String> features = new LinkedHashMap<String, String>();

	public FeatureStructureGloss(String type) {
		this.type = type;
	}

	public void setFeature(String name, String value) {
		features.put(name, value);
	}

	@Override
	public void annotate(AnnotateContext context) throws AnnotateException {
		int fs = context.createFS(type);
		for (Map.Entry<String, String> feature : features.entrySet()) {
			String value = feature.getValue();
			if (value.startsWith("#")) {
				context.setInteger(fs, feature.getKey(), Integer.valueOf(value.substring(1)));
			} else if (value.startsWith("[") && value.endsWith("]")) {
				context.setStringArray(fs, feature.getKey(), value.substring(1, value.length() - 1).split("\\|"));
			} else {
				context.setString(fs, feature.getKey(), value);
			}
		}
		context.addFS(fs);
	}

	@Override
	public String toString() {
		return "fs=" + type + features;
	}
}
