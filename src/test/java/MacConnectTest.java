/*
 * Runs the connect path with TECH2U.isMacOs set before the program starts, against its own server
 * process. It checks that the four fields land one per line in AutoDingInGUI.txt, that the zip
 * served for a Mac agent is unpacked to the .app with no LMI.zip left behind, and that the
 * unpacked script ran and printed them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFrame;

import org.junit.Test;

/* In a JVM of its own: the program sets http.agent for a Mac, which a JVM reads once */
public class MacConnectTest {

	@Test
	public void connectOnAMacSavesTheInfoUnzipsTheAppletOpensItAndExits() throws Exception {
		Gui.Server server = new Gui.Server("YOUR_ENTRY_ID");
		File info = new File(System.getProperty("user.home"), "Library/Preferences/AutoDingInGUI.txt");
		info.getParentFile().mkdirs();
		info.delete();
		File app = new File("Support-LogMeInRescue.app");
		app.delete();
		TECH2U.isMacOs = true;
		try {
			JFrame frame = Gui.start();
			List<String> status = Gui.statusTexts();
			Gui.type("Eve", "Fox", "555 0103", "Mac Net");

			assertEquals(0, Gui.connect(frame));

			assertEquals(List.of("Eve", "Fox", "555 0103", "Mac Net"), Files.readAllLines(info.toPath()));
			assertTrue(app.isFile());
			assertFalse(new File("LMI.zip").exists());
			assertTrue(status.toString(), status.contains("Eve, Fox, Mac Net, 555 0103\n"));
		} finally {
			server.stop();
		}
	}
}
