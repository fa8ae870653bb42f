/*
 * Runs the OfficeLauncher applet through AppletHost against shell scripts named soffice and
 * Winword.exe that log each launch to launched.txt, then checks that log and the JavaScript calls
 * captured from standard output in page. Settings live under a user.home replaced before each
 * test; selectInSettings fills them before start, and leaving them out makes openDocument ask for
 * a folder. The JavaScriptEventsPrefix and JavaScriptEventsContext page params rename the events.
 */
package com.seldator.OfficeLauncher;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import host.AppletHost;

/**
 * The applet's jobs, through the page host: office programs are scripts that log how they were launched.
 */
public class OfficeLauncherTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static File office, docs, home, launched;
	static ByteArrayOutputStream page = new ByteArrayOutputStream();

	@BeforeClass
	public static void setUpPage() throws Exception {
		office = tmp.newFolder("office");
		docs = tmp.newFolder("docs");
		launched = new File(tmp.getRoot(), "launched.txt");
		for (String name : new String[] {"soffice", "Winword.exe"}) {
			File exe = new File(office, name);
			// Each script appends its own file name and its arguments, e.g. "Winword.exe
			// file:/…/docs/report.doc", to launched.txt.
			Files.write(exe.toPath(), ("#!/bin/sh\necho \"$(basename \"$0\") $*\" >> '" + launched + "'\n").getBytes());
			exe.setExecutable(true);
		}
		System.setOut(new PrintStream(page, true));
	}

	@Before
	public void setUpHome() throws Exception {
		launched.delete();
		home = tmp.newFolder();
		System.setProperty("user.home", home.getPath());
	}

	static void selectInSettings(File path) throws Exception {
		Properties settings = new Properties();
		settings.setProperty("userSelectedPath", path.getPath());
		settings.storeToXML(new FileOutputStream(new File(home, ".officeLauncher.properties")), null);
	}

	static OfficeLauncher start(String... params) throws Exception {
		String[] pageParams = Arrays.copyOf(params, params.length + 1);
		pageParams[params.length] = "codebase=" + docs.toURI();
		return (OfficeLauncher) AppletHost.start(OfficeLauncher.class.getName(), pageParams);
	}

	static void assertLaunched(String program, String document) throws Exception {
		String line = program + " " + new File(docs, document).toURI();
		String log = "";
		// Polls up to 50 times 100 ms, five seconds, since the script's line may land after
		// openDocument returns.
		for (int i = 0; i < 50 && !log.contains(line); i++) {
			Thread.sleep(100);
			log = launched.exists() ? new String(Files.readAllBytes(launched.toPath())) : "";
		}
		assertTrue(log, log.contains(line));
	}

	@Test
	public void startFiresDetectionEvents() throws Exception {
		selectInSettings(office);
		page.reset();
		start("JavaScriptEventsPrefix=ol_", "JavaScriptEventsContext=officeEvents");
		String events = page.toString();
		// The context param names the page object the events are called on, and the prefix goes
		// before each function name.
		int detected = events.indexOf("JS officeEvents.ol_onOfficePathDetected(2)");
		assertTrue(events, detected >= 0 && detected < events.indexOf("JS officeEvents.ol_onLauncherInited(2)"));
	}

	@Test
	public void getDetectedOfficeType() throws Exception {
		selectInSettings(office);
		assertEquals(2.0, start().getDetectedOfficeType(), 0);
	}

	@Test
	public void openDocument() throws Exception {
		selectInSettings(office);
		OfficeLauncher launcher = start("MSOffice.Types.Word=doc,memo");
		assertTrue(launcher.openDocument("report.odt", 3, -1));
		assertLaunched("soffice", "report.odt");
		// A file URI outside the code base, and report.doc with type 2, are both refused when the
		// third argument is -1.
		assertFalse(launcher.openDocument(new File(office, "report.odt").toURI().toString(), 3, -1));
		assertFalse(launcher.openDocument("report.doc", 2, -1));

		String osName = System.getProperty("os.name");
		System.setProperty("os.name", "Windows 10");
		try {
			launcher.start();
			// The empty task returns only after the start-up work that start() left on the event
			// dispatch thread has run, so detection under the faked name is done before any
			// document opens.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			assertTrue(launcher.openDocument("report.doc"));
			assertLaunched("Winword.exe", "report.doc");
			assertTrue(launcher.openDocument("report.memo", 0, -1));
			assertLaunched("Winword.exe", "report.memo");
			// With third argument 0, report.xlsx goes to Winword.exe even though type 2 is given.
			assertTrue(launcher.openDocument("report.xlsx", 2, 0));
			assertLaunched("Winword.exe", "report.xlsx");
		} finally {
			System.setProperty("os.name", osName);
			// officePaths is static and survives each launcher, so it is emptied to keep paths
			// found under the faked OS name out of later tests.
			Arrays.fill(OfficeLauncher.officePaths, null);
		}
	}

	@Test
	public void chooseOfficeFolder() throws Exception {
		final OfficeLauncher launcher = start();
		final boolean[] opened = new boolean[1];
		// openDocument blocks while the folder dialog is open, so it runs on its own thread, and
		// the one-element array carries its result back.
		Thread pageScript = new Thread() {
			public void run() {
				opened[0] = launcher.openDocument("report.odt", 4, -1);
			}
		};
		pageScript.start();
		approveFolderDialog(office);
		pageScript.join(10000);
		assertTrue(opened[0]);
		assertLaunched("soffice", "report.odt");

		Properties saved = new Properties();
		saved.loadFromXML(new FileInputStream(new File(home, ".officeLauncher.properties")));
		assertEquals(office.getAbsolutePath(), saved.getProperty("userSelectedPath"));
		assertEquals(2.0, start().getDetectedOfficeType(), 0);
	}

	static void approveFolderDialog(final File folder) throws Exception {
		// Waits up to 100 times 100 ms for a showing JDialog, expecting the chooser as its first
		// component; selection and approval run on the event dispatch thread.
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof JDialog) {
					final JFileChooser chooser = (JFileChooser) ((JDialog) window).getContentPane().getComponent(0);
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							chooser.setSelectedFile(folder);
							chooser.approveSelection();
						}
					});
					return;
				}
			}
			Thread.sleep(100);
		}
		fail("no folder dialog");
	}
}
