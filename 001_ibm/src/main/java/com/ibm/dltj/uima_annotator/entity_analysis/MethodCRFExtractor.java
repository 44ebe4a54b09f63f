/*
 * Loads a CRF dictionary from a file and, on each type system change, resolves the block, base and
 * extra token types that the dictionary names. For each block annotation in the standard index,
 * process fills a table from the base tokens inside the block and fills the covered-type column
 * from the extra-type annotations that line up with token spans. It then tags the table and passes
 * it to annotate. A missing block or base type makes process return at once.
 */
package com.ibm.dltj.uima_annotator.entity_analysis;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import org.apache.uima.UimaContext;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelIterator;
import org.apache.uima.util.Level;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.crf.CRFDictionary;
import com.ibm.dltj.crf.CRFTagger;
import com.ibm.dltj.ml.feature.FeatureMapping;
import com.ibm.dltj.uima_annotator.util.TypeSystemUtil;
import com.ibm.langware.annotator.Messages;

/**
 * The tagging side of MethodCRFLearner: builds each block's feature table as the learner does, so
 * that the model's columns match, tags it, and writes the objective annotations its labels mark
 * (B-T opens an annotation of T, I-T extends it).
 */
final class MethodCRFExtractor extends Method {

	private final CRFDictionary _dic;
	private final CRFTagger _tagger;
	private Type _blockType;
	private Type _baseType;
	private List<Type> _extTypes;
	private int[] _typeMap;

	MethodCRFExtractor(final UimaContext context, final String languageName, final File file) throws IOException, DLTException {
		super(context, languageName);
		_dic = CRFDictionary.newInstance(file);
		_tagger = new CRFTagger(_dic);
	}

	@Override
	void typeSystemInit(final TypeSystem typeSystem) throws DLTException {
		super.typeSystemInit(typeSystem);
		// getType gives null for a name the type system lacks; the loop below warns, and process
		// then does nothing.
		_blockType = _typeSystem.getType(_dic.getAttribute(Parameter.BlockTokenType.caps()));
		_baseType = _typeSystem.getType(_dic.getAttribute(Parameter.BaseTokenType.caps()));
		List<String> extNames = _dic.getAttributeList(Parameter.ExtTokenType.caps());
		// Unknown names may come back as null entries; typeMap skips them and process leaves them
		// out of its iterator.
		_extTypes = extNames == null ? new ArrayList<Type>() : new TypeSystemUtil(_typeSystem).getTypeList(extNames);
		_typeMap = typeMap(_extTypes);
		for (Parameter parameter : new Parameter[] { Parameter.BlockTokenType, Parameter.BaseTokenType }) {
			if ((parameter == Parameter.BlockTokenType ? _blockType : _baseType) == null && _logger.isLoggable(Level.WARNING)) {
				_logger.log(Level.WARNING, Messages.getFormattedMessage("EntityExtractor.Warning_parameter_not_found",
						_language.getFullLanguage(), parameter));
			}
		}
	}

	/** Each type code to the index of its nearest listed ancestor (or itself), keeping null slots. */
	private int[] typeMap(List<Type> types) {
		// One slot per type code, -1 meaning no listed ancestor. Walking up from the type itself
		// finds the nearest listed ancestor first. Example: with types [Person, null, Org], a
		// subtype of Org gets 2.
		int[] map = new int[new TypeSystemUtil(_typeSystem).getTypesCount()];
		Arrays.fill(map, -1);
		for (int code = 1; code < map.length; code++) {
			search: for (int parent = code; parent > 0; parent = _llTypeSystem.ll_getParentType(parent)) {
				for (int id = 0; id < types.size(); id++) {
					if (types.get(id) != null && _llTypeSystem.ll_getCodeForType(types.get(id)) == parent) {
						map[code] = id;
						break search;
					}
				}
			}
		}
		return map;
	}

	@Override
	void process(final CAS cas) throws DLTException {
		if (_blockType == null || _baseType == null) {
			return;
		}
		final LowLevelCAS llCas = cas.getLowLevelCAS();
		final LowLevelIterator llBlockItr = llCas.ll_getIndexRepository()
				.ll_getIndex(CAS.STD_ANNOTATION_INDEX, _llTypeSystem.ll_getCodeForType(_blockType)).ll_iterator(false);
		final LowLevelSubIterator llBaseItr = new LowLevelSubIterator(cas, _baseType);
		// Only the iterator drops nulls; typeMap ids still refer to positions in the full list.
		final LowLevelSubIterator llExtItr = new LowLevelSubIterator(cas, _extTypes.contains(null) ? nonNull(_extTypes) : _extTypes);
		for (; llBlockItr.isValid(); llBlockItr.moveToNext()) {
			final int llBlock = llBlockItr.ll_get();
			final CASFeatureTable table = new CASFeatureTable(_dic.getFeaturePathList(), null, _dic.getFeatureMapping());
			table.setHandler(_dic.getFeatureHandlerList());
			table.setCas(cas);
			final FeatureMapping mapping = _dic.getFeatureMapping();
			final int nil = mapping.addFeature("__nil__");
			// A negative index means the table has no covered-type column, and the step below is
			// skipped.
			final int coveredTypeColumn = table.getColumnIndex("/:coveredType()");
			for (llBaseItr.moveTo(llBlock); llBaseItr.isValid(); llBaseItr.moveToNext()) {
				table.addToken(llBaseItr.ll_get());
			}
			if (table.isEmpty()) {
				continue;
			}
			if (coveredTypeColumn >= 0) {
				// b carries the search start from one extra annotation to the next; after a miss
				// it is reset to 0, so the next search starts from the first row.
				int b = 0;
				for (llExtItr.moveTo(llBlock); llExtItr.isValid(); llExtItr.moveToNext()) {
					final int llExt = llExtItr.ll_get();
					final int typeId = _typeMap[llCas.ll_getFSRefType(llExt)];
					if (typeId >= 0) {
						b = table.indexOfBegin(b, llCas.ll_getIntValue(llExt, _featureCodeBegin));
						if (b >= 0) {
							final int e = table.indexOfEnd(b, llCas.ll_getIntValue(llExt, _featureCodeEnd));
							// Each row from the first to the last covered token gets the type's
							// bit, so one token can collect several types.
							for (int row = b; row <= e; row++) {
								table.getTypeSet(row).set(typeId);
							}
						}
						b = Math.max(b, 0);
					}
				}
				for (int index = 0; index < table.getRowSize(); ++index) {
					final BitSet typeSet = table.getTypeSet(index);
					// A row without types gets the nil id; otherwise its ascending type ids, e.g.
					// {0, 2}, map to one combined feature.
					table.setFeature(index, coveredTypeColumn, typeSet.isEmpty() ? nil : mapping.addFeature(new BitIndexIterator(typeSet)));
					typeSet.clear();
				}
			}
			_tagger.process(table);
			annotate(cas, table);
		}
	}

	private static List<Type> nonNull(List<Type> types) {
		List<Type> out = new ArrayList<Type>(types);
		out.removeIf(t -> t == null);
		return out;
	}

	/** Writes the spans of B-T, I-T... labels as annotations of T. */
	private void annotate(final CAS cas, final CASFeatureTable table) {
		Type open = null;
		int first = -1;
		// The extra pass at row == size acts as a closing label, so an annotation still open at
		// the end is written.
		for (int row = 0; row <= table.getRowSize(); row++) {
			final String label = row < table.getRowSize() ? String.valueOf(table.getLabel(row)) : "__nil__";
			// Only an I- label of the open type continues the span; any other label closes it.
			final boolean inside = open != null && label.equals("I-" + open.getName());
			if (open != null && !inside) {
				cas.addFsToIndexes(cas.createAnnotation(open, table.getBegin(first), table.getEnd(row - 1)));
				open = null;
			}
			if (label.startsWith("B-")) {
				open = _typeSystem.getType(label.substring(2));
				first = row;
				// A type asked for neither in the document language nor without a language is
				// dropped along with its I- rows; with no result specification, every type is
				// kept.
				if (open != null && _resultSpecification != null && !_resultSpecification.containsType(open.getName(), _language.getFullLanguage())
						&& !_resultSpecification.containsType(open.getName())) {
					open = null;
				}
			}
		}
	}
}
