/*
 * Turns each input CAS into one new CAS with the same document text and language, holding the
 * source annotations minus the configured discard types as copied by LrwCasCopier. process fills
 * _destCas, hasNext reports whether it is waiting, and next hands it out and clears it, so each
 * input yields at most one output CAS.
 */
package com.ibm.dltj.uima_annotator.cleanup;

import com.ibm.dltj.uima_annotator.flow.LrwCasCopier;
import com.ibm.langware.annotator.Messages;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.CasMultiplier_ImplBase;
import org.apache.uima.cas.AbstractCas;
import org.apache.uima.cas.CAS;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

public class TypeCleanupMultiplier extends CasMultiplier_ImplBase {
	private String[] _discardTypes;

	private CAS _destCas;

	private Logger _logger;

	@Override
	public void initialize(UimaContext context) throws ResourceInitializationException {
		super.initialize(context);

		_logger = context.getLogger();

		_discardTypes = (String []) context.getConfigParameterValue("DiscardTypes");
	}

	@Override
	public void process(CAS sourceCas) {

		// With no discard types, no new CAS is prepared for this input.
		if(_discardTypes == null || _discardTypes.length == 0)
			return; // no cleaning to be done

		_destCas = getEmptyCAS();
		_destCas.setDocumentText(sourceCas.getDocumentText());
		_destCas.setDocumentLanguage(sourceCas.getDocumentLanguage());
		LrwCasCopier.copyAnnotationsWithDiscard(sourceCas, _destCas, _discardTypes);
	}

	@Override
	public boolean hasNext() {
		_logger.log(Level.INFO, Messages.getFormattedMessage("TypeCleanup.hasnext", _destCas != null));
		return (_destCas != null);
	}

	@Override
	public AbstractCas next() {
		CAS result = _destCas;
		_destCas = null; // consumed cas
		_logger.log(Level.INFO, Messages.getFormattedMessage("TypeCleanup.next", result));
		return result;
	}
}
