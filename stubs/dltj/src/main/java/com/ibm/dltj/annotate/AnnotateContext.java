/*
 * Stand-in for the engine's annotation context: where annotating glosses create feature
 * structures, for the match being annotated.
 */
package com.ibm.dltj.annotate;

import com.ibm.dltj.Gloss;

public interface AnnotateContext {

	int createFS(String type) throws AnnotateException;

	int getCurrentFS() throws AnnotateException;

	void addFS(int fs) throws AnnotateException;

	void addChildFS(int fs, String feature) throws AnnotateException;

	void addChildGlosses(int fs, Gloss[] children) throws AnnotateException;

	void setString(int fs, String feature, String value) throws AnnotateException;

	void setString(int fs, String feature, Double value) throws AnnotateException;

	void setString(int fs, String feature, Float value) throws AnnotateException;

	void setString(int fs, String feature, Long value) throws AnnotateException;

	void setStringArray(int fs, String feature, String[] value) throws AnnotateException;

	void setInteger(int fs, String feature, Integer value) throws AnnotateException;

	void setInteger(int fs, String feature, Boolean value) throws AnnotateException;

	void setInteger(int fs, String feature, Byte value) throws AnnotateException;

	void setInteger(int fs, String feature, Short value) throws AnnotateException;

	String getCurrentSurfaceForm();

	String getCurrentLemma();

	void addCachedDatum(Object key, Object datum);

	Object getCachedDatum(Object key);
}
