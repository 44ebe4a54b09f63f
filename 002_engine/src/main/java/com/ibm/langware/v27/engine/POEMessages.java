/*
 * Holds the localized message texts that the spell-checker engine writes to its log, one public
 * static field per message key.
 */
package com.ibm.langware.v27.engine;

import org.eclipse.osgi.util.NLS;

public class POEMessages extends NLS  {
	public static String info_Engine_Log_Message;
	public static String error_Create_Engine;
	public static String error_Language_Not_Supported;
	public static String error_Unsatisfied_Dictionary;
	public static String error_Check_Spelling;
	public static String error_Unsupported_Feature;
	public static String error_Get_UserDictionary;
	public static String error_Unsupported_SuggestionType;
	public static String error_UserDictionary_Event;
	public static String error_Init_UserDictionary;
	public static String error_UserDictionary_Disposed;

	static {
		// Runs once at class load; NLS assigns each field the bundle entry whose key matches the
		// field name.
		NLS.initializeMessages("com.ibm.langware.v27.engine.poeMessage", POEMessages.class);
	}
}
