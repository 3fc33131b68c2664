/*
 * Runs a small Swing window that collects four customer details and stores them, in the Windows
 * registry through WinRegistry or in a text file under the Mac user's preferences. It then uses
 * the details to request a support applet from a remote-support entry URL. Connect saves the
 * fields and starts two threads that share volatile flags. One thread downloads the binary into
 * the working directory. The other waits for the download, launches the file with an OS command
 * and then exits the JVM. Stored values load only after the constructor has built the static text
 * fields, and the Debug menu runs each step on its own.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UnsupportedLookAndFeelException;

public class TECH2U {

	/* Registry root key HKEY_CURRENT_USER */
	private static final int HKEY_CURRENT_USER = 0x80000001;

	/**
	 * Holds the last values getreg read. All six are read, but only the first four are copied into
	 * text fields, and writereg creates the key while CField0 is still null.
	 */
	public static String CField0;
	public static String CField1;
	public static String CField2;
	public static String CField3;
	public static String CField4;
	public static String CField5;
	/**
	 * Built in initialize. It owns the entry-id dialog and is the target of the minimize and drag
	 * handlers.
	 */
	private JFrame frmAutoDingInGUI;
	/**
	 * Instance initializers run before the constructor body, so this and every other Action field
	 * exists when initialize binds them to buttons and menu items.
	 */
	private final Action connectAction = new ConnectAction();

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Switching always-on-top on and back off brings the new window to the front once without
		// keeping it above other windows.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					TECH2U window = new TECH2U();
					window.frmAutoDingInGUI.setAlwaysOnTop(true);
					window.frmAutoDingInGUI.setVisible(true);
					window.frmAutoDingInGUI.setAlwaysOnTop(false);
					// Loading stored values has to follow the constructor, because the static text
					// fields are created in initialize and are null before it.
					if (isMacOs == false) {
						getreg();
					} else if (isMacOs == true) {
						readfile();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/* Returns false while the current GMT hour is between closing and opening time */
	static boolean checkclosingtime() {
		// calendar.getTime returns an instant, so the hour depends only on the GMT formatter
		// below, not on the Pacific zone.
		TimeZone pacific = TimeZone.getTimeZone("America/Los_Angeles");
		Calendar calendar = new GregorianCalendar(pacific);
		Date localTime = calendar.getTime();
		DateFormat converter = new SimpleDateFormat("HH"); // 24 Hour
		converter.setTimeZone(TimeZone.getTimeZone("GMT"));
		int NowTime = Integer.parseInt(converter.format(localTime));
		int openingtime = 15;
		int closingtime = 2;
		// Hours 2 through 14 GMT count as closed. At 10, 10 < 15 and 10 >= 2, so the method
		// returns false. At 16 or at 1 the test fails, so it returns true.
		if ((NowTime < openingtime) && (NowTime >= closingtime)) {
			return false;
		} else {
			return true;
		}
	}

	/* Method to read the file into the program */
	static void readfile() {
		try {
			// The line layout mirrors writefile: name, second name, phone, extra field, one per
			// line.
			BufferedReader br = new BufferedReader(new FileReader(System.getProperty("user.home") + "/Library/Preferences/AutoDingInGUI.txt"));
			StringBuilder sb = new StringBuilder();
			String line = br.readLine();

			// Each pass consumes five lines and assigns the first four in order, so in a longer
			// file the last group wins. A missing line reaches setText as null.
			while (line != null) {
				NameField.setText(line);
				line = br.readLine();

				Name2Field.setText(line);
				line = br.readLine();

				PhoneField.setText(line);
				line = br.readLine();

				OSPField.setText(line);
				line = br.readLine();
				sb.append(line);
				sb.append(System.lineSeparator());
				line = br.readLine();
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/* Method to write the file from the program */
	static void writefile() {
		// The file is rewritten in full on every call, and no newline follows the last field.
		String filename = System.getProperty("user.home") + "/Library/Preferences/AutoDingInGUI.txt";
		try {
			FileWriter fstream = new FileWriter(filename);
			BufferedWriter out = new BufferedWriter(fstream);
			// The write order must match the order in which readfile assigns the lines.
			out.write(NameField.getText());
			out.newLine();
			out.write(Name2Field.getText());
			out.newLine();
			out.write(PhoneField.getText());
			out.newLine();
			out.write(OSPField.getText());
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/* Method to write the text fields to the registry */
	static void writereg() throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {

		// CField0 is null before getreg has run or when nothing was read, and in that case the key
		// is created before any value is written.
		if (CField0 == null) {
			WinRegistry.createKey(HKEY_CURRENT_USER, "SOFTWARE\\LogMeInRescueCallingCard");
		}

		if (CField0 != NameField.getText()) {
			// The four fields go to CField0 through CField3, in the same order getreg copies them
			// back.
			WinRegistry.writeStringValue(HKEY_CURRENT_USER, "SOFTWARE\\LogMeInRescueCallingCard", "CField0", NameField.getText());
		}
		if (CField1 != NameField.getText()) {
			WinRegistry.writeStringValue(HKEY_CURRENT_USER, "SOFTWARE\\LogMeInRescueCallingCard", "CField1", Name2Field.getText());
		}
		if (CField2 != NameField.getText()) {
			WinRegistry.writeStringValue(HKEY_CURRENT_USER, "SOFTWARE\\LogMeInRescueCallingCard", "CField2", PhoneField.getText());
		}
		if (CField3 != NameField.getText()) {
			WinRegistry.writeStringValue(HKEY_CURRENT_USER, "SOFTWARE\\LogMeInRescueCallingCard", "CField3", OSPField.getText());
		}
	}

	/* Method to read the registry into the text fields */
	static void getreg() throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// All six values come from the same key. CField4 and CField5 are kept but never shown.
		CField0 = WinRegistry.readString(HKEY_CURRENT_USER, "SOFTWARE\\LogMeInRescueCallingCard", "CField0");
		CField1 = WinRegistry.readString(HKEY_CURRENT_USER, "SOFTWARE\\LogMeInRescueCallingCard", "CField1");
		CField2 = WinRegistry.readString(HKEY_CURRENT_USER, "SOFTWARE\\LogMeInRescueCallingCard", "CField2");
		CField3 = WinRegistry.readString(HKEY_CURRENT_USER, "SOFTWARE\\LogMeInRescueCallingCard", "CField3");
		CField4 = WinRegistry.readString(HKEY_CURRENT_USER, "SOFTWARE\\LogMeInRescueCallingCard", "CField4");
		CField5 = WinRegistry.readString(HKEY_CURRENT_USER, "SOFTWARE\\LogMeInRescueCallingCard", "CField5");

		// Only non-empty stored values replace a field's text, so an empty registry value leaves
		// whatever the field already shows.
		if (CField0.length() > 0) {
			NameField.setText(CField0);
		}
		if (CField1.length() > 0) {
			Name2Field.setText(CField1);
		}
		if (CField2.length() > 0) {
			PhoneField.setText(CField2);
		}
		if (CField3.length() > 0) {
			OSPField.setText(CField3);
		}
	}

	/**
	 * Create the application.
	 * 
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws UnsupportedLookAndFeelException
	 */
	public TECH2U() throws ClassNotFoundException, InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException {
		initialize();
	}

	/* Fields that will be used later */
	static String osName = System.getProperty("os.name").toLowerCase();
	/**
	 * Sent as the EntryID query parameter by both download paths. EntryIdAction can replace it
	 * while the program runs.
	 */
	String EntryID = "YOUR_ENTRY_ID";
	/**
	 * Declared after osName because static initializers run in textual order and this one reads
	 * osName.
	 */
	static boolean isMacOs = osName.startsWith("mac os x");
	/**
	 * These flags are shared by the event thread and the two Connect threads. Volatile makes each
	 * write visible to the polling loop in runapplet.
	 */
	volatile boolean isdownloading = false;
	volatile boolean isdownloaded = false;
	/**
	 * A separate ConnectAction instance, used only for its executeCommand helper from runapplet.
	 */
	ConnectAction commandRunner = new ConnectAction();

	/**
	 * Kept as a field so the background threads can re-enable it when a run ends.
	 */
	final JButton btnConnect = new JButton("New button");

	private final Action unzipAction = new UnzipAction();

	private final Action openAppAction = new OpenAppAction();

	private final Action clearAction = new ClearAction();

	private final Action downloadAppletAction = new DownloadAppletAction();

	public static JTextField NameField;

	public static JTextField Name2Field;

	public static JTextField OSPField;

	public static JTextField PhoneField;

	private final Action entryIdAction = new EntryIdAction();

	private final Action exitAction = new ExitAction();

	/**
	 * Static so that the background threads and every action report progress in the same label.
	 */
	public static JLabel statusBar = new JLabel("");

	/**
	 * Offset of the mouse press inside the frame. It is set on press and cleared on release, and
	 * the drag handler subtracts it.
	 */
	static Point mouseDownCompCoords;

	private final Action closeAction = new CloseAction();

	private final Action minimizeAction = new MinimizeAction();

	private final Action writeRegistryAction = new WriteRegistryAction();

	private final Action readRegistryAction = new ReadRegistryAction();

	private final Action saveMacAction = new SaveMacAction();

	private final Action readMacAction = new ReadMacAction();

	/**
	 * Initialize the contents of the frame.
	 * 
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws UnsupportedLookAndFeelException
	 */
	public void initialize() throws ClassNotFoundException, InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException {
		/* Make sure that we set the apple property for our mac osx application to use the menubar and set the menubar to the applicationName */
		System.setProperty("apple.laf.useScreenMenuBar", "true");
		System.setProperty("com.apple.mrj.application.apple.menu.about.name", "AutoDingInGUI");

		/* New Instance for the frame */
		frmAutoDingInGUI = new JFrame();
		frmAutoDingInGUI.setResizable(false);
		frmAutoDingInGUI.setBackground(Color.LIGHT_GRAY);
		// Overridden straight after by the platform branch, which gives the Mac 22 more pixels of
		// height.
		frmAutoDingInGUI.setBounds(100, 100, 376, 468);
		if (isMacOs == true) {
			frmAutoDingInGUI.setBounds(100, 100, 376, 490);
		} else {
			frmAutoDingInGUI.setBounds(100, 100, 376, 468);
		}
		frmAutoDingInGUI.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frmAutoDingInGUI.setIconImage(Toolkit.getDefaultToolkit().getImage(TECH2U.class.getResource("/logo.png")));
		/* If we are not on a macintosh we want to make it undecorated */
		if (isMacOs == false) {
			// setUndecorated only works before the frame is first displayed, so it has to happen
			// here, before main shows the window.
			frmAutoDingInGUI.setUndecorated(true);
		}
		// With no title bar on other platforms, these listeners and the two small buttons stand in
		// for the window's move, close and minimize controls.
		if (isMacOs == false) {

			// Let the undecorated window be dragged with the mouse
			mouseDownCompCoords = null;

			frmAutoDingInGUI.addMouseListener(new MouseListener() {
				public void mouseReleased(MouseEvent e) {
					mouseDownCompCoords = null;
				}

				public void mousePressed(MouseEvent e) {
					mouseDownCompCoords = e.getPoint();
				}

				public void mouseExited(MouseEvent e) {
				}

				public void mouseEntered(MouseEvent e) {
				}

				public void mouseClicked(MouseEvent e) {
				}
			});
			frmAutoDingInGUI.addMouseMotionListener(new MouseMotionListener() {

				@Override
				public void mouseMoved(MouseEvent e) {

				}

				@Override
				public void mouseDragged(MouseEvent e) {
					Point currCoords = e.getLocationOnScreen();
					// Pressing at (30, 10) inside the frame and dragging to screen point (500,
					// 300) puts the frame's corner at (470, 290), so the grab point stays under
					// the cursor.
					frmAutoDingInGUI.setLocation(currCoords.x - mouseDownCompCoords.x, currCoords.y - mouseDownCompCoords.y);

				}
			});
		}

		// A JDesktopPane has no layout manager, so each child is placed only by its own setBounds.
		JDesktopPane desktopPane = new JDesktopPane();
		desktopPane.setBackground(new Color(0, 128, 0));
		frmAutoDingInGUI.getContentPane().add(desktopPane, BorderLayout.CENTER);

		// Setup the close button
		JButton btnX = new JButton("");
		btnX.setAction(closeAction);
		btnX.setOpaque(false);
		btnX.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
			}
		});

		// Minimize Action
		JButton btnMinimize = new JButton("");
		btnMinimize.setAction(minimizeAction);
		btnMinimize.setBounds(325, 10, 22, 21);
		btnMinimize.setOpaque(false);
		btnMinimize.setContentAreaFilled(false);
		btnMinimize.setBorderPainted(false);
		desktopPane.add(btnMinimize);

		btnX.setBounds(345, 10, 22, 21);
		desktopPane.add(btnX);
		btnX.setOpaque(false);
		btnX.setContentAreaFilled(false);
		btnX.setBorderPainted(false);

		JMenuBar menuBar = new JMenuBar();
		menuBar.setEnabled(false);
		menuBar.setBorderPainted(false);
		menuBar.setForeground(Color.BLACK);
		menuBar.setBackground(Color.LIGHT_GRAY);
		menuBar.setOpaque(false);
		menuBar.setBounds(7, 68, 150, 21);
		desktopPane.add(menuBar);

		JMenu mnNewMenu = new JMenu("Connection");
		mnNewMenu.setForeground(Color.DARK_GRAY);
		mnNewMenu.setBackground(new Color(0, 0, 139));
		menuBar.add(mnNewMenu);

		JMenuItem mntmConnect = new JMenuItem("Connect");
		mntmConnect.setAction(connectAction);
		mnNewMenu.add(mntmConnect);

		JMenuItem mntmExit = new JMenuItem("Exit");
		mntmExit.setAction(exitAction);
		mnNewMenu.add(mntmExit);

		JMenu mnDebug = new JMenu("Debug");
		mnDebug.setBackground(new Color(0, 0, 139));
		mnDebug.setForeground(Color.DARK_GRAY);
		menuBar.add(mnDebug);

		// The placeholder text is replaced by the action's NAME as soon as setAction runs.
		JMenuItem mntmNewMenuItem = new JMenuItem("New menu item");
		mntmNewMenuItem.setAction(downloadAppletAction);
		mnDebug.add(mntmNewMenuItem);

		JMenuItem mntmNewMenuItem_4 = new JMenuItem("New menu item");
		mntmNewMenuItem_4.setAction(unzipAction);
		mnDebug.add(mntmNewMenuItem_4);

		JMenuItem mntmNewMenuItem_3 = new JMenuItem("New menu item");
		mntmNewMenuItem_3.setAction(openAppAction);
		mnDebug.add(mntmNewMenuItem_3);

		JMenuItem mntmNewMenuItem_2 = new JMenuItem("New menu item");
		mntmNewMenuItem_2.setAction(clearAction);
		mnDebug.add(mntmNewMenuItem_2);

		JMenuItem mntmNewMenuItem_1 = new JMenuItem("New menu item");
		mntmNewMenuItem_1.setAction(entryIdAction);
		mnDebug.add(mntmNewMenuItem_1);

		JMenuItem mntmWriteRegistry = new JMenuItem("Write Registry");
		mntmWriteRegistry.setAction(writeRegistryAction);
		mnDebug.add(mntmWriteRegistry);

		JMenuItem mntmReadRegistry = new JMenuItem("Read Registry");
		mntmReadRegistry.setAction(readRegistryAction);
		mnDebug.add(mntmReadRegistry);

		JMenuItem mntmNewMenuItem_5 = new JMenuItem("Save info on Mac");
		mntmNewMenuItem_5.setAction(saveMacAction);
		mnDebug.add(mntmNewMenuItem_5);

		JMenuItem menuItem = new JMenuItem("");
		menuItem.setAction(readMacAction);
		mnDebug.add(menuItem);

		statusBar.setFont(new Font("Arial", Font.BOLD, 16));
		statusBar.setBounds(7, 435, 363, 26);

		OSPField = new JTextField();
		OSPField.setColumns(10);
		OSPField.setBounds(164, 276, 149, 20);

		Name2Field = new JTextField();
		Name2Field.setColumns(10);
		Name2Field.setBounds(164, 249, 149, 20);

		NameField = new JTextField();
		NameField.setBounds(164, 223, 149, 20);
		NameField.setColumns(10);
		// Code for the downloading of the exe
		btnConnect.setRequestFocusEnabled(false);
		btnConnect.setBounds(202, 338, 112, 25);
		btnConnect.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		});

		// setAction replaces the "New button" label with the action's name, "Connect".
		btnConnect.setAction(connectAction);

		PhoneField = new JTextField();
		PhoneField.setColumns(10);
		PhoneField.setBounds(164, 302, 149, 20);

		desktopPane.add(statusBar);

		// In closed hours the button and fields are still created but never added, so only the
		// status bar and the closed background appear. Stored values still load into the hidden
		// fields.
		if (checkclosingtime()) {
			desktopPane.add(btnConnect);
			desktopPane.add(PhoneField);
			desktopPane.add(NameField);
			desktopPane.add(Name2Field);
			desktopPane.add(OSPField);
		}
		// Added last, the background sits at the bottom of the pane's z-order, behind every
		// component added before it.
		JLabel lblBackground = new JLabel("");
		if (checkclosingtime() == false) {
			lblBackground.setIcon(new ImageIcon(TECH2U.class.getResource("/background_closed.PNG")));
		} else if (isMacOs == true) {
			lblBackground.setIcon(new ImageIcon(TECH2U.class.getResource("/background_Mac.PNG")));
		} else if (isMacOs == false) {
			lblBackground.setIcon(new ImageIcon(TECH2U.class.getResource("/background.PNG")));
		}
		lblBackground.setBounds(0, 0, 376, 469);
		desktopPane.add(lblBackground);

	}

	/**
	 * Started by ConnectAction right after the downloader. It waits for the download, launches the
	 * downloaded file and then ends the process.
	 */
	public class runapplet extends Thread {
		public runapplet(String Name) {
			super(Name);
		}

		public void run() {

			try {
				// After an initial five-second pause it polls once a second until the downloader's
				// finally block clears isdownloading.
				Thread.sleep(5000);
				while (isdownloading == true) {
					Thread.sleep(1000);
				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// Nothing to launch after a failed download, so Connect can be tried again
			if (isdownloaded == false) {
				// Returning here leaves the JVM running and lets the user press Connect again.
				btnConnect.setEnabled(true);
				return;
			}
			if (isMacOs == true) {
				try {

					// wait for the file to actually exist.
					File needed = new File("Support-LogMeInRescue.app");
					statusBar.setText("Unzipping");
					// On the Mac the download is saved as LMI.zip. Opening it with the system open
					// command expands it beside the zip, and the loop below polls for the expanded
					// app.
					commandRunner.executeCommand("open LMI.zip");
					statusBar.setText("Waiting for app");
					// Each pass takes about two seconds and cycles the status text like a spinner.
					// There is no time limit.
					while (!needed.exists()) {
						Thread.sleep(400);
						statusBar.setText("Launching applet");
						Thread.sleep(400);
						statusBar.setText("Waiting for app |");
						Thread.sleep(400);
						statusBar.setText("Waiting for app /");
						Thread.sleep(400);
						statusBar.setText("Waiting for app -");
						Thread.sleep(400);
						statusBar.setText("Waiting for app \\");
					}
					try {
						statusBar.setText("App file detected. Removing Zip.");
						File f1 = new File("LMI.zip");
						// delete reports failure by returning false, not by throwing, so both
						// outcomes are handled.
						boolean success = f1.delete();

						if (!success) {
							statusBar.setText("Unable to delete zip file. Moving on");
						}

					} catch (SecurityException ex) {
						statusBar.setText("Unable to delete zip file. No sufficient rights. Moving on");
					}
					// dont launch it until the file is unzipped, allow TIME!!
					statusBar.setText("Launching applet");
					Thread.sleep(5000);

					// The app is opened by a relative name, so it resolves against the JVM's
					// working directory, where the zip was saved.
					commandRunner.executeCommand("open Support-LogMeInRescue.app");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				btnConnect.setEnabled(true);
			} else {
				statusBar.setText("Opening exe");
				// On Windows the saved executable runs directly, and executeCommand blocks until
				// it exits.
				commandRunner.executeCommand("Support-LogMeInRescue.exe");
				btnConnect.setEnabled(true);
			}
			statusBar.setText("Closing");

			// Ends the JVM after the launch on either platform.
			System.exit(0);
		}
	}

	/**
	 * Downloads the applet for the typed customer details into the working directory and records
	 * success in isdownloaded.
	 */
	public class LMIdownload extends Thread {
		public LMIdownload(String Name) {
			super(Name);
		}

		public void run() {
			statusBar.setText("Please Wait...");
			try {
				if (isMacOs) {
					statusBar.setText("Mac Detected. Please Wait...");
					// On the Mac a browser-style http.agent string is set for URL connections
					// before the request is made.
					System.setProperty("http.agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.5; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
					Thread.sleep(1000);
				} else {
					statusBar.setText("Windows Detected, please wait");
				}
				// Each field is URL-encoded as ISO-8859-1 before it goes into the query string.
				String Cfname = URLEncoder.encode(TECH2U.NameField.getText(), "ISO-8859-1");
				String Clname = URLEncoder.encode(TECH2U.Name2Field.getText(), "ISO-8859-1");
				String OSP = URLEncoder.encode(TECH2U.OSPField.getText(), "ISO-8859-1");
				String Cphone = URLEncoder.encode(TECH2U.PhoneField.getText(), "ISO-8859-1");

				// The host comes from the rescue.url system property, with the built-in address as
				// default. The name, second name, extra and phone fields map to name, comment1,
				// comment2 and comment3.
				URL u = new URL(System.getProperty("rescue.url", "https://secure.logmeinrescue.com") + "/Customer/Entry.aspx?name=" + Cfname + "&comment1=" + Clname + "&comment2=" + OSP + "&comment3="
						+ Cphone + "&comment4=&comment5=&EntryID=" + EntryID + "&tracking0=&language=");
				URLConnection uc = u.openConnection();
				String contentType = uc.getContentType();

				int contentLength = uc.getContentLength();
				// A text response, such as a page, or an unknown length counts as failure, because
				// the buffer below is sized from the content length.
				if (contentType.startsWith("text/") || contentLength == -1) {
					statusBar.setText("This is not a binary file. Try again.");
					Thread.sleep(1000);
					throw new IOException("This is not a binary file.");
				}
				InputStream raw = uc.getInputStream();
				InputStream in = new BufferedInputStream(raw);
				byte[] data = new byte[contentLength];
				int bytesRead = 0;
				int offset = 0;
				statusBar.setText("Downloading applet");
				// A read may return fewer bytes than asked, so the loop keeps filling from offset
				// until the buffer is full or the stream ends. At 2,500,000 of 10,000,000 bytes
				// the status reads 25%.
				while (offset < contentLength) {
					bytesRead = in.read(data, offset, data.length - offset);
					if (bytesRead == -1)
						break;
					offset += bytesRead;
					statusBar.setText("Downloading..." + (offset * 100 / contentLength) + "%");
				}
				in.close();

				// A stream that ended early leaves offset short and fails the whole download, so
				// isdownloaded stays false.
				if (offset != contentLength) {
					throw new IOException("Only read " + offset + " bytes; Expected " + contentLength + " bytes");
				}
				String filename = "";
				if (isMacOs == true) {
					statusBar.setText("Saving as Zip");
					filename = "LMI.zip";
				} else {
					statusBar.setText("Saving as Exe");
					filename = "Support-LogMeInRescue.exe";
				}
				// Opening creates the file empty, and the data is written only after the
				// five-second pause.
				FileOutputStream out = new FileOutputStream(filename);
				Thread.sleep(5000);
				out.write(data);
				out.flush();
				out.close();
				// Set only after a complete write. runapplet reads it once isdownloading goes
				// false.
				isdownloaded = true;
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				// Cleared on success and on every caught failure, so runapplet's wait loop can
				// end.
				isdownloading = false;
			}
		}
	}

	/**
	 * Shared by the Connect menu item and the main button. It also supplies executeCommand.
	 */
	private class ConnectAction extends AbstractAction {
		public ConnectAction() {
			putValue(NAME, "Connect");
			putValue(SHORT_DESCRIPTION, "Click Me!");
		}

		private static final long serialVersionUID = 4530242900111099106L;

		public void actionPerformed(ActionEvent e) {
			// The current fields are saved first, to the file on the Mac or to the registry
			// elsewhere.
			if (isMacOs == true) {
				writefile();
			} else if (isMacOs == false) {
				try {
					writereg();
				} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e1) {
					e1.printStackTrace();
				}
			}

			// The button stays disabled until runapplet re-enables it.
			btnConnect.setEnabled(false);
			// Both flags are set before either thread starts, so runapplet cannot see a stale
			// false and stop waiting early. Resetting isdownloaded keeps an earlier success from
			// carrying over.
			isdownloading = true;
			isdownloaded = false;
			Thread LMIdownload1 = new LMIdownload("BackgroundDownloader");
			LMIdownload1.start();
			Thread BackgroundExe = new runapplet("BackgroundExe");
			BackgroundExe.start();
		}

		/**
		 * Runtime.exec splits the command on whitespace, and waitFor blocks until the process
		 * exits before its standard output is read. Each line is appended and the whole text so
		 * far is shown. Whatever was collected is returned, or an empty string if exec fails.
		 */
		private String executeCommand(String command) {

			StringBuffer output = new StringBuffer();

			Process p;
			try {
				p = Runtime.getRuntime().exec(command);
				p.waitFor();
				BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line = "";
				while ((line = reader.readLine()) != null) {
					output.append(line + "\n");
					statusBar.setText(output.toString());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return output.toString();

		}
	}
	/**
	 * Debug action that extracts LMI.zip into the working directory without using the system open
	 * command.
	 */
	private class UnzipAction extends AbstractAction {
		public UnzipAction() {
			putValue(NAME, "Unzip");
			putValue(SHORT_DESCRIPTION, "Unzips MAC downloaded app using different code");
		}

		private static final long serialVersionUID = -1985999490223917763L;

		public void actionPerformed(ActionEvent e) {
			try {

				BufferedOutputStream bout = null;
				ZipEntry entry;
				ZipInputStream zin;
				byte[] data;
				int buffered_size = 10000;
				int byteRead;
				zin = new ZipInputStream(new BufferedInputStream(new FileInputStream("LMI.zip")));
				// Canonical paths resolve ".." and links, so the startsWith check below compares
				// real locations.
				File baseDir = new File("").getCanonicalFile();
				while ((entry = zin.getNextEntry()) != null) {
					byteRead = 0;
					data = new byte[buffered_size];
					File target = new File(baseDir, entry.getName()).getCanonicalFile();
					// An entry such as "../x" resolves outside baseDir and aborts the extraction
					// with an IOException. Entries written before it stay on disk.
					if (!target.toPath().startsWith(baseDir.toPath())) {
						throw new IOException("Zip entry outside of target folder: " + entry.getName());
					}
					if (entry.isDirectory()) {
						target.mkdirs();
						continue;
					}
					// A file entry can arrive without a directory entry before it, so its parent
					// directories are made on demand.
					target.getParentFile().mkdirs();
					bout = new BufferedOutputStream(new FileOutputStream(target), buffered_size);
					// Copies the entry in chunks of up to 10000 bytes. Here read returns -1 at the
					// end of the current entry, not the end of the archive.
					while ((byteRead = zin.read(data, 0, buffered_size)) != -1) {
						bout.write(data, 0, byteRead);
					}

					bout.flush();
					bout.close();
				}
				zin.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	private class OpenAppAction extends AbstractAction {
		public OpenAppAction() {
			putValue(NAME, "Open App");
			putValue(SHORT_DESCRIPTION, "Opens MAC app using different code");
		}

		private static final long serialVersionUID = -5255086161313581188L;

		public void actionPerformed(ActionEvent e) {
			try {
				// Starts the app without waiting for it or reading its output. Only a failure to
				// start is shown in the status bar.
				Runtime.getRuntime().exec("open Support-LogMeInRescue.app");
			} catch (IOException e1) {

				statusBar.setText(e1.toString());

				e1.printStackTrace();
			}
		}
	}

	private class ClearAction extends AbstractAction {
		public ClearAction() {
			putValue(NAME, "Clear");
			putValue(SHORT_DESCRIPTION, "Clears the status bar");
		}

		private static final long serialVersionUID = 7106818341716523953L;

		public void actionPerformed(ActionEvent e) {
			statusBar.setText("");
		}
	}

	/**
	 * Debug action that sends the same request as LMIdownload with a fixed name and empty
	 * comments. It runs on the event thread, shows no percentages and leaves the shared flags
	 * untouched.
	 */
	private class DownloadAppletAction extends AbstractAction {
		public DownloadAppletAction() {
			putValue(NAME, "Download applet");
			putValue(SHORT_DESCRIPTION, "Downloads applet on both mac and windows using different code. Ignores text fields");
		}

		private static final long serialVersionUID = -6916055567352144419L;

		public void actionPerformed(ActionEvent e) {
			try {
				if (isMacOs) {
					statusBar.setText("Mac Detected. Please Wait...");
					System.setProperty("http.agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.5; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
				} else {
					statusBar.setText("Windows Detected. Please Wait...");
				}
				URL u = new URL(System.getProperty("rescue.url", "https://secure.logmeinrescue.com") + "/Customer/Entry.aspx?name=DebugDownload&comment1=&comment2=&comment3=&comment4=&comment5=&EntryID=" + EntryID
						+ "&tracking0=&language=");
				URLConnection uc = u.openConnection();
				String contentType = uc.getContentType();
				int contentLength = uc.getContentLength();
				// The same rule as in LMIdownload applies: a text response or an unknown length
				// cannot fill the fixed-size buffer.
				if (contentType.startsWith("text/") || contentLength == -1) {
					throw new IOException("This is not a binary file. Try closing and re-opening");
				}
				InputStream raw = uc.getInputStream();
				InputStream in = new BufferedInputStream(raw);
				byte[] data = new byte[contentLength];
				int bytesRead = 0;
				int offset = 0;
				statusBar.setText("Downloading applet");
				while (offset < contentLength) {
					bytesRead = in.read(data, offset, data.length - offset);
					if (bytesRead == -1)
						break;
					offset += bytesRead;
				}
				in.close();

				if (offset != contentLength) {
					throw new IOException("Only read " + offset + " bytes; Expected " + contentLength + " bytes");
				}
				String filename = "";
				if (isMacOs == true) {
					statusBar.setText("Saving as Zip");
					filename = "LMI.zip";
				} else {
					statusBar.setText("Saving as Exe");
					filename = "Support-LogMeInRescue.exe";
				}
				FileOutputStream out = new FileOutputStream(filename);
				out.write(data);
				out.flush();
				out.close();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	private class EntryIdAction extends AbstractAction {
		public EntryIdAction() {
			putValue(NAME, "EntryID");
			putValue(SHORT_DESCRIPTION, "Changes EntryID allowing you to jump in to a different que");
		}

		private static final long serialVersionUID = 4891936328101988383L;

		public void actionPerformed(ActionEvent e) {
			String NewEntryID = JOptionPane.showInputDialog(frmAutoDingInGUI, "");
			// Cancel returns null and keeps the current id. An empty entry is accepted as typed.
			if (NewEntryID != null) {
				EntryID = NewEntryID;
			}
		}
	}

	private class ExitAction extends AbstractAction {
		public ExitAction() {
			putValue(NAME, "Exit");
			putValue(SHORT_DESCRIPTION, "Click to Exit");
		}

		private static final long serialVersionUID = 6342893156254304365L;

		public void actionPerformed(ActionEvent e) {
			System.exit(0);
		}
	}

	/**
	 * Bound to the small X button drawn over the background, which stands in for a title-bar close
	 * button.
	 */
	private class CloseAction extends AbstractAction {
		public CloseAction() {
			putValue(NAME, "");
			putValue(SHORT_DESCRIPTION, "Click to Exit");
		}

		private static final long serialVersionUID = -1775727720269712155L;

		public void actionPerformed(ActionEvent e) {
			System.exit(0);
		}
	}

	private class MinimizeAction extends AbstractAction {
		public MinimizeAction() {
			putValue(NAME, "");
			putValue(SHORT_DESCRIPTION, "Minimizes this window");
		}

		private static final long serialVersionUID = -265978820956116699L;

		public void actionPerformed(ActionEvent e) {
			// Iconifying through the frame state is the only minimize control left once the frame
			// is undecorated.
			frmAutoDingInGUI.setState(Frame.ICONIFIED);
		}
	}

	private class WriteRegistryAction extends AbstractAction {
		public WriteRegistryAction() {
			putValue(NAME, "Write Registry");
			putValue(SHORT_DESCRIPTION, "Writes info to HKCU>Software>Logmeincallingcard");
		}

		private static final long serialVersionUID = -4611003354718974440L;

		public void actionPerformed(ActionEvent e) {
			try {
				writereg();
			} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e1) {

				e1.printStackTrace();
			}
		}
	}

	private class ReadRegistryAction extends AbstractAction {
		public ReadRegistryAction() {
			putValue(NAME, "Read Registry");
			putValue(SHORT_DESCRIPTION, "Reads info from HKCU>Software>Logmeincallingcard");
		}

		private static final long serialVersionUID = -4388206237458278510L;

		public void actionPerformed(ActionEvent e) {
			try {
				getreg();
			} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e1) {

				e1.printStackTrace();
			}
		}
	}

	private class SaveMacAction extends AbstractAction {
		public SaveMacAction() {
			putValue(NAME, "Save info on Mac");
			putValue(SHORT_DESCRIPTION, "Tries to save the currently typed information to ~/Library/Preferences/AutoDingInGUI.txt");
		}

		public void actionPerformed(ActionEvent e) {
			// Writes the file only on the Mac and otherwise just reports in the status bar.
			if (isMacOs == true) {
				writefile();
			} else {
				statusBar.setText("Not on a mac. No files saved");
			}
		}
	}

	private class ReadMacAction extends AbstractAction {
		public ReadMacAction() {
			putValue(NAME, "Read info on Mac");
			putValue(SHORT_DESCRIPTION, "Reads saved info on Mac from ~/Library/Preferences/AutoDingInGUI.txt");
		}

		public void actionPerformed(ActionEvent e) {
			// Reads the file only on the Mac. Fields are filled in the same order writefile saved
			// them.
			if (isMacOs == true) {
				readfile();
			} else {
				statusBar.setText("Not on a mac. No files read");
			}
		}
	}
}
