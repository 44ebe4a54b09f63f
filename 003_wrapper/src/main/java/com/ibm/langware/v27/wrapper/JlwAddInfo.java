package com.ibm.langware.v27.wrapper;

import java.io.Serializable;

/**
 * Represents the additional information attached to a data element
 * 
 * @see JlwElement
 * 
 */
public class JlwAddInfo implements JlwDefinitions, Serializable {

	/**
	 * Changing the fields without changing this value lets old serialized instances load with
	 * mismatched state.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The length fields are stored independently of their strings. No setter keeps a length in
	 * step with its data.
	 */
	short fieldAbbrEOS;
	short fieldHyphLength;
	String fieldHyphData;
	short fieldMorpLength;
	String fieldMorpData;
	short fieldDbpcLength;
	String fieldDbpcData;
	short fieldSynLength;
	String fieldSynData;
	short fieldUserLength;
	String fieldUserData;

	/**
	 * Returns the sum of abbr_eos and hyph_len followed by all remaining
	 * members as one string.
	 */
	public String asString() {
		// abbrEOS and hyphLength are both shorts, so they are added as numbers before any string
		// joining. For example, 1 and 4 give "5", not "14". The remaining members are appended
		// with no separators, so field boundaries cannot be recovered from the result.
		return new String(
				String.valueOf(this.getAbbrEOS() + this.getHyphLength()) + this.getHyphData() + this.getMorpLength()
						+ this.getMorpData() + this.getDbpcLength() + this.getDbpcData() + this.getSynLength()
						+ this.getSynData() + this.getUserLength() + this.getUserData());
	}

	/**
	 * Getter method to get the 2-byte indicator member 'abbr_eos'. It indicates
	 * an abbreviation's relationship with the end-of-sentence and its following
	 * word.
	 * 
	 * @return the abbr_eos
	 * 
	 */
	public short getAbbrEOS() {
		return fieldAbbrEOS;
	}

	/**
	 * Getter method to get the string data member 'dbpc'. Never returns null.
	 * 
	 * @return the dbpc
	 * 
	 */
	public String getDbpcData() {
		// Replaces a null field with an empty string. After the first call the field itself is
		// non-null, including after serialization.
		if (fieldDbpcData == null)
			fieldDbpcData = new String();
		return fieldDbpcData;
	}

	/**
	 * Getter method to get the data member 'dbpc_len' which is length of data
	 * in the member string 'dbpc'
	 * 
	 * @return the dbpcLen
	 * 
	 */
	public short getDbpcLength() {
		return fieldDbpcLength;
	}

	/**
	 * Getter method to get the string data member 'hyph'. where it holds the
	 * hyphenation information. Never returns null.
	 * 
	 * @return the hyph
	 * 
	 */
	public String getHyphData() {
		// Lazily replaces null with an empty string, so concatenation in asString never prints
		// "null".
		if (fieldHyphData == null)
			fieldHyphData = new String();
		return fieldHyphData;
	}

	/**
	 * Getter method to get the data member 'hyph_len' which is length of data
	 * in the member string 'hyph'
	 * 
	 * @return the hyphLen
	 * 
	 */
	public short getHyphLength() {
		return fieldHyphLength;
	}

	/**
	 * Getter method to get the string data member 'morp'. It holds information
	 * about morphological differences. Never returns null.
	 * 
	 * @return the morp
	 * 
	 */
	public String getMorpData() {
		if (fieldMorpData == null)
			fieldMorpData = new String();
		return fieldMorpData;
	}

	/**
	 * Getter method to get the data member 'morp_len' which is length of data
	 * in the member string 'morp'
	 * 
	 * @return the morpLen
	 * 
	 */
	public short getMorpLength() {
		return fieldMorpLength;
	}

	/**
	 * Getter method to get the string data member 'syn'. where it holds the
	 * synonym information. Never returns null.
	 * 
	 * @return the syn
	 * 
	 */
	public String getSynData() {
		if (fieldSynData == null)
			fieldSynData = new String();
		return fieldSynData;
	}

	/**
	 * Getter method to get the data member 'syn_len' which identifies length of
	 * data in the member string 'syn'
	 * 
	 * @return the synLen
	 * 
	 */
	public short getSynLength() {
		return fieldSynLength;
	}

	/**
	 * Getter method to get the string data member 'user_def'. It is the user
	 * defined data. Never returns null.
	 * 
	 * @return the userDef
	 * 
	 */
	public String getUserData() {
		if (fieldUserData == null)
			fieldUserData = new String();
		return fieldUserData;
	}

	/**
	 * Getter method to get the data member 'user_def_len' which is length of
	 * data in the member string 'user_def'
	 * 
	 * @return the userDefLen
	 * 
	 */
	public short getUserLength() {
		return fieldUserLength;
	}

	/**
	 * Setter method to set the 2-byte indicator member 'abbr_eos'. It indicates
	 * an abbreviation's relationship with the end-of-sentence and its following
	 * word.
	 * 
	 * @param abbrEOS
	 *            the abbrEOS to set
	 * 
	 */
	public void setAbbrEOS(short abbrEOS) {
		this.fieldAbbrEOS = abbrEOS;
	}

	/**
	 * Setter method to set the string data member 'dbpc'.
	 * 
	 * @param dbpc
	 *            the dbpc to set
	 * 
	 */
	public void setDbpcData(String dbpc) {
		// Accepts null. The getter later turns it into an empty string.
		this.fieldDbpcData = dbpc;
	}

	/**
	 * Setter method to set the data member 'dbpc_len' which is length of data
	 * in the member string 'dbpc'
	 * 
	 * @param dbpcLen
	 *            the dbpcLen to set
	 * 
	 */
	public void setDbpcLength(short dbpcLen) {
		this.fieldDbpcLength = dbpcLen;
	}

	/**
	 * Setter method to set the string data member 'hyph'. where it holds the
	 * hyphenation information.
	 * 
	 * @param hyph
	 *            the hyph to set
	 * 
	 */
	public void setHyphData(String hyph) {
		// Accepts null. getHyphData later turns it into an empty string.
		this.fieldHyphData = hyph;
	}

	/**
	 * Setter method to set the data member 'hyph_len' which is length of data
	 * in the member string 'hyph'
	 * 
	 * @param hyphLen
	 *            the hyphLen to set
	 * 
	 */
	public void setHyphLength(short hyphLen) {
		this.fieldHyphLength = hyphLen;
	}

	/**
	 * Setter method to set the string data member 'morp'. It holds information
	 * about morphological differences.
	 * 
	 * @param morp
	 *            the morp to set
	 * 
	 */
	public void setMorpData(String morp) {
		this.fieldMorpData = morp;
	}

	/**
	 * Setter method to set the data member 'morp_len' which is length of data
	 * in the member string 'morp'
	 * 
	 * @param morpLen
	 *            the morpLen to set
	 * 
	 */
	public void setMorpLength(short morpLen) {
		this.fieldMorpLength = morpLen;
	}

	/**
	 * Setter method to set the string data member 'syn'. where it holds the
	 * synonym information.
	 * 
	 * @param syn
	 *            the syn to set
	 * 
	 */
	public void setSynData(String syn) {
		this.fieldSynData = syn;
	}

	/**
	 * Setter method to set the data member 'syn_len' which identifies length of
	 * data in the member string 'syn'
	 * 
	 * @param synLen
	 *            the synLen to set
	 * 
	 */
	public void setSynLength(short synLen) {
		this.fieldSynLength = synLen;
	}

	/**
	 * Setter method to set the string data member 'user_def'. It is the user
	 * defined data.
	 * 
	 * @param userDef
	 *            the userDef to set
	 * 
	 */
	public void setUserData(String userDef) {
		this.fieldUserData = userDef;
	}

	/**
	 * Setter method to set the data member 'user_def_len' which is length of
	 * data in the member string 'user_def'
	 * 
	 * @param userDefLen
	 *            the userDefLen to set
	 * 
	 */
	public void setUserLength(short userDefLen) {
		this.fieldUserLength = userDefLen;
	}

}
