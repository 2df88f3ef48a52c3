/*
 * Computes an uppercase hex MD5 over the byte range from startPositionInFile up to
 * endPositionInFile of a file. The stream is first skipped to the start offset; skipped bytes go
 * straight to the underlying stream and are not hashed. The range is then read in buffer-sized
 * chunks capped at 4 MiB, followed by one shorter final read. Any failure, including a short skip,
 * is logged and rethrown as an IOException.
 */
package brirolia.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.DatatypeConverter;

import ntag.NTagException;

public final class ChecksumUtil {
	public static final Logger LOGGER = Logger.getLogger(ChecksumUtil.class.getName());

	private ChecksumUtil() {}
	
	public static String creatChecksum(Path audioFile, long maxBuffer, long startPositionInFile, long endPositionInFile) throws IOException {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
				try(DigestInputStream dis = new DigestInputStream(
											Files.newInputStream(audioFile),
											digest)){
					
					if(dis.skip(startPositionInFile)!=startPositionInFile) { //must initialize stream with the specified offset
						LOGGER.log(Level.SEVERE, audioFile.toString()+"\nCannot skip "+startPositionInFile+" bytes to the audio start position in file");
						throw new NTagException("An error occured while calculating the checksum of the audiofile.");
					}
					// With maxBuffer larger than 4 MiB the buffer is 4,194,304 bytes; for start
					// 100 and end 10,000,100 the loop reads two full chunks, leaving posInFile at
					// 8,388,708, and the last read takes the remaining 1,611,392 bytes.
					byte dBuf[] = new byte[(int)Math.min(maxBuffer,4*1024*1024)];
					long posInFile=startPositionInFile;
					//reads the file into the buffer; readNBytes fills it unless the file ends first
					while(posInFile+dBuf.length<=endPositionInFile) {
						posInFile+=dBuf.length;
						dis.readNBytes(dBuf, 0, dBuf.length);
					}
					if(posInFile<endPositionInFile)dis.readNBytes(dBuf, 0, (int)(endPositionInFile-posInFile));
				}
				// The digest is taken after the try-with-resources block has closed the stream; it
				// holds only the bytes read above.
				return DatatypeConverter.printHexBinary(digest.digest());
			

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, audioFile.toString()+"\nAn error occured while calculating the checksum of the audiofile ", e);
			throw new IOException("An error occured while calculating the checksum of the audiofile.", e);
		}
	}
}
