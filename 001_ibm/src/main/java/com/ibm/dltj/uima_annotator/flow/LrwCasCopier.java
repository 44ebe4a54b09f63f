package com.ibm.dltj.uima_annotator.flow;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.util.CasCopier;

/**
 * Copies feature structures from one CAS into another. A copy is deep, made once per source
 * structure by each copier, and not indexed.
 */
public class LrwCasCopier extends CasCopier
{
    public LrwCasCopier(CAS src, CAS dest)
    {
        super(src, dest);
    }

    public FeatureStructure copyFS(FeatureStructure fs)
    {
        return copyFs(fs);
    }

    /**
     * Copies and indexes every annotation of src but the document annotation and those whose type
     * is named in discardTypes, with offsets unchanged.
     */
    public static void copyAnnotationsWithDiscard(CAS src, CAS dest, String[] discardTypes)
    {
        Set<String> discard = new HashSet<>(Arrays.asList(discardTypes));
        LrwCasCopier copier = new LrwCasCopier(src, dest);
        FeatureStructure documentAnnotation = src.getDocumentAnnotation();
        FSIterator<AnnotationFS> it = src.getAnnotationIndex().iterator();
        while (it.hasNext())
        {
            AnnotationFS fs = it.next();
            if (!fs.equals(documentAnnotation) && !discard.contains(fs.getType().getName()))
            {
                dest.addFsToIndexes(copier.copyFS(fs));
            }
        }
    }
}
