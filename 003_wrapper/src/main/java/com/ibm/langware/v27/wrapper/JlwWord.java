/*
 * Represents one word bound to a JlwLexi, together with its offset, part of speech, synonym output
 * type and the result lists of lookups on it. Every constructor that takes a lexi opens it when no
 * dictionary is active and starts the word as a noun with synonym output type 0. The four lookups
 * share one sequence: reject an empty word, build a one-element request holding the word, load all
 * active dictionary tokens, set the function code, clear the matching member vector, call
 * nlpEntry, and copy the results in only when the return code is LX_RC_OK. doAddRemove instead
 * targets a single dictionary and reports success as a boolean.
 */
package com.ibm.langware.v27.wrapper;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.Vector;

public class JlwWord implements JlwDefinitions , Serializable{

	private static final long serialVersionUID = 1L;
	
	JlwLexi fieldLexi = null;
	String fieldWord = "";
	long fieldOffset = 0;
	int fieldSpeechPart = 0;
	String fieldHeadWord = "";
	Vector fieldSpellAidWords = null;//Vector of JlwWord elements
	Vector fieldSynonymDefinitions = null;
	Vector fieldGIFDefinitions = null;
	Vector fieldCompundWordsDefinitions = null;
	short fieldSynOutType = 0;
	
	public JlwWord (){
		super();
	}

 
	/**
	 * setLexi must run before getLexi here, because getLexi would otherwise create a new JlwLexi
	 * instead of using the one passed in.
	 */
	public JlwWord (JlwLexi pLexi, String pWord) throws RemoteException{
		super();
		setLexi(pLexi);
		if (! getLexi().hasActiveDictionary()){
			getLexi().open();
		}
		setWord(pWord);
		setSpeechPart(LX_NOUN);
		setSynOutType((short) 0);
	}

 
	/**
	 * Same as the two-argument constructor, except that it also records the offset; the other
	 * constructors leave the offset at 0.
	 */
	public JlwWord (JlwLexi pLexi, String pWord, long pOffset) throws RemoteException{
		super();
		setLexi(pLexi);
		if (! getLexi().hasActiveDictionary()){
			getLexi().open();
		}
		setWord(pWord);
		setSpeechPart(LX_NOUN);
		setSynOutType((short) 0);
		setOffset(pOffset);
	}
 
	public JlwWord (JlwLexi pLexi, byte[] pWord, long pOffset) throws RemoteException{
		super();
		setLexi(pLexi);
		if (! getLexi().hasActiveDictionary()){
			getLexi().open();
		}
		try {
			// The bytes are decoded as code page 850. If that charset is unsupported, the fault
			// goes to handleFault and the word stays the empty string it was initialised to.
			setWord(new String(pWord, "CP850"));
		} catch (UnsupportedEncodingException e) {
			JlwExceptionHelper.handleFault("", e);
		}
		setSpeechPart(LX_NOUN);
		setSynOutType((short) 0);
		setOffset(pOffset);
	}

	public String asString(){
		return getWord();
	}

	/**
	 * Like the word getter, this replaces a null with an empty string on read, so callers need no
	 * null check.
	 */
	public String getHeadWord() {
		if(fieldHeadWord== null){
			fieldHeadWord = new String();
		}
		return fieldHeadWord;
	}
	public JlwLexi getLexi() {
		if (fieldLexi == null){
			try {
				fieldLexi = new JlwLexi();
			} catch (Throwable exception) {
				JlwExceptionHelper.handleFault("", exception);
			}
		}	
		return fieldLexi;
	}

	public long getOffset() {
		return fieldOffset;
	}
	
	public int getSpeechPart() {
		return fieldSpeechPart;
	}
	
	
	/**
	 * The result vectors are created lazily. The lookups below clear and refill this same
	 * instance, so a reference a caller keeps changes on the next lookup.
	 */
	public Vector getSpellAidWords() {
		if (fieldSpellAidWords == null){
			fieldSpellAidWords = new Vector(); 
		}
		return fieldSpellAidWords;
	}


	public Vector getSynonymDefinitions() {
		if (fieldSynonymDefinitions == null){
			fieldSynonymDefinitions = new Vector(); 
		}
		return fieldSynonymDefinitions;
	}
	public Vector getGIFDefinitions() {
		if(fieldGIFDefinitions == null){
			fieldGIFDefinitions = new Vector();
		}
		return fieldGIFDefinitions;
		 
	}
	public Vector getCompundWordDefinitions() {
		if(fieldCompundWordsDefinitions == null){
			fieldCompundWordsDefinitions = new Vector();
		}
		return fieldCompundWordsDefinitions;
		 
	}
 

	public short getSynOutType(){
		return fieldSynOutType;
	}
	public String getWord() {
		if(fieldWord== null){
			fieldWord = new String();
		}
		return fieldWord;
	}
	public void setHeadWord(String fieldHeadWord) {
		this.fieldHeadWord = fieldHeadWord;
	}
	public void setLexi(JlwLexi fieldLexi) {
		this.fieldLexi = fieldLexi;
	}
	public void setOffset(long pfieldOffset) {
		this.fieldOffset = pfieldOffset;
	}
	public void setSpeechPart(int fieldSpeechPart) {
		this.fieldSpeechPart = fieldSpeechPart;
	}
	public void setSpellAidWords(Vector fieldSpellAidWords) {
		this.fieldSpellAidWords = fieldSpellAidWords;
	}

	public void setSynonymDefinitions(Vector fieldSynonymDefinitions) {
		this.fieldSynonymDefinitions = fieldSynonymDefinitions;
	}
	public void setGIFDefinitions(Vector fieldGIFDefinitions) {
		this.fieldGIFDefinitions = fieldGIFDefinitions;
	}
	public void setCompundWordDefinitions(Vector pfieldCompundWordsDefinitions) {
		this.fieldCompundWordsDefinitions = pfieldCompundWordsDefinitions;
	}
	
	public void setSynOutType(short pfieldSynOutType){
		this.fieldSynOutType = pfieldSynOutType;
	}
	public void setWord(String fieldWord) {
		this.fieldWord = fieldWord;
	}

	/**
	 * Returns null only for an empty word. Otherwise it returns the member vector, which stays
	 * empty unless the return code is LX_RC_OK.
	 */
	public Vector doSpellAid() throws RemoteException{
		if (getWord().length() == 0) {
			getLexi().getPICB().setRC(LX_NO_DATA_SAT);
			return null;
		}
		char[] dict_tkns = new char[LX_MAX_ACT_DICTS];
		JlwElement[] elements = new JlwElement[1];
		JlwElement element = new JlwElement (this.getWord());
		// The length is cast to short, so a word longer than 32767 characters does not fit.
		element.setData_len((short) this.getWord().length());		
		elements[0] = element;
		getLexi().getPICB().setFunc_code(LX_SPELL_AID);
		getLexi().getPICB().setElements_p(elements);
		getLexi().getPICB().setDict_tkns_ct(getLexi().getAllTokens(dict_tkns));
		getLexi().getPICB().setDict_tkns(dict_tkns);
		// Clearing before the call keeps suggestions from an earlier lookup out of the result of a
		// failed one.
		getSpellAidWords().removeAllElements();
		Vector vec = (Vector)getLexi().nlpEntry();
		if (getLexi().getPICB().getRC() == LX_RC_OK){
			for (int i = 0; i < vec.size(); i++) {//Vector of Strings
				// Each suggestion string becomes a new JlwWord on the same lexi. For example, two
				// returned strings give two JlwWord entries, each a noun at offset 0.
				getSpellAidWords().addElement(new JlwWord(getLexi(), (String) vec.elementAt(i)));
			}	
		}
		return getSpellAidWords();
	}

	public Vector doSynonymAid() throws RemoteException{
		if (getWord().length() == 0) {
			getLexi().getPICB().setRC(LX_NO_DATA_SAT);
			return null;
		}
		char[] dict_tkns = new char[LX_MAX_ACT_DICTS];
		JlwElement[] elements = new JlwElement[1];
		JlwElement element = new JlwElement (this.getWord());
		element.setData_len((short) this.getWord().length());		
		elements[0] = element;
		getLexi().getPICB().setFunc_code(LX_SYNONYM_AID);
		getLexi().getPICB().setElements_p(elements);  
		getLexi().getPICB().setDict_tkns_ct(getLexi().getAllTokens(dict_tkns));
		getLexi().getPICB().setDict_tkns(dict_tkns);	
		// The word's own synonym output type goes into the request; the constructors set it to 0.
		getLexi().getPICB().setSyn_outtype(this.getSynOutType());
		getSynonymDefinitions().removeAllElements();
		Vector vec = (Vector)getLexi().nlpEntry();
		if (getLexi().getPICB().getRC() == LX_RC_OK){
			for (int i = 0; i < vec.size(); i++) {
				// Entries are copied exactly as nlpEntry returned them, without being wrapped in
				// JlwWord as the spell aid results are.
				getSynonymDefinitions().addElement(vec.elementAt(i));
			}	
		}
		return getSynonymDefinitions();
	}
	public Vector doGIFAid() throws RemoteException{
		if (getWord().length() == 0) {
			getLexi().getPICB().setRC(LX_NO_DATA_SAT);
			return null;
		}
		char[] dict_tkns = new char[LX_MAX_ACT_DICTS];
		JlwElement[] elements = new JlwElement[1];
		JlwElement element = new JlwElement (this.getWord());
		element.setData_len((short) this.getWord().length());		
		elements[0] = element;
		getLexi().getPICB().setFunc_code(LX_GEN_WORD_INFLECT);
		getLexi().getPICB().setElements_p(elements);  
		getLexi().getPICB().setDict_tkns_ct(getLexi().getAllTokens(dict_tkns));
		getLexi().getPICB().setDict_tkns(dict_tkns);	
		// The inflection lookup passes the same synonym output type as the synonym lookup.
		getLexi().getPICB().setSyn_outtype(this.getSynOutType());
		getGIFDefinitions().removeAllElements();
		Vector vec = (Vector)getLexi().nlpEntry();
		if (getLexi().getPICB().getRC() == LX_RC_OK){
			for (int i = 0; i < vec.size(); i++) {
				getGIFDefinitions().addElement(vec.elementAt(i));
			}	
		}
		return getGIFDefinitions();
	}
	public Vector doGetCompoundWords() throws RemoteException{
		if (getWord().length() == 0) {
			getLexi().getPICB().setRC(LX_NO_DATA_SAT);
			return null;
		}
		char[] dict_tkns = new char[LX_MAX_ACT_DICTS];
		JlwElement[] elements = new JlwElement[1];
		JlwElement element = new JlwElement (this.getWord());
		element.setData_len((short) this.getWord().length());		
		elements[0] = element;
		getLexi().getPICB().setFunc_code(LX_COMPOUND_WD_ISOL);
		getLexi().getPICB().setElements_p(elements);  
		getLexi().getPICB().setDict_tkns_ct(getLexi().getAllTokens(dict_tkns));
		getLexi().getPICB().setDict_tkns(dict_tkns);	
		getLexi().getPICB().setSyn_outtype(this.getSynOutType());
		// Cleared before the call, as in the other lookups, so a failed call leaves an empty
		// vector rather than stale entries.
		getCompundWordDefinitions().removeAllElements();
		Vector vec = (Vector)getLexi().nlpEntry();
		if (getLexi().getPICB().getRC() == LX_RC_OK){
			for (int i = 0; i < vec.size(); i++) {
				getCompundWordDefinitions().addElement(vec.elementAt(i));
			}	
		}
		return getCompundWordDefinitions();
	}
	/**
	 * Checks run in this order: an empty word sets LX_NO_DATA_SAT, then a null dictionary or a
	 * token not above 0 sets LX_BAD_DICT_TKN. Each check returns false before nlpEntry is called.
	 */
	public boolean doAddRemove(JlwDict pDict, boolean pAdd) throws RemoteException{ //true=add, false=remove
		if (getWord().length() == 0) {
			getLexi().getPICB().setRC(LX_NO_DATA_SAT);
			return false;
		}
		if (pDict == null){
			getLexi().getPICB().setRC(LX_BAD_DICT_TKN);
			return false;
		}else{
			// The token is stored into a char array below, so it is a char, and this test rejects
			// only the zero token.
			if  (pDict.getDictToken() <= 0) {
				getLexi().getPICB().setRC(LX_BAD_DICT_TKN);
				return false;	
			}			
		}
		// Unlike the lookups, only the single given dictionary's token is sent, so the count is 1.
		char[] dict_tkns = new char[1];
		JlwElement[] elements = new JlwElement[1];
		JlwElement element = new JlwElement (this.getWord());
		element.setData_len((short) this.getWord().length());		
		elements[0] = element;
		if(pAdd){
			getLexi().getPICB().setFunc_code(LX_ADDWORD2_ADDENDA);
		}else{
			getLexi().getPICB().setFunc_code(LX_REMOVE_ADD_WORD);
		}
		getLexi().getPICB().setElements_p(elements);
		getLexi().getPICB().setDict_tkns_ct((short) dict_tkns.length);
		dict_tkns[0] = pDict.getDictToken(); 
		getLexi().getPICB().setDict_tkns(dict_tkns);		
		// The value nlpEntry returns is ignored; success is judged only by the return code.
		getLexi().nlpEntry();
		if (getLexi().getPICB().getRC() == LX_RC_OK){
			return true;	
		}
		return false;
	}

}
