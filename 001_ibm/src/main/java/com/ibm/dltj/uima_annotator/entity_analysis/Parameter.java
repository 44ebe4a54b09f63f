/*
 * Names each configuration setting used by the CRF learner. Each constant carries up to three
 * keys: its id in the recipe properties, its attribute name in the dictionary, and the
 * CRFDictionary property it fills. A key the constant does not use is null.
 */
package com.ibm.dltj.uima_annotator.entity_analysis;

import com.ibm.dltj.crf.CRFDictionary;

enum Parameter {
  SofaNames(null, null, null),
  Path(null, null, null),
  Copyright(null, null, CRFDictionary.PropertyName.DIC_COPYRIGHT),
  Version(null, null, CRFDictionary.PropertyName.DIC_VERSION),
  Init(null, null, null),
  BlockTokenType(null, "BLOCK_TOKEN_TYPE", null),
  BaseTokenType(null, "BASE_TOKEN_TYPE", null),
  ExtTokenType(null, "EXT_TOKEN_TYPE", null),
  ObjectiveTokenType(null, null, CRFDictionary.PropertyName.LABEL_SET),
  Recipe(null, null, null),

  /**
   * Constants from here on have an id and are read from the recipe properties rather than the
   * annotator configuration.
   */
  LearningC("learning.C", null, null),
  LearningEta0("learning.eta0", null, null),
  LearningAlpha("learning.alpha", null, null),
  LearningIteration("learning.iteration", null, null),
  FeatureTemplate("feature.template", null, CRFDictionary.PropertyName.FEATURE_TEMPLATE),
  FeaturePath("feature.path", null, CRFDictionary.PropertyName.FEATURE_PATH);

  private final String _id;
  private final String _caps;
  private final CRFDictionary.PropertyName _propertyName;

  private Parameter(final String id, final String caps, final CRFDictionary.PropertyName propertyName) {
    _id = id;
    _caps = caps;
    _propertyName = propertyName;
  }

  /**
   * Null for constants without a dictionary property, such as the learning settings.
   */
  CRFDictionary.PropertyName propertyName() { return _propertyName;} 
  String caps() { return _caps; }
  String id() { return _id; }
};
