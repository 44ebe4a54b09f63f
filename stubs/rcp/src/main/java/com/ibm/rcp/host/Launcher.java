/*
 * Stand-in for the desktop host program, which is not rebuilt: it does only the host's part for
 * the spell-checker plug-in. It lays out a host folder, starts Equinox with
 * org.eclipse.core.runtime, installs the plug-in and its fragment, and creates the plug-in's engine.
 */
package com.ibm.rcp.host;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarFile;

import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

import com.ibm.rcp.textanalyzer.dictionarymanager.DictionaryInfo;
import com.ibm.rcp.textanalyzer.spellchecker.MisspelledWord;
import com.ibm.rcp.textanalyzer.spellchecker.SpellCheckerEngine;

public class Launcher {

	static final String PLUGIN = "com.ibm.langware.v27";
	static final String ENGINE = "com.ibm.langware.v27.engine.Poe27Engine";

	private final Framework framework;
	private final SpellCheckerEngine engine;

	/**
	 * @param dir the host folder to lay out
	 * @param bundles the folder holding org.eclipse.core.runtime and the bundles it requires
	 */
	public Launcher(File dir, File bundles, File pluginJar, File fragmentJar) throws Exception {
		Path home = dir.toPath().resolve("framework");
		Path plugins = Files.createDirectories(home.resolve("rcp/eclipse/plugins"));
		Files.copy(pluginJar.toPath(), plugins.resolve(pluginJar.getName()), StandardCopyOption.REPLACE_EXISTING);
		Path jvm = dir.toPath().resolve("jvm8_x32");
		if (!Files.exists(jvm)) {
			Files.createSymbolicLink(jvm, Path.of(System.getProperty("java.home")));
		}
		System.setProperty("rcp.home", home.toString());

		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, dir.toPath().resolve("osgi").toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA,
				SpellCheckerEngine.class.getPackage().getName() + "," + DictionaryInfo.class.getPackage().getName());
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();

		List<Bundle> installed = new ArrayList<Bundle>();
		File[] jars = bundles.listFiles((d, name) -> name.endsWith(".jar"));
		Arrays.sort(jars);
		for (File jar : jars) {
			if (isBundle(jar) && !jar.getName().startsWith("org.eclipse.osgi")) {
				installed.add(install(jar));
			}
		}
		Bundle plugin = install(plugins.resolve(pluginJar.getName()).toFile());
		install(fragmentJar);
		for (Bundle bundle : installed) {
			if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
				bundle.start(Bundle.START_ACTIVATION_POLICY);
			}
		}
		plugin.start(Bundle.START_ACTIVATION_POLICY);
		engine = (SpellCheckerEngine) plugin.loadClass(ENGINE).getDeclaredConstructor().newInstance();
	}

	private Bundle install(File jar) throws Exception {
		return framework.getBundleContext().installBundle(jar.toURI().toString());
	}

	private static boolean isBundle(File jar) throws IOException {
		try (JarFile file = new JarFile(jar)) {
			return file.getManifest() != null
					&& file.getManifest().getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME) != null;
		}
	}

	public SpellCheckerEngine getEngine() {
		return engine;
	}

	public void stop() throws Exception {
		framework.stop();
		framework.waitForStop(10000);
	}

	/** Arguments: the plug-in jar, its fragment jar, a dictionary file and a text. */
	public static void main(String[] args) throws Exception {
		File bundles = new File(new File(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				.getParentFile(), "bundles");
		Launcher host = new Launcher(Files.createTempDirectory("rcp").toFile(), bundles, new File(args[0]),
				new File(args[1]));
		SpellCheckerEngine engine = host.getEngine();
		if (!engine.openSession("en", new DictionaryInfo[] { new DictionaryInfo(new File(args[2]).getAbsolutePath()) })) {
			System.out.println("The session could not be opened");
		} else {
			for (MisspelledWord word : engine.checkSpelling(args[3], 5, true)) {
				System.out.println(word.getWord() + " [" + word.getBeginIndex() + "," + word.getEndIndex() + "): "
						+ String.join(", ", word.getSuggestions()));
			}
			engine.closeSession();
		}
		host.stop();
		System.exit(0);
	}
}
