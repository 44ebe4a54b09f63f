/*
 * Stand-in for the engine's handler of an enum tag set with START, FINAL and UNKNOWN tags (or,
 * failing those, the first constant).
 */
package com.ibm.dltj.tagger.feature;

import java.util.Collection;

import com.ibm.dltj.tagger.TagHandler;

public class DefaultTagHandler<E extends Enum<E>> implements TagHandler<E> {

	private final Class<E> type;

	public DefaultTagHandler(Class<E> type) {
		this.type = type;
	}

	private E named(String name) {
		try {
			return Enum.valueOf(type, name);
		} catch (IllegalArgumentException e) {
			return type.getEnumConstants()[0];
		}
	}

	@Override
	public E getUnknownTag() {
		return named("UNKNOWN");
	}

	@Override
	public E getStartTag() {
		return named("START");
	}

	@Override
	public E getFinalTag() {
		return named("FINAL");
	}

	@Override
	public E parse(String tag) {
		return Enum.valueOf(type, tag);
	}

	@Override
	public Class<E> getType() {
		return type;
	}

	@Override
	public boolean contains(Object container, Object tag) {
		return container.equals(tag) || (container instanceof Collection && ((Collection<?>) container).contains(tag));
	}
}
