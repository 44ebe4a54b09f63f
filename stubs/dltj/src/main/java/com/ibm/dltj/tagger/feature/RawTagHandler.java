/*
 * Stand-in for the engine's handler of tags as plain strings; T is String, left open so that the
 * handler serves methods of any tag type.
 */
package com.ibm.dltj.tagger.feature;

import com.ibm.dltj.tagger.TagHandler;

@SuppressWarnings("unchecked")
public class RawTagHandler<T> implements TagHandler<T> {

	private final String start;
	private final String last;
	private final String unknown;

	public RawTagHandler() {
		this("START", "FINAL", "UNKNOWN", null);
	}

	public RawTagHandler(String start, String last, String unknown, Object options) {
		this.start = start;
		this.last = last;
		this.unknown = unknown;
	}

	@Override
	public T getUnknownTag() {
		return (T) unknown;
	}

	@Override
	public T getStartTag() {
		return (T) start;
	}

	@Override
	public T getFinalTag() {
		return (T) last;
	}

	@Override
	public T parse(String tag) {
		return (T) tag;
	}

	@Override
	public Class<T> getType() {
		return (Class<T>) String.class;
	}

	@Override
	public boolean contains(Object container, Object tag) {
		return container.equals(tag);
	}
}
