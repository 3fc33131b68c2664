/*
 * Exercises the Debug menu items and the window's own buttons and dragging on one frame started
 * once for the class. Values go in through Gui.type and come back through Gui.assertFields. The
 * fields are blanked between the write and the read, so a match proves the read restored them.
 * TECH2U.isMacOs is static and shared with the other tests, so it is set only inside try and reset
 * in finally. Exit paths are checked through Gui.ExitTrap, which records the status instead of
 * ending the test JVM.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class DebugMenuTest {

	static JFrame frame;

	@BeforeClass
	public static void start() throws Exception {
		frame = Gui.start();
	}

	@Test
	public void writeRegistryThenReadRegistryBringsBackAllFourFields() throws Exception {
		Gui.type("Bo", "Ek", "555 0101", "Web Co");
		Gui.menu(frame, "Write Registry");
		// Blanking the fields makes the later match depend on Read Registry alone.
		Gui.type("", "", "", "");
		Gui.menu(frame, "Read Registry");
		Gui.assertFields("Bo", "Ek", "555 0101", "Web Co");
	}

	@Test
	public void infoIsSavedAndReadOnlyOnAMac() throws Exception {
		// Creates the folder the Mac items write into, which a home folder on another platform may
		// not have.
		new File(System.getProperty("user.home"), "Library/Preferences").mkdirs();
		File saved = new File(System.getProperty("user.home"), "Library/Preferences/AutoDingInGUI.txt");
		saved.delete();
		TECH2U.isMacOs = true;
		try {
			Gui.type("Cy", "Oz", "555 0102", "Mac Co");
			Gui.menu(frame, "Save info on Mac");
			assertTrue(saved.isFile());
			Gui.type("", "", "", "");
			Gui.menu(frame, "Read info on Mac");
			Gui.assertFields("Cy", "Oz", "555 0102", "Mac Co");
		} finally {
			TECH2U.isMacOs = false;
		}
		// The flag is reset by now, so both items must refuse. The file is deleted again so that
		// assertFalse checks this save alone.
		saved.delete();
		Gui.menu(frame, "Save info on Mac");
		assertEquals("Not on a mac. No files saved", TECH2U.statusBar.getText());
		assertFalse(saved.exists());
		Gui.menu(frame, "Read info on Mac");
		assertEquals("Not on a mac. No files read", TECH2U.statusBar.getText());
	}

	@Test
	public void clearEmptiesTheStatusLine() throws Exception {
		Gui.onEdt(() -> TECH2U.statusBar.setText("Downloading applet"));
		Gui.menu(frame, "Clear");
		assertEquals("", TECH2U.statusBar.getText());
	}

	@Test
	public void theEntryIdDialogsAnswerBecomesTheEntryId() throws Exception {
		Gui.entryId(frame, "QUEUE_7");
		Object action = Gui.find(frame, JMenuItem.class, "EntryID").getAction();
		// Reads, by reflection, the TECH2U instance that the menu item's action holds, since
		// EntryID is an instance field.
		Field outer = action.getClass().getDeclaredField("this$0");
		outer.setAccessible(true);
		assertEquals("QUEUE_7", ((TECH2U) outer.get(action)).EntryID);
	}

	@Test
	public void theMinimizeButtonIconifiesTheWindow() throws Exception {
		Gui.click(Gui.find(frame, JButton.class, "Minimizes this window"));
		assertEquals(Frame.ICONIFIED, frame.getState());
		// Restores the window so that later tests, such as the drag test, start from a normal
		// window.
		Gui.onEdt(() -> frame.setState(Frame.NORMAL));
	}

	@Test
	public void exitAndTheCloseButtonExit() throws Exception {
		Gui.ExitTrap trap = Gui.ExitTrap.install();
		try {
			Gui.menu(frame, "Exit");
			assertEquals(Integer.valueOf(0), trap.status);
			// Cleared so that the next assertion proves the close button set the status itself.
			trap.status = null;
			Gui.click(Gui.find(frame, JButton.class, "Click to Exit"));
			assertEquals(Integer.valueOf(0), trap.status);
		} finally {
			trap.release();
		}
	}

	@Test
	public void draggingMovesTheUndecoratedWindow() throws Exception {
		Point before = frame.getLocationOnScreen();
		Robot robot = new Robot();
		robot.setAutoDelay(50);
		// Presses at (40, 200) inside the window and releases at (80, 230), a drag of 40 right and
		// 30 down. The window should move by the same amount.
		robot.mouseMove(before.x + 40, before.y + 200);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseMove(before.x + 60, before.y + 210);
		robot.mouseMove(before.x + 80, before.y + 230);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		assertTrue(frame.isUndecorated());
		// The move lands after the robot's events are handled, so the test polls before comparing.
		Gui.waitFor(() -> !before.equals(frame.getLocationOnScreen()), 5);
		assertEquals(new Point(before.x + 40, before.y + 30), frame.getLocationOnScreen());
	}
}
