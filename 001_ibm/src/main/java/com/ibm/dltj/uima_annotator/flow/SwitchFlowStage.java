package com.ibm.dltj.uima_annotator.flow;

import com.ibm.langware.annotator.Messages;

import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * <p>
 * A switch consists of 2 or more cases, and an "else" condition.
 * It is basically equivalent to a set of nested if-then-else sequences.
 * </p>
 *
 */
public class SwitchFlowStage implements IFlowStage
{

    /* ******************************************************************************* */
    /* *  M e m b e r   V a r i a b l e s */
    /* ******************************************************************************* */

    // The list of test stages.
    private final List<ConditionalFlowStage> _testStages;
    private final ConditionalFlowStage _elseStage;

    /**
     * Index of the case being tested or run. It equals _testStages.size() once no case is left,
     * which next() reads as the else branch.
     */
    private int _currStageIndex;
    /**
     * True once a case has produced a step; this keeps the else branch from running after a case
     * for the same CAS.
     */
    private boolean _doneTest;


    public SwitchFlowStage(List<ConditionalFlowStage> testStages, ConditionalFlowStage elseStage)
    {

        _testStages = testStages;
        _elseStage = elseStage;
    }

    /**
     * Resets to point to the first stage.
     */
    @Override
    public void reset()
    {
        // Called for each CAS, since the index and _doneTest otherwise carry over from the
        // previous one.
        _currStageIndex = 0;
        _doneTest = false;

        for (IFlowStage st : _testStages)
        {
            st.reset();
        }
        _elseStage.reset();
    }

    public List<ConditionalFlowStage> getTestStages()
    {
        return _testStages;
    }

    public ConditionalFlowStage getElseStage()
    {
        return _elseStage;
    }

    /**
     * Checks the test stages in order; falls back to the else stage if none matched.
     *
     * @param cas
     * @return whether there is a next engine to run
     * @throws AnalysisEngineProcessException
     */
    @Override
    public boolean hasNext(CAS cas) throws AnalysisEngineProcessException
    {
        // Cases are tried in order, and a case that yields nothing moves the index on to the next
        // one. Once a case has yielded a step, the switch ends when that case is done.
        while (_currStageIndex < _testStages.size())
        {
            IFlowStage st = _testStages.get(_currStageIndex);
            if (st.hasNext(cas))
            {
                _doneTest = true;
                return true;
            }
            else if (_doneTest)
            {
                return false;
            }
            else
            {
                _currStageIndex += 1;
            }
        }

        // The else branch runs only if no case yielded a step for this CAS.
        if (!_doneTest)
        {
            return _elseStage.hasNext(cas);
        }
        else
        {
            return false;
        }
    }

    /**
     * @return the id of the next engine to run
     * @throws AnalysisEngineProcessException
     */
    @Override
    public String next() throws AnalysisEngineProcessException
    {
        // Valid only after hasNext returned true, which leaves the index on the case that yielded,
        // or past the end for the else branch.
        return (_currStageIndex >= _testStages.size())
               ? _elseStage.next()
               : _testStages.get(_currStageIndex).next();
    }

    /**
     * Sends a descriptive string to the logger.
     *
     * @param level  the number of spaces to put at the front of the message
     * @param logger the Logger to log the bugger to
     */
    @Override
    public void describe(int level, Logger logger)
    {
        StringBuilder msg = new StringBuilder();
        // Appends one space per level as indentation.
        for (int ii = 0; ii < level; msg.append(' '), ii++)
        {
            ;
        }
        msg.append(Messages.getMessage("SwitchFlowStage.name"));

        logger.log(Level.CONFIG, msg.toString());

        for (IFlowStage st : _testStages)
        {
            st.describe(level + 1, logger);
        }
        _elseStage.describe(level + 1, logger);
    }
}
