/*
 * Builds a feature table with one row per token taken from a CAS. Each row stores the token's
 * begin and end offsets, column values computed by CASFeaturePath objects and, when a label path
 * exists, a label string. A feature path list is split so that its last element is the label path
 * and the rest become columns. setCas must be called before any addToken; it binds the CAS and
 * text, resets the tail offset and empties the per-type path caches, which addToken then fills
 * lazily by type code.
 */
package com.ibm.dltj.uima_annotator.entity_analysis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.crf.CRFDictionary;
import com.ibm.dltj.crf.feature.CSVFeatureTable;
import com.ibm.dltj.ml.feature.FeatureMapping;
import com.ibm.dltj.ml.feature.SimpleFeatureMapping;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalToken;
import com.ibm.dltj.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelTypeSystem;
import org.apache.uima.cas.impl.TypeSystemImpl;
import org.apache.uima.cas.text.AnnotationFS;

public class CASFeatureTable extends CSVFeatureTable {
	private CAS _cas;

	private LowLevelCAS _llCas;

	private LowLevelTypeSystem _llTypeSystem;

	private int _featureCodeBegin;

	private int _featureCodeEnd;

	private int [] _begin = ArrayUtils.EMPTY_INT_ARRAY;

	private int [] _end = ArrayUtils.EMPTY_INT_ARRAY;

	private final ArrayList<BitSet> _typeSets = new ArrayList<BitSet>();

	private String _text;

	/**
	 * End offset of the most recently added token; it is -1 before the first token of a CAS and
	 * after clear, and it is passed to every path.
	 */
	private int _tail = -1;

	private final String[] _featurePaths;

	private CASFeaturePath[][] _featurePathMap;

	private final String _labelPath;

	private CASFeaturePath[] _labelPathMap;

	CASFeatureTable(String [] featurePaths, String labelPath, FeatureMapping mapping) throws DLTException {
		super(featurePaths.length, mapping);

		this._featurePaths = featurePaths;
		this._labelPath = labelPath;
	}

	public static CASFeatureTable newInstance(CRFDictionary dic) throws DLTException {
		String [] featurePathList = dic.getFeaturePathList();
		// Example: {"a","b","c"} yields feature columns {"a","b"} and label path "c"; a
		// non-editable dictionary keeps the columns but leaves the label path null, so addToken
		// writes no labels.
		assert featurePathList.length > 1;

		String [] featurePaths = new String [featurePathList.length - 1];
		System.arraycopy(featurePathList, 0, featurePaths, 0, featurePaths.length);

		String labelPath = null;
		if(dic.isEditable()){
			labelPath = featurePathList[featurePathList.length - 1];
		}
		return new CASFeatureTable(featurePaths, labelPath, dic.getFeatureMapping());
	}

	public static CASFeatureTable newInstance(String [] featurePathList) throws DLTException {
		assert featurePathList.length > 1;

		String [] featurePaths = new String [featurePathList.length - 1];
		System.arraycopy(featurePathList, 0, featurePaths, 0, featurePaths.length);
		String labelPath = featurePathList[featurePathList.length - 1];
		return new CASFeatureTable(featurePaths, labelPath, new SimpleFeatureMapping());
	}

	public void setCas(@NonNull CAS cas){
		assert cas != null;

		setCas(cas, cas.getDocumentText());
	}

	public void setCas(@NonNull CAS cas, @NonNull String text){
		assert cas != null;
		assert text != null;

		_text = text;
		_tail = -1;
		_cas = cas;
		_llCas = cas.getLowLevelCAS();
		_llTypeSystem = _llCas.ll_getTypeSystem();

		_featureCodeBegin = _llTypeSystem.ll_getCodeForFeatureName(CAS.FEATURE_FULL_NAME_BEGIN);
		_featureCodeEnd = _llTypeSystem.ll_getCodeForFeatureName(CAS.FEATURE_FULL_NAME_END);
		assert _featureCodeBegin > 0;
		assert _featureCodeEnd > 0;

		// Caches are sized largestTypeCode + 1 so that any type code of this CAS indexes them
		// directly, and they are rebuilt here because each path is created for this CAS and one
		// type.
		int largestTypeCode = ((TypeSystemImpl)cas.getTypeSystem()).getLargestTypeCode();
		_featurePathMap = new CASFeaturePath[largestTypeCode + 1][];
		_labelPathMap = new CASFeaturePath[largestTypeCode + 1];
	}

	@Override
	public void clear() {
		super.clear();
		_tail = -1;
	}

	int getBegin(int row){
		if(row < 0 || row >= _begin.length)
			return 0;
		return _begin[row];
	}

	int getEnd(int row){
		if(row < 0 || row >= _end.length)
			return 0;
		return _end[row];
	}

	private void setBegin(int row, int begin){
		if(_begin.length <= row){
			// Grows to row + 16, so row 0 on the empty array gives length 16, and rows added one
			// at a time reallocate only every 16 rows.
			_begin = Arrays.copyOf(_begin, row + 16);
		}

		_begin[row] = begin;
	}

	private void setEnd(int row, int end){
		if(_end.length <= row){
			_end = Arrays.copyOf(_end, row + 16);
		}

		_end[row] = end;
	}

	/**
	 * Starting from the hint row, steps back past rows whose begin is at or above the target, then
	 * forward past smaller ones, so begins must be nondecreasing by row. Example: with begins
	 * [0,5,9], hint 2 and target 5, it steps back to row 0, forward to row 1 and returns 1; target
	 * 6 stops at row 2 and returns -1.
	 */
	int indexOfBegin(int row, int begin){
		final int size = getRowSize();
		while(0 < row && begin <= _begin[row]){
			row--;
		}
		while(row < size - 1 && _begin[row] < begin){
			row++;
		}

		return (_begin[row] == begin) ? row : -1;
	}

	/**
	 * Scans forward only, so the hint must be at or before the matching row: with ends [4,8,12],
	 * hint 0 and target 8 return 1, while hint 2 returns -1.
	 */
	int indexOfEnd(int row, int end){
		final int size = getRowSize();
		while(row < size - 1 && _end[row] < end){
			row++;
		}

		return (_end[row] == end) ? row : -1;
	}

	/**
	 * Appends a placeholder row with zero offsets, value 1 in every column and a null label, and
	 * leaves _tail unchanged.
	 */
	public int addToken(){
		int row = getRowSize();
		setBegin(row, 0);
		setEnd(row, 0);
		for(int col = 0; col < _colSize; col++){
			setFeature(row, col, 1);
		}
		setLabel(row, null);
		return row;
	}

	public int addToken(AnnotationFS fs) throws DLTException {
		assert fs != null;

		return addToken(_llCas.ll_getFSRef(fs));
	}

	public int addToken(int fsRef) throws DLTException {
		assert fsRef > 0;

		int row = getRowSize();
		int col = 0;

		// set begin and end
		int begin = _llCas.ll_getIntValue(fsRef, _featureCodeBegin);
		int end = _llCas.ll_getIntValue(fsRef, _featureCodeEnd);
		setBegin(row, begin);
		setEnd(row, end);

		// set features
		int typeCode = _llCas.ll_getFSRefType(fsRef);
		// Paths are resolved per type, so token types that share path strings still get separate
		// path objects; columns are filled in feature path order.
		final CASFeaturePath[] paths =  getFeaturePaths(typeCode);
		for(CASFeaturePath path : paths){
			setFeature(row, col, path.getValue(fsRef, _text, _tail));
			col++;
		}

		// set label
		if(_labelPath != null){
			final CASFeaturePath path = getLabelPath(typeCode);
			setLabel(row, path.getValueString(fsRef, _text, _tail));
		}

		assert col == _colSize;
		// Set only after the row is filled, so this token's paths still saw the previous token's
		// end.
		_tail = end;
		return row;
	}

	public int addToken(LexicalToken token) throws DLTException {
		assert token != null;

		int row = getRowSize();
		int col = 0;

		// set begin and end
		int begin = token._begin;
		int end = token._end;
		setBegin(row, begin);
		setEnd(row, end);

		// set features
		int typeCode = _llCas.ll_getFSRefType(token._aToken);
		final CASFeaturePath[] paths =  getFeaturePaths(typeCode);
		for(CASFeaturePath path : paths){
			setFeature(row, col, path.getValue(token, _text, _tail));
			col++;
		}

		// set label
		if(_labelPath != null){
			final CASFeaturePath path = getLabelPath(typeCode);
			setLabel(row, path.getValueString(token, _text, _tail));
		}

		assert col == _colSize;
		_tail = token._end;
		return row;
	}

	int getColumnIndex(String featurePath){
		return ArrayUtils.indexOf(_featurePaths, featurePath);
	}

	BitSet getTypeSet(int row){
		assert row >= 0;
		// Pads the list with nulls up to row and creates the BitSet on first request; later calls
		// return the same instance, so callers change it in place.
		if(_typeSets.size() <= row){
			_typeSets.ensureCapacity(row);
			while(_typeSets.size() <= row){
				_typeSets.add(null);
			}
		}

		BitSet typeSet = _typeSets.get(row);
		if(typeSet == null){
			_typeSets.set(row, typeSet = new BitSet());
		}
		return typeSet;
	}

	private CASFeaturePath[] getFeaturePaths(int typeCode) throws DLTException{
		CASFeaturePath[] paths = _featurePathMap[typeCode];
		if(paths == null){
			paths = new CASFeaturePath[_featurePaths.length];
			for(int i = 0; i < _featurePaths.length; i++){
				Type type = _llTypeSystem.ll_getTypeForCode(typeCode);
		        paths[i] = CASFeaturePath.newInstance(_cas, type, _featurePaths[i], _mapping, _handler[i]);
			}
			_featurePathMap[typeCode] = paths;
		}
		assert paths != null;
		return paths;
	}

	private CASFeaturePath getLabelPath(int typeCode) throws DLTException{
		CASFeaturePath path = _labelPathMap[typeCode];
		if(path == null){
			Type type = _llTypeSystem.ll_getTypeForCode(typeCode);
			path = CASFeaturePath.newInstance(_cas, type, _labelPath, _mapping, null);
			_labelPathMap[typeCode] = path;
		}
		assert path != null;
		return path;
	}
}
