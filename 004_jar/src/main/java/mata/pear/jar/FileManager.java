package mata.pear.jar;

import java.io.File;
import java.net.URISyntaxException;

public class FileManager {

	/**
	 * @return the folder that holds the running jar, or the class folder when run from classes
	 */
	public String getExecuteFileLoc() {
		try {
			File location = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return (location.isFile() ? location.getParentFile() : location).getAbsolutePath();
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}
}
