/*
 * Yields the indexes of the set bits, lowest first, by keeping the next index one step ahead; a -1
 * from nextSetBit marks the end.
 */
package com.ibm.dltj.uima_annotator.entity_analysis;

import java.util.BitSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The indexes of the set bits of a bit set, ascending.
 */
class BitIndexIterator implements Iterator<Integer> {

	private final BitSet _bits;
	private int _next;

	BitIndexIterator(BitSet bits) {
		_bits = bits;
		_next = bits.nextSetBit(0);
	}

	@Override
	public boolean hasNext() {
		return _next >= 0;
	}

	@Override
	public Integer next() {
		if (_next < 0) {
			throw new NoSuchElementException();
		}
		int index = _next;
		// Looking ahead here lets hasNext answer without searching; bits set later are seen only
		// past this index.
		_next = _bits.nextSetBit(index + 1);
		return index;
	}
}
