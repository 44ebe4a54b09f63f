/*
 * Stand-in for the engine's tagger: tags the annotated spans of a text.
 */
package com.ibm.dltj.tagger;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

/**
 * @param <T> the tag type
 * @param <G> the type of what each span is annotated with
 */
public interface Tagger<T, G> {

	/** Reads the tagger's data. */
	void open(URL url) throws IOException;

	/** A property of the tagger, or null. */
	Object getFeature(String name);

	void setText(String text);

	/** Adds a span with what is known of it. */
	void setAnnotation(int begin, int end, G gloss);

	/** Whether no span was added yet. */
	boolean isEmpty();

	/** Tags the spans. */
	void process();

	/** The spans in order, with their tags. */
	Iterator<Token<T, G>> iterator();

	void clear();
}
