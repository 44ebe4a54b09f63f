package com.ibm.langware.v27.wrapper;

import java.io.Serializable;
import java.util.Vector;

/**
 * Thin Java side of the native library. Each public method creates an empty result holder (a
 * JlwDict or a Vector) and passes it, together with the control block, to a native function that
 * fills the holder. The method then narrows the native return value to a short and stores it as
 * the block's return code. The holder is returned whatever that code is, so callers must check
 * getRC on the block to tell success from failure. Library loading and the one-time native
 * initialization are guarded by a class-wide lock and flag shared by all instances.
 */
public class JlwJNI implements JlwDefinitions, Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Lock that serializes library loading and initialization across all instances and threads.
	 */
	private static Object syncObj = new Object();

	/**
	 * Static, so it is shared by every instance. It becomes true only after nlp_Initialize reports
	 * success.
	 */
	private static boolean initialized = false;
	
	/**
	 * Loads no library. Native methods called on an instance made this way need the library to
	 * have been loaded earlier through the path constructor, or the JVM throws
	 * UnsatisfiedLinkError.
	 */
	public JlwJNI()
	{
		super();
	}
	/**
	 * Later constructions ignore libraryPath once initialized. If nlp_Initialize returns false, the next
	 * construction tries again.
	 */
	public JlwJNI(String libraryPath)
	{
		synchronized(syncObj)
		{
			if(!initialized)
			{
				// System.load needs an absolute file path. The library must be loaded before
				// nlp_Initialize is called, because that method is itself implemented inside the
				// library.
				System.load(libraryPath);
				initialized = nlp_Initialize(libraryPath);
			}
		}
	}
	private static native boolean nlp_Initialize(String libraryPath);
	
	public JlwDict activate(JlwPICB picb)
	{
		JlwDict dict = new JlwDict();
		// The native long is narrowed with a (short) cast, which keeps only its low 16 bits. The
		// returned JlwDict is the same object the native code was given to fill.
		picb.setRC((short)nlp_Activate(picb, dict));
		return dict;
	}
	public JlwDict create(JlwPICB picb)
	{
		JlwDict dict = new JlwDict();
		picb.setRC((short)nlp_Create(picb, dict));
		return dict;
	}
	public void deactivate(JlwPICB picb)
	{
		picb.setRC((short)nlp_Deactivate(picb));
	}
	public void save(JlwPICB picb)
	{
		picb.setRC((short)nlp_Save(picb));
	}
	public Vector findAvailDicts(JlwPICB picb)
	{
		Vector dictionaries = new Vector();
		picb.setRC((short)nlp_FindDicts(picb, dictionaries));
		return dictionaries;
	}
	private native long nlp_Activate(JlwPICB input, JlwDict output); 
	private native long nlp_Create(JlwPICB input, JlwDict output); 
	/**
	 * Package-private and without a wrapper in this class, so it is reachable only from code in
	 * the same package.
	 */
	native long nlp_AddRemoveWord(JlwPICB input, boolean add); 
	private native long nlp_Deactivate(JlwPICB input);
	private native long nlp_Save(JlwPICB input);
	
	private native long nlp_DataElementCreation(JlwPICB picb, Vector dict);
	private native long nlp_FindDicts(JlwPICB picb, Vector dict);
	private native long nlp_SpellAid(JlwPICB picb, Vector dict);
	private native long nlp_GIF(JlwPICB picb, Vector dict);
	private native long nlp_CompundWord(JlwPICB picb, Vector dict);
	private native long nlp_SpellVerify(JlwPICB picb, Vector dict);
	private native long nlp_SynonymAid(JlwPICB picb, Vector dict);
	public Vector spellAid(JlwPICB picb)
	{
		Vector retval = new Vector();
		picb.setRC((short)nlp_SpellAid(picb, retval));
		return retval;
	}
	public Vector GIFAid(JlwPICB picb)
	{
		Vector retval = new Vector();
		picb.setRC((short)nlp_GIF(picb, retval));
		return retval;
	}
	public Vector compoundWord(JlwPICB picb)
	{
		Vector retval = new Vector();
		picb.setRC((short)nlp_CompundWord(picb, retval));
		return retval;
	}
	public Vector dataElementCreation(JlwPICB picb)
	{
		Vector retval = new Vector();
		picb.setRC((short)nlp_DataElementCreation(picb, retval));
		return retval;
	}
	public Vector spellVerify(JlwPICB picb)
	{
		Vector retval = new Vector();
		picb.setRC((short)nlp_SpellVerify(picb, retval));
		return retval;
	}
	/**
	 * Behaves exactly like synonymAid below, calling the same native function with a fresh Vector.
	 */
	public Vector synonymaid(JlwPICB picb)
	{
		Vector retval = new Vector();
		picb.setRC((short)nlp_SynonymAid(picb, retval));
		return retval;
	}

	public Vector synonymAid(JlwPICB picb)
	{
		Vector retval = new Vector();
		picb.setRC((short)nlp_SynonymAid(picb, retval));
		return retval;
	}

}
