/*
 * Tests entity learning and extraction from start to end. A shared lexical engine tokenizes each
 * text, and person annotations are placed by string search. EntityLearner writes the model
 * "ee.dic" into a folder for one language. EntityExtractor is given the parent folder and finds
 * the model that matches the document language. The other tests cover continued training, features
 * from external annotations, a recipe whose name holds a space, and the range limits of
 * LowLevelSubIterator.
 */
package com.ibm.dltj.uima_annotator.entity_analysis;

import static com.ibm.dltj.uima_annotator.UimaTestSupport.annotate;
import static com.ibm.dltj.uima_annotator.UimaTestSupport.cas;
import static com.ibm.dltj.uima_annotator.UimaTestSupport.engine;
import static com.ibm.dltj.uima_annotator.UimaTestSupport.spans;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.util.XMLInputSource;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EntityJobsTest {

	private static final String PERSON = "com.ibm.dltj.uima.Person";
	private static final String[] TRAINING = { "Yesterday John Smith met Mary Jones in the city.",
			"Mary Jones said that John Smith was late.", "The dog of Peter Brown ran to Anna Lee.",
			"Anna Lee and Peter Brown live in the city." };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static AnalysisEngine lexical;

	@BeforeClass
	public static void produce() throws Exception {
		// The engine is built once and shared by every test through document, so no test may
		// reconfigure it.
		lexical = engine("jFrostLexAnnotator", "ProcessLanguagesWithNoDictionaries", "tokenize");
	}

	/** A tokenized document with a person annotation over each of the names given. */
	private static CAS document(String text, String language, String... names) throws Exception {
		CAS cas = cas(lexical, text, language);
		lexical.process(cas);
		for (String name : names) {
			// indexOf annotates only the first occurrence of each name, and each name must occur
			// in the text, or else the annotation would start at -1.
			int at = text.indexOf(name);
			annotate(cas, PERSON, at, at + name.length());
		}
		return cas;
	}

	/**
	 * Init true starts a fresh model, and false continues from the model file already in the
	 * folder. Init is set in the "x-unspecified" language group. The method returns the model file
	 * so callers can inspect it.
	 */
	private File train(File model, boolean init, String... texts) throws Exception {
		AnalysisEngine learner = engine("EntityLearner", "Path", model.getPath());
		learner.setConfigParameterValue("x-unspecified", "Init", init);
		learner.reconfigure();
		for (String text : texts) {
			// The first two training sentences mention John, so they get John Smith and Mary
			// Jones. The last two get Peter Brown and Anna Lee.
			String[] names = text.contains("John") ? new String[] { "John Smith", "Mary Jones" } : new String[] { "Peter Brown", "Anna Lee" };
			learner.process(document(text, "en", names));
		}
		CAS noTokens = document("John Smith.", "en", "John Smith");
		// This sentence spans 0..0 and covers no tokens, so every training run also includes a
		// document that the learner must accept without failing.
		annotate(noTokens, "uima.tt.SentenceAnnotation", 0, 0);
		learner.process(noTokens);
		// The model file is inspected only after this call, once the collection is complete.
		learner.collectionProcessComplete();
		return new File(model, "ee.dic");
	}

	private List<String> extract(File models, String text, String language) throws Exception {
		// Path is the root folder and not the language folder. The extractor looks up the model by
		// the document language, so "fr-CA" or a folder with no "en" inside yields no persons.
		AnalysisEngine extractor = engine("EntityExtractor", "Path", models.getPath());
		CAS cas = document(text, language);
		extractor.process(cas);
		return spans(cas, PERSON);
	}

	@Test
	public void trainedModelTagsTheTrainedNames() throws Exception {
		File model = train(new File(folder.getRoot(), "en"), true, TRAINING);
		assertTrue(model.isFile());
		// In "Yes John Smith met Anna Lee.", "Yes " is 4 characters, so John starts at 4. Adding
		// 10 for "John Smith" and 5 for " met " puts Anna at 19.
		assertEquals(List.of("John Smith@4", "Anna Lee@19"), extract(folder.getRoot(), "Yes John Smith met Anna Lee.", "en"));
	}

	@Test
	public void noModelForALanguageWritesNothing() throws Exception {
		train(new File(folder.getRoot(), "en"), true, TRAINING);
		assertEquals(List.of(), extract(folder.getRoot(), "Yes John Smith met Anna Lee.", "fr-CA"));
		assertEquals(List.of(), extract(folder.newFolder("none"), "Yes John Smith met Anna Lee.", "en"));
	}

	@Test
	public void trainingGoesOnFromAnExistingModelWithoutInit() throws Exception {
		File dir = new File(folder.getRoot(), "en");
		File model = train(dir, true, TRAINING[0], TRAINING[1]);
		String first = Files.readString(model.toPath());
		String text = "Peter Brown met Anna Lee, and John Smith.";
		List<String> before = extract(folder.getRoot(), text, "en");

		// This second run uses Init false, so it extends the model built from the first two
		// sentences. The expected spans show that all three names are found afterwards.
		train(dir, false, TRAINING[2], TRAINING[3]);
		assertNotEquals(first, Files.readString(model.toPath()));
		List<String> after = extract(folder.getRoot(), text, "en");
		assertNotEquals(before, after);
		// The offsets follow from the text: "Peter Brown met " is 16 characters, and "Anna Lee,
		// and " adds 14, which puts John at 30.
		assertEquals(List.of("Peter Brown@0", "Anna Lee@16", "John Smith@30"), after);
	}

	@Test
	public void externalAnnotationsInsideAnotherCoverTheirRows() throws Exception {
		File dir = new File(folder.getRoot(), "en");
		AnalysisEngine learner = engine("EntityLearner", "Path", dir.getPath());
		CAS cas = document("John Smith met Anna Lee.", "en", "John Smith");
		// Over "John Smith met Anna Lee.", the Concept spans "Anna Lee." at 15..24 and the Synonym
		// spans "Lee" at 20..23, so it lies inside the Concept.
		annotate(cas, "com.ibm.dltj.uima.Concept", 15, 24);
		annotate(cas, "uima.tt.SynonymAnnotation", 20, 23);
		learner.process(cas);
		learner.collectionProcessComplete();
		// covered types by EXT_TOKEN_TYPE index: Concept 0, the sentence's paragraph 3, Synonym 5
		List<String> lines = Files.readAllLines(new File(dir, "ee.dic").toPath());
		// "Anna" is covered by the Concept and the paragraph, which gives 0,3. "Lee" is also
		// covered by the Synonym, which gives 0,3,5.
		assertTrue(lines.contains("M\t0,3") && lines.contains("M\t0,3,5"));
	}

	@Test
	public void recipeNamedUnderTheResourceBaseMayHoldASpace() throws Exception {
		File recipe = folder.newFile("my recipe.properties");
		Files.writeString(recipe.toPath(), "feature.path=/:coveredText()\nfeature.template=U[0,0],B\n");
		// The descriptor text is rewritten to bind a resource named "Resources" to the temporary
		// folder. A recipe name can then be resolved against that folder as its base.
		String xml = Files.readString(new File(getClass().getResource("/desc/EntityLearner.xml").toURI()).toPath()).replace(
				"</analysisEngineDescription>", "<externalResourceDependencies><externalResourceDependency><key>Resources</key>"
						+ "</externalResourceDependency></externalResourceDependencies><resourceManagerConfiguration><externalResources>"
						+ "<externalResource><name>R</name><fileLanguageResourceSpecifier><fileUrlPrefix>" + folder.getRoot().toURI()
						+ "</fileUrlPrefix><fileUrlSuffix>/</fileUrlSuffix></fileLanguageResourceSpecifier></externalResource>"
						+ "</externalResources><externalResourceBindings><externalResourceBinding><key>Resources</key><resourceName>R"
						+ "</resourceName></externalResourceBinding></externalResourceBindings></resourceManagerConfiguration>"
						+ "</analysisEngineDescription>");
		File descriptor = folder.newFile("learner.xml");
		Files.writeString(descriptor.toPath(), xml);
		AnalysisEngine learner = UIMAFramework.produceAnalysisEngine(UIMAFramework.getXMLParser().parseResourceSpecifier(new XMLInputSource(descriptor)));
		learner.setConfigParameterValue("Path", new File(folder.getRoot(), "en").getPath());
		// The recipe is named by its file name relative to the resource base, and the space in the
		// name is kept as it is.
		learner.setConfigParameterValue("x-unspecified", "Recipe", "my recipe.properties");
		learner.reconfigure();
		learner.process(document("John Smith met Anna Lee.", "en", "John Smith"));
		learner.collectionProcessComplete();
		// The model records the feature path from the recipe as a P line, which proves the recipe
		// file was read.
		assertTrue(Files.readAllLines(new File(folder.getRoot(), "en/ee.dic").toPath()).contains("P\tFEATURE_PATH\t/:coveredText()"));
	}

	@Test
	public void subIteratorKeepsToItsRange() throws Exception {
		CAS cas = cas(lexical, "aaaa bbbb cccc", "en");
		annotate(cas, "uima.tt.TokenAnnotation", 0, 4);
		annotate(cas, "uima.tt.TokenAnnotation", 5, 14);
		annotate(cas, "uima.tt.TokenAnnotation", 7, 9);
		// The tokens are 0..4 "aaaa" and 5..14 "bbbb cccc", with 7..9 and 10..14 nested inside the
		// second one.
		annotate(cas, "uima.tt.TokenAnnotation", 10, 14);
		LowLevelSubIterator tokens = new LowLevelSubIterator(cas, cas.getTypeSystem().getType("uima.tt.TokenAnnotation"), false);
		List<Integer> begins = new ArrayList<Integer>();
		// With the false flag, the range 5..14 visits only the token at 5. The tokens at 7 and 10,
		// nested inside it, are not visited.
		for (tokens.moveTo(5, 14); tokens.isValid(); tokens.moveToNext()) {
			begins.add(((AnnotationFS) cas.getLowLevelCAS().ll_getFSForRef(tokens.ll_get())).getBegin());
		}
		assertEquals(List.of(5), begins);
		// No token begins within 4..5 other than the one at 5, which the range end excludes, so
		// the iterator ends up invalid.
		tokens.moveTo(4, 5);
		assertFalse(tokens.isValid());
	}
}
