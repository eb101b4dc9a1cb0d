/* Stand-in for the host program, written from the I2S plug-in's calls: not the host's own code. */
package com.st.microxplorer.maingui;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.RCCService;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.MainPanel;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
* The host's window: a tab for each plug-in's instance, with its state line, and the host's
* actions on the open project.
*/
public class MicroXplorer implements PropertyChangeListener {
	private static MicroXplorer s_clHost;

	private Mcu m_clMcu;
	private List<IPUIPlugin> m_clPluginList;
	private Map<IPUIPlugin, JLabel> m_clStateLabelMap = new HashMap<IPUIPlugin, JLabel>();
	private JTabbedPane m_clTabbedPane = new JTabbedPane();
	private JFrame m_clFrame = new JFrame("MCU configuration (host stand-in)");

	/** An action of the host's tool bar. */
	private interface Action {
		void run() throws IOException;
	}

	/**
	 * Opens the project file args_[0] (default stubs/project.properties) and shows its plug-ins.
	 */
	public static void main(String[] args_) {
		File clFile = new File(args_.length > 0 ? args_[0] : "stubs/project.properties");
		try {
			List<IPUIPlugin> clPluginList = open(clFile);
			SwingUtilities.invokeLater(() -> new MicroXplorer(clPluginList));
		} catch (IOException | ReflectiveOperationException e) {
			System.err.println("Cannot open " + clFile + ": " + e);
			System.exit(1);
		}
	}

	/**
	 * Opens a project file as the current MCU, then creates and enables the registered plug-in
	 * for each matching instance.
	 */
	public static List<IPUIPlugin> open(File clFile) throws IOException, ReflectiveOperationException {
		Mcu clMcu = new Mcu(clFile);
		MxSystem.setMxMcu(clMcu);
		return IpPluginManagement.createPlugins(clMcu);
	}

	/**
	 * Redraws the state line of the plug-in, when the window is open.
	 */
	public static void updateState(IPUIPlugin clPlugin) {
		if (s_clHost != null) {
			s_clHost.showState(clPlugin);
		}
	}

	private MicroXplorer(List<IPUIPlugin> clPluginList) {
		s_clHost = this;
		m_clMcu = MxSystem.getMxMcu();
		m_clPluginList = clPluginList;
		for (IPUIPlugin clPlugin : clPluginList) {
			m_clStateLabelMap.put(clPlugin, new JLabel());
			m_clTabbedPane.addTab(clPlugin.getIp().getInstanceName(), new JPanel(new BorderLayout()));
		}
		refreshTabs();
		MxSystem.getMxSystem().addPropertyChangeListener(this);
		MxSystem.getMxSystem().setRefreshAction(() -> m_clPluginList.forEach(this::showState));

		JToolBar clToolBar = new JToolBar();
		addAction(clToolBar, "I2S Clock...", this::changeClock);
		addAction(clToolBar, "Mode...", this::changeMode);
		addAction(clToolBar, "Restore Pin-out", m_clMcu::restorePinOut);
		addAction(clToolBar, "Disable All", m_clMcu::disableAllPeripherals);
		addAction(clToolBar, "Save", this::save);

		m_clFrame.add(clToolBar, BorderLayout.NORTH);
		m_clFrame.add(m_clTabbedPane, BorderLayout.CENTER);
		m_clFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		m_clFrame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent clEvent) {
				m_clPluginList.forEach(IPUIPlugin::onDisable);
			}
		});
		m_clFrame.setSize(960, 460);
		m_clFrame.setVisible(true);
	}

	/**
	 * After an event of the MCU or system each tab shows a fresh UI of its plug-in.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent clEvent) {
		refreshTabs();
	}

	private void refreshTabs() {
		for (int iIndex = 0; iIndex < m_clPluginList.size(); iIndex++) {
			IPUIPlugin clPlugin = m_clPluginList.get(iIndex);
			JPanel clTab = (JPanel) m_clTabbedPane.getComponentAt(iIndex);
			clTab.removeAll();
			clTab.add(clPlugin.getUI(), BorderLayout.CENTER);
			clTab.add(m_clStateLabelMap.get(clPlugin), BorderLayout.SOUTH);
			clTab.revalidate();
			clTab.repaint();
			showState(clPlugin);
		}
	}

	private void showState(IPUIPlugin clPlugin) {
		IP clIp = clPlugin.getIp();
		RCCService clRccService = m_clMcu.getRCCService();
		clPlugin.setConfigurationState();
		m_clStateLabelMap.get(clPlugin).setText(clIp.getInstanceName() + "   mode: " + clIp.getMode() + "   clock: "
				+ clRccService.getClockName(clIp.getInstanceName()) + " "
				+ (long) clRccService.getClockFrequency(clIp.getInstanceName()) + " Hz   state: " + clPlugin.getState()
				+ "   dependencies: " + clPlugin.getDependencyList());
	}

	private void addAction(JToolBar clToolBar, String sName, Action clAction) {
		JButton clButton = new JButton(sName);
		clButton.addActionListener(e -> {
			try {
				clAction.run();
			} catch (IOException clException) {
				JOptionPane.showMessageDialog(m_clFrame, clException.toString(), sName, JOptionPane.ERROR_MESSAGE);
			}
		});
		clToolBar.add(clButton);
	}

	private IP getSelectedIp() {
		return m_clPluginList.get(m_clTabbedPane.getSelectedIndex()).getIp();
	}

	private void changeClock() {
		String sName = getSelectedIp().getInstanceName();
		RCCService clRccService = m_clMcu.getRCCService();
		JComboBox<String> clSourceBox = new JComboBox<String>(new RefParameter("ClockSource",
				getSelectedIp().getDescription()).getPossibleValues().toArray(new String[0]));
		clSourceBox.setSelectedItem(clRccService.getClockName(sName));
		JTextField clFrequencyField = new JTextField(String.valueOf((long) clRccService.getClockFrequency(sName)));
		if (JOptionPane.showConfirmDialog(m_clFrame, new Object[] { "Clock source", clSourceBox, "Frequency (Hz)",
				clFrequencyField }, sName + " I2S clock", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
			MxSystem.getMxSystem().updateRccFrequencies(sName, (String) clSourceBox.getSelectedItem(),
					Double.parseDouble(clFrequencyField.getText()));
		}
	}

	private void changeMode() {
		IP clIp = getSelectedIp();
		Object clMode = JOptionPane.showInputDialog(m_clFrame, "Mode of " + clIp.getInstanceName(), "Mode",
				JOptionPane.QUESTION_MESSAGE, null, clIp.getDescription().getProperty("modes").split(","), clIp.getMode());
		if (clMode != null) {
			m_clMcu.changeMode(clIp, (String) clMode);
		}
	}

	private void save() throws IOException {
		for (int iIndex = 0; iIndex < m_clPluginList.size(); iIndex++) {
			Component clUi = ((JPanel) m_clTabbedPane.getComponentAt(iIndex)).getComponent(0);
			if (clUi instanceof MainPanel) {
				((MainPanel) clUi).save();
			}
		}
		m_clMcu.save();
	}
}
