package brirolia;

/**
 * Starts BriroLia with JavaFX on the plain class path, where the program's own manifest is found
 * first. The java launcher refuses a main class that extends Application unless JavaFX is on the
 * module path, so this class hands on to BriroLia.main.
 */
public class Launcher {

	public static void main(String[] args) {
		BriroLia.main(args);
	}
}
