package com.ibm.dltj.uima_annotator.flow;

import com.ibm.langware.annotator.Messages;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.UIMA_UnsupportedOperationException;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.flow.CasFlow_ImplBase;
import org.apache.uima.flow.FinalStep;
import org.apache.uima.flow.Flow;
import org.apache.uima.flow.SimpleStep;
import org.apache.uima.flow.Step;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * <p>
 * LrwFlow (Language Resource Workbench flow)
 * </p>
 *
 * This is the class that actually goes through and returns flow steps to the
 * AnalysisController
 *
 * It does its job by iterating over the IFlowStages in the LrwFlow
 *
 * This one is not thread safe
 */
public class LrwFlow extends CasFlow_ImplBase
{
    /* ******************************************************************************* */
    /* *  M e m b e r   V a r i a b l e s */
    /* ******************************************************************************* */

    private final List<IFlowStage> _stages;
    /**
     * True for a flow built for a CAS produced inside this flow; such a flow ends with
     * FinalStep(true), which tells UIMA to drop that CAS.
     */
    private final boolean _internallyProducedCAS;
    /**
     * Set when the step just handed out is the chunk merger, so the following next() ends the flow
     * at once.
     */
    private boolean _wasPassedToMerger;
    private int _currStageIndex;
    private final Logger _logger;

    /* ******************************************************************************* */
    /* *  Constructors */
    /* ******************************************************************************* */

    public LrwFlow(LrwFlow parent)
    {
        // Takes only the parent's logger; the new flow starts with no stages at index 0.
        this(parent._logger, new ArrayList<IFlowStage>(), 0, null);
    }

    public LrwFlow(Logger logger)
    {
        this(logger, new ArrayList<IFlowStage>(), 0, null);
    }

    /**
     * stgs is stored as given, so flows built in newCasProduced share the same stage objects and
     * their state with the parent flow.
     */
    private LrwFlow(Logger logger, List<IFlowStage> stgs, int currStageIndex, CAS newCas)
    {

        _logger = logger;
        _stages = stgs;
        _currStageIndex = currStageIndex;

        _internallyProducedCAS = (newCas != null);
        if (newCas != null)
        {
            super.setCas(newCas);
        }

        _logger.log(Level.FINE, Messages.getFormattedMessage("LrwFlow.construct",
                                                             (_currStageIndex),
                                                             (_internallyProducedCAS)));
    }

    /* ******************************************************************************* */
    /* *  M e t h o d s */
    /* ******************************************************************************* */

    public void addFlowStage(IFlowStage st)
    {
        _stages.add(st);
    }

    public void addFlowStages(List<IFlowStage> stgs)
    {
        _stages.addAll(stgs);
    }

    public IFlowStage getLastFlowStage()
    {
        if (_stages.isEmpty())
        {
            return null;
        }
        return _stages.get(_stages.size() - 1);
    }

    public List<IFlowStage> flowStages()
    {
        return _stages;
    }

    /**
     * Stores the CAS and resets the flow and all of its stages.
     *
     */
    void computeFlow(CAS cas)
    {
        super.setCas(cas);

        _logger.log(Level.CONFIG, Messages.getMessage("LrwFlow.config"));

        // Position and merger flag are per CAS and must start fresh for each one.
        _currStageIndex = 0;
        _wasPassedToMerger = false;

        // Stages keep per-CAS state, so every stage is reset here, or it would resume where the
        // previous CAS stopped.
        for (IFlowStage st : _stages)
        {
            // Reset any conditionals
            st.reset();

            // Log how we got to be where we got to be
            st.describe(0, _logger);
        }
    }

    /**
     * Returns the next step of the flow.
     *
     * @return the next step
     * @throws AnalysisEngineProcessException
     */
    @Override
    public Step next() throws AnalysisEngineProcessException
    {
        _logger.log(Level.FINE, Messages.getMessage("LrwFlow.next"));

        // If we've already been to the ChunkMerger, then get out of
        // here right away
        if (_wasPassedToMerger)
        {
            // The merger absorbs a produced CAS into the merged one, so that CAS is dropped here;
            // the top-level CAS just ends.
            _logger.log(Level.FINE, Messages.getFormattedMessage("LrwFlow.finalstep",
                                                                 _internallyProducedCAS));
            return new FinalStep(_internallyProducedCAS);
        }

        CAS cas = getCas();

        // Exhausted stages are skipped and the index only moves forward, so a stage is never
        // revisited for the same CAS.
        while (_currStageIndex < _stages.size())
        {
            IFlowStage currStage = _stages.get(_currStageIndex);

            _logger.log(Level.FINE, Messages.getMessage("LrwFlow.currstage") + currStage);

            if (currStage.hasNext(cas))
            {
                String nextId = currStage.next();
                _logger.log(Level.FINE, Messages.getMessage("LrwFlow.nextid") + nextId);
                // Runs before the step is returned, so the following next() already sees the flag.
                checkForMerger(currStage, nextId);
                return new SimpleStep(nextId);
            }
            else
            {
                _currStageIndex += 1;
            }
        }

        _logger.log(Level.FINE, Messages.getMessage("LrwFlow.final"));
        return new FinalStep();
    }

    /**
     * Checks to see if the AE we just got is a ChunkMerger. If it is, puts off a flag that
     * we can check later.
     *
     * @param currStage The flow stage.
     * @param nextId    The id of the engine to run next.
     */
    private void checkForMerger(IFlowStage currStage, String nextId)
    {
        if (currStage instanceof ChunkFlowStage)
        {
            ChunkFlowStage stage = (ChunkFlowStage) currStage;
            // Plain assignment: a later non-merger id from a chunk stage clears the flag again.
            _wasPassedToMerger = nextId.equals(stage.getMergerId());
        }
    }

    /**
     * Creates a flow for a CAS produced inside the current chunk or fixed stage.
     *
     * @param newCas     the newly produced CAS
     * @param producedBy the id of the engine that produced it
     * @return the flow for the new CAS
     * @throws AnalysisEngineProcessException
     */
    @Override
    protected Flow newCasProduced(CAS newCas, String producedBy) throws AnalysisEngineProcessException
    {

        _logger.log(Level.FINE, Messages.getFormattedMessage("LrwFlow.newcas", producedBy));

        // Only the stage this flow is currently in can host the multiplier that produced the CAS.
        if (_currStageIndex < _stages.size())
        {
            IFlowStage currStage = _stages.get(_currStageIndex);
            if (currStage instanceof ChunkFlowStage)
            {
                ChunkFlowStage stage = (ChunkFlowStage) currStage;
                stage.newCasProduced(producedBy, _logger);
                // The new flow starts at the current stage, so the produced CAS runs the rest of
                // that stage and then the stages after it.
                return new LrwFlow(_logger, _stages, _currStageIndex, newCas);
            }
            else if (currStage instanceof FixedFlowStage)
            {
                FixedFlowStage stage = (FixedFlowStage) currStage;
                stage.newCasProduced(producedBy, _logger);
                return new LrwFlow(_logger, _stages, _currStageIndex, newCas);
            }
        }

        // Any other kind of stage, or a flow already past its last stage, cannot take a produced
        // CAS.
        throw new UIMA_UnsupportedOperationException(
                                                     "cas_multiplier_not_supported",
                                                     new Object[] { getClass().getName() });
    }
}
