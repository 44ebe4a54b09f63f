/*
 * Gathers CRF training sequences from each CAS and trains a CRF dictionary when the collection
 * ends. The constructor loads recipe properties, then opens an existing dictionary file or builds
 * a new one from the configured labels, feature recipe and token type names. typeSystemInit
 * resolves the block, base, objective and external types from the dictionary's attributes. process
 * turns each block annotation into one CASFeatureTable: a row per base token, a covered-type
 * feature taken from external annotations, and B-/I- labels taken from objective annotations.
 * collectionProcessComplete applies the learning rate, trains on every gathered table, saves the
 * dictionary and empties the table list.
 */
package com.ibm.dltj.uima_annotator.entity_analysis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.crf.CRFDictionary;
import com.ibm.dltj.crf.CRFTrainer;
import com.ibm.dltj.crf.feature.FeatureTable;
import com.ibm.dltj.gloss.CRFLabelSet;
import com.ibm.dltj.gloss.CRFLearningRate;
import com.ibm.dltj.ml.feature.FeatureMapping;
import com.ibm.dltj.uima_annotator.util.PropertiesUtil;
import com.ibm.dltj.uima_annotator.util.TypeSystemUtil;
import com.ibm.langware.annotator.Messages;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.uima.UimaContext;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelIndexRepository;
import org.apache.uima.cas.impl.LowLevelIterator;
import org.apache.uima.util.Level;

final class MethodCRFLearner extends Method {
  private final CRFTrainer _trainer;

  private final CRFDictionary _dic;
  /**
   * Tables gathered across all process calls; collectionProcessComplete trains on them and then
   * clears the list.
   */
  private final List<FeatureTable> _tableList = new ArrayList<FeatureTable>();
  private Type _blockType;
  private Type _baseType;
  /**
   * All annotation types that isReservedType does not exclude; these feed the covered-type
   * feature.
   */
  private List<Type> _extTypes;
  /**
   * The objective label types together with all their subtypes.
   */
  private List<Type> _objTypes;
  /**
   * Indexed by low-level type code; a negative entry means the type gives no covered-type id.
   */
  private int[] _typeMap;
  /**
   * A TreeMap keeps the build history entries in key order when they are saved.
   */
  private final Map<String, String> _buildHistory = new TreeMap<String, String>();
  private final PropertiesUtil _recipe;

  private static final String DEFAULT_RECIPE = "crf.properties";

  MethodCRFLearner(final UimaContext context, final String languageName, final File file) throws IOException, DLTException {
    super(context, languageName);

    // get recipe
    final URI recipeUri = _cfg.getResourceURI("Resources", _language, Parameter.Recipe);
    
    // With no recipe resource configured, the bundled crf.properties next to this class is used
    // instead.
    if (recipeUri == null) {
      _recipe = new PropertiesUtil(getClass(), DEFAULT_RECIPE);
    } else {
      _recipe = new PropertiesUtil(new File(recipeUri));
    }

    // load dictionary
    final boolean init = _cfg.getBoolean(_language, Parameter.Init, true);

    // add user supplied parameters
    _buildHistory.put("Trainer", MethodCRFLearner.class.getName());
    _buildHistory.put("TrainerVersion", "Build id: " + System.getProperty("buildId", "?"));
    
    // Init defaults to true, so an existing file is reused only when Init is set to false;
    // otherwise a new dictionary is built over it.
    if (file.exists() && !init) {
      // load existing dictionary
      _dic = CRFDictionary.newInstance(file);
    } else {
      final EnumMap<CRFDictionary.PropertyName,Object> param = new EnumMap<CRFDictionary.PropertyName,Object>(CRFDictionary.PropertyName.class);

      if (_cfg.containsKey(_language, Parameter.Copyright)) {
        param.put(
          Parameter.Copyright.propertyName(),
          _cfg.getString(_language, Parameter.Copyright));
      }
      if (_cfg.containsKey(_language, Parameter.Version)) {
        param.put(
          Parameter.Version.propertyName(),
          _cfg.getString(_language, Parameter.Version));
      }

      final List<String> labelSet = new ArrayList<String>();

      // Each objective type gives two labels; types A and B give B-A, I-A, B-B, I-B.
      for (String objTokenType: _cfg.getStringArray(_language, Parameter.ObjectiveTokenType)) {
        labelSet.add("B-" + objTokenType); // begin
        labelSet.add("I-" + objTokenType); // inside
      }

      param.put(Parameter.ObjectiveTokenType.propertyName(), labelSet);

      // feature recipe
      if (_recipe.containsKey(Parameter.FeatureTemplate.id())) {
        param.put(
          Parameter.FeatureTemplate.propertyName(),
          _recipe.getStringList(Parameter.FeatureTemplate.id(), ",(?![0-9])"));
      }

      if (_recipe.containsKey(Parameter.FeaturePath.id())) {
        param.put(
            Parameter.FeaturePath.propertyName(),
            _recipe.getStringList(Parameter.FeaturePath.id()));
      }

      param.put(CRFDictionary.PropertyName.DIC_LANGUAGE, languageName);

      _dic = CRFDictionary.newInstance(file, param);

      // token types are kept as dictionary attributes
      _dic.setAttribute(Parameter.BaseTokenType.caps(),
              _cfg.getString(_language, Parameter.BaseTokenType, "uima.tcas.Annotation"));

      _dic.setAttribute(Parameter.BlockTokenType.caps(),
              _cfg.getString(_language, Parameter.BlockTokenType, "uima.tcas.DocumentAnnotation"));
    }

    _trainer = new CRFTrainer(_dic);

    assert(_dic != null);
    assert(_trainer != null);
    assert(_recipe != null);
  }

  @Override
  void typeSystemInit(final TypeSystem typeSystem) throws DLTException {
    super.typeSystemInit(typeSystem);

    final TypeSystemUtil util = new TypeSystemUtil(_typeSystem);

    // get annotations
    _blockType = _typeSystem.getType(_dic.getAttribute(Parameter.BlockTokenType.caps()));
    // getType returns null for an unknown name; the warnings below report it and process then
    // skips every CAS.
    _baseType = _typeSystem.getType(_dic.getAttribute(Parameter.BaseTokenType.caps()));

    final List<Type> objTypes = new  ArrayList<Type>(); // Objective token types

    final CRFLabelSet labelSet = _dic.getLabelSet();

    // Only B- labels are read, so each type is added once; substring(2) strips the prefix.
    for (String label: labelSet.getUserLabels()) {
      if (label.startsWith("B-")) {
        final Type objType = _typeSystem.getType(label.substring(2));

        if (objType != null) objTypes.add(objType);
      }
    }

    _objTypes = new ArrayList<Type>();

    for (Iterator<Type> itr = _typeSystem.getTypeIterator(); itr.hasNext();) {
      final Type type = itr.next();

      if (util.isSubType(objTypes, type)) {
        _objTypes.add(type);
      }
    }

    _extTypes = new ArrayList<Type>();

    for (Iterator<Type> itr = _typeSystem.getTypeIterator(); itr.hasNext();) {
      final Type type = itr.next();

      // External candidates are every annotation type that is not reserved.
      if (!isReservedType(type)) {
        _extTypes.add(type);
      }
    }

    // external
    _typeMap = util.getTypeMap(_extTypes);
    // The external type names are stored with the dictionary alongside the type map built from the
    // same list.
    _dic.setAttributeList(Parameter.ExtTokenType.caps(), util.getTypeNameList(_extTypes));

    if (_blockType == null) {
      if (_logger.isLoggable(Level.WARNING)) {
        _logger.log(Level.WARNING, Messages.getFormattedMessage("EntityExtractor.Warning_parameter_not_found", _language.getFullLanguage(), Parameter.BlockTokenType));
      }
    }

    if (_baseType == null) {
      if (_logger.isLoggable(Level.WARNING)) {
        _logger.log(Level.WARNING, Messages.getFormattedMessage("EntityExtractor.Warning_parameter_not_found", _language.getFullLanguage(), Parameter.BaseTokenType));
      }
    }

    if (_objTypes.isEmpty()) {
      if (_logger.isLoggable(Level.WARNING)) {
        _logger.log(Level.WARNING, Messages.getFormattedMessage("EntityExtractor.Warning_parameter_not_found", _language.getFullLanguage(), Parameter.ObjectiveTokenType));
      }
    }

    assert(_extTypes != null);
    assert(_typeMap != null);
  }

  @Override
  void process(final CAS cas) throws DLTException {
    assert(cas != null);
    assert(cas.getTypeSystem() == _typeSystem);

    // Any missing type makes the whole CAS contribute no training data; the warning was logged
    // once in typeSystemInit.
    if (_blockType == null) return;
    if (_baseType == null) return;
    if (_objTypes.isEmpty()) return;

    int nil;
    int coveredTypeColumn;

    int b, e;
    int typeId;
    BitSet typeSet;
    int index;
    int size;
    CASFeatureTable table;
    int llBlock;
    int llBase;
    int llExt;
    int llObj;

    final LowLevelCAS llCas = cas.getLowLevelCAS();
    final LowLevelIndexRepository llIndexRepository = llCas.ll_getIndexRepository();

    // specific annotation type
    final LowLevelIterator llBlockItr = llIndexRepository
      .ll_getIndex(CAS.STD_ANNOTATION_INDEX, _llTypeSystem.ll_getCodeForType(_blockType))
      .ll_iterator(/*ambiguous*/ false);

    // Base and external iterators are ambiguous, so overlapping annotations are all visited.
    final LowLevelSubIterator llBaseItr = new LowLevelSubIterator(cas, _baseType);
    final LowLevelSubIterator llExtItr = new LowLevelSubIterator(cas, _extTypes);
    final LowLevelSubIterator llObjItr = new LowLevelSubIterator(cas, _objTypes, /*ambiguous*/ true);

    while (llBlockItr.isValid()) {
      llBlock = llBlockItr.ll_get();

      // A new table per block, so each block becomes one training sequence.
      table = new CASFeatureTable(_dic.getFeaturePathList(), /*factory*/ null, _dic.getFeatureMapping());
      table.setHandler(_dic.getFeatureHandlerList());
      table.setCas(cas);
      final FeatureMapping mapping = _dic.getFeatureMapping();
      // Feature id used for rows that no external annotation covers.
      nil = mapping.addFeature("__nil__");
      // Negative when the feature paths have no covered-type column; then the external pass is
      // skipped entirely.
      coveredTypeColumn = table.getColumnIndex("/:coveredType()");

      for (llBaseItr.moveTo(llBlock); llBaseItr.isValid(); llBaseItr.moveToNext()) {
        llBase = llBaseItr.ll_get();
        index = table.addToken(llBase);
        // Every token starts as "__nil__"; the objective pass below overwrites the tokens that an
        // objective annotation spans.
        table.setLabel(index, "__nil__");
      }

      if (!table.isEmpty()) {
        // external
        if (coveredTypeColumn >= 0) {
          b = e = 0;

          for (llExtItr.moveTo(llBlock); llExtItr.isValid(); llExtItr.moveToNext()) {
            llExt = llExtItr.ll_get();
            typeId = _typeMap[llCas.ll_getFSRefType(llExt)];

            // The begin row search resumes at b because annotations come in begin order.
            if (typeId >= 0) {
              // The search resumes from the begin row of the previous annotation, since
              // annotations come in begin order and a later one may lie inside it.
              b = table.indexOfBegin(b, llCas.ll_getIntValue(llExt, _featureCodeBegin));

              if (b >= 0) {
                e = table.indexOfEnd(b, llCas.ll_getIntValue(llExt, _featureCodeEnd));

                // Rows b to e are the tokens the annotation spans; e below b means its end matched
                // no token, so nothing is set.
                if (e >= b) {
                  for (int row = b; row <= e; row++) {
                    typeSet = table.getTypeSet(row);
                    typeSet.set(typeId); // set a type id
                  }
                }
              }
              // A failed search returns a negative row; resetting to 0 makes the next search start
              // from the first row.
              b = Math.max(b, 0);
            }
          }


          size = table.getRowSize();

          for (index = 0; index < size; ++index) {
            typeSet = table.getTypeSet(index);

            if (typeSet.isEmpty()) {
              table.setFeature(index, coveredTypeColumn, nil);
            } else {
              // The set of type ids becomes one feature id, and the set is then emptied.
              table.setFeature(index, coveredTypeColumn, mapping.addFeature(new BitIndexIterator(typeSet)));
              typeSet.clear();
            }
          }
        }

        b = e = 0;

        // objective types

        for (llObjItr.moveTo(
            llCas.ll_getIntValue(llBlock, _featureCodeBegin),
            llCas.ll_getIntValue(llBlock, _featureCodeEnd)); llObjItr.isValid(); llObjItr.moveToNext()) {

          llObj = llObjItr.ll_get();
          b = table.indexOfBegin(b, llCas.ll_getIntValue(llObj, _featureCodeBegin));

          if (b >= 0) {
            e = table.indexOfEnd(b, llCas.ll_getIntValue(llObj, _featureCodeEnd));

            if (e >= b) {
              final String typeName = _llTypeSystem.ll_getTypeForCode(llCas.ll_getFSRefType(llObj)).getName();

              // Example: an annotation of type T over rows 3 to 5 labels row 3 B-T and rows 4 and
              // 5 I-T, leaving b at 6 for the next search.
              table.setLabel(b, "B-" + typeName);
              while (++b <= e) table.setLabel(b, "I-" + typeName);
            }
          }
          b = Math.max(b, 0);
        }

        _tableList.add(table);
      }
      llBlockItr.moveToNext();
    }
  }

  @Override
  void collectionProcessComplete() throws DLTException {
    try {
      final CRFLearningRate learningRate = _dic.getLearningRate();

      // The rate is reset, then only the values the recipe sets are applied.
      learningRate.reset();

      if (_recipe.containsKey(Parameter.LearningC.id())) {
        learningRate.C(_recipe.getDouble(Parameter.LearningC.id()));
      }
      if (_recipe.containsKey(Parameter.LearningEta0.id())) {
        learningRate.eta0(_recipe.getDouble(Parameter.LearningEta0.id()));
      }
      if (_recipe.containsKey(Parameter.LearningAlpha.id())) {
        learningRate.alpha(_recipe.getDouble(Parameter.LearningAlpha.id()));
      }

      // Training runs once over all tables, with one iteration unless the recipe sets another
      // count.
      _trainer.process(_tableList, _recipe.getInteger(Parameter.LearningIteration.id(), 1));
      // The build history entries are saved along with the trimmed dictionary.
      _dic.trimToSize().save(_buildHistory.entrySet());
    } catch (IOException e) {
      throw new DLTException(e);
    } finally {
      // The tables are dropped even when training or saving throws.
      _tableList.clear();
    }
  }

  /**
   * True means the type is left out of the external types: non-annotations, document annotations,
   * certain reserved and TT types, and the base, block and objective types with their subtypes.
   */
  private boolean isReservedType(Type type) {
    final TypeSystemUtil util = new TypeSystemUtil(_typeSystem);

    if (!util.isSubType(CAS.TYPE_NAME_ANNOTATION, type, /*strict*/ false)) {
      // only annotations are used
      return true;
    }

    if (util.isSubType(CAS.TYPE_NAME_DOCUMENT_ANNOTATION, type)) {
      // document annotation
      return true;
    }

    if (util.isSubType("com.ibm.langware.reserved.NonMappingAnnotation", type)) {
      // non-mapping annotation
      return true;
    }

    // TT annotations are excluded unless they are dictionary entry annotations or their subtypes.
    if (util.isSubType("uima.tt.TTAnnotation", type) && !util.isSubType("uima.tt.DictionaryEntryAnnotation", type, /*strict*/ false)) {
      // TT annotation other than dictionary entries
      return true;
    }

    if (util.isSubType(_baseType, type)) {
      // base token
      return true;
    }

    if (util.isSubType(_blockType, type)) {
      // block token
      return true;
    }

    if (util.isSubType(_objTypes, type)) {
      // objective token
      return true;
    }

    return false;
  }
}
