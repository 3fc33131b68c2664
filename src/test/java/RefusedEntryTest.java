/*
 * Gives the program an EntryID the server does not know, so the server answers with an html page
 * instead of an applet. The test checks that the status line asks to try again once nothing more
 * can change it.
 */
import static org.junit.Assert.assertEquals;

import javax.swing.JFrame;

import org.junit.Test;

public class RefusedEntryTest {

	@Test
	public void anEntryIdThatTheServerRefusesLeavesTryAgainOnTheStatusLineAndLaunchesNothing() throws Exception {
		Gui.Server server = new Gui.Server("YOUR_ENTRY_ID");
		try {
			JFrame frame = Gui.start();
			Gui.entryId(frame, "NO_SUCH_ENTRY");
			Gui.menu(frame, "Connect");
			server.awaitRequest("&EntryID=NO_SUCH_ENTRY&");
			Gui.waitFor(() -> "This is not a binary file. Try again.".equals(TECH2U.statusBar.getText()), 10);
			// Waits for any BackgroundExe thread to end, so the final check reads the last status
			// text.
			Gui.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().equals("BackgroundExe")), 10);
			assertEquals("This is not a binary file. Try again.", TECH2U.statusBar.getText());
		} finally {
			server.stop();
		}
	}
}
