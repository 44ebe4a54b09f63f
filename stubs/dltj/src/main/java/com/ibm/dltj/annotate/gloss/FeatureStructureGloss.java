/*
 * Stand-in for the engine's feature structure gloss, written
 * "fs=TYPE;feature:value;feature:value" in the stand-in's dictionary format: it creates an
 * annotation of TYPE over the match, with the features given. A value is a string, an integer
 * ("#12"), or a string array ("[a|b]"). A child gloss, written "fs.FEATURE=TYPE;..." after its
 * parent on the same line, creates a feature structure of TYPE set on the parent's FEATURE.
 */
package com.ibm.dltj.annotate.gloss;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.annotate.Annotate;
import com.ibm.dltj.annotate.AnnotateContext;
import com.ibm.dltj.annotate.AnnotateException;

public class FeatureStructureGloss extends Gloss implements Annotate {

	private final String type;
	private final String parentFeature;
	private final Map<String, String> features = new LinkedHashMap<String, String>();
	private final List<Gloss> children = new ArrayList<Gloss>();

	/** A gloss of a feature structure of type; a child one when parentFeature is not null. */
	public FeatureStructureGloss(String type, String parentFeature) {
		this.type = type;
		this.parentFeature = parentFeature;
	}

	public void addChild(FeatureStructureGloss child) {
		children.add(child);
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
		if (!children.isEmpty()) {
			context.addChildGlosses(fs, children.toArray(new Gloss[children.size()]));
		}
		if (parentFeature == null) {
			context.addFS(fs);
		} else {
			context.addChildFS(fs, parentFeature);
		}
	}

	@Override
	public String toString() {
		return "fs" + (parentFeature == null ? "" : "." + parentFeature) + "=" + type + features + children;
	}
}
