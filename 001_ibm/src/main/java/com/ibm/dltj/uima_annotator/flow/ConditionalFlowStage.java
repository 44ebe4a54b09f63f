package com.ibm.dltj.uima_annotator.flow;

import com.ibm.langware.annotator.Messages;

import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * Calls the delegate annotators only if the condition evaluates true.
 */
public class ConditionalFlowStage
    implements IFlowStage
{
    private final IFlowCondition _condition;
    private final List<IFlowStage> _stages;
    private int _currStageIndex;
    /**
     * The condition is evaluated only on the first hasNext() after construction or reset().
     */
    private boolean _first = true;
    
    /**
     * Construct an instance.
     * 
     * @param condition condition to use
     * @param stages stages to run when the condition holds.
     */
    public
    ConditionalFlowStage(IFlowCondition condition, List<IFlowStage> stages)
    {
        _condition = condition;
        // The given list is kept as is, without copying.
        _stages = stages;
    }
    
    /**
     * (Internal) Get the configured condition.
     * 
     * @return the configured condition
     */
    public IFlowCondition
    getFlowCondition()
    {
        return _condition;
    }
    
    /**
     * (Internal) Get the configured flow stages.
     * 
     * @return the configured stages
     */
    public List<IFlowStage>
    getStages()
    {
        return _stages;
    }
    
    /**
     * (Internal) Reset the flow stage.
     */
    @Override
    public void
    reset()
    {
        _first = true;
        _currStageIndex = 0;
        
        for (IFlowStage stage : _stages)
        {
            stage.reset();
        }
    }
    
    /**
     * (Internal) Write out desciption of stage.
     * 
     * @param level
     *            what nesting level this object is at for formatting
     * @param logger
     *            the log stream
     */
    @Override
    public void
    describe(int level, Logger logger)
    {
        StringBuilder msg = new StringBuilder();
        
        // Indent for level of this stage
        for (int count = 0; count < level; count++)
        {
            msg.append(' ');
        }
        
        msg.append(Messages.getFormattedMessage("ConditionalFlowStage.name", _condition
            .toString()));
        logger.log(Level.CONFIG, msg.toString());
        
        for (IFlowStage i : _stages)
        {
            i.describe(level + 1, logger);
        }
    }
    
    /**
     * (Internal) Test if there are more stage identifiers available.
     * 
     * @param cas
     * 
     * @return <code>true</code> if the condition evaluates true, and there are more stages.
     * 
     * @throws AnalysisEngineProcessException on any error
     */
    @Override
    public boolean
    hasNext(CAS cas)
        throws AnalysisEngineProcessException
    {
        // test condition only once
        if (this._first)
        {
            this._first = false;
            
            // A false condition makes this stage report no identifiers at all.
            if (!_condition.testCondition(cas))
            {
                // Condition failed, so do not call delegate annotators.
                
                return false;
            }
        }
        
        // Stages with nothing left are skipped. next() relies on this having returned true.
        while (_currStageIndex < _stages.size())
        {
            IFlowStage currStage = _stages.get(_currStageIndex);
            
            if (currStage.hasNext(cas))
            {
                return true;
            }
            
            _currStageIndex++;
        }
        
        return false;
    }
    
    /**
     * (Internal) Returns next annotator identifier in the flow.
     * 
     * @return annotator identifier.
     * 
     * @throws AnalysisEngineProcessException on any error
     */
    @Override
    public String
    next()
        throws AnalysisEngineProcessException
    {
        // A call must follow a hasNext() that returned true, so that the index refers to a stage
        // with an identifier left.
        IFlowStage currStage = _stages.get(_currStageIndex);
        return currStage.next();
    }
    
    /**
     * Convert the current state for logging.
     */
    @Override
    public
    String toString()
    {
        StringBuilder result = new StringBuilder();
        
        result.append("ConditionFlowStage");
        result.append("[first=").append(_first);
        result.append(",stageIndex=").append(_currStageIndex);
        
        // Once the stages are exhausted, the index equals the list size.
        if ((_currStageIndex >= 0) && (_currStageIndex < _stages.size()))
        {
            result.append(",stage=").append(_stages.get(_currStageIndex));
        }
        result.append(']');
        
        result.trimToSize();
        return result.toString();
    }
}
