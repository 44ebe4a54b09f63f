/*
 * Checks Main by copying its two compiled classes into a temporary app folder and running them in
 * a separate JVM whose working directory holds a file and a subfolder. The program's output must
 * name the app folder, and a pear.jar written there must contain both files under their relative
 * paths.
 */
package mata.pear.jar;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

import org.junit.Test;

public class MainTest {

	@Test
	public void packsTheWorkingDirectoryBesideTheProgram() throws Exception {
		Path app = Files.createTempDirectory("app");
		Path work = Files.createTempDirectory("work");
		// This resolves to the compiled classes folder only when the tests run from a directory of
		// classes.
		Path classes = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath();
		for (String name : new String[] { "Main.class", "FileManager.class" }) {
			Path target = app.resolve("mata/pear/jar/" + name);
			Files.createDirectories(target.getParent());
			Files.copy(classes.resolve("mata/pear/jar/" + name), target);
		}
		Files.writeString(work.resolve("a.txt"), "alpha");
		Files.createDirectories(work.resolve("sub"));
		Files.writeString(work.resolve("sub/b.txt"), "beta");

		String java = System.getProperty("java.home") + "/bin/java";
		// The working directory is set to work so that folder is the one packed, and the classpath
		// is app so the program locates itself there; stderr is merged into the output so that
		// failures appear in the assertion message.
		Process process = new ProcessBuilder(java, "-cp", app.toString(), Main.class.getName()).directory(work.toFile())
				.redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot block on a full output pipe.
		String out = new String(process.getInputStream().readAllBytes());
		process.waitFor();

		assertTrue(out, out.contains(app.toString()));
		try (JarFile jar = new JarFile(app.resolve("pear.jar").toFile())) {
			List<String> names = Collections.list(jar.entries()).stream().map(e -> e.getName()).collect(Collectors.toList());
			// Entries are named relative to the working folder, using "/" as the separator.
			assertTrue(names.toString(), names.contains("a.txt") && names.contains("sub/b.txt"));
		}
	}
}
