package com.ibm.dltj.uima_annotator.flow;

import com.ibm.langware.annotator.Messages;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.UIMA_UnsupportedOperationException;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * Set of annotators that are applied to each chunk of the document, followed by a merge step to
 * join the annotations of each chunk.
 */
public class ChunkFlowStage
    implements IFlowStage
{
    /**
     * Compared in newCasProduced to decide whether the flow rewinds to the first chunk stage.
     */
    private final String _chunkerId;
    private final String _mergerId;
    
    private final List<IFlowStage> _stages;
    private int _currStageIndex;
    
    /**
     * Construct an instance of a segment mode flow stage.
     * 
     * @param chunkerId
     *            the annotator to break the text into chunks (e.g. a chunker)
     * @param stages
     *            the list of annotators that are used to process each chunk
     * @param mergerId
     *            the annotator to combine each of the annotations for all the chunks (e.g. a merger)
     */
    public
    ChunkFlowStage(final String chunkerId, final List<IFlowStage> stages, final String mergerId)
    {
        _chunkerId = chunkerId;
        _mergerId = mergerId;
        
        // Capacity counts the chunker stage and the merger stage that wrap the given stages. Index
        // 0 is always the chunker and the last index is always the merger.
        _stages = new ArrayList<>(2 + stages.size());
        
        // Add the standard flow stages of type = chunker, merger, then insert the provided stages
        // between them
        
        _stages.add(new FixedFlowStage(_chunkerId));
        
        _stages.addAll(stages);
        
        _stages.add(new FixedFlowStage(_mergerId));
    }
    
    /**
     * (Internal) Get the configured merger ID.
     * 
     * @return the merger ID
     */
    String
    getMergerId()
    {
        return _mergerId;
    }
    
    /**
     * (Internal) Get the list of stages (i.e. annotators) that make up this flow stage.
     * Elements of the list are instances of {@link IFlowStage}.
     * 
     * @return the list of stages
     */
    public List<IFlowStage>
    getStages()
    {
        return _stages;
    }
    
    /**
     * (Internal) Set the flow stage to the initial state, so the next call to {@link #next()} will
     * return the first stage identifier, and the following call to {@link #next()} will return the
     * second stage identifier, etc.
     */
    @Override
    public void
    reset()
    {
        _currStageIndex = 0;
        
        // Nested stages are reset as well, so a reused instance starts every child from its first
        // identifier.
        for (IFlowStage stage : _stages)
        {
            stage.reset();
        }
    }
    
    /**
     * (Internal) Determine whether the flow stage can return more stage identifiers.
     * 
     * @param cas
     * 
     * @return True if another stage-id is available
     * 
     * @throws AnalysisEngineProcessException on any error
     */
    @Override
    public boolean
    hasNext(CAS cas) throws AnalysisEngineProcessException
    {
        // Stages with nothing left are skipped here. Only this method moves the index forward, so
        // next() depends on it.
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
     * (Internal) Get the next stage identifier.
     * 
     * @return The next stage
     * 
     * @throws AnalysisEngineProcessException
     *             on any errors
     */
    @Override
    public String
    next() throws AnalysisEngineProcessException
    {
        // A call must follow a hasNext() that returned true; otherwise the index can equal the
        // list size and get() throws.
        IFlowStage currStage = _stages.get(_currStageIndex);
        return currStage.next();
    }
    
    /**
     * (Internal) Notify the flow state of a new CAS object that has been produced by the current
     * annotator. When the new CAS has been produced by the chunker, the flow restarts at the
     * stage following the chunker. A CAS produced by the merger is accepted as is; a CAS produced
     * by any other annotator is not supported.
     * 
     * @param producedBy
     *            the ID of the annotator that produced the CAS, typically the chunker
     * @param logger
     *            the log stream
     * 
     * @throws AnalysisEngineProcessException
     *             on any errors, or an unsupported CAS type is produced
     */
    void
    newCasProduced(final String producedBy, final Logger logger)
        throws AnalysisEngineProcessException
    {
        logger.log(Level.INFO, Messages.getMessage("ChunkFlowState.newcas"));
        
        if (producedBy.equals(_chunkerId))
        {
            // Index 1 is the first stage after the chunker. The chunker stage is left exhausted so
            // it is not issued again for a chunk.
            _currStageIndex = 1;
            
            // The merger is the last element and is reset too, so it runs again after every chunk.
            for (int index = 1; index < _stages.size(); ++index)
            {
                IFlowStage stage = _stages.get(index);
                stage.reset();
            }
        }
        else
        {
            // A CAS from the merger leaves the index and the child stages unchanged.
            if (!producedBy.equals(_mergerId))
            {
                throw new UIMA_UnsupportedOperationException(
                    "cas_multiplier_not_supported", new Object[] { getClass()
                        .getName() });
            }
        }
    }
    
    /**
     * Write a description of the flow stage to the given stream.
     * 
     * @param level
     *            what nesting level this stage is at for formatting
     * @param logger
     *            the log stream
     */
    @Override
    public void
    describe(int level, Logger logger)
    {
        StringBuilder msg = new StringBuilder();
        
        // Indent one character per nesting level of this stage
        for (int count = 0; count < level; count++)
        {
            msg.append(' ');
        }
        
        msg.append(Messages.getMessage("ChunkFlowState.name"));
        
        logger.log(Level.CONFIG, msg.toString());
        
        for (IFlowStage stage : _stages)
        {
            stage.describe(level + 1, logger);
        }
        
    }
    
    /**
     * Convert the current state for logging.
     */
    @Override
    public
    String toString()
    {
        StringBuilder result = new StringBuilder();
        
        result.append("ChunkFlowStage");
        result.append("[index=").append(_currStageIndex);
        
        // After hasNext() has run out of stages, the index equals the list size, so the current
        // stage is printed only inside the bounds.
        if ((_currStageIndex >= 0) && (_currStageIndex < _stages.size()))
        {
            result.append(",stage=").append(_stages.get(_currStageIndex));
        }
        result.append(']');
        
        result.trimToSize();
        return result.toString();
    }
}
