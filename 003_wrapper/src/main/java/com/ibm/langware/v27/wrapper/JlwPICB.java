/*
 * Holds one request and its outcome as plain fields with getters and setters. The fields are a
 * function code, dictionary names, a token array with its count, an element array with its count,
 * code page and language codes, a synonym output type, an attached JlwLexi and a return code.
 * JlwText and JlwWord fill these through their lexi before calling nlpEntry, then read the return
 * code. Each RMIBridge operation takes one and hands it back in its result list. The class only
 * stores values and never checks a count against the length of its array.
 */
package com.ibm.langware.v27.wrapper;

import java.io.Serializable;

public class JlwPICB implements JlwDefinitions, Serializable{

	private static final long serialVersionUID = 1L;
	
	short fieldFunc_code = 0;
    short fieldServ_area_p = 0;
	String fieldDict_names_p = "";
	short fieldDict_tkns_ct = 0;
	char[] fieldDict_tkns = null;
	short fieldNum_cpg = 0;
	short fieldLang_code = 0;
	short fieldElements_ct = 0;
	JlwElement[] fieldElements_p = null;
	short fieldSyn_outtype = 0;
	JlwLexi fieldLexi = null;
	short fieldRC = 0;

	public JlwPICB () {
		super();
	}
    
	public String getDict_names_p() {
		// A null stored through the setter is replaced by an empty string on the next read, so
		// callers of this getter never receive null.
		if(fieldDict_names_p == null){
			fieldDict_names_p = new String();
		}
		return fieldDict_names_p;
	}
	public char[] getDict_tkns() {
		return fieldDict_tkns;
	}
	public short getDict_tkns_ct() {
		return fieldDict_tkns_ct;
	}
	public short getElements_ct() {
		return fieldElements_ct;
	}
	public JlwElement[] getElements_p() {
		return fieldElements_p;
	}
	public short getFunc_code() {
		return fieldFunc_code;
	}
	public JlwLexi getLexi() {
		// Created lazily. If the JlwLexi constructor throws, the error goes to
		// JlwExceptionHelper.handleFault and the field stays null, so a later call tries the
		// construction again.
		if (fieldLexi == null){
			try {
				fieldLexi = new JlwLexi(); 
			} catch (Throwable exception) {
				JlwExceptionHelper.handleFault("", exception);
			}
		}
		return fieldLexi;
	}
	public short getNum_cpg() {
		return fieldNum_cpg;
	}
	public short getLang_Code(){
		return fieldLang_code;
	}
	public short getRC() {
		return fieldRC;
	}
	public short getServ_area_p() {
		return fieldServ_area_p;
	}
	public short getSyn_outtype() {
		return fieldSyn_outtype;
	}

	/**
	 * True exactly when the service area value is non-zero, so a fresh instance with its default
	 * of 0 counts as not initialized.
	 */
	public boolean isInitialized(){
		if (getServ_area_p() != 0){
			return true;
		} else {
			return false;
		}
	}
	public void setDict_names_p(String fieldDict_names_p) {
		this.fieldDict_names_p = fieldDict_names_p;
	}
	public void setDict_tkns(char[] fieldDict_tkns) {
		this.fieldDict_tkns = fieldDict_tkns;
	}
	public void setDict_tkns_ct(short fieldDict_tkns_ct) {
		this.fieldDict_tkns_ct = fieldDict_tkns_ct;
	}
	public void setElements_ct(short fieldElements_ct) {
		this.fieldElements_ct = fieldElements_ct;
	}
	public void setElements_p(JlwElement[] fieldElements_p) {
		this.fieldElements_p = fieldElements_p;
	}
	public void setFunc_code(short fieldFunc_code) {
		this.fieldFunc_code = fieldFunc_code;
	}
	public void setLexi(JlwLexi fieldLexi) {
		this.fieldLexi = fieldLexi;
	}
	public void setNum_cpg(short fieldNum_cpg) {
		this.fieldNum_cpg = fieldNum_cpg;
	}
	public void setLang_code(short fieldLang_code) {
		this.fieldLang_code = fieldLang_code;
	}
	public void setRC(short fieldRC) {
		this.fieldRC = fieldRC;
	}
	public void setServ_area_p(short fieldServ_area_p) {
		this.fieldServ_area_p = fieldServ_area_p;
	}
	public void setSyn_outtype(short fieldSyn_outtype) {
		this.fieldSyn_outtype = fieldSyn_outtype;
	}
}
