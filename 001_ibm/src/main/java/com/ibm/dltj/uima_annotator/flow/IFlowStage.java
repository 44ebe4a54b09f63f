package com.ibm.dltj.uima_annotator.flow;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.util.Logger;

/**
 * One stage of an LrwFlow: it hands out the keys of the engines to run, one at a time.
 */
public interface IFlowStage
{
    /**
     * Brings the stage back to its start, before a new CAS goes through it.
     */
    void reset();

    /**
     * @param cas the CAS going through the flow
     * @return whether the stage has another engine key for the CAS
     */
    boolean hasNext(CAS cas) throws AnalysisEngineProcessException;

    /**
     * @return the key of the next engine to run
     */
    String next() throws AnalysisEngineProcessException;

    /**
     * Logs the stage and its children, indented by level.
     */
    void describe(int level, Logger logger);
}
