package com.ibm.dltj.uima_annotator.flow;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.flow.CasFlowController_ImplBase;
import org.apache.uima.flow.Flow;
import org.apache.uima.flow.FlowControllerContext;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * This CAS Flow Controller reads its configuration dynamically from group definitions
 * in its configuration parameters. This technique allows the use of groups of flows.
 */
public class LrwPearFlowController extends CasFlowController_ImplBase
{

    @Override
    public void initialize(FlowControllerContext aContext) throws ResourceInitializationException
    {
        super.initialize(aContext);
    }

    /**
     * Called by the CAS Processor pipeline in order to compute the flow sequence for a given
     * CAS.
     *
     * @param cas
     *           the CAS to process.
     */
    @Override
    public Flow computeFlow(CAS cas)
    {
        LrwFlow flow = new LrwFlow(getContext().getLogger());

        // Slurp in the initial (top-level) group's stages
        String g0 = "g0";
        // If no group "g0" defines RunIds, fall back to group "0": "g0".substring(1) gives "0".
        if (((String[]) getContext().getConfigParameterValue(g0, "RunIds")) == null)
        {
            g0 = g0.substring("g".length());
        }
        flow.addFlowStages(getStages(g0));

        // Move on along the flow...
        flow.computeFlow(cas);
        return flow;
    }

    /**
     * Pulls a "group" of stages from the defined flow.
     *
     * @param group
     *           the "group" to slurp in.
     * @return List of IFlowStage representing the stages of the flow.
     */
    private List<IFlowStage> getStages(String group)
    {
        // Entry syntax: "*x" nests group x inline, "!x" builds a switch from group x, ">x" a chunk
        // stage from group x, and any other entry is an engine id.
        String[] runList = (String[]) getContext().getConfigParameterValue(group, "RunIds");
        List<IFlowStage> stages = getStages(runList);

        // If the group has a condition, wrap its stages into a condition stage
        if (getContext().getConfigParameterValue(group, "ConditionType") == null)
        {
            // Without ConditionType, the group's stages are spliced into the caller's list as they
            // are.
            return stages;
        }

        // With a condition, the whole group collapses to one ConditionalFlowStage; getSwitchStage
        // relies on this by taking element 0.
        List<IFlowStage> condStage = new ArrayList<>(1);
        condStage.add(getConditionStage(group, stages));

        return condStage;
    }

    /**
     * Slurps in a group of stages from the defined flow.
     *
     * @param runList
     * @return List of IFlowStage representing the stages of the flow.
     */
    private List<IFlowStage> getStages(String[] runList)
    {

        List<IFlowStage> stages = new ArrayList<>();
        List<String> pendingFixedIds = new ArrayList<>();

        // Consecutive engine ids collect into one FixedFlowStage, flushed before any nested entry
        // to keep the configured order. For example, ["a","b",">c","d"] gives Fixed[a,b],
        // Chunk(c), Fixed[d].
        for (String run : runList)
        {

            if (run.startsWith("*"))
            {
                handlePendingFixedIds(stages, pendingFixedIds);
                stages.addAll(getStages(run.substring(1)));
            }
            else if (run.startsWith("!"))
            {
                handlePendingFixedIds(stages, pendingFixedIds);
                stages.add(getSwitchStage(run.substring(1)));
            }
            else if (run.startsWith(">"))
            {
                handlePendingFixedIds(stages, pendingFixedIds);
                stages.add(getChunkStage(run.substring(1)));
            }
            else
            {
                pendingFixedIds.add(run);
            }
        }

        // Flushes ids that come after the last nested entry.
        handlePendingFixedIds(stages, pendingFixedIds);
        return stages;
    }

    /**
     * Slurps in a sequence of pre-ordered conditional groups, with an else group at the end
     * @param group
     * @return SwitchFlowStage representing the flow stage
     */
    private SwitchFlowStage getSwitchStage(String group)
    {
        String[] runList = (String[]) getContext().getConfigParameterValue(group, "RunIds");

        // All entries but the last are case groups, tested in order, and the last is the else
        // group. Each case group must define ConditionType, or the cast below throws
        // ClassCastException.
        List<ConditionalFlowStage> testStages = new ArrayList<>(runList.length - 1);

        for (int ii = 0; ii < (runList.length - 1); ii++)
        {
            String g = (runList[ii]);
            // The leading "*" is optional here, since every entry names a group.
            if (g.startsWith("*"))
            {
                g = g.substring(1);
            }
            List<IFlowStage> condFlow = getStages(g);
            testStages.add((ConditionalFlowStage) condFlow.get(0));
        }

        String g = (runList[runList.length - 1]);
        if (g.startsWith("*"))
        {
            g = g.substring(1);
        }
        List<IFlowStage> elseFlow = getStages(g);

        // The else branch always matches, through TrueFlowCondition.
        ConditionalFlowStage elseStage = new ConditionalFlowStage(new TrueFlowCondition(),
                                                                  elseFlow);

        return new SwitchFlowStage(testStages, elseStage);
    }

    /**
     * Slurps in a multipart flow that has a chunker at the front and a merger at the back.
     * @param group
     * @return the chunk stage representing that flow
     */
    private ChunkFlowStage getChunkStage(String group)
    {
        String[] runList = (String[]) getContext().getConfigParameterValue(group, "RunIds");

        // The first entry is the chunker id, the last is the merger id, and the rest are children,
        // so at least two entries are needed. For example, ["c","a","b","m"] gives chunker c,
        // children [a,b] and merger m.
        String[] childList = new String[runList.length - 2];
        System.arraycopy(runList, 1, childList, 0, runList.length - 2);
        List<IFlowStage> stages = getStages(childList);

        return new ChunkFlowStage(runList[0], stages, runList[runList.length - 1]);
    }

    /**
     * If any IDs are pending, adds a fixed flow stage with that list and clears it.
     * @param stages
     * @param pendingFixedIds
     */
    private static void handlePendingFixedIds(List<IFlowStage> stages, List<String> pendingFixedIds)
    {
        if (!pendingFixedIds.isEmpty())
        {
            stages.add(new FixedFlowStage(pendingFixedIds));
            pendingFixedIds.clear();
        }
    }

    /**
     * <p>
     * Attaches a condition to a group.
     * </p>
     *
     * @param group
     * @param children
     * @return the conditional stage wrapping the children
     */
    private ConditionalFlowStage getConditionStage(String group, List<IFlowStage> children)
    {
        String conditionType = (String) getContext().getConfigParameterValue(group,
                                                                             "ConditionType");
        String conditionFeature = (String) getContext().getConfigParameterValue(group,
                                                                                "ConditionFeature");
        String[] conditionValues = (String[]) getContext().getConfigParameterValue(group,
                                                                                   "ConditionValues");
        IFlowCondition condition = new FeatureFlowCondition(conditionType,
                                                            conditionFeature,
                                                            conditionValues);

        return new ConditionalFlowStage(condition, children);
    }

    @Override
    public void destroy()
    {
        super.destroy();
    }
}
