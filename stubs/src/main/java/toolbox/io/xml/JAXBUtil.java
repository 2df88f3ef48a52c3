package toolbox.io.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Stand-in for the outside library toolbox: reads and writes JAXB objects as xml files.
 */
public class JAXBUtil {

	private JAXBUtil() {
	}

	/**
	 * @return the object read from the file, or null when the file does not exist
	 */
	public static <T> T read(Path file, Class<T> type) throws JAXBException, IOException {
		if (!Files.exists(file)) {
			return null;
		}
		return type.cast(JAXBContext.newInstance(type).createUnmarshaller().unmarshal(file.toFile()));
	}

	public static void write(Path file, Object object) throws JAXBException, IOException {
		Marshaller marshaller = JAXBContext.newInstance(object.getClass()).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		try (OutputStream out = Files.newOutputStream(file)) {
			marshaller.marshal(object, out);
		}
	}
}
