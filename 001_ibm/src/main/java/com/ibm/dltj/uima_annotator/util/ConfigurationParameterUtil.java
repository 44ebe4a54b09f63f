/*
 * Reads typed configuration parameters from a UIMA context, either ungrouped ("global") or within
 * a named group, and falls back to a default when a parameter is absent or holds an object of
 * another class. Enum keys are looked up by their constant name and other keys by toString, while
 * Language groups use their full language name. getResourceURI builds on the grouped string lookup
 * to turn a parameter value into the URI of an existing file. It tries, in order, an absolute
 * path, the group's resource base, the ungrouped resource base and then each data-path directory.
 */
package com.ibm.dltj.uima_annotator.util;

import com.ibm.dltj.util.ArrayUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.uima.UimaContext;
import org.apache.uima.cas.text.Language;
import org.apache.uima.resource.ResourceAccessException;

@SuppressWarnings({"deprecation", "unchecked"})
public class ConfigurationParameterUtil {
	private final UimaContext _context;	

	// Built-in defaults for the overloads without a default argument, so a missing boolean reads
	// as false, a missing number as zero and a missing string as empty.
	interface DefaultValue {
		boolean BOOLEAN = false;
		int INT = 0;
		float FLOAT = 0f;
		String STRING = "";
		String[] STRING_ARRAY = ArrayUtils.EMPTY_STRING_ARRAY;
	}
	
	public ConfigurationParameterUtil(UimaContext context) {
		_context = context;
	}
	
	// The value must be an instance of valueClass or a subclass, with no conversion, so an Integer
	// parameter read through getGlobalFloat returns the default rather than a converted number.
	private <K,V> V getGlobalValue(K key, V defaultValue, Class<V> valueClass) {
		String k = key instanceof Enum ? ((Enum<?>)key).name() : key.toString();
		Object v = _context.getConfigParameterValue(k);
        if (                   (v != null)	// value exists
        		&& valueClass.isAssignableFrom(v.getClass())){	// value is the correct type				
        	return (V) v;
        } else {
        	return defaultValue;
        }		
	}
	// Same lookup as getGlobalValue, with the group name passed to the two-argument context
	// lookup.
	private <G,K,V> V getValue(G group, K key, V defaultValue, Class<V> valueClass) {	
		String g = group instanceof Language ? ((Language)group).getFullLanguage() : group.toString();
		String k = key instanceof Enum ? ((Enum<?>)key).name() : key.toString();
		Object v = _context.getConfigParameterValue(g, k);
        if (                   (v != null)	// value exists
        		&& valueClass.isAssignableFrom(v.getClass())){	// value is the correct type				
        	return (V) v;
        } else {
        	return defaultValue;
        }		
	}
	
	// Object.class accepts any stored class, so the result is true exactly when the context
	// returns a non-null value for the key.
	public <K> boolean containsGlobalKey(K key) {
		return null != getGlobalValue(key, null, Object.class);
	}
	
	public <G,K> boolean containsKey(G group, K key) {
		return null != getValue(group, key, null, Object.class);
	}

	public <K> String getGlobalString(K name) {
		return getGlobalValue(name, DefaultValue.STRING, String.class);
	}
	public <K> String getGlobalString(K name, String defaultValue){
		return getGlobalValue(name, defaultValue, String.class);
	}	
	public <G,K> String getString(G group, K name) {
		return getValue(group, name, DefaultValue.STRING, String.class);
	}
	public <G,K> String getString(G group, K name, String defaultValue){
		return getValue(group, name, defaultValue, String.class);
	}
	public <K> String[] getGlobalStringArray(K name) { return getGlobalValue(name, DefaultValue.STRING_ARRAY, String[].class); }
	public <K> String[] getGlobalStringArray(K name, String[] defaultValue){
		return getGlobalValue(name, defaultValue, String[].class);
	}	
	public <G,K> String[] getStringArray(G group, K name) { return getValue(group, name, DefaultValue.STRING_ARRAY, String[].class); }
	public <G,K> String[] getStringArray(G group, K name,  String[] defaultValue){
		return getValue(group, name, defaultValue, String[].class);
	}

	// The primitive default is boxed on the way in, so the returned Boolean is never null and
	// unboxing cannot fail.
	public <K> boolean getGlobalBoolean(K name) {
		return getGlobalValue(name, DefaultValue.BOOLEAN, Boolean.class);
	}
	public <K> boolean getGlobalBoolean(K name, boolean defaultValue){
		return getGlobalValue(name, defaultValue, Boolean.class);
	}
	public <G,K> boolean getBoolean(G group, K name) {
		return getValue(group, name, DefaultValue.BOOLEAN, Boolean.class);
	}
	public <G,K> boolean getBoolean(G group, K name, boolean defaultValue){
		return getValue(group, name, defaultValue, Boolean.class);
	}	
	
	public <K> int getGlobalInteger(K name) {
		return getGlobalValue(name, DefaultValue.INT, Integer.class);
	}
	public <K> int getGlobalInteger(K name, int defaultValue){
		return getGlobalValue(name, defaultValue, Integer.class);
	}	
	public <G,K> int getInteger(G group, K name) {
		return getValue(group, name, DefaultValue.INT, Integer.class);
	}
	public <G,K> int getInteger(G group, K name, int defaultValue){
		return getValue(group, name, defaultValue, Integer.class);
	}	
	
	public <K> float getGlobalFloat(K name) {
		return getGlobalValue(name, DefaultValue.FLOAT, Float.class);
	}
	public <K> float getGlobalFloat(K name, float defaultValue){
		return getGlobalValue(name, defaultValue, Float.class);
	}
	public <G,K> float getFloat(G group, K name) {
		return getValue(group, name, DefaultValue.FLOAT, Float.class);
	}
	public <G,K> float getFloat(G group, K name, float defaultValue){
		return getValue(group, name, defaultValue, Float.class);
	}	

	// The group and name are converted to strings here and passed to getString, whose own
	// conversion leaves strings unchanged.
	public <G,K> URI getResourceURI(String resourceKey, G group, K name) {
		String g = group instanceof Language ? ((Language)group).getFullLanguage() : group.toString();
		String k = name instanceof Enum ? ((Enum<?>)name).name() : name.toString();
		URI baseUri = null;
		URI resourceUri = null;
		File resourceFile = null;
		
		// get the resource name
		String resourceName = getString(g, k);
		// An unset parameter also lands here, because getString then yields the empty default.
		if(resourceName.length() == 0)
			return null;
		
		// check if resourceName is an existing absolute file path
		resourceFile = new File(resourceName);
		resourceUri = resourceFile.toURI();
		// A relative path that exists under the working directory is not accepted here and goes on
		// to the resource and data-path lookups.
		if(resourceFile.exists() && resourceFile.isAbsolute())
			return resourceUri;
		
		// try language-specific resource uri
		try {
			baseUri = _context.getResourceURI(resourceKey, new String[]{g});
			if(baseUri != null) {
				// The single-argument URI constructor quotes characters such as spaces.
				resourceUri = baseUri.resolve(new URI(null, resourceName, null));
				// The File is built only to test existence; the resolved URI itself is what gets
				// returned.
				resourceFile = new File(resourceUri);
				if(resourceFile.exists())
					return resourceUri;
			}
		} catch (ResourceAccessException | URISyntaxException ex) {
			// fall through to the next lookup
		}
		
		// try global resource URI
		try {
			// Same steps as above, but with an empty string in place of the group name.
			baseUri = _context.getResourceURI(resourceKey, new String[]{""});
			if(baseUri != null) {
				resourceUri = baseUri.resolve(new URI(null, resourceName, null));
				resourceFile = new File(resourceUri);
				if(resourceFile.exists())
					return resourceUri;
			}
		} catch (ResourceAccessException | URISyntaxException ex) {
			// fall through to the next lookup
		}
		
		// try data-path
		try {
			// The data path may list several directories joined by the platform path separator,
			// and the first one containing resourceName wins. Its canonical form resolves ".."
			// segments and links.
			String datapath = _context.getDataPath();
			if(datapath != null) {
				for(String path : datapath.split(File.pathSeparator)) {
					resourceFile = new File(path, resourceName);
					if(resourceFile.exists())
						return resourceFile.getCanonicalFile().toURI();
				}
			}
		} catch (IOException ex) {
			// not resolvable relative to the data-path
		}
		
		// Reached when no lookup finds an existing file, including when a lookup threw and was
		// skipped.
		return null;
	}

}
