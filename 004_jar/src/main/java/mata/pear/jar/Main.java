package mata.pear.jar;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;

public class Main {

	public static String pid = "";
	public static String currentLoc = "";
	
	public static void main(String[] args) {
		
		pid = ManagementFactory.getRuntimeMXBean ().getName ();
		currentLoc = new FileManager().getExecuteFileLoc();
		// runtime name has the form "pid@host"
		String[] pidParts = pid.split("@");
		// If the name lacks "@", split returns the whole name, so index 0 always exists.
		System.out.println(pidParts[0] + "  " + currentLoc);
		
		
		
		try {
			// Places pear.jar inside the executable's directory; "." packs the working directory.
			new ProcessBuilder("jar", "cfv", currentLoc + File.separator + "pear.jar", ".").inheritIO().start().waitFor();
		} catch (IOException | InterruptedException e) {
			System.out.println("failed");
			e.printStackTrace();
		}
		
		
		
	}

}
