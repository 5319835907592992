/*
 * Stand-in for "FSI Client Updater.jar", the vendor's updater. It updates nothing: it writes the
 * arguments it was started with, one a line, to updater-args.txt in its working directory, and
 * exits.
 *
 *     javac -d /tmp/updater stubs/Updater.java
 *     jar --create --file "FSI Client Updater.jar" --main-class Updater -C /tmp/updater .
 */
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class Updater
{
	public static void main(String[] args) throws Exception
	{
		Files.write(Paths.get("updater-args.txt"), Arrays.asList(args));
	}
}
