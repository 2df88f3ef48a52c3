package ntag.model;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Stand-in for the outside library ntag: the image of a tag. The image hash is the uppercase hex
 * MD5 of the image bytes.
 */
public class ArtworkTag {
	private final byte[] imageData;
	private final String imageHash;

	public ArtworkTag(byte[] imageData) {
		this.imageData = imageData;
		try {
			imageHash = HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(imageData));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] getImageData() {
		return imageData;
	}

	public String getImageHash() {
		return imageHash;
	}
}
