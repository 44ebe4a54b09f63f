package com.ibm.dltj.uima_annotator.flow;

import org.apache.uima.cas.CAS;

/**
 * The condition of a switch's else branch: always true.
 */
public class TrueFlowCondition implements IFlowCondition
{
    @Override
    public boolean testCondition(CAS cas)
    {
        return true;
    }

    @Override
    public String toString()
    {
        return "true";
    }
}
