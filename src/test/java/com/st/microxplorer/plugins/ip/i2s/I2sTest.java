package com.st.microxplorer.plugins.ip.i2s;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
* Runs the plug-in as I2s.main joins it: a project file opened by the host, the plug-in created
* for I2S2 and enabled, its panel edited as a user would.
*/
class I2sTest {
	/**
	 * JUnit gives each test its own empty folder, so one test's project file never carries over to
	 * another.
	 */
	@TempDir
	File m_clFolder;
	private List<IPUIPlugin> m_clPluginList = new ArrayList<IPUIPlugin>();
	/**
	 * The instance under test and the container its editors are searched in; tests set both to
	 * look at I2S3, and refetch the container after host events.
	 */
	private IPUIPlugin m_clPlugin;
	private Container m_clUi;

	@AfterEach
	void disable() {
		m_clPluginList.forEach(IPUIPlugin::onDisable);
	}

	/** Opens a project: I2S2 (with the given lines) and I2S3 masters at 96 MHz on the PLL. */
	private void open(String sFamily, String... sI2s2Lines) throws Exception {
		File clFile = new File(m_clFolder, "project.properties");
		// The I2S2 lines go last because Properties keeps the last value of a repeated key, so a
		// line such as frequency.I2S2=73728000 overrides the one above; with no lines the tail is
		// empty.
		Files.writeString(clFile.toPath(), "family=" + sFamily + "\ninstances=I2S2,I2S3\n"
				+ "mode.I2S2=Half_Duplex_Master\nclock.I2S2=I2S_CLOCK_PLL\nfrequency.I2S2=96000000\n"
				+ "mode.I2S3=Half_Duplex_Master\nclock.I2S3=I2S_CLOCK_PLL\nfrequency.I2S3=96000000\n"
				+ "I2S3.AudioFreq=I2S_AUDIOFREQ_44K\nI2S3.DataFormat=I2S_DATAFORMAT_32B\n"
				+ "I2S3.MCLKOutput=I2S_MCLKOUTPUT_ENABLE\nI2S2.AudioFreq=I2S_AUDIOFREQ_48K\n"
				+ String.join("\n", sI2s2Lines));
		// Registration has to come before MicroXplorer.open, which creates the plug-ins through
		// IpPluginManagement.createPlugins.
		IpPluginManagement.registerViewForDebug(I2s.class, "I2S.*");
		m_clPluginList = MicroXplorer.open(clFile);
		// Index 0 is taken as I2S2 and index 1 as I2S3, the order of the instances line.
		m_clPlugin = m_clPluginList.get(0);
		m_clUi = (Container) m_clPlugin.getUI();
	}

	private IP ip() {
		return m_clPlugin.getIp();
	}

	private static Component find(Container clContainer, String sName) {
		return find(clContainer, clChild -> sName.equals(clChild.getName()));
	}

	/**
	 * Searches depth-first in component order: a child is tested before its descendants and the
	 * first match wins. It gives null when nothing matches, which the tests use to check that an
	 * editor is gone.
	 */
	private static Component find(Container clContainer, Predicate<Component> clWanted) {
		for (Component clChild : clContainer.getComponents()) {
			Component clFound = clWanted.test(clChild) ? clChild
					: (clChild instanceof Container) ? find((Container) clChild, clWanted) : null;
			if (clFound != null) {
				return clFound;
			}
		}
		return null;
	}

	/** @return the shown value of a parameter: a combo box's comment or a text field's text */
	private String shown(String sName) {
		Component clEditor = find(m_clUi, sName);
		// The combo box holds comments as items, so this gives what the user reads, such as 48 KHz
		// rather than I2S_AUDIOFREQ_48K.
		return (clEditor instanceof JComboBox) ? (String) ((JComboBox<?>) clEditor).getSelectedItem()
				: ((JTextField) clEditor).getText();
	}

	private String figures() {
		// Gives a single string such as "47.619 KHz / -0.79 %", so one assertion checks both
		// figures.
		return shown("RealAudioFreq") + " / " + shown("ErrorAudioFreq");
	}

	/** A user's edit: picks a combo box's comment, or types into a text field and presses Enter. */
	private List<String> edit(String sName, String sValue) {
		Component clEditor = find(m_clUi, sName);
		// Runs inside closeDialogs because a refused value raises a message dialog, which would
		// block until closed.
		return closeDialogs(() -> {
			// The item is picked by its comment string, matching how the view fills the box;
			// postActionEvent notifies the field's listeners as Enter does.
			if (clEditor instanceof JComboBox) {
				((JComboBox<?>) clEditor).setSelectedItem(sValue);
			} else {
				((JTextField) clEditor).setText(sValue);
				((JTextField) clEditor).postActionEvent();
			}
		});
	}

	/** Runs the action, closing each message dialog that it shows; returns their messages. */
	private static List<String> closeDialogs(Runnable clAction) {
		List<String> clMessageList = new ArrayList<String>();
		// The Swing timer fires on the event dispatch thread every 50 ms while the action runs, so
		// a dialog that blocks the action gets closed and the action can return.
		Timer clTimer = new Timer(50, e -> {
			for (Window clWindow : Window.getWindows()) {
				// Window.getWindows also lists disposed windows; the isShowing check makes each
				// dialog count once.
				if (clWindow instanceof JDialog && clWindow.isShowing()) {
					// A dialog made by JOptionPane has the option pane as the first child of its
					// content pane; the messages here are text.
					clMessageList.add((String) ((JOptionPane) ((JDialog) clWindow).getContentPane().getComponent(0)).getMessage());
					clWindow.dispose();
				}
			}
		});
		clTimer.start();
		clAction.run();
		// Stopped once the action returns, so a dialog raised afterwards is neither closed nor
		// counted.
		clTimer.stop();
		return clMessageList;
	}

	private String state() {
		// Recomputes the state first, as the host does before showing it.
		m_clPlugin.setConfigurationState();
		return m_clPlugin.getState();
	}

	@Test
	void openShowsRealFrequencyAndErrorWithMclkOffAndOn() throws Exception {
		// Unlike I2S3, I2S2 has no MCLKOutput line and keeps the 48 KHz preset written by open.
		open("STM32F4", "I2S2.DataFormat=I2S_DATAFORMAT_16B");
		assertEquals("47.619 KHz / -0.79 %", figures());
		// I2S3, MCLK on and 32-bit: 8.52 is rounded to the divider 9, the error truncated
		m_clPlugin = m_clPluginList.get(1);
		m_clUi = (Container) m_clPlugin.getUI();
		assertEquals("41.666 KHz / -5.3 %", figures());
		assertEquals("OK", state());
	}

	@Test
	void presetFrequencyUpdatesFiguresAndIp() throws Exception {
		open("STM32F4");
		// A reachable preset raises no dialog, and both the preset and the shown real frequency
		// string reach the IP.
		assertEquals(List.of(), edit("AudioFreq", "32 KHz"));
		assertEquals("31.914 KHz / -0.26 %", figures());
		assertEquals("I2S_AUDIOFREQ_32K", ip().getParameterValue(ip().getRefParameter("AudioFreq")));
		assertEquals("31.914 KHz", ip().getParameterValue(ip().getRefParameter("RealAudioFreq")));
	}

	@Test
	void customFrequencyIsCheckedInHz() throws Exception {
		open("STM32F4");
		// After Custom the figures match 44100 Hz, the custom value the rollback test later reads
		// back from the field.
		edit("AudioFreq", "Custom");
		assertEquals("44.117 KHz / 0.03 %", figures());
	}

	@Test
	void dataFormatChangeFollowsCustomFrequency() throws Exception {
		// The custom 48000 gives the same figures as the 48 KHz preset, so the next change comes
		// from the data format alone.
		open("STM32F4", "I2S2.AudioFreq=AudioFreqCustomValue", "I2S2.AudioFreqCustom=48000");
		assertEquals("47.619 KHz / -0.79 %", figures());
		edit("DataFormat", "32 Bits Data on 32 Bits Frame");
		assertEquals("48.387 KHz / 0.8 %", figures());
		assertEquals("I2S_DATAFORMAT_32B", ip().getParameterValue(ip().getRefParameter("DataFormat")));
	}

	@Test
	void unreachableFrequencyShowsErrorThenRollsBackOrTurnsInvalid() throws Exception {
		open("STM32F4");
		// A too-high divider is refused with a message, and the field rolls back to its previous
		// 44100.
		assertEquals(List.of("With this I2S Clock (96.0 MHz), the divider value (3000) is too high to obtain the desired"
				+ " Audio Frequency(500 Hz).\nThe I2S Clock must be lower than (8.184 MHz)."), edit("AudioFreqCustom", "500"));
		assertEquals("44100", shown("AudioFreqCustom"));

		// The clock event makes the plug-in's panel stale, so the UI is fetched again before
		// editing.
		MxSystem.getMxSystem().updateRccFrequencies("I2S2", "I2S_CLOCK_PLL", 1000000);
		m_clUi = (Container) m_clPlugin.getUI();
		assertEquals(List.of("With this I2S Clock (1000.0 KHz), the divider value (0) is too low to obtain the desired"
				+ " Audio Frequency(96.0 KHz).\nThe I2S Clock must be higher than (10.752 MHz)."), edit("AudioFreq", "96 KHz"));
		// This time the refused preset is kept: the figures show dashes and the state turns to
		// Error.
		assertEquals("- Hz / - %", figures());
		assertEquals("Error", state());

		// MCLK on above 16 KHz: the clock and the suggested one pass 2^31 Hz
		MxSystem.getMxSystem().updateRccFrequencies("I2S2", "I2S_CLOCK_PLL", 3e9);
		m_clUi = (Container) m_clPlugin.getUI();
		edit("MCLKOutput", "Enable");
		assertEquals(List.of("With this I2S Clock (3000.0 MHz), the divider value (266) is too high to obtain the desired"
				+ " Audio Frequency(22.0 KHz).\nThe I2S Clock must be lower than (2880.768 MHz)."), edit("AudioFreq", "22 KHz"));
	}

	@Test
	void h7AcceptsDividerZeroAndRefusesOddWithDividerOne() throws Exception {
		open("STM32H7", "frequency.I2S2=73728000", "I2S2.MCLKOutput=I2S_MCLKOUTPUT_ENABLE");
		// 288 KHz from 73.728 MHz with the master clock on gives no error.
		edit("AudioFreqCustom", "288000");
		assertEquals("288.0 KHz / 0.0 %", figures());
		// The 96 KHz preset is refused with its own message, and the box goes back to 48 KHz.
		assertEquals(List.of("Forbidden values : ODD = I2SDIV = 1"), edit("AudioFreq", "96 KHz"));
		assertEquals("48 KHz", shown("AudioFreq"));
		assertEquals(List.of("With this I2S Clock (73.728 MHz), the divider value (288) is too high to obtain the desired"
				+ " Audio Frequency(500 Hz).\nThe I2S Clock must be lower than (65.472 MHz)."), edit("AudioFreqCustom", "500"));
		assertEquals("288000", shown("AudioFreqCustom"));
	}

	@Test
	void dividerRangeEndsOnF4() throws Exception {
		open("STM32F4");
		// 750000 and 5870 Hz are accepted exactly at 96 MHz, while 1000000 and 5860 Hz just beyond
		// them are refused at each end.
		assertEquals(List.of(), edit("AudioFreqCustom", "750000"));
		assertEquals("750.0 KHz / 0.0 %", figures());
		assertEquals(List.of(), edit("AudioFreqCustom", "5870"));
		assertEquals("5.87 KHz / 0.0 %", figures());
		assertEquals(List.of("With this I2S Clock (96.0 MHz), the divider value (1) is too low to obtain the desired"
				+ " Audio Frequency(1000.0 KHz).\nThe I2S Clock must be higher than (112.0 MHz)."), edit("AudioFreqCustom", "1000000"));
		// Without DOTALL, "." stops at the line break, so the pattern consumes "\n.*" explicitly
		// and keeps only the divider phrase of the two-line message.
		assertEquals("divider value (256) is too high",
				edit("AudioFreqCustom", "5860").get(0).replaceAll(".*(divider value \\(\\d+\\) is too \\w+).*\n.*", "$1"));
	}

	@Test
	void clockChangeRealignsReadOnlyClockSourceAndRechecks() throws Exception {
		open("STM32F4");
		// An external 48 MHz clock shows the external value in a disabled ClockSource box, stores
		// it in the IP and recomputes the figures.
		MxSystem.getMxSystem().updateRccFrequencies("I2S2", "I2S_CLOCK_EXTERNAL", 48000000);
		m_clUi = (Container) m_clPlugin.getUI();
		assertEquals("External Clock", shown("ClockSource"));
		assertFalse(find(m_clUi, "ClockSource").isEnabled());
		assertEquals("I2S_CLOCK_EXTERNAL", ip().getParameterValue(ip().getRefParameter("ClockSource")));
		assertEquals("48.387 KHz / 0.8 %", figures());
	}

	@Test
	void hostEventsReloadOnlyThisInstance() throws Exception {
		open("STM32F4");
		edit("AudioFreq", "32 KHz");
		// Restore reads the project file again, dropping the 32 KHz edit.
		MxSystem.getMxMcu().restorePinOut();
		m_clUi = (Container) m_clPlugin.getUI();
		assertEquals("48 KHz", shown("AudioFreq"));
		assertEquals("47.619 KHz / -0.79 %", figures());

		// setMode fires no event, and the following event names I2S3, so I2S2's panel still shows
		// its 48 KHz master editors.
		ip().setMode("Disable");
		MxSystem.getMxMcu().changeMode(m_clPluginList.get(1).getIp(), "Half_Duplex_Slave");
		m_clUi = (Container) m_clPlugin.getUI();
		assertEquals("48 KHz", shown("AudioFreq"));
		// An event for I2S2 itself: as a slave it has no AudioFreq editor and depends on RCC and
		// GPIO.
		MxSystem.getMxMcu().changeMode(ip(), "Half_Duplex_Slave");
		m_clUi = (Container) m_clPlugin.getUI();
		assertNull(find(m_clUi, "AudioFreq"));
		assertEquals("16 Bits Data on 16 Bits Frame", shown("DataFormat"));
		assertEquals(List.of("RCC", "GPIO"), m_clPlugin.getDependencyList());

		// While the plug-in is disabled, a mode event leaves its panel as it was; after onEnable
		// the same event brings the master editors back.
		m_clPlugin.onDisable();
		MxSystem.getMxMcu().changeMode(ip(), "Half_Duplex_Master");
		assertNull(find((Container) m_clPlugin.getUI(), "AudioFreq"));
		m_clPlugin.onEnable();
		MxSystem.getMxMcu().changeMode(ip(), "Half_Duplex_Master");
		m_clUi = (Container) m_clPlugin.getUI();
		assertEquals("48 KHz", shown("AudioFreq"));
	}

	@Test
	void disableAllClearsTheError() throws Exception {
		open("STM32F4");
		// At 1 MHz the 48 KHz preset is unreachable, so the state is Error until disabling all
		// peripherals clears it along with the dependencies.
		MxSystem.getMxSystem().updateRccFrequencies("I2S2", "I2S_CLOCK_PLL", 1000000);
		assertEquals("Error", state());
		MxSystem.getMxMcu().disableAllPeripherals();
		assertEquals("OK", state());
		assertEquals(List.of(), m_clPlugin.getDependencyList());
	}

	@Test
	void restoreDefaultRestoresAndRechecks() throws Exception {
		open("STM32F4");
		// The Restore Default button is found by its text.
		edit("DataFormat", "32 Bits Data on 32 Bits Frame");
		((AbstractButton) find(m_clUi, clChild -> (clChild instanceof AbstractButton)
				&& "Restore Default".equals(((AbstractButton) clChild).getText()))).doClick();
		// The defaults replace both the edit and the project's 48 KHz, in the panel and in the IP.
		assertEquals("8 KHz", shown("AudioFreq"));
		assertEquals("16 Bits Data on 16 Bits Frame", shown("DataFormat"));
		assertEquals("8.0 KHz / 0.0 %", figures());
		assertEquals("I2S_AUDIOFREQ_8K", ip().getParameterValue(ip().getRefParameter("AudioFreq")));
	}
}
