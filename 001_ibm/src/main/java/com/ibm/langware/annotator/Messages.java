package com.ibm.langware.annotator;

import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.annotations.Nullable;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * <p>Support for obtaining messages via a resource bundle.</p>
 * 
 */
public abstract class Messages {

	/**
	 * Name of the resource bundle holding the messages.
	 */
	public static final String BUNDLE_NAME = "com.ibm.langware.annotator.messages";
	/**
	 * Loaded once when the class is initialized. A missing bundle makes class initialization fail,
	 * so no method here can run.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * <p>Looks up a message from the resource bundle, prefixed with the current thread id.</p>
	 * 
	 * @param key	The key into the resource bundle of the desired message.
	 * @return		The desired message.
	 */
	@NonNull
	public static String getMessage(@NonNull final String key) {
		try {
			// The looked-up message is wrapped by the "thread.id" pattern, with the thread id and
			// the message as its two arguments.
			return MessageFormat.format(RESOURCE_BUNDLE.getString("thread.id"), Long.toString(Thread.currentThread().getId()), RESOURCE_BUNDLE.getString(key));
		} catch (MissingResourceException e) {
			// A missing key, or a missing "thread.id" entry, returns a marker instead of throwing.
			// For example, key "a.b" gives "!a.b!".
			return '!' + key + '!';
		}
	}

	/**
	 * <p>Looks up a message from the resource bundle, using the <code>MessageFormat</code> class.</p>
	 * 
	 * @param key			The key into the resource bundle of the desired message.
	 * @param arguments		A list of arguments, as accepted by the <code>MessageFormat</code> class.
	 * @return				The desired message.
	 */
	@NonNull
	public static String getFormattedMessage(@NonNull final String key, @Nullable Object... arguments) {
		try {
			// Arguments are applied to the keyed message first, and the result is then wrapped
			// with the thread id.
			return MessageFormat.format(RESOURCE_BUNDLE.getString("thread.id"), Long.toString(Thread.currentThread().getId()), MessageFormat.format(RESOURCE_BUNDLE.getString(key), arguments));
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

}
