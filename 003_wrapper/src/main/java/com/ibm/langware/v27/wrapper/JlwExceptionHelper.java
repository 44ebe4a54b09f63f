/*
 * Sends fault reports to a java.util.logging logger named after the package's description string.
 * Every handleFault overload ends in a SEVERE log record that carries the message and the
 * throwable, written only when that level is enabled.
 */
package com.ibm.langware.v27.wrapper;

import java.util.logging.Level;
import java.util.logging.Logger;

public class JlwExceptionHelper
{
	private static String packageName = JlwExceptionHelper.class.getPackage().toString();
	private static Logger logger = Logger.getLogger(packageName);

	public static void handleFault(String string, Throwable throwable)
	{
		if(logger != null && logger.isLoggable(Level.SEVERE))
		{
			logger.log(Level.SEVERE, string, throwable);
		}
	}
	/**
	 * Uses the exception's own message as the log text, then delegates to throwX.
	 */
	public static void handleFault(Exception exc) throws JlwException
	{
		throwX(exc.getMessage(), exc);
	}
	public static void handleFault(String string, Exception exc)
	{
		throwX(string, exc);
	}
	public static void throwX(String string, Exception exc)
	{
		if(logger != null && logger.isLoggable(Level.SEVERE))
		{
			logger.log(Level.SEVERE, string, exc);
		}
	}
}
