package com.ibm.langware.v27.wrapper;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public final class Java8ProcessForSpellCheck {

	private Java8ProcessForSpellCheck() {
	}

	/**
	 * Starts the RMI server in a separate process using the bundled Java 8
	 * runtime.
	 * 
	 * @return whether the started process is still alive after start-up
	 * @throws IOException
	 *             Signals that an I/O error has occurred.
	 * @throws InterruptedException
	 *             the interrupted exception
	 */
	public static boolean exec() throws IOException, InterruptedException {

		// Throws NullPointerException when the rcp.home property is unset. Every occurrence of
		// "framework" in the path is replaced, not just the last directory name.
		String java8Home = System.getProperty("rcp.home").replace("framework", "jvm8_x32");

		// If the runtime directory is missing, nothing is started and false is returned.
		if (new File(java8Home).exists()) {
			String JAVABIN = java8Home + File.separator + "bin" + File.separator + "java";

			System.out.println("JAVABIN - " + JAVABIN);

			final String CLASSPATH = System.getProperty("rcp.home") + File.separator
					+ String.join(File.separator, "rcp", "eclipse", "plugins", "com.ibm.langware.v27_2.7.1.201111100545.jar");

			System.out.println("CLASSPATH - " + CLASSPATH);

			String className = RMIServer.class.getName();

			List<String> cmd = new LinkedList<>();
			cmd.add(JAVABIN);
			cmd.add("-cp");
			cmd.add(CLASSPATH);
			cmd.add(className);

			ProcessBuilder builder = new ProcessBuilder(cmd);
			// inheritIO sends the child's output to this process's console.
			Process process = builder.inheritIO().start();
			// Waits 2000 ms so a child that fails at start-up has exited before the liveness
			// check.
			Thread.sleep(2000);
			// Ends the child when this JVM shuts down.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					process.destroy();
				}
			});

			if (process.isAlive()) {
				return true;
			}
		}
		return false;
	}

	public static void main(String[] args) throws InterruptedException {
		try {
			// The boolean result is ignored here.
			Java8ProcessForSpellCheck.exec();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

}
