/*
 * Exercises the connect path and the Download applet, Unzip and Open App items against a local
 * HTTP server process that is started once for the class and stopped after it. Gui.connect clicks
 * Connect and keeps the exit status the program ends with. The test then checks the registry, the
 * request the server logged and the status texts the applet printed. Every test shares one frame
 * and the working folder, and each deletes its output first so that a leftover file cannot pass
 * the check.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFrame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectTest {

	static Gui.Server server;
	static JFrame frame;

	@BeforeClass
	public static void start() throws Exception {
		// Built before the program starts, because its constructor sets the rescue.url property
		// that points the program at this server.
		server = new Gui.Server("YOUR_ENTRY_ID");
		frame = Gui.start();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Test
	public void connectSavesTheFieldsDownloadsTheAppletBuiltForThemRunsItAndExits() throws Exception {
		File applet = new File("Support-LogMeInRescue.exe");
		applet.delete();
		// Registered before Connect so that every text the status line shows during the run is
		// kept, not only the last one.
		List<String> status = Gui.statusTexts();
		Gui.type("Ann", "Lee", "555 0100", "Net Co");

		assertEquals(0, Gui.connect(frame));

		String key = "SOFTWARE\\LogMeInRescueCallingCard";
		assertEquals("Ann", WinRegistry.readString(0x80000001, key, "CField0"));
		assertEquals("Lee", WinRegistry.readString(0x80000001, key, "CField1"));
		assertEquals("555 0100", WinRegistry.readString(0x80000001, key, "CField2"));
		assertEquals("Net Co", WinRegistry.readString(0x80000001, key, "CField3"));
		// The phone and company fields swap places here: comment2 holds Net Co and comment3 holds
		// 555 0100. Spaces are sent as '+'.
		server.awaitRequest("?name=Ann&comment1=Lee&comment2=Net+Co&comment3=555+0100&comment4=&comment5=&EntryID=YOUR_ENTRY_ID&");
		assertTrue(applet.isFile());
		// The served script prints name, comment1, comment2 and comment3 joined by ", ". This text
		// appearing shows that the downloaded applet actually ran.
		assertTrue(status.toString(), status.contains("Ann, Lee, Net Co, 555 0100\n"));
	}

	@Test
	public void downloadAppletSavesTheDebugApplet() throws Exception {
		File applet = new File("Support-LogMeInRescue.exe");
		applet.delete();
		Gui.menu(frame, "Download applet");
		// Download applet always sends the name DebugDownload with empty comments, whatever the
		// fields hold.
		server.awaitRequest("?name=DebugDownload&comment1=&comment2=&comment3=&comment4=&comment5=&EntryID=YOUR_ENTRY_ID&");
		assertTrue(Files.readString(applet.toPath()).contains("DebugDownload"));
	}

	/**
	 * Rewrites LMI.zip on each call. Names ending in '/' become empty folder entries, and every
	 * other name holds a one-line script.
	 */
	static void zip(String... entries) throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream("LMI.zip"))) {
			for (String entry : entries) {
				zip.putNextEntry(new ZipEntry(entry));
				if (!entry.endsWith("/")) {
					zip.write("echo unzipped\n".getBytes());
				}
			}
		}
	}

	@Test
	public void unzipExtractsLmiZipIntoTheWorkingFolderAndNothingOutsideIt() throws Exception {
		File app = new File("Support-LogMeInRescue.app");
		app.delete();
		zip("Support-LogMeInRescue.app");
		Gui.menu(frame, "Unzip");
		assertEquals("echo unzipped\n", Files.readString(app.toPath()));

		zip("Bundle.app/", "Bundle.app/Contents/MacOS/applet");
		Gui.menu(frame, "Unzip");
		assertEquals("echo unzipped\n", Files.readString(Path.of("Bundle.app/Contents/MacOS/applet")));

		// The canonical form resolves "..", so the check looks at the real parent folder, which
		// the entry must not reach.
		File outside = new File("../escaped.app").getCanonicalFile();
		outside.delete();
		zip("../escaped.app");
		Gui.menu(frame, "Unzip");
		assertFalse(outside.exists());
	}

	@Test
	public void openAppRunsTheAppInTheWorkingFolder() throws Exception {
		File opened = new File("opened.txt");
		opened.delete();
		Files.writeString(Path.of("Support-LogMeInRescue.app"), "echo opened > opened.txt\n");
		Gui.menu(frame, "Open App");
		// The file appears only once the separately run script finishes, so the test polls for up
		// to 10 seconds.
		Gui.waitFor(opened::isFile, 10);
	}
}
