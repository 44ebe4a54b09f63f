package com.ibm.dltj.uima_annotator.flow;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;

/**
 * A condition on a CAS that decides whether a conditional stage runs; its toString() describes it.
 */
public interface IFlowCondition
{
    boolean testCondition(CAS cas) throws AnalysisEngineProcessException;
}
