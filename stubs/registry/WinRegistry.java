/*
 * Stand-in for the Windows registry, for machines that have none.
 * Keeps each key as a node of the user's java.util.prefs preferences, so that values last between runs.
 */
import java.lang.reflect.InvocationTargetException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class WinRegistry {

	/* Method to find the preferences node that stands for a key under a root key */
	private static Preferences node(int hkey, String key) {
		return Preferences.userRoot().node("WinRegistry/" + Integer.toHexString(hkey) + "/" + key.replace('\\', '/'));
	}

	/* Method to create a key */
	public static void createKey(int hkey, String key) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		flush(node(hkey, key));
	}

	/* Method to write a string value into a key */
	public static void writeStringValue(int hkey, String key, String valueName, String value) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		Preferences node = node(hkey, key);
		node.put(valueName, value);
		flush(node);
	}

	/* Method to read a string value from a key, null where none was written */
	public static String readString(int hkey, String key, String valueName) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		return node(hkey, key).get(valueName, null);
	}

	/* Method to save a node to the backing store */
	private static void flush(Preferences node) {
		try {
			node.flush();
		} catch (BackingStoreException e) {
			throw new IllegalStateException(e);
		}
	}
}
