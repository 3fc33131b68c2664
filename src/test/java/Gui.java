import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

/* Drives the program's window as a user would: starts it through main(), finds and clicks its buttons and menu items */
public class Gui {

	/* Starts the program and returns its frame once main() has run */
	static JFrame start() throws Exception {
		TECH2U.main(new String[0]);
		onEdt(() -> {
		});
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof JFrame && frame.isShowing()) {
				return (JFrame) frame;
			}
		}
		throw new AssertionError("no window");
	}

	/* Finds the component of the given type, a button or menu item by its text or tool tip where a label is given */
	static <T extends Component> T find(Component root, Class<T> type, String label) {
		AbstractButton button = root instanceof AbstractButton ? (AbstractButton) root : null;
		if (type.isInstance(root) && (label == null || button != null && (label.equals(button.getText()) || label.equals(button.getToolTipText())))) {
			return type.cast(root);
		}
		Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root instanceof Container ? ((Container) root).getComponents() : new Component[0];
		for (Component child : children) {
			T found = find(child, type, label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/* Clicks on the event thread; an exit that the trap stops ends the click */
	static void click(AbstractButton button) throws Exception {
		try {
			onEdt(button::doClick);
		} catch (InvocationTargetException e) {
			if (!(e.getCause() instanceof SecurityException)) {
				throw e;
			}
		}
	}

	static void onEdt(Runnable task) throws Exception {
		SwingUtilities.invokeAndWait(task);
	}

	/* Waits up to the given seconds for the condition */
	static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(100);
		}
	}

	/* Finds a visible window other than the program's frame */
	static Window dialog() {
		for (Window window : Window.getWindows()) {
			if (window.isShowing() && !(window instanceof JFrame)) {
				return window;
			}
		}
		return null;
	}

	/* Stops System.exit and keeps its status, until released */
	static class ExitTrap extends SecurityManager {
		volatile Integer status;

		static ExitTrap install() {
			ExitTrap trap = new ExitTrap();
			System.setSecurityManager(trap);
			return trap;
		}

		@Override
		public void checkExit(int status) {
			this.status = status;
			throw new SecurityException("exit trapped");
		}

		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		void release() {
			System.setSecurityManager(null);
		}
	}
}
