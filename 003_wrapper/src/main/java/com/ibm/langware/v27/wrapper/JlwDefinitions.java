package com.ibm.langware.v27.wrapper;

/**
 * Constants used with the JLW functions.
 * 
 */
public interface JlwDefinitions {
	/** The Constant LX_FALSE. */
	static final char LX_FALSE = '\0';
	/** The Constant LX_TRUE. */
	static final char LX_TRUE = '\1';

	/**
	 * Constant fields of an interface are compile-time constants. Classes that use them copy the
	 * value in, so changing a value requires recompiling every user.
	 */
	static final short LX_NEW_REQ = 0;
	static final short LX_CONT_REPLY = 1;

	static final int LX_MAX_ACT_DICTS = 20;

	/** The Constant LX_BLOCK_FORMAT. */
	static final char LX_BLOCK_FORMAT = 0;
	/** The Constant LX_SINGLE_WORD_FMT. */
	static final char LX_SINGLE_WORD_FMT = 1;
	/** The Constant LX_TEXT. */
	static final char LX_TEXT = 1;
	/** The Constant LX_NLPS_VERSION. */
	static final char LX_NLPS_VERSION = 2;
	/** The Constant JLW_SYNO_DELIM_OPEN. */
	static final String JLW_SYNO_DELIM_OPEN = "(";
	/** The Constant JLW_SYNO_DELIM_CLOSE. */
	static final String JLW_SYNO_DELIM_CLOSE = ")";

	/** The Constant LX_RC_OK. */
	static final short LX_RC_OK = 0x49;
	/** The Constant LX_RC_OK_NC. */
	static final short LX_RC_OK_NC = 0x4A;
	/** The Constant LX_RC_OK_NHS. */
	static final short LX_RC_OK_NHS = 0x4B;
	/** The Constant LX_NO_DATA_SAT. */
	static final short LX_NO_DATA_SAT = 0x6A;
	/** The Constant LX_2_MANY_DICTS. */
	static final short LX_2_MANY_DICTS = 0x5A;
	/** The Constant LX_END_OF_INPUT. */
	static final short LX_END_OF_INPUT = 0x2D;
	/** The Constant LX_BAD_DICT_TKN. */
	static final short LX_BAD_DICT_TKN = 0x0B;

	/** The Constant LX_SPELL_VERIFY. */
	static final short LX_SPELL_VERIFY = 0x001;
	/** The Constant LX_SPELL_AID. */
	static final short LX_SPELL_AID = 0x002;
	/** The Constant LX_SYNONYM_AID. */
	static final short LX_SYNONYM_AID = 0x005;
	/** The Constant LX_ACTIVATE_DICT. */
	static final short LX_ACTIVATE_DICT = 0x009;
	/** The Constant LX_GEN_WORD_INFLECT. */
	static final short LX_GEN_WORD_INFLECT = 0x012;
	/** The Constant LX_DEACTIVATE_DICT. */
	static final short LX_DEACTIVATE_DICT = 0x00A;
	/** The Constant LX_CREATE_ADDENDA. */
	static final short LX_CREATE_ADDENDA = 0x00B;
	/** The Constant LX_ADDWORD2_ADDENDA. */
	static final short LX_ADDWORD2_ADDENDA = 0x00D;
	/** The Constant LX_REMOVE_ADD_WORD. */
	static final short LX_REMOVE_ADD_WORD = 0x015;
	/** The Constant LX_SAVE_ADDENDA. */
	static final short LX_SAVE_ADDENDA = 0x017;
	/** The Constant JLW_FIND_DICTS. */
	static final short JLW_FIND_DICTS = 0x0616;

	/** The Constant LX_DATA_ELE_LIST. */
	static final short LX_DATA_ELE_LIST = 0x100;
	/** The Constant LX_COMPOUND_WD_ISOL. */
	static final short LX_COMPOUND_WD_ISOL = 0x008;

	/** The Constant LX_FIND_DICTS_REPLY_SIZE. */
	static final int LX_FIND_DICTS_REPLY_SIZE = 1024;
	/** The Constant JLW_SPELL_VERIFY_SIZE. */
	static final int JLW_SPELL_VERIFY_SIZE = 1000;
	/** The Constant JLW_SPELL_AID_SIZE. */
	static final int JLW_SPELL_AID_SIZE = 394;
	/** The Constant JLW_SYNONYM_SIZE. */
	static final int JLW_SYNONYM_SIZE = 4000;

	/** The Constant LX_LDDTGEN. */
	static final char LX_LDDTGEN = 0x0;
	/** The Constant LX_LDDTMED. */
	static final char LX_LDDTMED = 0x01;
	/** The Constant LX_LDDTLEGL. */
	static final char LX_LDDTLEGL = 0x02;
	/** The Constant LX_LDDTHIFQ. */
	static final char LX_LDDTHIFQ = 0x03;
	/** The Constant LX_LDDTADD. */
	static final char LX_LDDTADD = 0x04;
	/** The Constant LX_LDDTSTW. */
	static final char LX_LDDTSTW = 0x05;
	/** The Constant LX_LDDTGJP. */
	static final char LX_LDDTGJP = 0x06;
	/** The Constant LX_LDDTUJP. */
	static final char LX_LDDTUJP = 0x07;
	/** The Constant LX_LDDTADB. */
	static final char LX_LDDTADB = 0x08;
	/** The Constant LX_LDDTSTB. */
	static final char LX_LDDTSTB = 0x09;
	/** The Constant LX_LDDTABR. */
	static final char LX_LDDTABR = 0x0A;
	/** The Constant LX_LDDTABB. */
	static final char LX_LDDTABB = 0x0B;

	/** The Constant LX_DCTHYP. */
	static final char LX_DCTHYP = 0x0001;
	/** The Constant LX_DCTGRD. */
	static final char LX_DCTGRD = 0x0002;
	/** The Constant LX_DCTSYN. */
	static final char LX_DCTSYN = 0x0004;
	/** The Constant LX_DCTPOS. */
	static final char LX_DCTPOS = 0x0008;
	/** The Constant LX_DCTBOF. */
	static final char LX_DCTBOF = 0x0010;
	/** The Constant LX_DCTCLS. */
	static final char LX_DCTCLS = 0x0020;
	/** The Constant LX_DCTALG. */
	static final char LX_DCTALG = 0x0040;
	/** The Constant LX_DCTPHN. */
	static final char LX_DCTPHN = 0x0080;
	/** The Constant LX_DCTSHF. */
	static final char LX_DCTSHF = 0x0100;
	/** The Constant LX_DCTHF. */
	static final char LX_DCTHF = 0x0200;
	/** The Constant LX_DCTLOKUP. */
	static final char LX_DCTLOKUP = 0x0400;
	/** The Constant LX_DCTCACHE. */
	static final char LX_DCTCACHE = 0x0800;
	/** The Constant LX_DCTTRNRULE. */
	static final char LX_DCTTRNRULE = 0x1000;
	/** The Constant LX_DCTSKIPS. */
	static final char LX_DCTSKIPS = 0x2000;

	/** The Constant LX_PRONOUN. */
	static final int LX_PRONOUN = 0;
	/** The Constant LX_VERB. */
	static final int LX_VERB = 1;
	/** The Constant LX_NOUN. */
	static final int LX_NOUN = 2;
	/** The Constant LX_ADJECTIVE. */
	static final int LX_ADJECTIVE = 3;
	/** The Constant LX_ADVERB. */
	static final int LX_ADVERB = 4;
	/** The Constant LX_PREPOSITION. */
	static final int LX_PREPOSITION = 5;
	/** The Constant LX_INTERJECTION. */
	static final int LX_INTERJECTION = 6;
	/** The Constant LX_CONJUNCTION. */
	static final int LX_CONJUNCTION = 7;
	/** The Constant LX_MASCULINE_NOUN. */
	static final int LX_MASCULINE_NOUN = 8;
	/** The Constant LX_FEMININE_NOUN. */
	static final int LX_FEMININE_NOUN = 9;
	/** The Constant LX_VERB_PRONOMINAL. */
	static final int LX_VERB_PRONOMINAL = 10;
	/** The Constant LX_TRANSITIVE_VERB. */
	static final int LX_TRANSITIVE_VERB = 11;
	/** The Constant LX_INTRANSITIVE_VERB. */
	static final int LX_INTRANSITIVE_VERB = 12;
	/** The Constant LX_PLURAL_NOUN. */
	static final int LX_PLURAL_NOUN = 13;
	/** The Constant LX_NEUTER_NOUN. */
	static final int LX_NEUTER_NOUN = 14;
	/** The Constant LX_ALL_POS. */
	static final int LX_ALL_POS = 255;

}
