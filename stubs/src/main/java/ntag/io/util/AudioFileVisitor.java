package ntag.io.util;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ntag.model.AudioFormat;

/**
 * Stand-in for the outside library ntag: collects the audio files of a file tree, at most maxFiles
 * of them. Paths that cannot be read are skipped.
 */
public class AudioFileVisitor extends SimpleFileVisitor<Path> {
	private final int maxFiles;
	private final Set<String> extensions = AudioFormat.getFileExtensions();
	private final List<Path> audioFiles = new ArrayList<>();

	public AudioFileVisitor(int maxFiles) {
		this.maxFiles = maxFiles;
	}

	@Override
	public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
		if (audioFiles.size() < maxFiles && attrs.isRegularFile() && isAudioFile(file)) {
			audioFiles.add(file);
		}
		return audioFiles.size() < maxFiles ? FileVisitResult.CONTINUE : FileVisitResult.TERMINATE;
	}

	@Override
	public FileVisitResult visitFileFailed(Path file, IOException exc) {
		return FileVisitResult.CONTINUE;
	}

	public List<Path> getAudioFiles() {
		return audioFiles;
	}

	private boolean isAudioFile(Path file) {
		String name = file.getFileName().toString().toLowerCase();
		for (String ext : extensions) {
			if (name.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}
}
