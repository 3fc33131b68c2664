import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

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

	/* Clicks a menu item of the frame */
	static void menu(JFrame frame, String item) throws Exception {
		click(find(frame, JMenuItem.class, item));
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

	static void type(String name, String name2, String phone, String osp) throws Exception {
		onEdt(() -> {
			TECH2U.NameField.setText(name);
			TECH2U.Name2Field.setText(name2);
			TECH2U.PhoneField.setText(phone);
			TECH2U.OSPField.setText(osp);
		});
	}

	/* Checks what the four fields hold */
	static void assertFields(String name, String name2, String phone, String osp) {
		assertEquals(name, TECH2U.NameField.getText());
		assertEquals(name2, TECH2U.Name2Field.getText());
		assertEquals(phone, TECH2U.PhoneField.getText());
		assertEquals(osp, TECH2U.OSPField.getText());
	}

	/* Clicks Connection > Connect and returns the status with which the program then exits */
	static int connect(JFrame frame) throws Exception {
		ExitTrap trap = ExitTrap.install();
		try {
			menu(frame, "Connect");
			waitFor(() -> trap.status != null, 60);
			return trap.status;
		} finally {
			trap.release();
		}
	}

	/* Answers the Debug > EntryID dialog */
	static void entryId(JFrame frame, String answer) throws Exception {
		SwingUtilities.invokeLater(find(frame, JMenuItem.class, "EntryID")::doClick);
		waitFor(() -> dialog() != null, 10);
		Window dialog = dialog();
		onEdt(() -> find(dialog, JTextField.class, null).setText(answer));
		click(find(dialog, JButton.class, UIManager.getString("OptionPane.okButtonText")));
		waitFor(() -> dialog() == null, 10);
		onEdt(() -> {
		});
	}

	/* Keeps every text that the status line shows */
	static List<String> statusTexts() {
		List<String> texts = new CopyOnWriteArrayList<>();
		TECH2U.statusBar.addPropertyChangeListener("text", event -> texts.add((String) event.getNewValue()));
		return texts;
	}

	/* The server stand-in, started on a free loopback port with the EntryIDs that it takes; the program is pointed at it */
	static class Server {
		final Process process;
		final List<String> requests = new CopyOnWriteArrayList<>();

		Server(String... entryIds) throws Exception {
			int port;
			try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				port = socket.getLocalPort();
			}
			List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", System.getProperty("basedir") + "/stubs/rescue/RescueServer.java", "" + port));
			command.addAll(List.of(entryIds));
			process = new ProcessBuilder(command).redirectErrorStream(true).start();
			BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = out.readLine();
			if (line == null || !line.startsWith("Listening")) {
				throw new AssertionError("server stand-in did not start: " + line);
			}
			Thread reader = new Thread(() -> out.lines().forEach(requests::add));
			reader.setDaemon(true);
			reader.start();
			System.setProperty("rescue.url", "http://127.0.0.1:" + port);
		}

		/* Waits for a request that holds the given part */
		void awaitRequest(String part) throws InterruptedException {
			waitFor(() -> requests.stream().anyMatch(request -> request.contains(part)), 10);
		}

		void stop() {
			process.destroy();
		}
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
