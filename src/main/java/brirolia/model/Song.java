package brirolia.model;

import java.io.File;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;

import ntag.model.TagFile;

/**
 * One library entry: the tag, audio and file facts of a TagFile plus what the database keeps about
 * the file. The file location is the TagFile path, and two songs are equal when it is.
 */
public class Song extends TagFile {

	private String fileChecksum;

	private LocalDateTime added;

	private boolean missing;

	private boolean incomplete;

	private boolean instrumental;

	/** The image hash of the artwork, which names its thumb; null without artwork. */
	private String artworkID;

	public Song() {
	}

	public Song(TagFile tagFile) {
		update(tagFile);
	}

	/**
	 * Takes the file's values, its location included, so a renamed file moves the song along.
	 */
	public void update(TagFile tagFile) {
		setPath(tagFile.getPath());
		setOriginPath(tagFile.getOriginPath());
		setTitle(tagFile.getTitle());
		setArtist(tagFile.getArtist());
		setAlbum(tagFile.getAlbum());
		setGenres(tagFile.getGenres() == null ? new ArrayList<>() : new ArrayList<>(tagFile.getGenres()));
		setAlbumArtist(tagFile.getAlbumArtist());
		setComposer(tagFile.getComposer());
		setYear(tagFile.getYear());
		setDate(tagFile.getDate());
		setTrack(tagFile.getTrack());
		setTrackTotal(tagFile.getTrackTotal());
		setDisc(tagFile.getDisc());
		setDiscTotal(tagFile.getDiscTotal());
		setComment(tagFile.getComment());
		setLanguage(tagFile.getLanguage());
		setRating(tagFile.getRating());
		setLyrics(tagFile.getLyrics());
		setCompilation(tagFile.isCompilation());
		setArtwork(tagFile.getArtwork());
		setAudioFormat(tagFile.getAudioFormat());
		setCodec(tagFile.getCodec());
		setChannels(tagFile.getChannels());
		setEncoder(tagFile.getEncoder());
		setTaggingSystem(tagFile.getTaggingSystem());
		setVbr(tagFile.isVbr());
		setLossless(tagFile.isLossless());
		setBitrate(tagFile.getBitrate());
		setSamplingRate(tagFile.getSamplingRate());
		setPlaytime(tagFile.getPlaytime());
		setSize(tagFile.getSize());
		setCreated(tagFile.getCreated());
		setModified(tagFile.getModified());
		setReadOnly(tagFile.isReadOnly());
		setExtension(tagFile.getExtension());
		setArtworkID(tagFile.getArtwork() == null ? null : tagFile.getArtwork().getImageHash());
		updateStatus();
	}

	/**
	 * Sets the text the STATUS column shows: a missing file first, then a read-only one.
	 */
	public void updateStatus() {
		setStatus(missing ? "missing" : isReadOnly() ? "ro" : "");
	}

	public Path getFileLocation() {
		return getPath();
	}

	public void setFileLocation(Path fileLocation) {
		setPath(fileLocation);
	}

	/**
	 * @return the file name
	 */
	public String getName() {
		return getPath().getFileName().toString();
	}

	/**
	 * The folder with a trailing separator, so it matches as a prefix of its own files only.
	 */
	public String getDirectory() {
		return getPath().getParent().toString() + File.separator;
	}

	public boolean isArtworkPresent() {
		return artworkID != null && artworkID.length() > 0;
	}

	public String getFileChecksum() {
		return fileChecksum;
	}

	public void setFileChecksum(String fileChecksum) {
		this.fileChecksum = fileChecksum;
	}

	public LocalDateTime getAdded() {
		return added;
	}

	public void setAdded(LocalDateTime added) {
		this.added = added;
	}

	public boolean isMissing() {
		return missing;
	}

	public void setMissing(boolean missing) {
		this.missing = missing;
	}

	public boolean isIncomplete() {
		return incomplete;
	}

	public void setIncomplete(boolean incomplete) {
		this.incomplete = incomplete;
	}

	public boolean isInstrumental() {
		return instrumental;
	}

	public void setInstrumental(boolean instrumental) {
		this.instrumental = instrumental;
	}

	public String getArtworkID() {
		return artworkID;
	}

	public void setArtworkID(String artworkID) {
		this.artworkID = artworkID;
	}

	@Override
	public int hashCode() {
		return getPath() == null ? 0 : getPath().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof Song)) return false;
		Path other = ((Song) obj).getPath();
		return getPath() == null ? other == null : getPath().equals(other);
	}
}
