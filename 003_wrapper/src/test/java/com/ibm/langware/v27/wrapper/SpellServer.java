package com.ibm.langware.v27.wrapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;

/** Starts one RMIServer for the test JVM and has it load the built stand-in library. */
public final class SpellServer {

	private static boolean started;

	private SpellServer() {
	}

	public static synchronized void start() throws RemoteException {
		if (!started) {
			RMIServer.main(new String[0]);
			started = RMIClient.getInstance().rmi_JlwJNI(System.getProperty("jlwjnil.library")) != null;
		}
	}

	public static String dictionary(Path dir, String name, String... lines) throws IOException {
		Path file = dir.resolve(name);
		Files.write(file, java.util.Arrays.asList(lines));
		return file.toString();
	}
}
