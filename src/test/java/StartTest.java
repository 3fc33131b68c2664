/*
 * Writes four values into the registry before the program starts, then checks that the window
 * shows them. Whether the Connect button and the fields are showing is compared against
 * TECH2U.checkclosingtime(), so the test holds at any hour.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.Test;

public class StartTest {

	@Test
	public void theWindowOpensWithTheSavedValuesAndShowsTheFieldsOnlyWhenOpen() throws Exception {
		String key = "SOFTWARE\\LogMeInRescueCallingCard";
		WinRegistry.writeStringValue(0x80000001, key, "CField0", "Ann");
		WinRegistry.writeStringValue(0x80000001, key, "CField1", "Lee");
		WinRegistry.writeStringValue(0x80000001, key, "CField2", "555 0100");
		WinRegistry.writeStringValue(0x80000001, key, "CField3", "Net Co");

		JFrame frame = Gui.start();

		assertTrue(frame.isShowing());
		boolean open = TECH2U.checkclosingtime();
		// When the window opens while closed, no Connect button may be found at all.
		assertEquals(open, Gui.find(frame, JButton.class, "Connect") != null);
		assertEquals(open, TECH2U.NameField.isShowing());
		assertEquals(open, TECH2U.Name2Field.isShowing());
		assertEquals(open, TECH2U.PhoneField.isShowing());
		assertEquals(open, TECH2U.OSPField.isShowing());
		Gui.assertFields("Ann", "Lee", "555 0100", "Net Co");
	}
}
