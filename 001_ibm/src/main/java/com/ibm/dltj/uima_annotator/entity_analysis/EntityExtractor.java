/*
 * Runs entity extraction on each view of the configured sofa names, choosing a per-language Method
 * by the view's document language. createMethod builds a method on demand when it finds an ee.dic
 * dictionary under the configured path, in a directory for one of the candidate languages. Methods
 * are cached under the normalized language behind soft references, so memory pressure can drop
 * them and they are rebuilt on next use. A null entry records that no dictionary was found, so the
 * search is not repeated. Type system and result specification changes are pushed to every live
 * cached method.
 */
package com.ibm.dltj.uima_annotator.entity_analysis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.uima_annotator.util.ConfigurationParameterUtil;
import com.ibm.langware.annotator.Messages;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.uima.UimaContext;
import org.apache.uima.UimaContextAdmin;
import org.apache.uima.analysis_component.CasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.analysis_engine.ResultSpecification;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.text.Language;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.ResourceManager;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

public final class EntityExtractor extends CasAnnotator_ImplBase {

	private TypeSystem _typeSystem;

	private String[] _sofaNames;

	private final Map<String, Reference<Method>> _methods = new HashMap<String, Reference<Method>>();

	@Override
	public void initialize(UimaContext context) throws ResourceInitializationException {
		super.initialize(context);

		final ConfigurationParameterUtil cfg = new ConfigurationParameterUtil(context);

		_sofaNames = cfg.getGlobalStringArray(Parameter.SofaNames, new String [] {CAS.NAME_DEFAULT_SOFA});

		_methods.clear();

		assert _sofaNames != null;
	}

	@Override
	public void typeSystemInit(TypeSystem typeSystem) throws AnalysisEngineProcessException {
		super.typeSystemInit(typeSystem);

		_typeSystem = typeSystem;

		try {
			// Entries may be null (no dictionary) or soft references that are already cleared;
			// both are skipped here, and getMethod gives a rebuilt method the current type system.
			for(Reference<Method> ref : _methods.values()){
				if(ref != null){
					Method method = ref.get();
					if(method != null){
						method.typeSystemInit(_typeSystem);
					}
				}
			}
		}
		catch (DLTException e) {
			throw new AnalysisEngineProcessException(e);
		}
	}

	@Override
	public void setResultSpecification(ResultSpecification resultSpecification) {
		super.setResultSpecification(resultSpecification);

		for(Reference<Method> ref : _methods.values()){
			if(ref != null){
				Method method = ref.get();
				if(method != null){
					method.setResultSpecification(resultSpecification);
				}
			}
		}
	}

	@Override
	public void process(CAS cas) throws AnalysisEngineProcessException {
		try {
			for (String sofaName : _sofaNames) {
				// Each view is processed with the method for its own language, so views of one CAS
				// can use different dictionaries.
				for (Iterator<CAS> itr = cas.getViewIterator(sofaName); itr.hasNext();) {
					CAS c = itr.next();
					final Method method = getMethod(c.getDocumentLanguage());
					if (method != null) {
						method.process(c);
					}
				}
			}
		}
		catch (IOException e) {
			throw new AnalysisEngineProcessException(e);
		}
		catch (DLTException e) {
			throw new AnalysisEngineProcessException(e);
		}
	}

	private Method getMethod(String languageName) throws IOException, DLTException {
		final String normalizedLanguage = Language.normalize(languageName);

		if (_methods.containsKey(normalizedLanguage)) {
			final Reference<Method> ref = _methods.get(normalizedLanguage);

			if(ref == null)
				return null;

			final Method method = ref.get();

			if(method != null)
				return method;
			// method is cleared -> go to create method
		}

		final Method method = createMethod(normalizedLanguage);

		if (method == null) {
			_methods.put(normalizedLanguage, null);

			return null;
		}

		// A newly built method missed the earlier typeSystemInit and setResultSpecification calls,
		// so it receives the current values before it is cached.
		method.typeSystemInit(_typeSystem);
		method.setResultSpecification(getResultSpecification());

		_methods.put(normalizedLanguage, new SoftReference<Method>(method));

		return method;
	}

	private Method createMethod(String languageName) throws IOException, DLTException {
		final Logger logger = getContext().getLogger();
		final ConfigurationParameterUtil cfg = new ConfigurationParameterUtil(getContext());
		final File baseDir = new File(cfg.getGlobalString(Parameter.Path));

		File file = null;

		// An absolute path is searched directly on disk, while a relative one is resolved through
		// the UIMA resource manager. In both cases candidates are tried from most to least
		// specific, and the first existing file wins.
		if (baseDir.isAbsolute()) {
			// if path is absolute
			for (String candidateLanguage : getCandidateLanguages(languageName)) {
				file = new File(baseDir, candidateLanguage + File.separator + "ee.dic");

				if (file.exists())
					break;
			}
		} else {
			ResourceManager resourceManager = ((UimaContextAdmin) getContext()).getResourceManager();

			for (String candidateLanguage : getCandidateLanguages(languageName)) {
				final URL url = resourceManager.resolveRelativePath(baseDir.getPath() + File.separator + candidateLanguage + File.separator + "ee.dic");

				if (url == null)
					continue;

				try {
					file = new File(url.toURI());
				}
				catch (URISyntaxException e) {
					continue;
				}

				if (file.exists())
					break;
			}
		}

		// If no candidate exists, file holds the last one tried, or null when no relative path
		// resolved, so the warning shows that value and null is returned.
		if (file == null || !file.exists()) {

			if (logger.isLoggable(Level.CONFIG)) {
				logger.log(Level.CONFIG, Messages.getFormattedMessage("EntityExtractor.Warning_dictionary_not_found", languageName, file));
			}

			return null;
		}

		return new MethodCRFExtractor(getContext(), languageName, file);
	}

	private List<String> getCandidateLanguages(String languageName) {
		List<String> list = new ArrayList<String>();

		// Each pass cuts the name back at its last hyphen. Example: "zh-Hant-TW" gives
		// "zh-Hant-TW", "zh-Hant" and "zh", then "x-unspecified" is appended.
		for (int index = languageName.length(); index != -1; index = languageName.lastIndexOf('-')) {
			languageName = languageName.substring(0, index);

			// 1st item is the most important
			list.add(languageName);
		}

		// fallback for unspecified language
		list.add("x-unspecified");

		return list;
	}
}
