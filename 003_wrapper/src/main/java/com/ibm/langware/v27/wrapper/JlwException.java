/*
 * Maps the numeric return codes of the language library to a symbolic name and a readable
 * description, so that a failed call can be raised as an exception that names its code. The table
 * is built once, in a static field, when the class loads. The static lookups in ReturnCodes read
 * that shared table. The constructor that takes a control block reads its return code and formats
 * the message through those lookups.
 */
package com.ibm.langware.v27.wrapper;

import java.util.Hashtable;

public class JlwException extends Exception
{
	/**
	 * Shared lookup table that both static methods of ReturnCodes consult. It is filled by the
	 * ReturnCodes constructor when this class initializes, so lookups made while building an
	 * exception always see the full table.
	 */
	private final static ReturnCodes returnCodes = new ReturnCodes();
	
	public JlwException()
	{
		super();
	}
	public JlwException(String message)
	{
		super(message);
	}
	/**
	 * Builds the message from the block's current return code, using the symbol first and then the
	 * description. For example, a code of 73 gives "RC = LX_RC_OK - Processing successfully
	 * completed". A code with no entry, such as 200, gives "RC = 200 - Unknown Error", because
	 * each lookup has its own fallback.
	 */
	public JlwException(JlwPICB picb)
	{
		super(
			"RC = " + ReturnCodes.getSymbol(picb.getRC())
			+ " - " + ReturnCodes.getDescription(picb.getRC())
		);
	}
	/**
	 * Hashtable keyed by Integer return code, where each value is a two-element String array
	 * holding the symbol at index 0 and the description at index 1. The static getters always read
	 * the single instance held by JlwException.returnCodes. A separately constructed ReturnCodes
	 * fills its own entries but is never consulted by them.
	 */
	public static final class ReturnCodes extends Hashtable
	{
		/**
		 * Fills the table with one entry per known code. Each key appears once, so no put replaces
		 * an earlier one. The numbering has gaps, for example 3, 4, 77 to 80 and 110 to 112. Gap
		 * codes are looked up like any other unknown code and fall back to the defaults in the
		 * getters.
		 */
		public ReturnCodes()
		{
			this.put(new Integer(   2), new String[]{"LX_ART_CHECKER_F_CHG","Flag change not allowed"});
			this.put(new Integer(   5), new String[]{"LX_BAD_ADDRESS","Invalid address"});
			this.put(new Integer(   9), new String[]{"LX_BAD_DICT","Bad Dictionary"});
			this.put(new Integer(  10), new String[]{"LX_BAD_DICT_NME","Invalid Dictionary Name"});
			this.put(new Integer(  11), new String[]{"LX_BAD_DICT_TKN","Invalid Dictionary Token"});
			this.put(new Integer(  12), new String[]{"LX_BAD_DICT_TKN_CNT","Invalid Dictionary Token Count"});
			
			this.put(new Integer(  13), new String[]{"LX_BAD_ELEMENTS_CT","Invalid element count"});
			this.put(new Integer(  14), new String[]{"LX_BAD_ELE_FORMAT","Invalid data element format"});
			this.put(new Integer(  15), new String[]{"LX_BAD_ELE_TYPE","Invalid element type"});
			
			this.put(new Integer(  17), new String[]{"LX_BAD_FIRST","Invalid first token"});
			this.put(new Integer(  19), new String[]{"LX_BAD_FUNCT_CODE","Invalid function code"});
			this.put(new Integer(  22), new String[]{"LX_BAD_LANG_CODE","Invalid language code"});
			this.put(new Integer(  23), new String[]{"LX_BAD_LAST","Invalid last token"});
			this.put(new Integer(  25), new String[]{"LX_BAD_PARM","Missing or Illegal input Value"});
			
			this.put(new Integer(  26), new String[]{"LX_BAD_POS_FILTER_PARM","Invalid lx_pos_f value"});
			this.put(new Integer(  27), new String[]{"LX_BAD_RQST_TYPE","Invalid request type"});
			this.put(new Integer(  28), new String[]{"LX_BAD_SERV_HANDLE","Invalid service handle input"});
			this.put(new Integer(  29), new String[]{"LX_BAD_SENT_PARM","Invalid lx_sent_f value"});
			this.put(new Integer(  30), new String[]{"LX_BAD_STOP_WORD_PARM","Invalid lx_stopw_f value"});
			this.put(new Integer(  31), new String[]{"LX_BAD_STR_ADDR","Invalid string address provided"});
			this.put(new Integer(  32), new String[]{"LX_BAD_SYN_PARM","Invalid lx_synonym_f value"});
			this.put(new Integer(  33), new String[]{"LX_BAD_WORD_DECOMP_PARM","Invalid lx_wordde_f value"});
			this.put(new Integer(  34), new String[]{"LX_BAD_WORD_EXPAND_PARM","Invalid lx_wordex_f value"});
			this.put(new Integer(  35), new String[]{"LX_BAD_TOKEN","Invalid pointer to a token"});
			this.put(new Integer(  36), new String[]{"LX_BAD_WORD_MOD_PARM","Invalid  lx_word_mod_f value"});
			this.put(new Integer(  37), new String[]{"LX_BAD_WORD","Invalid word"});
			this.put(new Integer(  38), new String[]{"LX_BAD_WORD_REDUCE_PARM","Invalid lx_wordre_f value"});
			this.put(new Integer(  39), new String[]{"LX_BASE_AID","Aid was for Base Form of Word"});
			this.put(new Integer(  40), new String[]{"LX_ERROR_LOAD_MODULE","Error loading Dynamic-Link Lib"});
			this.put(new Integer(  41), new String[]{"LX_EXTRACT_PARMS_CHG","Values changed on continue reply"});
			this.put(new Integer(  42), new String[]{"LX_DICT_NO_UPDT","Dictionary is Not Updateable"});
			this.put(new Integer(  43), new String[]{"LX_DUP_DICT","Duplicate Dictionary"});
			this.put(new Integer(  44), new String[]{"LX_ELE_P","Missing element list"});
			this.put(new Integer(  45), new String[]{"LX_END_OF_INPUT","End of input reached"});
			this.put(new Integer(  46), new String[]{"LX_END_OF_PROPS","End of property list reached"});
			this.put(new Integer(  47), new String[]{"LX_END_OF_STORAGE","End of system storage reached"});
			this.put(new Integer(  48), new String[]{"LX_FL_ACC_DEND","File Access Denied"});
			this.put(new Integer(  49), new String[]{"LX_FL_NO_FND","File Not Found"});
			this.put(new Integer(  50), new String[]{"LX_FL_OP_FAILD","File Open Failed"});
			this.put(new Integer(  51), new String[]{"LX_FL_SHR_VIOLTN","File Sharing Violation"});
			this.put(new Integer(  52), new String[]{"LX_FOUND_SDLM","A text-seg delim has been found"});
			this.put(new Integer(  53), new String[]{"LX_FUNC_CODE_CHG","Change of func_code in LX_CB not allowed"});
			this.put(new Integer(  54), new String[]{"LX_ELT_FORMAT_CHG","Change of lx_elt_format in LX_CB not allowed"});
			this.put(new Integer(  57), new String[]{"LX_INVLD_NUM_DICT","Illegal Number of Dictionaries"});
			this.put(new Integer(  58), new String[]{"LX_IO_ERROR","I/O error"});
			this.put(new Integer(  60), new String[]{"LX_MEM_ALLOC_ERR","Memory Allocation Error"});
			this.put(new Integer(  62), new String[]{"LX_NO_AID_AVAIL","No Aid Available"});
			this.put(new Integer(  64), new String[]{"LX_NO_CPX","No lex. analysis for this lang"});
			this.put(new Integer(  65), new String[]{"LX_NO_DATA_AVAIL","No Data Available"});
			this.put(new Integer(  69), new String[]{"LX_NO_REPLY_P","Missing reply area"});
			this.put(new Integer(  71), new String[]{"LX_OUT_GOAL","Output goal reached before end of input"});
			this.put(new Integer(  72), new String[]{"LX_RC_OK_VAR","Word is variant spelling (Hebrew)"});
			this.put(new Integer(  73), new String[]{"LX_RC_OK","Processing successfully completed"});
			this.put(new Integer(  74), new String[]{"LX_RC_OK_NC","Processing successful; input unchanged"});
			this.put(new Integer(  75), new String[]{"LX_RC_OK_NHS","Processing successful; non-Hangeul stem returned from Korean morphology"});
			this.put(new Integer(  76), new String[]{"LX_REPLY_FULL","Reply area is full"});
			
			
			
			this.put(new Integer(  81), new String[]{"LX_SPEL_CHNG","(De)hyphenation Changed Spelling"});
			this.put(new Integer(  83), new String[]{"LX_SPELL_VER_F_CHG","Spell verify flag change not allowed on continue reply"});
			this.put(new Integer(  84), new String[]{"LX_SPLIT_ERROR","Unable to split a token"});
			this.put(new Integer(  85), new String[]{"LX_STRING_BUFFER","String buffer must be allocated"});
			this.put(new Integer(  86), new String[]{"LX_UNEXPECTED_RC","Unknown or unexpected condition"});
			this.put(new Integer(  87), new String[]{"LX_WORD_NOT_FOUND","Word not found in dictionary"});
			this.put(new Integer(  89), new String[]{"LX_ZERO_SIZE","Invalid zero size"});
			this.put(new Integer(  90), new String[]{"LX_2_MANY_DICTS","Too Many Dictionaries Open"});
			this.put(new Integer(  93), new String[]{"LX_REPLY_2_SMALL","Reply area is too small to allow any output"});
			this.put(new Integer(  95), new String[]{"LX_NO_INFLECT","Synonym inflection not supported"});
			this.put(new Integer(  96), new String[]{"LX_BAD_CHAR","Null character is not acceptable"}); 
			this.put(new Integer(  97), new String[]{"LX_DELIMITER","Target character is a delimiter"});
			this.put(new Integer(  98), new String[]{"LX_NOT_DELIMITER","Target character is NOT a delim"});
			this.put(new Integer( 100), new String[]{"LX_DUP_WORD","Duplicate word added to addenda"});
			this.put(new Integer( 101), new String[]{"LX_NO_BIT_MASK_TABLE","No Bit mask table in dictionary"});
			this.put(new Integer( 102), new String[]{"LX_NO_BIT_MASK_ENTRY","No Bit mask entry for this PCODE"});
			this.put(new Integer( 104), new String[]{"LX_NO_DECOMP","No decompositions from CWCI"});
			this.put(new Integer( 106), new String[]{"LX_NO_DATA_SAT","No data satifies input request"});
			this.put(new Integer( 107), new String[]{"LX_BLOCK_SPAN","Unexpected block spanning attempt" });
			this.put(new Integer( 108), new String[]{"LX_JOIN_CHAR","Character should produce join flag" });
			this.put(new Integer( 109), new String[]{"LX_CPG_NOT_SUPPORTED","Code page not supported"});
			this.put(new Integer( 113), new String[]{"LX_MEM_ACC_SHR","access given for existing shared segment"});
			this.put(new Integer( 118), new String[]{"LX_SHARED_MEM_NAME_ERROR","invalid shared memory name"});
			this.put(new Integer( 123), new String[]{"LX_PATH_TOO_LONG","NLPS path length exceeds limit"});
			this.put(new Integer( 124), new String[]{"LX_INVALID_DBCS_INPUT","SHIFT IN/OUT in invalid sequence"});
			this.put(new Integer( 125), new String[]{"LX_BAD_DICT_LEVEL","Dictionary version incompatible with the code"});
			this.put(new Integer( 126), new String[]{"LX_INVALID_SBCS_INPUT","SBCS not found in trans. table"});
			this.put(new Integer( 127), new String[]{"LX_ALIAS_NO_MATCH","reply areas different"});
			this.put(new Integer( 128), new String[]{"LX_SYN_OK_NO_MID","Morphology error in Synonym Aid output not inflected"});
			this.put(new Integer( 129), new String[]{"LX_INVALID_CMA_ARRAY","Word has no successor"});
			this.put(new Integer( 130), new String[]{"LX_CEC_VERIFY_ERROR","CEC verify error message"});
		}
		/**
		 * Returns the symbolic name at index 0 of the entry for rc. The int is boxed to an Integer
		 * so that it matches the keys, because Hashtable compares keys with equals.
		 */
		public static String getSymbol(int rc)
		{
			String[] ss = (String[])
				JlwException.returnCodes.get(new Integer(rc));
			if(ss != null)
			{
				return ss[0];
			}
			// Unknown codes yield their decimal text, so the message still shows the raw number,
			// for example "200".
			return String.valueOf(rc);
		}
		/**
		 * Returns the description at index 1 of the entry for rc, found the same way as getSymbol.
		 */
		public static String getDescription(int rc)
		{
			String[] ss = (String[])
				JlwException.returnCodes.get(new Integer(rc));
			if(ss != null)
			{
				return ss[1];
			}
			// Fixed fallback text for any code without an entry. Together with getSymbol's
			// fallback, this means an unknown code never produces a null in the message.
			return "Unknown Error";
		}
	}

}
