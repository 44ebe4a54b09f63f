package com.ibm.langware.v27.wrapper;

import java.io.Serializable;

/**
 * Represents all the data members for the spell check and synonym
 * 
 * For setting and getting the data members
 * 
 */
public class JlwElement implements JlwDefinitions, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The char defaults are the digit '0', except the trail, which is NUL.
	 */
	String fieldData_p = "";
	JlwAddInfo fieldInfo_p = new JlwAddInfo();
	short fieldData_len = 0;
	short fieldRc = 0;
	char fieldType = '0';
	char fieldInput_f = '0';
	char fieldTrail = '\0';
	char fieldDatabyte = '0';

	/**
	 * 
	 * @return all data members concatenated into one string
	 */
	public String asString() {
		// The first operand is a short but the second is a String, so this is string
		// concatenation. For example, length 3 and data "abc" give "3abc". The rc is appended in
		// decimal and the char fields as characters, including the default NUL trail.
		return new String(this.getData_len() + this.getData_p() + this.getInfo_p().asString() + this.getRc()
				+ this.getType()// type
				+ this.getInput_f()// input_f
				+ this.getTrail()// trail
				+ this.getDatabyte()// databyte
		);
	}

	/**
	 * Creates a new data element object
	 */
	public JlwElement() {
		super();
	}

	/**
	 * 
	 * @param data_p
	 *            the data_p to set
	 */
	public JlwElement(String data_p) {
		super();
		setData_p(data_p);
	}

	/**
	 * 
	 * @param data_p
	 *            the data_p to set
	 * @param info_p
	 *            the info_p to set
	 */
	public JlwElement(String data_p, JlwAddInfo info_p) {
		super();
		setData_p(data_p);
		setInfo_p(info_p);
	}

	public JlwElement(JlwAddInfo info_p) {
		super();
		setInfo_p(info_p);
	}

	/**
	 * @return the data_len
	 */
	public short getData_len() {
		return fieldData_len;
	}

	public String getData_p() {
		// Lazily replaces null with an empty string.
		if (fieldData_p == null)
			fieldData_p = new String();
		return fieldData_p;
	}

	/**
	 * @return the databyte
	 */
	public char getDatabyte() {
		return fieldDatabyte;
	}

	public JlwAddInfo getInfo_p() {
		// Recreates a missing info object on demand. If construction throws, the Throwable goes to
		// JlwExceptionHelper.handleFault and null may be returned.
		if (fieldInfo_p == null)
			try {
				fieldInfo_p = new JlwAddInfo();
			} catch (Throwable t) {
				JlwExceptionHelper.handleFault("", t);
			}
		return fieldInfo_p;
	}

	/**
	 * @return the input_f
	 */
	public char getInput_f() {
		return fieldInput_f;
	}

	/**
	 * @return the rc
	 */
	public short getRc() {
		return fieldRc;
	}

	/**
	 * @return the trail
	 */
	public char getTrail() {
		return fieldTrail;
	}

	/**
	 * @return the type
	 */
	public char getType() {
		return fieldType;
	}

	/**
	 * @param data_len
	 *            the data_len to set
	 * 
	 */
	public void setData_len(short data_len) {
		this.fieldData_len = data_len;
	}

	public void setData_p(String data_p) {
		this.fieldData_p = data_p;
	}

	/**
	 * @param databyte
	 *            the databyte to set
	 * 
	 */
	public void setDatabyte(char databyte) {
		this.fieldDatabyte = databyte;
	}

	public void setInfo_p(JlwAddInfo info_p) {
		// Accepts null. getInfo_p later replaces it.
		this.fieldInfo_p = info_p;
	}

	/**
	 * @param input_f
	 *            the input_f to set
	 * 
	 */
	public void setInput_f(char input_f) {
		this.fieldInput_f = input_f;
	}

	/**
	 * @param rc
	 *            the rc to set
	 */
	public void setRc(short rc) {
		this.fieldRc = rc;
	}

	/**
	 * @param trail
	 *            the trail to set
	 * 
	 */
	public void setTrail(char trail) {
		this.fieldTrail = trail;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(char type) {
		this.fieldType = type;
	}

}
