package com.ibm.dltj.uima_annotator.term;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.annotate.AnnotateContext;
import com.ibm.dltj.annotate.AnnotateException;
import com.ibm.dltj.annotate.gloss.FeatureStructureGloss;
import com.ibm.langware.annotator.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelIndexRepository;
import org.apache.uima.cas.impl.LowLevelTypeSystem;

/**
 * An "annotation context" for term identification.  This context is used with
 * {@link com.ibm.dltj.Gloss Glosses} to create and/or update annotations
 * within a "common analysis structure" (CAS).
 * 
 * The context is "opened" and initialized using the standard "open(cas)" method.
 */
class TermMatchAnnotateContext
    implements AnnotateContext
{
    /**
     * The CAS for this context.
     */
    private LowLevelCAS _ll_cas;

    /**
     * The low level CAS index-repository contained within the "CAS object".
     */
    private LowLevelIndexRepository _ll_idxrep;

    /**
     * The type system of the CAS.
     */
    private LowLevelTypeSystem _ll_typesystem;

    /**
     * The type code for an FSArray.
     */
    private int _tFSArray;

    /**
     * The type code for a StringArray.
     */
    private int _tStringArray;

    /**
     * The feature code for "begin".
     */
    private int _fBegin;

    /**
     * The feature code for "end".
     */
    private int _fEnd;

    /**
     * The feature code for "sofa".
     */
    private int _fSofa;

    /**
     * A cache of objects used during annotation.  It is cleared when the context is closed.
     */
    private final HashMap<Object, Object> _objectCache = new HashMap<Object, Object>(2);

    /**
     * Stack of "FS Entries", one for each feature structure currently "under construction"
     */
    private final Stack<FSEntry> _stack = new Stack<FSEntry>();

    /**
     * beginning "character" index for the FS
     */
    private int beginIndex;

    /**
     * ending "character" index for the FS
     */
    private int endIndex;

    /**
     * Low-level address of a FeatureStructure to use for the "sofa" feature of top-level annotations.
     */
    private int ll_addr_sofa;

    /**
     * The most recently added FS.
     */
    private int lastAddedFs;

    /**
     * An empty, shared StringArray.
     */
    private int ll_addr_StringArray_0L;

    /**
     * Initializes this context prior to annotation of a CAS.
     * 
     * @param cas -- The CAS that will be annotated.
     */
    public void open(CAS cas)
    {
        // open must run before any other method; every lookup and FS operation below uses these
        // references.
        this._ll_cas = cas.getLowLevelCAS();
        this._ll_idxrep = this._ll_cas.ll_getIndexRepository();
        this._ll_typesystem = this._ll_cas.ll_getTypeSystem();

        this._tFSArray = this._ll_typesystem.ll_getCodeForTypeName(_FSArrayTypeName);
        this._tStringArray = this._ll_typesystem.ll_getCodeForTypeName(_StringArrayTypeName);

        this._fBegin = this._ll_typesystem.ll_getCodeForFeatureName(_BeginFeatureName);
        this._fEnd = this._ll_typesystem.ll_getCodeForFeatureName(_EndFeatureName);
        this._fSofa = this._ll_typesystem.ll_getCodeForFeatureName(_SofaFeatureName);

        // The empty StringArray is created once per open and shared: every setStringArray call
        // with a zero-length value references this same FS. It is recreated on each open because
        // the address belongs to the CAS being annotated.
        this.ll_addr_StringArray_0L = this._ll_cas.ll_createArray(_tStringArray, 0);
    }
    private final static String _FSArrayTypeName = "uima.cas.FSArray";
    private final static String _StringArrayTypeName = "uima.cas.StringArray";
    private final static String _BeginFeatureName = "uima.tcas.Annotation:begin";
    private final static String _EndFeatureName = "uima.tcas.Annotation:end";
    private final static String _SofaFeatureName = "uima.tcas.Annotation:sofa";

    /**
     * Selectively clean up this context after annotation of a CAS.
     */
    public void close()
    {
        // Only CAS references are dropped. Cached type and feature codes, the shared empty array
        // and the sofa address stay set, so open must be called again before the next CAS.
        this._ll_cas = null;
        this._ll_idxrep = null;
        this._ll_typesystem = null;

        // Cached data never carries over from one CAS to the next.
        this._objectCache.clear();
        // Any FS entries still under construction are discarded together with their pending child
        // references.
        this._stack.clear();
    }

    /**
     * Clears the state variables of this object.
     */
    private void clear()
    {
        this.beginIndex = 0;
        this.endIndex = 0;
        this.lastAddedFs = 0;
    }

    /**
     * The last FS that was "added" to the CAS.
     * 
     * @return The most recently added FS, or 0 if none has been added since the last annotation was set.
     */
    int getLastAddedFs()
    {
        // 0 means nothing has been added since the last setAnnotation or since creation.
        return this.lastAddedFs;
    }

    /**
     * Returns the type "code" associated with some type name.
     * 
     * @param tname A (presumably valid) type name.
     * @return The associated type code.
     * @throws AnnotateException If the type is not 'defined' in the CAS type system
     */
    int getTypeCode(String tname)
        throws AnnotateException
    {
        int code = this._ll_typesystem.ll_getCodeForTypeName(tname);
        // A code of zero or less is treated as "type not defined".
        if (code <= 0)
            throw new AnnotateException(Messages.getFormattedMessage("error.notfound.uima.type", new Object[] { tname }));

        return code;
    }

    /**
     * Returns the feature "code" associated with some feature name.
     * The type name is taken from the given entry.
     * 
     * @param entry The FS entry whose type name is used.
     * @param fname A presumably valid feature name (this method will create and validate a full feature name).
     * @return The associated feature code.
     * @throws AnnotateException If the feature is not valid for the entry.
     */
    int getFeatureCode(FSEntry entry, String fname)
        throws AnnotateException
    {
        return getFeatureCode(entry.getName(), fname);
    }

    /**
     * Returns the feature "code" associated with some feature name.
     * 
     * @param typeName The name of the type to find the feature on.
     * @param fname A presumably valid feature name (this method will create and validate a full feature name).
     * @return The associated feature code.
     * @throws AnnotateException If the feature is not valid for the type.
     */
    int getFeatureCode(String typeName, String fname)
        throws AnnotateException
    {
        // The full feature name is "type:feature", e.g. "uima.tcas.Annotation" and "begin" give
        // "uima.tcas.Annotation:begin". The error message reports only the short name.
        String feature = typeName + ':' + fname;

        int code = this._ll_typesystem.ll_getCodeForFeatureName(feature);
        if (code <= 0)
            throw new AnnotateException(Messages.getFormattedMessage("error.notfound.uima.feature", new Object[]{fname}));

        return code;
    }

    /**
     * Sets the input values for the next FS. These values are used by the next FS created at the
     * top of the stack.
     * 
     * @param begin Beginning index
     * @param end Ending index
     * @param ll_addr_sofa Low-level address of the "sofa" FS.
     */
    public void setAnnotation(int begin, int end, int ll_addr_sofa)
    {
        // Starting a new annotation resets lastAddedFs to 0, so getLastAddedFs only reports FSes
        // added since this call.
        clear();

        this.beginIndex = begin;
        this.endIndex = end;
        this.ll_addr_sofa = ll_addr_sofa;
    }

    /**
     * Creates and pushes a new FS with some type.
     * 
     * @param name is a (presumably valid) type name.
     * @return A fresh/new FS
     * @throws AnnotateException If the type is not defined in the CAS type system.
     */
    public int createFS(String name)
        throws AnnotateException
    {
        int fs = this._ll_cas.ll_createFS(getTypeCode(name));

        // if we are at the top of the stack maintain (\b, \e, \sofa) values.
        if (this._stack.isEmpty())
        {
            // Only an FS created while the stack is empty is top-level and gets the span and sofa.
            // Nested FSes get none of these. A zero span, e.g. setAnnotation(5, 5, s), leaves
            // begin and end at the CAS default, while sofa is still set.
            if (this.beginIndex == this.endIndex)
            {
                // if the span is ZERO -- leave the ['begin', 'end'] features unset.
            } else
            {
                _ll_cas.ll_setIntValue(fs, _fBegin, beginIndex);
                _ll_cas.ll_setIntValue(fs, _fEnd, endIndex);
            }
            _ll_cas.ll_setIntValue(fs, _fSofa, ll_addr_sofa);
        }

        this._stack.push( new FSEntry(fs, name) );

        return fs;
    }

    /**
     * Indicates that the features of the current FS have been prepared and its ready to update the CAS
     * and the associated indexes.
     * 
     * Before the FS is added, any pending child references of the FS are stored into FSArray
     * features of the FS.
     * 
     * @param fs
     *            The current FS.
     * @throws AnnotateException
     *             if a pending child feature is not valid for the FS type.
     */
    public void addFS(int fs)
        throws AnnotateException
    {
        // This check on the stack top runs only when assertions are enabled.
        assert (fs == this._stack.peek().getFs());
        // The entry is popped and its pending child arrays are stored before the FS is indexed, so
        // the FS already carries its child references when it reaches the index repository.
        this._stack.pop().settleValues(this._ll_cas, this._tFSArray);
        this._ll_idxrep.ll_addFS(fs);
        this.lastAddedFs = fs;
    }

    /**
     * Adds the current FS to the CAS and records it as a child of its parent FS.
     * <BR>
     * Note: the parent's reference to the child is kept as a pending value and is only set when the
     * parent itself is added.
     * 
     * @param fs
     *            The current FS, which becomes a child of the next FS on the stack.
     * @param feature
     *            The name of one the parent FS's ref features.
     * @throws AnnotateException
     *             if a pending child feature is not valid for the FS type.
     */
    public void addChildFS(int fs, String feature)
        throws AnnotateException
    {
        addFS(fs);
        // addFS has already popped the child, so peek now yields the parent. A child added with no
        // parent on the stack throws EmptyStackException. The reference is only written when the
        // parent itself is added.
        this._stack.peek().addPendingValue(fs, feature);
    }

    /**
     * Annotates each {@link FeatureStructureGloss} among the given glosses within this context;
     * other glosses are ignored.
     * 
     * @param fs
     *            The "current" FS
     * @param children
     *            A list of glosses that should be expanded to extend the current FS entry.
     * 
     * @throws AnnotateException
     *             if annotating a gloss fails.
     */
    public void addChildGlosses(int fs, Gloss[] children)
        throws AnnotateException
    {
        // The current FS must be the top entry. Glosses that annotate through this context push
        // and add their own entries on top of it.
        assert (fs == this._stack.peek().getFs());

        for (Gloss g: children)
        {
            // Glosses that are not FeatureStructureGlosses are skipped silently.
            if (g instanceof FeatureStructureGloss)
            {
                FeatureStructureGloss fsGloss = (FeatureStructureGloss)g;
                fsGloss.annotate(this);
            }
        }
    }

    /**
     * Adds an object to the annotation context's cache.
     * 
     * @param key
     *            The unique ID of the object -- presumably associated with a lexical reference.
     * @param datum
     *            The object to cache.
     */
    public void addCachedDatum(Object key, Object datum)
    {
        // A key that is already present has its datum replaced.
        this._objectCache.put(key, datum);
    }

    /**
     * Retrieves an object from the annotation context's cache.
     * 
     * @param key
     *            The unique ID of the object.
     * @return The "cached" object or null if no object has been stored under that 
     * identifier.
     */
    public Object getCachedDatum(Object key)
    {
        // null is also returned when null itself was stored under the key.
        return this._objectCache.get(key);
    }

    /**
     * Returns the FS at the top of the stack.
     * 
     * @return "the current FS" associated with the state.
     */
    public int getCurrentFS()
    {
        // On an empty stack this throws EmptyStackException.
        return this._stack.peek().getFs();
    }

    /**
     * Not supported by this context.
     * 
     * @return Always null.
     */
    public String getCurrentLemma()
    {
        return null;
    }

    /**
     * Not supported by this context.
     * 
     * @return Always null.
     */
    public String getCurrentSurfaceForm()
    {
        return null;
    }

    /**
     * Sets an integer feature of the the current entry in this FSEntry stack.
     * 
     * @param fs
     *            The FS to update.
     * @param feature
     *            A feature whose type is some kind of "integer".
     * @param value
     *            The associated value.
     */
    public void setInteger(int fs, String feature, Integer value)
        throws AnnotateException
    {
        // The feature code is resolved against the type name of the entry on top of the stack, not
        // against the type of fs. fs must therefore have the features of that top entry's type. A
        // null value throws NullPointerException on unboxing.
        this._ll_cas.ll_setIntValue(fs, getFeatureCode(this._stack.peek(), feature), value.intValue());
    }

    /**
     * Sets an integer-boolean feature of the the current entry in this FSEntry stack.
     * 
     * @param fs
     *            The FS to update.
     * @param feature
     *            A feature whose type is some kind of "integer" or "boolean".
     * 
     * @param value
     *            The associated value.
     */
    public void setInteger(int fs, String feature, Boolean value)
        throws AnnotateException
    {
        // 1 if true, 0 if false
        this._ll_cas.ll_setIntValue(fs, getFeatureCode(this._stack.peek(), feature), Boolean.TRUE.equals(value) ? 1 : 0);
    }

    /**
     * Sets an integer-byte feature of the the current entry in this FSEntry stack.
     * 
     * @param fs
     *            The FS to update.
     * @param feature
     *            A feature whose type is some kind of "integer".
     * 
     * @param value
     *            The associated value.
     */
    public void setInteger(int fs, String feature, Byte value)
        throws AnnotateException
    {
        // Byte.intValue sign-extends, so a byte holding 0xFF is stored as -1.
        this._ll_cas.ll_setIntValue(fs, getFeatureCode(this._stack.peek(), feature), value.intValue());
    }

    /**
     * Sets an integer feature of the the current entry in this FSEntry stack.
     * 
     * @param fs
     *            The FS to update.
     * @param feature
     *            A feature whose type is some kind of "integer".
     * @param value
     *            The associated value.
     */
    public void setInteger(int fs, String feature, Short value)
        throws AnnotateException
    {
        this._ll_cas.ll_setIntValue(fs, getFeatureCode(this._stack.peek(), feature), value.intValue());
    }

    /**
     * Sets an string feature of the the current entry in this FSEntry stack.
     * 
     * @param fs
     *            The FS to update.
     * @param feature
     *            A feature whose type is some kind of "string".
     * @param value
     *            The associated value.
     */
    public void setString(int fs, String feature, String value)
        throws AnnotateException
    {
        this._ll_cas.ll_setStringValue(fs, getFeatureCode(this._stack.peek(), feature), value);
    }

    /**
     * Sets an string feature of the the current entry in this FSEntry stack.
     * 
     * @param fs
     *            The FS to update.
     * @param feature
     *            A feature whose type is some kind of "string".
     * @param value
     *            The associated value.
     */
    public void setString(int fs, String feature, Double value)
        throws AnnotateException
    {
        // The value is stored in Double.toString form, e.g. 1.0E7 is stored as "1.0E7" and 0.5 as
        // "0.5".
        this._ll_cas.ll_setStringValue(fs, getFeatureCode(this._stack.peek(), feature), value.toString());
    }

    /**
     * Sets an string feature of the the current entry in this FSEntry stack.
     * 
     * @param fs
     *            The FS to update.
     * @param feature
     *            A feature whose type is some kind of "string".
     * @param value
     *            The associated value.
     */
    public void setString(int fs, String feature, Float value)
        throws AnnotateException
    {
        this._ll_cas.ll_setStringValue(fs, getFeatureCode(this._stack.peek(), feature), value.toString());
    }

    /**
     * Sets an string feature of the the current entry in this FSEntry stack.
     * 
     * @param fs
     *            The FS to update.
     * @param feature
     *            A feature whose type is some kind of "string".
     * @param value
     *            The associated value.
     */
    public void setString(int fs, String feature, Long value)
        throws AnnotateException
    {
        this._ll_cas.ll_setStringValue(fs, getFeatureCode(this._stack.peek(), feature), value.toString());
    }

    /**
     * Sets an StringArray feature of the the current entry in this FSEntry stack.
     * 
     * @param fs
     *            The FS to update.
     * @param feature
     *            A feature whose type is some kind of "StringArray'.
     * @param value
     *            The associated values.
     */
    public void setStringArray(int fs, String feature, String[] value)
        throws AnnotateException
    {
        // A zero-length value reuses the shared empty array; any other length gets a new array of
        // exactly value.length elements, filled in order.
        int addr = (value.length == 0 ? this.ll_addr_StringArray_0L : this._ll_cas.ll_createArray(_tStringArray,
            value.length));

        for (int i = 0; i < value.length; i++)
            this._ll_cas.ll_setStringArrayValue(addr, i, value[i]);

        this._ll_cas.ll_setRefValue(fs, getFeatureCode(this._stack.peek(), feature), addr);
    }

    /**
     * An entry on the stack of feature structures under construction: the FS, its type name and its
     * pending child references.
     */
    private final class FSEntry
    {
        /**
         * The low-level address of the FS.
         */
        private final int __fs;

        /**
         * The UIMA "type" of the associated entry.
         */
        private final String __name;

        /**
         * A map (technically, a "multimap") of child UIMA FS reference objects -- these must be applied to the
         * indices before the parent, hence the need to defer their application.
         */
        private Map<String, Collection<Integer>> __pendingMap;

        /**
         * Creates an FSEntry for some FS and its type.
         * 
         * @param fs
         *            The low-level address of the FS.
         * @param name
         *            The type name of the FS.
         */
        FSEntry(int fs, String name)
        {
            this.__fs = fs;
            this.__name = name;
        }

        /**
         * Returns the UIMA FS associated with this entry.
         * 
         * @return An associated "current" FS
         */
        int getFs()
        {
            return this.__fs;
        }

        /**
         * Returns the type name of the UIMA FS associated with this entry.
         * 
         * @return The type name.
         */
        String getName()
        {
            return this.__name;
        }

        /**
         * Adds a child reference to "pending" values. This information is maintained so that the references
         * are not set on this FS until the end of the current entry has been reached.
         * 
         * @param fs
         *            A feature structure
         * @param feature
         *            <code>fs</code> is a multivalued child reference feature of the "current" FS, presumably
         *            defined in the associated type system.
         */
        void addPendingValue(int fs, String feature)
        {
            // The map is created lazily, so entries with no children cost nothing. A TreeMap
            // settles features in name order, and each ArrayList keeps children in the order they
            // were added.
            if (this.__pendingMap == null)
                this.__pendingMap = new TreeMap<String, Collection<Integer>>();

            Collection<Integer> entries = this.__pendingMap.get(feature);
            if (entries == null)
            {
                entries = new ArrayList<Integer>();
                this.__pendingMap.put(feature, entries);
            }
            entries.add(fs);
        }

        /**
         * When all of the features of a "current" context have been added, this method adds the references to
         * any associated "pending" feature structures.
         * 
         * @param ll_cas
         *            An interface to the CAS.
         * @param tFSArray
         *            The "type code" associated with an "FSArray" type: this had previously been discovered
         *            from the type-system associated with the CAS.
         * @throws AnnotateException
         *             if a pending feature is not valid for the type of this entry.
         */
        void settleValues(LowLevelCAS ll_cas, int tFSArray)
            throws AnnotateException
        {
            if (this.__pendingMap == null)
                return;

            for (Map.Entry<String, Collection<Integer>> map : this.__pendingMap.entrySet())
            {
                String feature = map.getKey();
                Collection<Integer> values = map.getValue();
                // One FSArray is built per feature, sized to its child count. For example, three
                // children added under one feature yield a single FSArray of length 3, holding
                // them in insertion order.
                int arrayfs = ll_cas.ll_createArray(tFSArray, values.size());
                Iterator<Integer> itr = values.iterator();
                // The index bound and the iterator advance together; the collection is not changed
                // during the loop, so they end at the same time.
                for (int i = 0; i < values.size(); i++)
                    ll_cas.ll_setRefArrayValue(arrayfs, i, itr.next());

                // The feature is looked up by this entry's type name. An invalid feature name
                // throws here, possibly after arrays for earlier features were already created and
                // set.
                ll_cas.ll_setRefValue(this.__fs, getFeatureCode(this.__name, feature), arrayfs);
            }
        }

    }

}
