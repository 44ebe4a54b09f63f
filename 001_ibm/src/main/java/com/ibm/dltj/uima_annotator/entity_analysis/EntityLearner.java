/*
 * Trains entity models per language: each view of the configured sofa names goes to a Method
 * chosen by its document language. The method is created on first use as a MethodCRFLearner and
 * held strongly for the whole collection. collectionProcessComplete lets each method finish, and
 * the cache is emptied even if one fails, so the next collection starts with new learners. Type
 * system and result specification changes are forwarded to the cached methods.
 */
package com.ibm.dltj.uima_annotator.entity_analysis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.uima_annotator.util.ConfigurationParameterUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.CasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.analysis_engine.ResultSpecification;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.text.Language;
import org.apache.uima.resource.ResourceInitializationException;

public final class EntityLearner extends CasAnnotator_ImplBase {

	private TypeSystem _typeSystem;

	private String[] _sofaNames;

	private final Map<String, Method> _methods = new HashMap<String, Method>();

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
			for(Method method : _methods.values()){
				if(method != null){
					method.typeSystemInit(typeSystem);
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

		for(Method method : _methods.values()){
			if(method != null){
				method.setResultSpecification(resultSpecification);
			}
		}
	}

	@Override
	public void process(CAS cas) throws AnalysisEngineProcessException {
		try {
			for (String sofaName : _sofaNames) {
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

	@Override
	public void collectionProcessComplete() throws AnalysisEngineProcessException {
		try{
			for(Method method : _methods.values()){
				if(method != null){
					method.collectionProcessComplete();
				}
			}
		}
		catch(DLTException e){
			throw new AnalysisEngineProcessException(e);
		}
		finally {
			_methods.clear();
		}
	}

	private Method getMethod(String languageName) throws IOException, DLTException {
		final String normalizedLanguage = Language.normalize(languageName);

		// The map is keyed by the normalized language, while createMethod receives the name as the
		// view reported it.
		if (_methods.containsKey(normalizedLanguage))
			return _methods.get(normalizedLanguage);

		final Method method = createMethod(languageName);

		if (method == null) {
			_methods.put(normalizedLanguage, null);

			return null;
		}

		// A new method gets the type system and result specification already set on this
		// annotator, since it missed the earlier calls.
		method.typeSystemInit(_typeSystem);
		method.setResultSpecification(getResultSpecification());

		_methods.put(normalizedLanguage, method);

		return method;
	}

	private Method createMethod(String languageName) throws IOException, DLTException {
		final ConfigurationParameterUtil cfg = new ConfigurationParameterUtil(getContext());
		final File baseDir = new File(cfg.getGlobalString(Parameter.Path));

		File file = null;

		// With an absolute path the dictionary is baseDir/ee.dic for every language; a relative
		// path becomes resources/<path>/<language>/ee.dic against the working directory, e.g. path
		// "ee" and language "en" give resources/ee/en/ee.dic.
		if (baseDir.isAbsolute()) {
			file = new File(baseDir, "ee.dic");
		}
		else{
			file = new File("resources" + File.separator + baseDir.getPath() + File.separator + languageName + File.separator + "ee.dic");
		}

		// Unlike the extractor, the file need not exist; only its parent directory is created, and
		// a learner is returned for every language.
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}

		return new MethodCRFLearner(getContext(), languageName, file);
	}
}
