package com.ibm.dltj.uima_annotator.lex_analysis.generic;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.annotate.Annotate;
import com.ibm.dltj.annotate.AnnotateContext;
import com.ibm.dltj.annotate.AnnotateException;
import com.ibm.langware.annotator.Messages;

import java.util.ArrayList;

import org.apache.uima.UIMAFramework;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelIndexRepository;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * 
 * Stores FS entries for temp FS when building up the CAS index in an annotator.
 *
 */

public class AnnotateContextImpl implements AnnotateContext {
	
	private final boolean _enableTypeCheck;
	 
	private final FSStack _fsStack = new FSStack();
	private final TypeManager _typeManager;
	private final LowLevelCAS _lowCas;
	private final LowLevelIndexRepository _indexRepository;
	/**
	 * A zero-length StringArray created once per context and shared by every empty string-array
	 * feature.
	 */
	private final int ll_addr_StringArray_0L;

    private final String _documentText;
    private int _begin, _end, _sofa;
	/**
	 * Address of the FS that was pushed onto an empty stack, i.e. the outermost FS of the current
	 * token; 0 until one is created.
	 */
	public int _topFSAddr;
      
    /**
     * Flat list of alternating key and datum entries, so its size is always even.
     */
    private final ArrayList<Object> _objectCache = new ArrayList<Object>(4);
		
	private String _lemmaString;
	
	private final Logger _logger = UIMAFramework.getLogger(AnnotateContext.class);
	
	/** Creates a context working on the low-level view of the given CAS */
	public AnnotateContextImpl(final CAS aCas, 
	                           final boolean enableTypeCheck) {
	  
		  _enableTypeCheck = enableTypeCheck;
	    _documentText = aCas.getDocumentText();
	    this._lowCas = aCas.getLowLevelCAS();
		  _indexRepository = _lowCas.ll_getIndexRepository();
		  this._typeManager = new TypeManager(_lowCas.ll_getTypeSystem());
      this.ll_addr_StringArray_0L =
		      _lowCas.ll_createArray(_lowCas.ll_getTypeSystem().ll_getCodeForTypeName("uima.cas.StringArray"), 0, _enableTypeCheck);
	}
	
	/**
	 * Sets the span and sofa that addFS stamps on top-level FSs, and clears the top address. The
	 * cache is not cleared here.
	 */
	public void setTokenBoundaries(final int begin, final int end, final int sofa, final String lemma)
	{
      _begin = begin;
      _end = end;
      _sofa = sofa;
      _lemmaString = lemma;
      _topFSAddr = 0;
	}

	public void resetTokenBoundaries()
	{
      // The sentinels leave begin greater than end, so getCurrentSurfaceForm works only after
      // setTokenBoundaries. The cache is cleared only here.
      setTokenBoundaries(Integer.MAX_VALUE, Integer.MIN_VALUE, 0, null);
      _objectCache.clear();
	}

	/** Creates a FS in the Low-Level CAS
	 * @param type Name of the UIMA type of the FS
	 * @return LL Addr
	 * @throws AnnotateException If the creation failed
	 */
	public int createFS(final String type) throws AnnotateException {
	    // TODO - figure out if in-progress fs needs to be saved or left on the CAS or ?????
	    
		final int fs = _lowCas.ll_createFS(_typeManager.getTypeCode(type), _enableTypeCheck);
		
		if (_logger.isLoggable(Level.FINEST)) {
			_logger.log(Level.FINEST, Messages.getFormattedMessage("AnnotateContext__createfs__FINEST", type, fs));
		}	
		
		// Only the outermost FS of a nesting is recorded; nested FSs leave it unchanged.
		if (_fsStack.isEmpty()) {
			_topFSAddr = fs;
		}
		
		// The FS stays on the stack until addFS or addChildFS pops it.
		_fsStack.push(new FSEntry(type,fs)); 
		return fs;
	}

	/** Returns the LL Addr of the current (most recently created) FS
	 * @return LL Addr
	 */
	public int getCurrentFS() throws AnnotateException{
		return _fsStack.top().getFS();
	}

   /** Adds a created FS to the CAS index
    * @param fs LL Addr
    * @throws AnnotateException
    */
	public void addFS(int fs) throws AnnotateException {	    	
		if (_logger.isLoggable(Level.FINEST)) {
			_logger.log(Level.FINEST, Messages.getFormattedMessage("AnnotateContext__addfs__FINEST", fs));
		}				
		// Top-level adds are stamped with the current begin, end and sofa.
		addFS(fs, true);
	}
	
	/** Adds an FS to the CAS index
	 * <p>
     * The FS must be the top of the stack. Its pending arrays are attached,
     * it is popped from the stack and added to the CAS index.
	 * @param fs FS to be added
	 * @param setBeginEnd Set to false if is added to parent FS
	 * @throws AnnotateException
	 */
	private void addFS(final int fs, final boolean setBeginEnd) throws AnnotateException
	{			    
        // Adds must follow stack order: children before their parent. Any other order throws.
        final FSEntry top = _fsStack.top();
        if (top.getFS() != fs) {	
          throw new AnnotateException(Messages.getMessage(
                  "AnnotateContext__nofsmatch__SEVERE"));
        }
        // Pending arrays are held in the entry, so they must be attached before the pop discards
        // it.
        top.addArrays(_typeManager,_lowCas,_enableTypeCheck);

        if(setBeginEnd) {
            _lowCas.ll_setIntValue(fs,_typeManager.getBeginFeatureCode(),_begin,_enableTypeCheck);
            _lowCas.ll_setIntValue(fs,_typeManager.getEndFeatureCode(),_end,_enableTypeCheck);    
            _lowCas.ll_setRefValue(fs,_typeManager.getSofaFeatureCode(),_sofa,_enableTypeCheck);   
      }

      // The FS is indexed only after all of its features are set.
      _fsStack.pop(); 
      _indexRepository.ll_addFS(fs, _enableTypeCheck);
	}
	
   /**
    * Add a child to a parent, using the specified "feature" name as the
    * name of the child feature slot.
    * <p>
    * The child ends up as an array (FSArray) or a single element.
    *  
    * @param fs Child FS
    * @param feature Parent feature name in which to insert this FS
    * @throws AnnotateException
    */
	public void addChildFS(final int fs, final String feature) throws AnnotateException
	{
		if (_logger.isLoggable(Level.FINEST))
		{
			_logger.log(Level.FINEST, Messages.getFormattedMessage("AnnotateContext__addchildfs__FINEST", fs));
		}				
		// Index the child FS without setting begin, end and sofa
		addFS(fs, false);
		
		// Add the FS as a child to the parent
		final FSEntry parent = _fsStack.top();		
		// After the child is popped, the top is its parent. The child is kept as a pending value
		// of the feature and written when the parent is added.
		parent.addPendingArrayValue(feature, fs);				
	}
	
	/** Adds the lemma FS as the "lemma" feature of the specified FS
	 * @param fsRef Target FS
	 * @param lemmaRef Lemma FS
	 */
	public void addLemmaFS(final int fsRef, final int lemmaRef)
	{
		try
		{
			// The lemma feature is resolved on the FS's actual type. If that lookup fails, it is
			// logged at FINEST and nothing is set.
			final int type = _lowCas.ll_getFSRefType(fsRef, _enableTypeCheck);
			final int featureCode =  _typeManager.getFeatureCode(type, "lemma");
			_lowCas.ll_setRefValue(fsRef, featureCode, lemmaRef, _enableTypeCheck);
		}
		catch (AnnotateException e)
		{
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.log(Level.FINEST, Messages.getMessage("AnnotateContext__nolemma__SEVERE"));
			}				
		}
	}
	
	/** Iterate over the children until all have been annotated
	 * @param fs Current FS
	 * @param children Array of child Gloss elements
	 */
	public void addChildGlosses(final int fs, final Gloss[] children)
	throws AnnotateException
	{		
		// The children are annotated while fs is still the open top, so the FSs they create nest
		// under it. Glosses that are not Annotate are skipped.
		final FSEntry top = _fsStack.top();
		if (top.getFS() != fs) {	
		  throw new AnnotateException(Messages.getMessage("AnnotateContext__nofsmatch__SEVERE"));
		}
		
		for (Gloss child: children)
		{
			if (child instanceof Annotate)
			{
				((Annotate)child).annotate(this);
			}
		}
	}
	
	/** Set the value of the specified FS feature
	 * @param fs
	 * @param feature
	 * @param value
	 */
	public void setString(final int fs, final String feature, final String value)
	throws AnnotateException
	{
		// The feature is resolved against the type of the stack top, so fs is expected to be that
		// FS.
		final int featureCode = _typeManager.getFeatureCode(_fsStack.top(), feature);			
		_lowCas.ll_setStringValue(fs, featureCode, value, _enableTypeCheck);		
	}

	/** Set the value of the specified FS feature
	 * @param fs
	 * @param feature
	 * @param value
	 */
	public void setString(final int fs, final String feature, final Double value)
	throws AnnotateException
	{
		final int featureCode = _typeManager.getFeatureCode(_fsStack.top(), feature);			
		// The number is stored as its string form, e.g. 2.5 becomes "2.5"; a null value throws.
		_lowCas.ll_setStringValue(fs, featureCode, value.toString(), _enableTypeCheck);
	}	
	
	/** Set the value of the specified FS feature
	 * @param fs
	 * @param feature
	 * @param value
	 */
	public void setString(final int fs, final String feature, final Float value)
	throws AnnotateException
	{
		final int featureCode = _typeManager.getFeatureCode(_fsStack.top(), feature);			
		_lowCas.ll_setStringValue(fs, featureCode, value.toString(), _enableTypeCheck);		
	}	
	
	/** Set the value of the specified FS feature
	 * @param fs
	 * @param feature
	 * @param value
	 */
	public void setString(final int fs, final String feature, final Long value)
	throws AnnotateException
	{
		final int featureCode = _typeManager.getFeatureCode(_fsStack.top(), feature);			
		_lowCas.ll_setStringValue(fs, featureCode, value.toString(), _enableTypeCheck);		
	}	

	/** Set the value of the specified FS feature of type string array
	 * @param fs
	 * @param feature
	 * @param value
	 */
	public void setStringArray(final int fs, final String feature, final String[] value)
	throws AnnotateException
	{
		final int featureCode = _typeManager.getFeatureCode(_fsStack.top(), feature);
		// create a new array in the heap
		int addr;
    // if the value array is empty, use the shared dummy empty array.
    if (value.length == 0) {
      // No heap allocation for empty values; all of them share one array.
      addr = this.ll_addr_StringArray_0L;
    } else {
		  addr = _lowCas.ll_createArray(_typeManager.getTypeCode("uima.cas.StringArray"), value.length, _enableTypeCheck);

		  for (int i = 0;  i < value.length; i++){
			_lowCas.ll_setStringArrayValue(addr, i, value[i],_enableTypeCheck); 
		  }
    }		
    _lowCas.ll_setRefValue(fs, featureCode, addr, _enableTypeCheck);		
	}
	
	/** Set the value of the specified FS feature
	 * @param fs
	 * @param feature
	 * @param value
	 */
	public void setInteger(final int fs, final String feature, final Integer value)
	throws AnnotateException
	{
		final int featureCode = _typeManager.getFeatureCode(_fsStack.top(), feature);		
		// Unboxing throws on null. Byte and Short values are widened to int in the same way.
		_lowCas.ll_setIntValue(fs, featureCode, value, _enableTypeCheck);		
	}
	
	/** Set the value of the specified FS feature
	 * @param fs
	 * @param feature
	 * @param value
	 */
	public void setInteger(final int fs, final String feature, final Boolean value)
	throws AnnotateException
	{
		final int featureCode = _typeManager.getFeatureCode(_fsStack.top(), feature);		
		// Booleans are stored as 1 for true and 0 for false.
		_lowCas.ll_setIntValue(fs, featureCode, (value ? 1:0), _enableTypeCheck);		
	}

	/** Set the value of the specified FS feature
	 * @param fs
	 * @param feature
	 * @param value
	 */
	public void setInteger(final int fs, final String feature, final Byte value)
	throws AnnotateException
	{
		final int featureCode = _typeManager.getFeatureCode(_fsStack.top(), feature);		
		_lowCas.ll_setIntValue(fs, featureCode, value, _enableTypeCheck);		
	}	

	/** Set the value of the specified FS feature
	 * @param fs
	 * @param feature
	 * @param value
	 */
	public void setInteger(final int fs, final String feature, final Short value)
	throws AnnotateException
	{
		final int featureCode = _typeManager.getFeatureCode(_fsStack.top(), feature);		
		_lowCas.ll_setIntValue(fs, featureCode, value, _enableTypeCheck);		
	}	

	public String getCurrentSurfaceForm()
	{
		// Text between the current token boundaries, e.g. begin 3 and end 7 give four characters.
		return _documentText.substring(_begin,_end);
	}
	
	public String getCurrentLemma()
	{
		return _lemmaString;
	}
	
	public int getTopFSAddr() {
		return _topFSAddr;
	}
	
    @Override
    public void addCachedDatum(final Object key,final Object datum) {
      
      // Duplicate keys are appended again; lookup returns the earliest datum.
      this._objectCache.add(key);
      this._objectCache.add(datum);
    }

    @Override
    public Object getCachedDatum(final Object key) {

      final int sz = _objectCache.size();
      // Steps by 2 over key/datum pairs in a linear scan and returns null when the key is absent.
      // The key must not be null.
      for(int i=0; i < sz; i+=2) {
        if(key.equals(_objectCache.get(i)))
          return _objectCache.get(i+1);        
      }
      
      return null;
    }
}
