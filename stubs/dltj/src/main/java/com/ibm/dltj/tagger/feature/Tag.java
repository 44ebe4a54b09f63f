/*
 * Stand-in for the engine's tag.
 */
package com.ibm.dltj.tagger.feature;

public interface Tag {
}
