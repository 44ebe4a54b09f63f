/*
 * Stand-in for the engine's CRF dictionary: the model of a linear-chain CRF with its recipe. It is
 * saved in a text format of the stand-in's own, UTF-8, one record a line of TAB-separated fields:
 *   P NAME VALUE...      a property (PropertyName) with its values
 *   A NAME VALUE         an attribute;  AL NAME VALUE...  an attribute list
 *   M FEATURE            the features of the mapping, in id order
 *   R C ETA0 ALPHA       the learning rate
 *   H KEY VALUE          the build history
 *   W KEY W1 ... Wn      the weights of an observation key, one per label of the label set
 *   T W1 ... Wn          the transition weights from a label (one line per label, in order)
 * Tabs, line breaks and backslashes in values are written \t, \n and \\; a line starting with
 * "#" is a comment.
 */
package com.ibm.dltj.crf;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.gloss.CRFLabelSet;
import com.ibm.dltj.gloss.CRFLearningRate;
import com.ibm.dltj.ml.feature.FeatureHandler;
import com.ibm.dltj.ml.feature.FeatureMapping;
import com.ibm.dltj.ml.feature.SimpleFeatureMapping;

public class CRFDictionary {

	/** The properties of a dictionary. */
	public enum PropertyName {
		DIC_COPYRIGHT, DIC_VERSION, LABEL_SET, FEATURE_TEMPLATE, FEATURE_PATH, DIC_LANGUAGE
	}

	static final List<String> DEFAULT_TEMPLATES = Arrays.asList("U[-1,0]", "U[0,0]", "U[1,0]", "U[0,1]", "B");
	static final List<String> DEFAULT_PATHS = Arrays.asList("/:coveredText()", "/:coveredType()");

	private final File file;
	private final boolean editable;
	private final Map<PropertyName, List<String>> properties = new EnumMap<PropertyName, List<String>>(PropertyName.class);
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private final Map<String, List<String>> attributeLists = new LinkedHashMap<String, List<String>>();
	private final Map<String, String> history = new LinkedHashMap<String, String>();
	private final SimpleFeatureMapping mapping = new SimpleFeatureMapping();
	private final CRFLearningRate learningRate = new CRFLearningRate();
	private CRFLabelSet labelSet;
	/** Observation key to one weight per label. */
	final Map<String, double[]> weights = new HashMap<String, double[]>();
	/** Transition weights, from label to label. */
	double[][] transitions;

	private CRFDictionary(File file, boolean editable) {
		this.file = file;
		this.editable = editable;
	}

	/** Reads a saved dictionary, for tagging (and further training). */
	public static CRFDictionary newInstance(File file) throws DLTException {
		CRFDictionary dic = new CRFDictionary(file, false);
		try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			List<double[]> transitions = new ArrayList<double[]>();
			for (String line; (line = reader.readLine()) != null;) {
				if (line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t", -1);
				for (int i = 0; i < f.length; i++) {
					f[i] = unescape(f[i]);
				}
				switch (f[0]) {
				case "P":
					dic.properties.put(PropertyName.valueOf(f[1]), new ArrayList<String>(Arrays.asList(f).subList(2, f.length)));
					break;
				case "A":
					dic.attributes.put(f[1], f[2]);
					break;
				case "AL":
					dic.attributeLists.put(f[1], new ArrayList<String>(Arrays.asList(f).subList(2, f.length)));
					break;
				case "M":
					dic.mapping.addFeature(f[1]);
					break;
				case "R":
					dic.learningRate.C(Double.parseDouble(f[1]));
					dic.learningRate.eta0(Double.parseDouble(f[2]));
					dic.learningRate.alpha(Double.parseDouble(f[3]));
					break;
				case "H":
					dic.history.put(f[1], f[2]);
					break;
				case "W":
					dic.weights.put(f[1], numbers(f, 2));
					break;
				case "T":
					transitions.add(numbers(f, 1));
					break;
				default:
					throw new DLTException("Not a CRF dictionary: " + file);
				}
			}
			dic.labelSet = new CRFLabelSet(dic.property(PropertyName.LABEL_SET));
			dic.transitions = transitions.isEmpty() ? null : transitions.toArray(new double[0][]);
		} catch (IOException | RuntimeException e) {
			throw new DLTException("Cannot read CRF dictionary " + file, e);
		}
		return dic;
	}

	/** A new dictionary to train, saved to file; the properties are String or List of String values. */
	public static CRFDictionary newInstance(File file, Map<PropertyName, ?> properties) throws DLTException {
		CRFDictionary dic = new CRFDictionary(file, true);
		for (Map.Entry<PropertyName, ?> p : properties.entrySet()) {
			Object value = p.getValue();
			List<String> values = new ArrayList<String>();
			if (value instanceof Collection) {
				for (Object v : (Collection<?>) value) {
					values.add(String.valueOf(v));
				}
			} else {
				values.add(String.valueOf(value));
			}
			dic.properties.put(p.getKey(), values);
		}
		dic.labelSet = new CRFLabelSet(dic.property(PropertyName.LABEL_SET));
		return dic;
	}

	private static double[] numbers(String[] f, int from) {
		double[] d = new double[f.length - from];
		for (int i = 0; i < d.length; i++) {
			d[i] = Double.parseDouble(f[from + i]);
		}
		return d;
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n");
	}

	private static String unescape(String s) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				out.append(n == 't' ? '\t' : n == 'n' ? '\n' : n);
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	private List<String> property(PropertyName name) {
		List<String> values = properties.get(name);
		return values == null ? Collections.<String>emptyList() : values;
	}

	/** The feature templates: U[row,column] observations and B label transitions. */
	List<String> getTemplates() {
		List<String> templates = property(PropertyName.FEATURE_TEMPLATE);
		return templates.isEmpty() ? DEFAULT_TEMPLATES : templates;
	}

	public String[] getFeaturePathList() {
		List<String> paths = property(PropertyName.FEATURE_PATH);
		return (paths.isEmpty() ? DEFAULT_PATHS : paths).toArray(new String[0]);
	}

	public FeatureMapping getFeatureMapping() {
		return mapping;
	}

	/** One handler per feature path; none normalizes here. */
	public FeatureHandler[] getFeatureHandlerList() {
		return new FeatureHandler[getFeaturePathList().length];
	}

	/** The enum of the labels, or null when they are plain strings. */
	public Class<?> getLabelClass() {
		return null;
	}

	public CRFLabelSet getLabelSet() {
		return labelSet;
	}

	public CRFLearningRate getLearningRate() {
		return learningRate;
	}

	/** Whether the dictionary was made to be trained, rather than read for tagging. */
	public boolean isEditable() {
		return editable;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public List<String> getAttributeList(String name) {
		return attributeLists.get(name);
	}

	public void setAttributeList(String name, List<String> values) {
		attributeLists.put(name, new ArrayList<String>(values));
	}

	/** Drops the observation weights that are all zero. */
	public CRFDictionary trimToSize() {
		weights.values().removeIf(w -> Arrays.stream(w).allMatch(x -> x == 0));
		return this;
	}

	/** Writes the dictionary to its file, with the build history. */
	public void save(Collection<Map.Entry<String, String>> buildHistory) throws IOException {
		for (Map.Entry<String, String> entry : buildHistory) {
			history.put(entry.getKey(), entry.getValue());
		}
		try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			for (Map.Entry<PropertyName, List<String>> p : properties.entrySet()) {
				line(out, "P", p.getKey().name(), p.getValue());
			}
			for (Map.Entry<String, String> a : attributes.entrySet()) {
				line(out, "A", a.getKey(), Collections.singletonList(a.getValue()));
			}
			for (Map.Entry<String, List<String>> a : attributeLists.entrySet()) {
				line(out, "AL", a.getKey(), a.getValue());
			}
			for (int id = 1; id <= mapping.size(); id++) {
				line(out, "M", mapping.getFeature(id), Collections.<String>emptyList());
			}
			out.write("R\t" + learningRate.getC() + "\t" + learningRate.toString().split(" ")[1] + "\t"
					+ learningRate.toString().split(" ")[2] + "\n");
			for (Map.Entry<String, String> h : history.entrySet()) {
				line(out, "H", h.getKey(), Collections.singletonList(h.getValue()));
			}
			for (Map.Entry<String, double[]> w : weights.entrySet()) {
				line(out, "W", w.getKey(), toStrings(w.getValue()));
			}
			if (transitions != null) {
				for (double[] t : transitions) {
					out.write("T\t" + String.join("\t", toStrings(t)) + "\n");
				}
			}
		}
	}

	private static List<String> toStrings(double[] values) {
		List<String> out = new ArrayList<String>();
		for (double v : values) {
			out.add(Double.toString(v));
		}
		return out;
	}

	private static void line(Writer out, String kind, String name, List<String> values) throws IOException {
		StringBuilder s = new StringBuilder(kind).append('\t').append(escape(name));
		for (String v : values) {
			s.append('\t').append(escape(v == null ? "" : v));
		}
		out.write(s.append('\n').toString());
	}

	@Override
	public String toString() {
		return "CRFDictionary(" + file + ")";
	}
}
