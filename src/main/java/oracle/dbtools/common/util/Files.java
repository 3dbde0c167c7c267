package oracle.dbtools.common.util;

import java.io.IOException;
import java.nio.file.Path;

/**
 * File helpers that accept a null path as one that does not exist.
 */
public final class Files {
	private Files() {
	}

	public static boolean exists(Path path) {
		return path != null && java.nio.file.Files.exists(path);
	}

	public static boolean isDirectory(Path path) {
		return path != null && java.nio.file.Files.isDirectory(path);
	}

	/**
	 * Creates the folder and any missing parents.
	 */
	public static void mkdirs(Path folder) throws IOException {
		java.nio.file.Files.createDirectories(folder);
	}
}
