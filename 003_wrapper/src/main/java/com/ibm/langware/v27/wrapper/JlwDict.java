package com.ibm.langware.v27.wrapper;

import java.io.Serializable;

/**
 * 
 * Represents the Information about each active dictionary
 * 
 */
public class JlwDict implements JlwDefinitions, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The defaults are the digit character '0' (0x30), not '\0'. A new object therefore matches no
	 * LX_LDDT type, including LX_LDDTGEN (0), and no single content flag.
	 */
	char fieldDictToken = '0';
	char fieldDictType = '0';
	char fieldDictContent = '0';
	char fieldVersion = '0';
	short fieldLangCode = 0;
	/**
	 * The code page is held as a long, and no range is enforced.
	 */
	long fieldInputCodePage = 0;
	String fieldName = "";
	String fieldDictionaryPath = "";

	/**
	 * Creates a new dictionary information object
	 */
	public JlwDict() {
		super();
	}

	/**
	 * 
	 * @param name
	 *            the dictionary name
	 * @param codepage
	 *            the input code page
	 */
	public JlwDict(String name, long codepage) {
		// The name is stored as given, including null. getName later turns null into an empty
		// string.
		super();
		setName(name);
		setInputCodePage(codepage);
	}

	/**
	 * @return the dictionary name
	 */
	public String asString() {
		return getName();
	}

	/**
	 * @return the dictContent
	 */
	public char getDictContent() {
		return fieldDictContent;
	}

	/**
	 * 
	 * @return the dictionaryPath, never null
	 */
	public String getDictionaryPath() {
		// Replaces null with an empty string, so the field stays non-null after the first call.
		if (fieldDictionaryPath == null)
			fieldDictionaryPath = new String();
		return fieldDictionaryPath;
	}

	/**
	 * @return the dictToken
	 */
	public char getDictToken() {
		return fieldDictToken;
	}

	/**
	 * @return the dictType
	 */
	public char getDictType() {
		return fieldDictType;
	}

	/**
	 * @return the inputCodePage
	 */
	public long getInputCodePage() {
		return fieldInputCodePage;
	}

	/**
	 * @return the langCode
	 */
	public short getLangCode() {
		return fieldLangCode;
	}

	public String getName() {
		// Lazily replaces null with an empty string.
		if (fieldName == null)
			fieldName = new String();
		return fieldName;
	}

	/**
	 * @return the version
	 */
	public char getVersion() {
		return fieldVersion;
	}

	/**
	 * @return the hasAlgoHyph
	 */
	public boolean hasAlgoHyph() {
		// These checks test one flag bit of the content value, so content 0x0005
		// (LX_DCTHYP | LX_DCTSYN) makes both hasHyph and hasSynonym return true.
		return ((this.getDictContent() & LX_DCTALG) != 0) ? true : false;
	}

	/**
	 * @return the hasCache
	 */
	public boolean hasCache() {
		return ((this.getDictContent() & LX_DCTCACHE) != 0) ? true : false;
	}

	/**
	 * @return the hasCompoundWord
	 */
	public boolean hasCompoundWord() {
		return ((this.getDictContent() & LX_DCTBOF) != 0) ? true : false;
	}

	/**
	 * @return the hasGradeLevel
	 */
	public boolean hasGradeLevel() {
		return ((this.getDictContent() & LX_DCTGRD) != 0) ? true : false;
	}

	/**
	 * @return the hasHiFi
	 */
	public boolean hasHiFi() {
		return ((this.getDictContent() & LX_DCTHF) != 0) ? true : false;
	}

	/**
	 * @return the hasHyph
	 */
	public boolean hasHyph() {
		return ((this.getDictContent() & LX_DCTHYP) != 0) ? true : false;
	}

	/**
	 * @return the hasLookUp
	 */
	public boolean hasLookUp() {
		return ((this.getDictContent() & LX_DCTLOKUP) != 0) ? true : false;
	}

	/**
	 * @return the hasMorphology
	 */
	public boolean hasMorphology() {
		return ((this.getDictContent() & LX_DCTCLS) != 0) ? true : false;
	}

	/**
	 * @return the hasPartOfSpeech
	 */
	public boolean hasPartOfSpeech() {
		return ((this.getDictContent() & LX_DCTPOS) != 0) ? true : false;

	}

	/**
	 * @return the hasPhoneticSpellAid
	 */
	public boolean hasPhoneticSpellAid() {
		return ((this.getDictContent() & LX_DCTPHN) != 0) ? true : false;
	}

	/**
	 * @return the hasSkipCounts
	 */
	public boolean hasSkipCounts() {
		return ((this.getDictContent() & LX_DCTSKIPS) != 0) ? true : false;
	}

	/**
	 * @return the hasSuperHiFi
	 */
	public boolean hasSuperHiFi() {
		return ((this.getDictContent() & LX_DCTSHF) != 0) ? true : false;
	}

	/**
	 * @return the hasSynonym
	 */
	public boolean hasSynonym() {
		return ((this.getDictContent() & LX_DCTSYN) != 0) ? true : false;
	}

	/**
	 * @return the hasTransRules
	 */
	public boolean hasTransRules() {
		return ((this.getDictContent() & LX_DCTTRNRULE) != 0) ? true : false;
	}

	/**
	 * @return the isAbbrevAddenda
	 */
	public boolean isAbbrevAddenda() {
		// The type checks compare against one code each, so at most one of them is true for any
		// type value.
		return (this.getDictType() == LX_LDDTABR) ? true : false;
	}

	/**
	 * @return the isAbbrevBinary
	 */
	public boolean isAbbrevBinary() {
		return (this.getDictType() == LX_LDDTABB) ? true : false;
	}

	/**
	 * @return the isAddenda
	 */
	public boolean isAddenda() {
		return (this.getDictType() == LX_LDDTADD) ? true : false;
	}

	/**
	 * @return the isAddendaBinary
	 */
	public boolean isAddendaBinary() {
		return (this.getDictType() == LX_LDDTADB) ? true : false;
	}

	/**
	 * @return the isGeneral
	 */
	public boolean isGeneral() {
		return (this.getDictType() == LX_LDDTGEN) ? true : false;
	}

	/**
	 * @return the isHiFi
	 */
	public boolean isHiFi() {
		return (this.getDictType() == LX_LDDTHIFQ) ? true : false;
	}

	/**
	 * @return the isJapanese
	 */
	public boolean isJapanese() {
		return (this.getDictType() == LX_LDDTGJP) ? true : false;
	}

	/**
	 * @return the isJapaneseAddenda
	 */
	public boolean isJapaneseAddenda() {
		return (this.getDictType() == LX_LDDTUJP) ? true : false;
	}

	/**
	 * @return the isLegal
	 */
	public boolean isLegal() {
		return (this.getDictType() == LX_LDDTLEGL) ? true : false;
	}

	/**
	 * @return the isMedical
	 */
	public boolean isMedical() {
		return (this.getDictType() == LX_LDDTMED) ? true : false;
	}

	/**
	 * @return the isStopWord
	 */
	public boolean isStopWord() {
		return (this.getDictType() == LX_LDDTSTW) ? true : false;
	}

	/**
	 * @return the isStopWordBinary
	 */
	public boolean isStopWordBinary() {
		return (this.getDictType() == LX_LDDTSTB) ? true : false;
	}

	/**
	 * 
	 * @param dictContent
	 *            the dictContent to set
	 */
	public void setDictContent(char dictContent) {
		this.fieldDictContent = dictContent;
	}

	/**
	 * @param dictionaryPath
	 *            the dictionaryPath to set
	 * 
	 */
	public void setDictionaryPath(String dictionaryPath) {
		this.fieldDictionaryPath = dictionaryPath;
	}

	/**
	 * @param dictToken
	 *            the dictToken to set
	 */
	public void setDictToken(char dictToken) {
		this.fieldDictToken = dictToken;
	}

	/**
	 * @param dictType
	 *            the dictType to set
	 */
	public void setDictType(char dictType) {
		this.fieldDictType = dictType;
	}

	/**
	 * @param inputCodePage
	 *            the inputCodePage to set
	 */
	public void setInputCodePage(long inputCodePage) {
		this.fieldInputCodePage = inputCodePage;
	}

	/**
	 * @param langCode
	 *            the langCode to set
	 */
	public void setLangCode(short langCode) {
		this.fieldLangCode = langCode;
	}

	public void setName(String name) {
		this.fieldName = name;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(char version) {
		this.fieldVersion = version;
	}

}
