package com.ibm.langware.v27.wrapper;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Vector;

/**
 * Client-side session over dictionaries. Each operation writes a function code and its parameters
 * into a control block (PICB). nlpEntry then sends that block through RMIClient and swaps in the
 * updated block that comes back, and the caller reads the return code from it. The session keeps a
 * list of dictionaries it has opened and a list of available dictionaries found on request. The
 * last dictionary name and code page passed to open or create are held in static fields, so they
 * are shared by all instances.
 */
public class JlwLexi implements JlwDefinitions, Serializable
{
	/**
	 * Last dictionary name given to open or create by any instance. open() with no arguments
	 * reuses it.
	 */
	static String	aDict;
	static short	code_page;

	private static final long serialVersionUID = 1L;
	
	Vector	fieldDictionaries			= null;
	Vector	fieldAvailableDictionaries	= null;
	JlwPICB	fieldPICB					= null;

	public JlwLexi(){super();}
	public boolean close(JlwDict dict) throws RemoteException
	{
		if(this.isInitialized())
		{
			// The token array is sized for the maximum number of active dictionaries, but only
			// slot 0 is filled, and the count of 1 tells the callee to read just that slot.
			char token[] = new char[LX_MAX_ACT_DICTS];
			
			this.getPICB().setFunc_code(LX_DEACTIVATE_DICT);
			this.getPICB().setDict_tkns_ct((short)1);
			token[0] = dict.getDictToken();		
			this.getPICB().setDict_tkns(token);
			
			// nlpEntry replaces the control block, so the return code must be read through getPICB
			// afterwards and not from a block fetched earlier.
			this.nlpEntry();
			if(this.getPICB().getRC() == LX_RC_OK)
			{
				this.getDictionaries().removeElement(dict);
				return true;	
			}
		}	
		return false;
	}
	public boolean save(JlwDict dict) throws RemoteException
	{
		if(this.isInitialized())
		{	
			char token[] = new char[LX_MAX_ACT_DICTS];
			
			this.getPICB().setFunc_code(LX_SAVE_ADDENDA);
			this.getPICB().setDict_tkns_ct((short)1);
			token[0] = dict.getDictToken();		
			this.getPICB().setDict_tkns(token);
			
			this.nlpEntry();
			if(this.getPICB().getRC() == LX_RC_OK)
			{
				return true;	
			}
		}	
		return false;
	}
	public boolean closeAll() throws RemoteException
	{
		return this.closeColl(this.getDictionaries());
	}
	public boolean closeColl(Vector coll) throws RemoteException
	{
		// Iterates over a copy because close removes each dictionary from the live list. Walking
		// the live list by index would skip entries. For example, with [A, B], closing A shifts B
		// to index 0 while i moves on to 1, and the loop would end with B still open.
		Vector temp = (Vector)coll.clone();
		boolean allClosed = true;
		for(int i = 0; i < temp.size(); i++)
		{
			// Every dictionary is attempted even after a failure. The result is false if at least
			// one close failed.
			if(!this.close(((JlwDict)temp.elementAt(i))))
			{
				allClosed = false;
			}
		}
		return allClosed;
	}
	public boolean findAvailDicts() throws RemoteException
	{
		this.getPICB().setFunc_code(JLW_FIND_DICTS);
		// For this function code, element 0 of the remote reply is expected to be a Vector of
		// available dictionaries.
		Vector vector = (Vector)this.nlpEntry();
		if(this.getPICB().getRC() == LX_RC_OK)
		{
			this.setAvailableDictionaries(vector);
			return true;
		}
		return false;
	}
	/**
	 * Copies the token of each active dictionary into tokens, in list order, and returns how many
	 * were written. The caller's array must hold at least as many slots as there are active
	 * dictionaries, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public short getAllTokens(char tokens[])
	{
		int i = 0;
		for(i = 0; i < this.getDictionaries().size(); i++)
		{
			tokens[i] = ((JlwDict)this.getDictionaries().elementAt(i)).getDictToken();
		}
		return ((short)i);
	}
	public Vector getAvailableDictionaries() throws RemoteException
	{
		if(this.fieldAvailableDictionaries == null)
		{
			this.fieldAvailableDictionaries = new Vector();
		}
		// A lookup runs whenever the list is empty, so a failed or empty lookup is retried on the
		// next call. The field is read again after findAvailDicts because a successful lookup
		// replaces it with a new Vector.
		if(this.fieldAvailableDictionaries.isEmpty())
		{
			this.findAvailDicts();
		}
		return this.fieldAvailableDictionaries;
	}
	public Vector getDictionaries()
	{
		if(this.fieldDictionaries == null)
		{
			this.fieldDictionaries = new Vector();
		}
		return this.fieldDictionaries;
	}
	public JlwPICB getPICB()
	{
		if(this.fieldPICB == null)
		{
			try
			{
				this.fieldPICB = new JlwPICB();
			}
			catch(Throwable exception)
			{
				// If construction throws, the fault is only logged. The field stays null, so this
				// call returns null and the next call tries again.
				JlwExceptionHelper.handleFault("", exception);
			}
		}
		return this.fieldPICB;
	}
	public boolean hasActiveDictionary()
	{
		return(!this.getDictionaries().isEmpty());
	}
	public boolean isActiveFor(JlwDict dict)
	{
		return(this.getDictionaries().contains(dict));
	}
	public boolean isInitialized()
	{
		return(this.getPICB().isInitialized());
	}
	public Object nlpEntry() throws RemoteException
	{
		int func_code = this.getPICB().getFunc_code();
		
		// Each handled case creates a JlwJNI without a library path and sends it, with the current
		// block, to the matching RMIClient method. Element 1 of the reply becomes the new control
		// block, and element 0 is the operation's result. A function code with no case makes no
		// call and returns null.
		switch(func_code)
		{
			case LX_SPELL_VERIFY:
			{
				JlwJNI entry = new JlwJNI();
				
				List list = RMIClient.getInstance().spellVerify(
					this.getPICB()
					, entry
				);
				this.setPICB((JlwPICB)list.get(1));
				
				return list.get(0);
			}
			case LX_SPELL_AID:
			{
				JlwJNI entry = new JlwJNI();
				
				List list = RMIClient.getInstance().spellAid(
					this.getPICB()
					,entry
				);
				this.setPICB((JlwPICB)list.get(1));
				
				return list.get(0);
			}
			case LX_SYNONYM_AID:
			{
				JlwJNI entry = new JlwJNI();
				
				List list = RMIClient.getInstance().synonymAid(
					this.getPICB()
					,entry
				);
				this.setPICB((JlwPICB)list.get(1));
				
				return list.get(0);
			}
			case LX_COMPOUND_WD_ISOL:
			{
				JlwJNI nlp = new JlwJNI();
				List list = RMIClient.getInstance().compoundWord(
					this.getPICB()
					,nlp
				);
				this.setPICB((JlwPICB)list.get(1));
				return list.get(0);
			}			
			case LX_ACTIVATE_DICT:
			{
				JlwJNI nlp = new JlwJNI();
				List list = RMIClient.getInstance().rmi_activate(
					this.getPICB()
					,nlp
				);
				JlwDict dict = (JlwDict)list.get(0);
				this.setPICB((JlwPICB)list.get(1));
				// The returned dictionary takes its name and code page from the updated block, not
				// from the arguments that were set before the call.
				dict.setName(this.getPICB().getDict_names_p());
				dict.setInputCodePage(this.getPICB().getNum_cpg());
				return dict;
			}
			case LX_DEACTIVATE_DICT:
			{
				JlwJNI entry = new JlwJNI();
				
				List list = RMIClient.getInstance().deactivate(
					this.getPICB()
					,entry
				);
				
				this.setPICB((JlwPICB)list.get(1));
				
				// Deactivation and save return no result, so callers rely only on the return code
				// left in the control block.
				return null;
			}			
			case LX_CREATE_ADDENDA:
			{
				JlwJNI nlp = new JlwJNI();
				List list = RMIClient.getInstance().create(
					this.getPICB()
					,nlp
				);
				JlwDict dict = (JlwDict)list.get(0);
				this.setPICB((JlwPICB)list.get(1));				
				dict.setName(this.getPICB().getDict_names_p());
				dict.setInputCodePage(this.getPICB().getNum_cpg());
				return dict;
			}
			case LX_ADDWORD2_ADDENDA:
			{
				JlwJNI nlp = new JlwJNI();
				List list = RMIClient.getInstance().nlp_AddRemoveWord(
					this.getPICB()
					,true
					,nlp
				);
				
				this.setPICB((JlwPICB)list.get(1));
				
				return list.get(0);
			}
				
			
			case LX_GEN_WORD_INFLECT:
			{
				JlwJNI entry = new JlwJNI();
				
				List list = RMIClient.getInstance().GIFAid(
					this.getPICB()
					,entry					
				);
				this.setPICB((JlwPICB)list.get(1));
				
				return list.get(0);
			}
			case LX_REMOVE_ADD_WORD:
			{
				JlwJNI nlp = new JlwJNI();
				List list = RMIClient.getInstance().nlp_AddRemoveWord(
					this.getPICB()
					,false
					,nlp
				);
				
				this.setPICB((JlwPICB)list.get(1));
				
				return list.get(0);
			}
			case LX_SAVE_ADDENDA:

			{
				JlwJNI entry = new JlwJNI();
				
				List list = RMIClient.getInstance().save(
						this.getPICB()
						,entry
				);
				this.setPICB((JlwPICB)list.get(1));
				
				return null;
			}			
			case LX_DATA_ELE_LIST:
			{
				JlwJNI entry = new JlwJNI();
				
				List list = RMIClient.getInstance().dataElementCreation(
					this.getPICB()
					,entry
				);
				this.setPICB((JlwPICB)list.get(1));
				
				return list.get(0);
			}
			case JLW_FIND_DICTS:
			{
				JlwJNI nlp = new JlwJNI();
				List list = RMIClient.getInstance().findAvailDicts(
					this.getPICB()
					,nlp
				);
				
				this.setPICB((JlwPICB)list.get(1));
				
				return list.get(0);
			}
			
		}
		return null;
	}
	public boolean open() throws RemoteException
	{		
		return this.open(aDict, code_page);
	}
	public boolean open(String dict_name, short code_page) throws RemoteException
	{
		JlwDict temp;
		// Stored in the shared static fields before the call, so they change even when activation
		// fails.
		JlwLexi.aDict = dict_name;
		JlwLexi.code_page = code_page;
		
		this.getPICB().setNum_cpg(code_page);
		this.getPICB().setDict_names_p(JlwLexi.aDict);
		this.getPICB().setFunc_code(LX_ACTIVATE_DICT);
		temp = (JlwDict)this.nlpEntry();

		if(this.getPICB().getRC() == LX_RC_OK)
		{
			this.getDictionaries().addElement(temp);
			// After a successful open, the control block's language code follows the most recently
			// opened dictionary.
			this.getPICB().setLang_code(temp.getLangCode());
			return true;
		}
		return false;
	}
	public boolean open(String dict_name[], short code_page) throws RemoteException
	{
		boolean allOpened = true;
		// Tries every name even after a failure. The result is true only if all of them opened.
		for(int i = 0; i < dict_name.length; i++)
		{
			if(!this.open(dict_name[i], code_page))
			{
				allOpened = false;
			}
		}
		return allOpened;
	}
	public void setAvailableDictionaries(Vector vector)
	{
		this.fieldAvailableDictionaries = vector;
	}
	public void setDictionaries(Vector vector)
	{
		this.fieldDictionaries = vector;
	}
	public void setPICB(JlwPICB picb)
	{
		this.fieldPICB = picb;
	}
	public JlwDict create(String dictName, short code_page) throws RemoteException
	{
		JlwDict dict;
		char tkns_p[] = new char[LX_MAX_ACT_DICTS];
		JlwLexi.aDict = dictName;
		JlwLexi.code_page = code_page;
		
		this.getPICB().setNum_cpg(code_page);
		this.getPICB().setDict_names_p(JlwLexi.aDict);
		this.getPICB().setFunc_code(LX_CREATE_ADDENDA);
		// Sends the tokens of every dictionary already open in this session along with the new
		// addenda request. This uses getAllTokens, so more open dictionaries than LX_MAX_ACT_DICTS
		// would overflow the array.
		this.getPICB().setDict_tkns_ct(this.getAllTokens(tkns_p));
		this.getPICB().setDict_tkns(tkns_p);
		dict = (JlwDict)this.nlpEntry();

		// On success the new addenda becomes part of the active list. On failure null is returned
		// and the list is unchanged.
		if(this.getPICB().getRC() == LX_RC_OK)
		{
			this.getDictionaries().addElement(dict);
			return dict;
		}
		return null;
	}
	public static short getCodePage()
	{
		return code_page;
	}
	public static void setCodePage(short pCodePage)
	{
		code_page = pCodePage;
	}
}
