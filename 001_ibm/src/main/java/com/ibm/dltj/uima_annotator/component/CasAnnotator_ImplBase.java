package com.ibm.dltj.uima_annotator.component;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.uima.UimaContext;
import org.apache.uima.UimaContextAdmin;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.analysis_engine.ResultSpecification;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.LowLevelTypeSystem;
import org.apache.uima.cas.text.Language;
import org.apache.uima.resource.ResourceAccessException;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Logger;

import com.ibm.icu.util.ULocale;

/**
 * Base of the annotators that declare their parameters, resources, output capabilities and type
 * codes with field annotations. It fills the annotated fields of the annotator, and of the helpers
 * given to {@link #bind(Object)}:
 * <ul>
 * <li>at initialization, {@link ConfigurationParameter} and {@link Resource};</li>
 * <li>when the type system changes, {@link LowLevelTypeCode} and {@link LowLevelFeatureCode};</li>
 * <li>when the language of the documents changes, or the result specification or the type system
 * did, {@link LanguageSpecificConfigurationParameter}, {@link LanguageSpecificResource} and
 * {@link OutputCapability}, before {@link #languageInit(String)}.</li>
 * </ul>
 * A resource name is resolved, in order: as an existing absolute file, against the URI of the
 * external resource named by the annotation, against each entry of the data path, and on the class
 * path.
 */
public abstract class CasAnnotator_ImplBase extends org.apache.uima.analysis_component.CasAnnotator_ImplBase {

	protected Logger _logger;
	protected boolean _enableTypeCheck;
	protected ULocale _ulocale;
	protected TypeSystem _typeSystem;
	protected String _language;

	private UimaContext _context;
	private ResultSpecification _resultSpecification;
	/** The language last passed to process, or null when the language must be initialized again. */
	private String _processedLanguage;

	@Override
	public void initialize(UimaContext context) throws ResourceInitializationException {
		super.initialize(context);
		_context = context;
		_logger = context.getLogger();
		_processedLanguage = null;
		try {
			for (Field field : fields(getClass())) {
				ConfigurationParameter parameter = field.getAnnotation(ConfigurationParameter.class);
				if (parameter != null) {
					setParameter(this, field, context.getConfigParameterValue(parameter.name()), parameter.defaultValue(), true);
				}
				Resource resource = field.getAnnotation(Resource.class);
				if (resource != null) {
					field.set(this, resources(field.getType(), context.getConfigParameterValue(resource.name()), "", "", false));
				}
			}
		} catch (IllegalAccessException e) {
			throw new ResourceInitializationException(e);
		}
	}

	@Override
	public void setResultSpecification(ResultSpecification resultSpecification) {
		super.setResultSpecification(resultSpecification);
		_resultSpecification = resultSpecification;
		_processedLanguage = null;
	}

	@Override
	public void typeSystemInit(TypeSystem typeSystem) throws AnalysisEngineProcessException {
		super.typeSystemInit(typeSystem);
		_typeSystem = typeSystem;
		bindCodes(this);
		_processedLanguage = null;
	}

	@Override
	public void process(CAS cas) throws AnalysisEngineProcessException {
		process(cas, cas.getDocumentLanguage());
	}

	/**
	 * Initializes the language when it differs from the one of the last document, then processes.
	 * Subclasses call it first.
	 */
	protected void process(CAS cas, String language) throws AnalysisEngineProcessException {
		String normalized = Language.normalize(language);
		if (!normalized.equals(_processedLanguage)) {
			languageInit(normalized);
			_processedLanguage = normalized;
		}
	}

	/**
	 * Fills the language-specific fields and output capabilities for the language. Subclasses that
	 * override it call it and then read those fields.
	 */
	protected void languageInit(String language) throws AnalysisEngineProcessException {
		_language = language;
		_ulocale = new ULocale(language);
		try {
			bindLanguage(this);
		} catch (IllegalAccessException e) {
			throw new AnalysisEngineProcessException(e);
		}
	}

	/**
	 * Fills every annotated field of a helper object, in its class and superclasses, as for this
	 * annotator, with the current language, result specification and type system.
	 *
	 * @return obj
	 */
	protected <T> T bind(T obj) throws IllegalAccessException {
		for (Field field : fields(obj.getClass())) {
			ConfigurationParameter parameter = field.getAnnotation(ConfigurationParameter.class);
			if (parameter != null) {
				setParameter(obj, field, _context.getConfigParameterValue(parameter.name()), parameter.defaultValue(), true);
			}
			Resource resource = field.getAnnotation(Resource.class);
			if (resource != null) {
				field.set(obj, resources(field.getType(), _context.getConfigParameterValue(resource.name()), "", "", false));
			}
		}
		bindLanguage(obj);
		try {
			bindCodes(obj);
		} catch (AnalysisEngineProcessException e) {
			throw new IllegalArgumentException(e);
		}
		return obj;
	}

	private void bindLanguage(Object obj) throws IllegalAccessException {
		for (Field field : fields(obj.getClass())) {
			LanguageSpecificConfigurationParameter parameter = field.getAnnotation(LanguageSpecificConfigurationParameter.class);
			if (parameter != null) {
				setParameter(obj, field, _context.getConfigParameterValue(_language, parameter.name()), parameter.defaultValue(), false);
			}
			LanguageSpecificResource resource = field.getAnnotation(LanguageSpecificResource.class);
			if (resource != null) {
				String group = resource.language().isEmpty() ? _language : resource.language();
				field.set(obj, resources(field.getType(), _context.getConfigParameterValue(group, resource.name()), group,
						resource.externalResourceKey(), resource.checkExist()));
			}
			OutputCapability capability = field.getAnnotation(OutputCapability.class);
			if (capability != null) {
				field.setBoolean(obj, isRequired(capability.value()));
			}
		}
	}

	private boolean isRequired(String name) {
		if (_resultSpecification == null) {
			return false;
		}
		return name.indexOf(':') < 0 ? _resultSpecification.containsType(name, _language)
				: _resultSpecification.containsFeature(name, _language);
	}

	private void bindCodes(Object obj) throws AnalysisEngineProcessException {
		if (_typeSystem == null) {
			return;
		}
		LowLevelTypeSystem ts = _typeSystem.getLowLevelTypeSystem();
		try {
			for (Field field : fields(obj.getClass())) {
				LowLevelTypeCode type = field.getAnnotation(LowLevelTypeCode.class);
				if (type != null) {
					field.setInt(obj, code(ts.ll_getCodeForTypeName(type.value()), type.value(), type.optional(),
							"annotator_ex_type_not_found"));
				}
				LowLevelFeatureCode feature = field.getAnnotation(LowLevelFeatureCode.class);
				if (feature != null) {
					field.setInt(obj, code(ts.ll_getCodeForFeatureName(feature.value()), feature.value(), feature.optional(),
							"annotator_ex_feature_not_found"));
				}
			}
		} catch (IllegalAccessException e) {
			throw new AnalysisEngineProcessException(e);
		}
	}

	private int code(int code, String name, boolean optional, String message) throws AnalysisEngineProcessException {
		if (code == LowLevelTypeSystem.UNKNOWN_TYPE_CODE && !optional) {
			throw new AnalysisEngineProcessException(message, new Object[] { getClass().getName(), name });
		}
		return code;
	}

	/** The fields of a class and its superclasses, made accessible. */
	private static List<Field> fields(Class<?> cls) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	/**
	 * Sets a parameter field from its value, else its default; with neither, a global parameter
	 * keeps the field's value and a language-specific one is cleared.
	 */
	private static void setParameter(Object obj, Field field, Object value, String defaultValue, boolean global)
			throws IllegalAccessException {
		if (value == null && !ConfigurationParameter.NO_DEFAULT.equals(defaultValue)) {
			value = defaultValue;
		}
		Class<?> type = field.getType();
		if (value == null) {
			if (!global) {
				field.set(obj, type == int.class ? (Object) 0 : type == boolean.class ? (Object) false
						: type == float.class ? (Object) 0f : null);
			}
			return;
		}
		if (value instanceof String[] && type != String[].class) {
			String[] values = (String[]) value;
			value = values.length == 0 ? null : values[0];
			if (value == null) {
				return;
			}
		}
		if (type == String[].class && value instanceof String) {
			value = new String[] { (String) value };
		} else if (type == int.class || type == Integer.class) {
			value = value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
		} else if (type == boolean.class || type == Boolean.class) {
			value = value instanceof Boolean ? value : Boolean.parseBoolean(value.toString().trim());
		} else if (type == float.class || type == Float.class) {
			value = value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString().trim());
		} else if (type == String.class) {
			value = value.toString();
		}
		field.set(obj, value);
	}

	/** The resources named by a parameter value, as the field's type: URI, URI[], File or File[]. */
	private Object resources(Class<?> type, Object value, String group, String key, boolean checkExist) {
		String[] names = value instanceof String[] ? (String[]) value : value == null ? null : new String[] { value.toString() };
		if (!type.isArray()) {
			URI uri = names == null || names.length == 0 ? null : resolve(names[0], group, key, checkExist);
			return uri == null || type == URI.class ? uri : new File(uri);
		}
		List<URI> uris = new ArrayList<URI>();
		for (String name : names == null ? new String[0] : names) {
			URI uri = resolve(name, group, key, checkExist);
			if (uri != null) {
				uris.add(uri);
			}
		}
		if (type == File[].class) {
			File[] files = new File[uris.size()];
			for (int i = 0; i < files.length; i++) {
				files[i] = new File(uris.get(i));
			}
			return files;
		}
		if (names == null) {
			return null;
		}
		return uris.toArray(new URI[uris.size()]);
	}

	private URI resolve(String name, String group, String key, boolean checkExist) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		File file = new File(name);
		if (file.isAbsolute() && file.exists()) {
			return file.toURI();
		}
		if (!key.isEmpty()) {
			for (String g : new String[] { group, "" }) {
				try {
					URI base = _context.getResourceURI(key, new String[] { g });
					if (base != null && new File(base.resolve(name)).exists()) {
						return base.resolve(name);
					}
				} catch (ResourceAccessException | IllegalArgumentException e) {
					// not resolvable against this group
				}
			}
		}
		String dataPath = _context.getDataPath();
		if (dataPath != null && !dataPath.isEmpty()) {
			for (String path : dataPath.split(File.pathSeparator)) {
				if (new File(path, name).exists()) {
					return new File(path, name).getAbsoluteFile().toURI();
				}
			}
		}
		try {
			URL url = ((UimaContextAdmin) _context).getResourceManager().resolveRelativePath(name);
			if (url != null && "file".equals(url.getProtocol())) {
				return url.toURI();
			}
		} catch (java.net.MalformedURLException | URISyntaxException e) {
			// not on the class path
		}
		return checkExist ? null : file.getAbsoluteFile().toURI();
	}
}
