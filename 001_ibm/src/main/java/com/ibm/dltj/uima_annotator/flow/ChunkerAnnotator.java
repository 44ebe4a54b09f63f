package com.ibm.dltj.uima_annotator.flow;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.langware.annotator.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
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
import org.apache.uima.resource.ResourceAccessException;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * Breaks a long document into chunks, each sent on as a separate CAS.
 * <p>
 * A type descriptor referenced by this analysis engine descriptor should have annotations of the
 * name configured by the 'StateType' parameter, with an Integer feature named 'segmentState'
 * which is set by this annotator to tell where the chunk falls in the document.
 * <p>
 * Annotations of the types named in the 'DiscardTypes' parameter are not copied into the chunks.
 */
public class ChunkerAnnotator
    extends CasMultiplier_ImplBase
{
    /**
     * (Internal) The log stream of the UIMA agent
     */
    private Logger _logger;
    
    /**
     * (Internal) The number of characters per segment
     */
    private int _segmentSize;

    /**
     * (Internal) Range in which to look for a boundary
     */
    private int _range;

    /**
     * Created for each chunked document in process() and repositioned to the chunk offset in every
     * next().
     */
    private CharacterIterator _characterIter;
    /**
     * (Internal) Boundary detector
     */
    private TextChunkSeparator separator;
    
    /**
     * (Internal) True when a document is being segmented. Set to false once there is no more
     * segments
     */
    private boolean _chunkingActive;

    /**
     * (Internal) The document currently being segmented
     */
    private String _document;
    
    /**
     * (Internal) Size of the document under consideration
     */
    private int _documentSize;
    
    /**
     * (Internal) Offset in the document of the next segment
     */
    private int _offset;
    
    /**
     * (Internal) The source document's CAS
     */
    private CAS _sourceCas;

    /**
     * (Internal) The set of type names whose annotations are not copied into the chunks.
     */
    private final Set<String> _discardTypes = new HashSet<>();
    
    /**
     * (Internal) The configured state type
     */
    private String _stateTypeName;
    
    /**
     * (Internal) Segment identifier for standalone segments.
     */
    static final int SEGMENT_IDENTIFIER_STANDALONE = 0;
    
    /**
     * (Internal) Segment identifier for segments that start a large segment.
     */
    private static final int SEGMENT_IDENTIFIER_START = 1;
    
    /**
     * (Internal) Segment identifier for segments that neither start nor end a large segment.
     */
    private static final int SEGMENT_IDENTIFIER_INTERMEDIATE = 2;
    
    /**
     * (Internal) Segment identifier for segments that end a large segment.
     */
    static final int SEGMENT_IDENTIFIER_END = 4;
    
    /**
     * (Internal) Name of the state feature.
     */
    static final String SEGMENT_STATE = "segmentState";
    
    /**
     * @see org.apache.uima.analysis_component.AnalysisComponent_ImplBase#initialize(org.apache.uima.UimaContext)
     */
    @Override
    public void
    initialize(final UimaContext context)
        throws ResourceInitializationException
    {
        super.initialize(context);

        this._logger = context.getLogger();

        this._stateTypeName = (String)context.getConfigParameterValue("StateType");

        // The value is unboxed, so a missing SegmentSize parameter throws a NullPointerException.
        this._segmentSize = (Integer)context.getConfigParameterValue("SegmentSize");
        
        this._logger.log(Level.CONFIG, Messages.getFormattedMessage("ChunkerAnnotator.segsize", 
            Integer.valueOf(this._segmentSize)));
        
        String[] discardTypes = (String[])context.getConfigParameterValue("DiscardTypes");
        for (String discardType : discardTypes)
        {
            this._discardTypes.add(discardType);
        }
        
        try (InputStream is = context.getResourceAsStream("BreakRuleDictionary"))
        {
            // Without the resource, no dictionary is loaded. Load failures below are logged rather
            // than rethrown, so initialization still completes.
            if (is != null)
            {
                this.separator = new TextChunkSeparator(is);
            }
        }
        catch (ResourceAccessException ex)
        {
            _logger.log(Level.SEVERE, Messages.getMessage("ChunkerAnnotator.initerror"), ex);
        }
        catch (DLTException ex)
        {
            _logger.log(Level.SEVERE, Messages.getMessage("ChunkerAnnotator.initerror"), ex);
    	}
        catch (IOException ex)
        {
            _logger.log(Level.SEVERE, Messages.getMessage("ChunkerAnnotator.initerror"), ex);
        }
        // Without a loaded dictionary the separator breaks at the start of the search range.
        if (this.separator == null)
        {
            this.separator = new TextChunkSeparator();
        }

        /*
         * Make the range proportional to the segment size
         */
        this._range = (this._segmentSize / 20);

        /*
         * dont let it get too small
         */
        if (this._range < 200)
        {
            // The range is one twentieth of the segment size with a floor of 200. For example,
            // 10000 gives 500 and 2000 gives 200.
            this._range = 200;
        }
      
        /*
         * The range never exceeds the segment size
         */
        if (this._segmentSize < this._range)
        {
            // The cap comes after the floor, so a segment size of 150 ends with a range of 150
            // rather than 200.
            this._range = this._segmentSize;
        }
    }
    
    /**
     * Set the state back to its initial state.
     */
    private void
    reset()
    {
        this._document = null;
        this._documentSize = 0;
        this._offset = 0;
        this._sourceCas = null;
        this._chunkingActive = false;
    }
    
    /**
     * @see org.apache.uima.analysis_component.CasMultiplier_ImplBase#process(org.apache.uima.cas.CAS)
     */
    @Override
    public void
    process(final CAS cas)
    {
        /*
         * Do all the work in the UIMA next method.
         */
        this._sourceCas = cas;
        // Cleared first so that every early return below leaves hasNext() false.
        this._chunkingActive = false;
        this._document = _sourceCas.getDocumentText();
        this._documentSize = this._document.length();
        
        /*
         * Chunking is only worth doing if the document is "long".
         */
        if (this._documentSize <= this._segmentSize)
        {
            // A document no longer than one segment produces no chunks.
            reset();
            
            return;
        }
        
        /*
         * Check that the appropriate state type is defined.
         */
        TypeSystem sourceTypeSystem = this._sourceCas.getTypeSystem();
        Type sourceStateType = sourceTypeSystem.getType(this._stateTypeName);
        
        if (sourceStateType == null)
        {
            // Without the state type, no chunks are produced and no error is raised.
            reset();
            return;
        }
        
        this._offset = 0;
        // The iterator covers the whole document, so break points are absolute document offsets.
        this._characterIter = new StringCharacterIterator(this._document);
        
        this._chunkingActive = true;
    }
    
    /**
     * @see org.apache.uima.analysis_component.CasMultiplier#hasNext()
     */
    @Override
    public boolean
    hasNext()
    {
        if (!this._chunkingActive)
        {
            return false;
        }
        
        return (this._offset < this._documentSize);
    }
    
    /**
     * @see org.apache.uima.analysis_component.CasMultiplier#next()
     */
    @Override
    public AbstractCas
    next()
    {
        CAS newCas = this.getEmptyCAS();
        newCas.setDocumentLanguage(this._sourceCas.getDocumentLanguage());
        
        /*
         * Set up state, to designate where this section of text falls: beginning, middle, end. By
         * further breaking down those defaults for small pieces of text the beginning and end of
         * section might be treated the same, which is acceptable.
         */
        int subStringEnd = this._offset + this._segmentSize;
        // The state is a bit set: 1 for the first chunk and 4 for the last, or 2 when neither
        // applies. A document shorter than one segment never reaches here, so the first chunk
        // never also carries 4.
        int state = SEGMENT_IDENTIFIER_STANDALONE;
        
        if (this._offset == 0)
        {
            state = SEGMENT_IDENTIFIER_START;
        }
        // This uses the nominal end, offset + segment size, not the break point chosen below. A
        // nominal end at the text end makes this the last chunk too.
        if (subStringEnd >= this._documentSize)
        {
            subStringEnd = this._documentSize;
            state |= SEGMENT_IDENTIFIER_END;
        }
        if (state == SEGMENT_IDENTIFIER_STANDALONE)
        {
            state = SEGMENT_IDENTIFIER_INTERMEDIATE;
        }
        
        /*
         * Set the document text, so annotations in the next CAS are properly offset. Copy any other
         * annotations from the source document, then add the state annotation.
         */
        this._characterIter.setIndex(this._offset);
        // The search window is [subStringEnd - range, subStringEnd). For example, offset 0,
        // segment 10000 and range 500 search 9500 to 10000. For the last chunk the window reaches
        // the text end, so the break is the document end.
        int breakPoint = this.separator.getBestBreakPoint(this._characterIter, subStringEnd - this._range, this._range);
        // A break that does not move past the offset, as when the range is the whole segment and
        // nothing matches at its start, cuts the chunk at its nominal end instead.
        if (breakPoint <= this._offset)
        {
            breakPoint = subStringEnd;
        }
        
        // breakPoint is absolute, so the chunk text runs from the offset up to the break.
        newCas.setDocumentText(this._document.substring(this._offset, breakPoint));
        
        /*
         * Copy any remaining annotations from the source document.
         */
        copyAnnotations(newCas, this._offset, breakPoint);
        
        TypeSystem destTypeSystem = newCas.getTypeSystem();
        Type destStateType = destTypeSystem.getType(this._stateTypeName);
        Feature destStateFeature = destStateType.getFeatureByBaseName(SEGMENT_STATE);
        
        // The state annotation spans 0,0 in the new chunk.
        AnnotationFS docInfoFS = newCas.createAnnotation(destStateType, 0, 0);
        docInfoFS.setIntValue(destStateFeature, state);
        
        newCas.getIndexRepository().addFS(docInfoFS);
        
        this._offset = breakPoint;
        
        // Clearing the state here drops the source CAS reference and makes hasNext() false.
        if (this._offset >= this._documentSize)
        {
            reset();
        }
        
        return newCas;
    }

    /**
     * Given an empty new CAS for the segment beginning at the 'start' offset and ending at the
     * 'end' offset of the original document, copy the annotations of the original CAS that overlap
     * the segment, shifted to the offsets of the segment.
     * 
     * @param newCas
     *            new CAS, preset to have document text from 'start' and ending at 'end' in the old
     *            CAS.
     * @param start
     *            start offset of the segment in the original document.
     * @param end
     *            end offset of the segment in the original document.
     */
    private void
    copyAnnotations(final CAS newCas, final int start, final int end)
    {
        LrwCasCopier copier = new LrwCasCopier(this._sourceCas, newCas);
        
        // Seeded with the document annotation so that it is skipped like an already copied
        // structure.
        Set<FeatureStructure> copiedFS = new HashSet<FeatureStructure>();
        
        /*
         * The document annotation is never copied.
         */
        copiedFS.add(this._sourceCas.getDocumentAnnotation());
        
        TypeSystem sourceTypeSystem = this._sourceCas.getTypeSystem();
        TypeSystem destTypeSystem = newCas.getTypeSystem();
        
        Feature sourceBeginFeature = sourceTypeSystem
            .getFeatureByFullName("uima.tcas.Annotation:begin");
        Feature sourceEndFeature = sourceTypeSystem.getFeatureByFullName("uima.tcas.Annotation:end");
        
        Feature destBeginFeature = destTypeSystem.getFeatureByFullName("uima.tcas.Annotation:begin");
        Feature destEndFeature = destTypeSystem.getFeatureByFullName("uima.tcas.Annotation:end");
        
        int segmentLength = end - start;
        
        FSIterator<AnnotationFS> itr = this._sourceCas.getAnnotationIndex().iterator();
        while (itr.hasNext())
        {
            FeatureStructure sourceFS = itr.next();
            
            // Discarded types are matched on the exact type name, so subtypes of a listed type are
            // still copied.
            if (this._discardTypes.contains(sourceFS.getType().getName()) || copiedFS.contains(sourceFS))
            {
                continue;
            }
            
            copiedFS.add(sourceFS);
            
            /*
             * Make sure the contained annotation is contained in the current segment. Arbitrarily,
             * ignore if the begin point is after the end of the current segment.
             */
            int sourceBegin = sourceFS.getIntValue(sourceBeginFeature);
            int sourceEnd = sourceFS.getIntValue(sourceEndFeature);
            
            int newBegin;
            int newEnd;
            
            /*
             * Annotations at 0,0 are kept at 0,0 in every segment.
             */
            if (sourceBegin == 0 && sourceEnd == 0)
            {
                // Kept at 0,0 in every segment, since 0 passes the overlap test below for any
                // non-empty segment.
                newBegin = 0;
                newEnd = 0;
            }
            else
            {
                // Shifted into segment coordinates. For example, with start 9500, an annotation at
                // 9600..9610 becomes 100..110.
                newBegin = sourceBegin - start;
                newEnd = sourceEnd - start;
            }
            
            /*
             * Keep only annotations overlapping the segment, clipping both ends to the segment.
             */
            if ((newEnd >= 0) && (newBegin < segmentLength))
            {
                if (newBegin < 0)
                {
                    newBegin = 0;
                }
                // For example, with segment length 9800, an annotation shifted to 9790..9850 is
                // clipped to end at 9800.
                if (newEnd > segmentLength)
                {
                    newEnd = segmentLength;
                }
                
                // The structure is copied into the new CAS before its offsets are overwritten with
                // the shifted values.
                FeatureStructure copiedFs = copier.copyFS(sourceFS);
                copiedFs.setIntValue(destBeginFeature, newBegin);
                copiedFs.setIntValue(destEndFeature, newEnd);
                newCas.addFsToIndexes(copiedFs);
            }
        }
    }
    
    /**
     * Segmentation boundary detection using a break rule dictionary.
     * A match whose token class has flag 32 ends the search at once. A match whose token class has
     * flag 16 is remembered as a fallback. Otherwise the end of the last match is used.
     */
    private static class TextChunkSeparator
    {
        /**
         * Reused across calls and cleared at the start of each search.
         */
        private final MatchBuffer _matchBuffer = new MatchBuffer();
        private final Dictionary _breakRule;

        TextChunkSeparator(final InputStream is)
                throws DLTException
        {
            this._breakRule = new Dictionary(is, 0);
        }

        TextChunkSeparator()
        {
            this._breakRule = null;
        }

        /**
         * Find the best place to break the text, walking the break dictionary matches forward
         * through the search range starting at the given offset.
         * 
         * @param ci
         *            assembled characters
         * @param begin
         *            offset in the text where the search range begins
         * @param range
         *            length of the search range
         * @return the ideal chars offset to break the string.
         */
        int
        getBestBreakPoint(final CharacterIterator ci, final int begin, final int range)
        {
            int endIdx = ci.getEndIndex();
            // A start beyond the text is moved back to the text end.
            int position = begin > endIdx ? endIdx : begin;
            int limit = begin + range;

            // The search range reaches the end of the text, so break at the end.
            if (limit >= endIdx)
            {
                // When the window reaches the text end, the break is the text end, so the final
                // chunk always takes the remainder.
                return endIdx;
            }
         
            // If there is no Break Dictionary available break at the start of the search range
            if (this._breakRule == null)
                return position;
            
            ci.setIndex(position);
            // The limit serves as the marker for "no flag 16 break found", which the check after
            // the loop relies on.
            int secondBest = limit;

            // Walk along the range and look for flag 32 breaks. Once one is found end the search
            // since that wont get any better. If a flag 16 break is found remember it and keep
            // searching.
            this._matchBuffer.clear();
            // The loop ends when no dictionary match starts at the current iterator index.
            for (int idx = begin; idx < limit && this._breakRule.lookupLongest(ci, this._matchBuffer); idx = ci.getIndex())
            {
                TokenClassGloss tkg = (TokenClassGloss) this._matchBuffer.gloss[0].first();
                int candidate = tkg.getMatchEnd(idx, this._matchBuffer.index[0]);
                // A match that does not move past the current position, or that ends past the
                // limit, stops the walk. This keeps the loop moving forward and inside the window.
                if (candidate <= position || candidate > limit)
                {
                    break;
                }
                position = candidate;
                if (tkg.is(32))
                {
                    return position;
                }
                if (tkg.is(16))
                {
                    secondBest = position;
                }
                ci.setIndex(position);
            }

            if (secondBest < limit)
                return secondBest;

            // Otherwise the break is the end of the last accepted match, or the window start when
            // no match was accepted.
            return position;
        }
    }
}
