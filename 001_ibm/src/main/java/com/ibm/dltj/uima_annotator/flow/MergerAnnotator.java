package com.ibm.dltj.uima_annotator.flow;

import java.util.HashSet;
import java.util.Set;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.CasMultiplier_ImplBase;
import org.apache.uima.cas.AbstractCas;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * This class takes multiple CASes handed to it by the AnalysisEngine, and then
 * merges them into one coherent CAS. This allows Annotators that act on a sentence-by-sentence
 * basis to be invoked in the middle of a flow that acts on the whole document.
 * The sandwich is implemented as a chunked flow. The sliced-up text is sent off to
 * a ChunkerAnnotator, which writes the sliced-up content as well as an annotation
 * marking off the state of the chunk. Then this annotator collects the chunks of text
 * and pieces the annotations together into a coherent document.
 *
 *
 */

public class MergerAnnotator extends CasMultiplier_ImplBase
{

    /**
     * Built up across the chunks of one document; null until the first chunk arrives.
     */
    private CAS _mergedCas;
    /**
     * True only once the last chunk has been merged; hasNext reports it.
     */
    private boolean _completedCas;
    private String _language;
    private final StringBuilder _documentBuffer;
    private final Set<String> _discardTypes;
    private String _stateType;

    public MergerAnnotator()
    {
        _documentBuffer = new StringBuilder();
        _discardTypes = new HashSet<>();
    }

    /**
     * Initializes the annotator by pulling config parameter values into member variables.
     *
     * @param aContext the UIMA context that was passed in.
     */
    @Override
    public void initialize(UimaContext aContext) throws ResourceInitializationException
    {
        super.initialize(aContext);

        _stateType = (String) aContext.getConfigParameterValue("StateType");

        // Create the set of types that's to be discarded when transferring spans
        String[] discardTypes = (String[]) aContext.getConfigParameterValue("DiscardTypes");
        for (String discardType : discardTypes)
        {
            _discardTypes.add(discardType);
        }
    }

    /**
     * Add this CAS to the "merged" CAS that we're eventually going to send upstream.
     * If this is the last chunk, also write out the completed CAS.
     *
     * @param cas the CAS to process.
     */
    @Override
    public void process(final CAS cas)
    {
        TypeSystem ts = cas.getTypeSystem();
        Type stateType = ts.getType(_stateType);

        // If we don't have a state, then this is the only chunk.
        // Bit 4 of the state marks the last chunk.
        AnnotationFS stateAnnot = null;
        int chunkState;
        AnnotationIndex<AnnotationFS> annotIndex = cas.getAnnotationIndex(stateType);
        // No state annotation means the document was not chunked, so it counts as its own last
        // chunk (bit value 4).
        if (annotIndex.size() == 0)
        {
            chunkState = ChunkerAnnotator.SEGMENT_IDENTIFIER_END;
        }
        else
        {
            // Find the flags for the state annotation
            FSIterator<AnnotationFS> stateIter = annotIndex.iterator();
            // Only the first state annotation in the index is read.
            stateAnnot = stateIter.next();
            Feature stateFeature = stateType.getFeatureByBaseName(ChunkerAnnotator.SEGMENT_STATE);
            chunkState = stateAnnot.getIntValue(stateFeature);

            if (chunkState == ChunkerAnnotator.SEGMENT_IDENTIFIER_STANDALONE) // just in case
            {
                // Treating 0 as the last chunk still lets the merged CAS be emitted.
                chunkState = ChunkerAnnotator.SEGMENT_IDENTIFIER_END;
            }
        }

        // If this is the first chunk, allocate the empty merged CAS and grab the synthesized language
        if (_mergedCas == null)
        {
            _mergedCas = getEmptyCAS();
            // The language comes from the first chunk only; later chunks' languages are ignored.
            _language = cas.getDocumentLanguage();
        }

        // Update the merged CAS
        int annotationBase = _documentBuffer.length();
        _documentBuffer.append(cas.getDocumentText());
        copyAnnotations(cas, annotationBase, stateAnnot);

        // If we've got the last chunk, fill in the document
        if ((chunkState & ChunkerAnnotator.SEGMENT_IDENTIFIER_END) == ChunkerAnnotator.SEGMENT_IDENTIFIER_END)
        {
            _completedCas = true;
            _mergedCas.setDocumentLanguage(_language);
            // The text is set only once all chunks are in; annotations copied earlier already
            // carry their final offsets.
            _mergedCas.setDocumentText(_documentBuffer.toString());
        }
    }

    /**
     * Copies the annotations of the chunk we just read into the merged CAS.
     * For each annotation:
     * 1. skip the state annotation
     * 2. skip types of annotations that are in the discard-me types we parsed from the descriptor file
     * 3. skip the document annotation in the CAS
     * 4. copy the rest of the annotations
     * 5. increment the begin/end of each annotation to encompass the document buffer
     *
     */
    private void copyAnnotations(CAS srcCas, int mergedCasStartPos, AnnotationFS stateAnnot)
    {
        LrwCasCopier copier = new LrwCasCopier(srcCas, _mergedCas);
        // This set works both as a skip list (document and state annotations) and as a guard
        // against copying the same structure twice.
        Set<FeatureStructure> copiedFS = new HashSet<>();
        copiedFS.add(srcCas.getDocumentAnnotation());   // don't copy the doc annotation - we want the one that's been created for us
        if (stateAnnot != null)
        {
            copiedFS.add(stateAnnot); // don't copy the document state
        }

        TypeSystem typeSystem = _mergedCas.getTypeSystem();
        // Looked up in the merged CAS's type system because they are set on the copies, which live
        // there.
        Feature bLoc = typeSystem.getFeatureByFullName("uima.tcas.Annotation:begin");
        Feature eLoc = typeSystem.getFeatureByFullName("uima.tcas.Annotation:end");

        FeatureStructure fs;

        FSIterator<AnnotationFS> fsIter = srcCas.getAnnotationIndex().iterator();
        while (fsIter.hasNext())
        {
            fs = fsIter.next();

            // skip discarded types and annotations that were already handled
            if (_discardTypes.contains(fs.getType().getName()) ||
                copiedFS.contains(fs))
            {
                continue;
            }
            copiedFS.add(fs);

            FeatureStructure copiedFs = copier.copyFS(fs);

            // shift the copy's offsets into the merged document, and add the
            // element to the indexes
            copiedFs.setIntValue(bLoc, copiedFs.getIntValue(bLoc) + mergedCasStartPos);
            copiedFs.setIntValue(eLoc, copiedFs.getIntValue(eLoc) + mergedCasStartPos);

            _mergedCas.addFsToIndexes(copiedFs);
        }
    }

    @Override
    public boolean hasNext()
    {
        return _completedCas;
    }

    @Override
    public AbstractCas next()
    {
        // Handing out the merged CAS resets all state, so the next chunk starts a new document and
        // hasNext stays false until another last chunk arrives.
        CAS returnCas = _mergedCas;
        reset();
        return returnCas;
    }

    private void reset()
    {
        _mergedCas = null;
        _language = null;
        _documentBuffer.setLength(0);
        _completedCas = false;
    }
}
