/*
 * Removes from the CAS indexes every feature structure of each configured discard type, using the
 * low-level CAS interface. The type names come from the DiscardTypes parameter, which is read once
 * in initialize. For each name, process resolves a type code, fetches that type's annotation
 * index, copies out its references and then unindexes them.
 */
package com.ibm.dltj.uima_annotator.cleanup;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.Annotator_ImplBase;
import org.apache.uima.cas.AbstractCas;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelIndex;
import org.apache.uima.cas.impl.LowLevelIndexRepository;
import org.apache.uima.cas.impl.LowLevelIterator;
import org.apache.uima.cas.impl.LowLevelTypeSystem;
import org.apache.uima.resource.ResourceInitializationException;

public class TypeCleanupAnnotator extends Annotator_ImplBase {
	private String[] _discardTypes;

	@Override
	public void initialize(UimaContext context) throws ResourceInitializationException {
		super.initialize(context);

		_discardTypes = (String []) context.getConfigParameterValue("DiscardTypes");
	}

	@Override
	public Class<? extends AbstractCas> getRequiredCasInterface() {
		return CAS.class;
	}

	@Override
	public void process(AbstractCas cas) {
		LowLevelCAS llSourceCas = ((CAS) cas).getLowLevelCAS();
		LowLevelTypeSystem llTypeSystem = llSourceCas.ll_getTypeSystem();
		LowLevelIndexRepository llIndexRep = llSourceCas.ll_getIndexRepository();

		// Type names unknown to the current type system, and types with no annotation index, are
		// skipped rather than treated as errors.
		for (String discardType : _discardTypes) {
			int discardTypeCode = llTypeSystem.ll_getCodeForTypeName(discardType);
			if (discardTypeCode == LowLevelTypeSystem.UNKNOWN_TYPE_CODE)
				continue;// ignore

			LowLevelIndex llIndex = llIndexRep.ll_getIndex(CAS.STD_ANNOTATION_INDEX, discardTypeCode);
			if (llIndex == null) {
				continue;
			}

			// References are copied out first because removing structures while the iterator walks
			// the same index could change which entries it visits.
			LowLevelIterator llIndexIter = llIndex.ll_iterator();
			int[] fsRefs = new int[llIndexIter.ll_indexSize()];
			for (int index = 0; index < fsRefs.length; index++) {
				fsRefs[index] = llIndexIter.ll_get();
				llIndexIter.moveToNext();
			}
			// remove in reverse order so that indexes are always remove from the end of index
			for (int index = fsRefs.length - 1; index >= 0; index--) {
				llIndexRep.ll_removeFS(fsRefs[index]);
			}
		}
	}
}
