/*
 * Wraps a text string bound to a JlwLexi and runs two whole-text operations on it. Both put the
 * entire text into one LX_TEXT element, add every active dictionary token, set a function code on
 * the lexi's request and call nlpEntry, returning that result cast to Vector. An empty text skips
 * the call, sets LX_NO_DATA_SAT as the return code and returns null.
 */
package com.ibm.langware.v27.wrapper;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Vector;

public class JlwText implements JlwDefinitions , Serializable{

	private static final long serialVersionUID = 1L;
	
	JlwLexi fieldLexi = null;
	String fieldText = "";
	Vector fieldSingleWordEList = null;
	Vector fieldSpellVerifyWords = null;
	
	public JlwText() {
		super();		
	}
 
	/**
	 * Opens the lexi before storing it when it has no active dictionary, so the later token lookup
	 * has dictionaries to report. A null lexi throws NullPointerException here.
	 */
	public JlwText(JlwLexi pLexi, String pText) throws RemoteException{		
		super();
		if (! pLexi.hasActiveDictionary()){
			pLexi.open();
		}
		setLexi(pLexi);
		setText(pText);
	}

	public String asString(){
		return getText();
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
	public Vector getSingleWordEList() {
		if (fieldSingleWordEList == null){
			fieldSingleWordEList = new Vector(); 
		}
		return fieldSingleWordEList;
	}
	public Vector getSpellVerifyWords() {
		if (fieldSpellVerifyWords == null){
			fieldSpellVerifyWords = new Vector(); 
		}
		return fieldSpellVerifyWords;
	}
	public String getText() {
		if(fieldText== null){
			fieldText = new String();
		}
		return fieldText;
	}
	public void setLexi(JlwLexi fieldLexi) {
		this.fieldLexi = fieldLexi;
	}
	public void setSingleWordEList(Vector fieldSingleWordEList) {
		this.fieldSingleWordEList = fieldSingleWordEList;
	}
	public void setSpellVerifyWords(Vector fieldSpellVerifyWords) {
		this.fieldSpellVerifyWords = fieldSpellVerifyWords;
	}
	public void setText(String fieldText) {
		this.fieldText = fieldText;
	}

	public Vector doSpellVerify() throws RemoteException{
		if (getText().length() == 0) {
			getLexi().getPICB().setRC(LX_NO_DATA_SAT);
			return null;
		}
		// A buffer of LX_MAX_ACT_DICTS slots that getAllTokens fills. The value getAllTokens
		// returns is stored as the token count, so unused slots beyond that count are left as zero
		// chars.
		char[] dict_tkns = new char[LX_MAX_ACT_DICTS];
		JlwElement[] elements = new JlwElement[1];
		JlwElement element = new JlwElement (this.getText());
		// The length is cast to short, so a text longer than 32767 characters does not fit the
		// recorded length.
		element.setData_len((short) this.getText().length());
		element.setType(LX_TEXT);
		elements[0] = element;
		getLexi().getPICB().setFunc_code(LX_SPELL_VERIFY);
		getLexi().getPICB().setDict_tkns_ct(getLexi().getAllTokens(dict_tkns));
		getLexi().getPICB().setDict_tkns(dict_tkns);
		getLexi().getPICB().setElements_p(elements);
		// Only spell verification also stores the lexi in the request; data element creation
		// leaves whatever lexi the request already held.
		getLexi().getPICB().setLexi(getLexi());
		return (Vector) getLexi().nlpEntry();
	}
	
	public Vector doDataElementCreation() throws RemoteException{
		if (getText().length() == 0) {
			getLexi().getPICB().setRC(LX_NO_DATA_SAT);
			return null;
		}
		char[] dict_tkns = new char[LX_MAX_ACT_DICTS];
		JlwElement[] elements = new JlwElement[1];
		JlwElement element = new JlwElement (this.getText());
		element.setData_len((short) this.getText().length());
		element.setType(LX_TEXT);
		elements[0] = element;
		getLexi().getPICB().setFunc_code(LX_DATA_ELE_LIST);
		getLexi().getPICB().setDict_tkns_ct(getLexi().getAllTokens(dict_tkns));
		getLexi().getPICB().setDict_tkns(dict_tkns);
		getLexi().getPICB().setElements_p(elements);
		return (Vector) getLexi().nlpEntry();
	}

}
