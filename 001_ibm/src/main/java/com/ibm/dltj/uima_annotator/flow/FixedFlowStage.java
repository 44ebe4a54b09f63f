package com.ibm.dltj.uima_annotator.flow;

import com.ibm.langware.annotator.Messages;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * Simple list of stages to call for each CAS.
 * 
 */
public class FixedFlowStage
    implements IFlowStage
{
    private final List<String> _ids;
    
    /**
     * The index of the next id to return. It equals the list size once all ids are used.
     */
    private int _currIndex = 0;
    
    /**
     * Construct an empty flow stage
     */
    public
    FixedFlowStage()
    {
        _ids = new ArrayList<>(0);
    }
    
    /**
     * Construct a flow stage with a single delegate annotator id
     * @param id delegate annotator id
     */
    public
    FixedFlowStage(String id)
    {
        // ChunkFlowStage wraps its chunker and merger this way.
        _ids = new ArrayList<>(1);
        _ids.add(id);
    }
    
    /**
     * Construct a flow stage with multiple delegate annotator ids
     * @param ids delegate annotator ids
     */
    public
    FixedFlowStage(String[] ids)
    {
        _ids = new ArrayList<>(ids.length);
        for (String id : ids)
        {
            _ids.add(id);
        }
    }
    
    /**
     * Construct a flow stage with multiple delegate annotator ids
     * @param ids delegate annotator ids
     */
    public
    FixedFlowStage(List<String> ids)
    {
        _ids = new ArrayList<>(ids.size());
        // Copied, so later changes to the caller's list do not change this stage.
        _ids.addAll(ids);
    }

    /**
     * Add an id to the list of stages
     * @param id 
     */
    public void
    addId(String id)
    {
        // hasNext() compares against the current size, so an id added during iteration is still
        // returned.
        _ids.add(id);
    }
    
    /**
     * (Internal) Get the list of delegate annotator ids that make up this flow stage.
     * 
     * @return the list of ids
     */
    public List<String>
    getIds()
    {
        // This is the live list, so changes made through it affect iteration.
        return _ids;
    }
 
    /**
     * (Internal) Reset this stage to the initial state.
     */
    @Override
    public void
    reset()
    {
        _currIndex = 0;
    }

    /**
     * (Internal) Write out description of stage.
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
        
        // Indent level nesting for depth into tree
        for (int count = 0; count < level; count++)
        {
            msg.append(' ');
        }
        
        msg.append(Messages.getMessage("FixedFlowStage.name"));
        
        for (String id : _ids)
        {
            msg.append(' ').append(id);
        }
        logger.log(Level.CONFIG, msg.toString());
    }
    
    /**
     * Returns true if there is another annotator identifier in the list.
     * 
     * @param cas
     * 
     * @return true if there is another annotator identifier in the list.
     */
    @Override
    public boolean
    hasNext(CAS cas)
    {
        // The CAS is not consulted; the result depends only on the position in the list.
        return _currIndex < _ids.size();
    }
    
    /**
     * Returns the next annotator identifier in the list.
     * 
     * @return the next annotator identifier in the list.
     */
    @Override
    public String
    next()
    {
        // A call must follow a hasNext() that returned true; otherwise get() throws
        // IndexOutOfBoundsException.
        String id = _ids.get(_currIndex);
        _currIndex++;
        
        return id;
    }
    
    /**
     * (Internal) Notify that the current annotator produced a new CAS object. Allows for
     * subclass-specific processing, if needed.
     * 
     * @param producedBy
     * @param logger
     * @throws AnalysisEngineProcessException
     */
    void
    newCasProduced(final String producedBy, final Logger logger)
        throws AnalysisEngineProcessException
    {
        // This only logs. Unlike ChunkFlowStage, the position is not changed.
        logger.log(Level.INFO, Messages.getMessage("FixedFlowStage.newcas"));
    }
    
    /**
     * Present this object as a human readable string, for logging.
     */
    @Override
    public
    String toString()
    {
        StringBuilder result = new StringBuilder();
        
        result.append("FixedFlowStage");
        result.append("[index=").append(_currIndex);
        
        // Once all ids are used, the index equals the list size.
        if ((_currIndex >= 0) && (_currIndex < _ids.size()))
        {
            result.append(",id=").append(_ids.get(_currIndex));
        }
        result.append(']');
        
        result.trimToSize();
        return result.toString();
    }
}
