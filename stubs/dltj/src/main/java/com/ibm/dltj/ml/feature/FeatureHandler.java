/*
 * Stand-in for the engine's feature handler: normalizes a feature value before it is mapped.
 */
package com.ibm.dltj.ml.feature;

public interface FeatureHandler {

	String handle(String value);
}
