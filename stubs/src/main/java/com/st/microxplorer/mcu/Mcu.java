/* Stand-in for the host program, written from the I2S plug-in's calls: not the host's own code. */
package com.st.microxplorer.mcu;

import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.util.GuiChangeEvents;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
* The MCU of the open project file: its family, IP instances and clocks. Its events reach the
* listeners of MxSystem with the Mcu as source.
*/
public class Mcu implements GuiChangeEvents {
	private File m_clFile;
	private String m_sFamily;
	private List<IP> m_clIpList = new ArrayList<IP>();
	private RCCService m_clRccService = new RCCService();

	/**
	 * Opens a project file: family, instances (comma-separated), and for each instance
	 * mode.INSTANCE, clock.INSTANCE, frequency.INSTANCE (Hz) and INSTANCE.PARAMETER values.
	 */
	public Mcu(File clFile) throws IOException {
		m_clFile = clFile;
		Properties clProject = read();
		m_sFamily = clProject.getProperty("family");
		for (String sInstanceName : clProject.getProperty("instances", "").split(",")) {
			m_clIpList.add(new IP(sInstanceName.trim()));
		}
		load(clProject);
	}

	public String getFamily() {
		return m_sFamily;
	}

	public RCCService getRCCService() {
		return m_clRccService;
	}

	public List<IP> getIps() {
		return m_clIpList;
	}

	public void changeMode(IP clIp, String sMode) {
		clIp.setMode(sMode);
		fire(EventMcuChangeMode, clIp.getInstanceName());
	}

	/**
	 * Reads the project file again into this MCU.
	 */
	public void restorePinOut() throws IOException {
		load(read());
		for (IP clIp : m_clIpList) {
			fire(EventMcuRestorePinOut, clIp.getInstanceName());
		}
	}

	public void disableAllPeripherals() {
		for (IP clIp : m_clIpList) {
			clIp.setMode("Disable");
		}
		fire(EventMcuDisableAllPeripherals, null);
		for (IP clIp : m_clIpList) {
			fire(EventMcuChangeMode, clIp.getInstanceName());
		}
	}

	/**
	 * Writes the project file.
	 */
	public void save() throws IOException {
		Properties clProject = new Properties();
		List<String> clNameList = new ArrayList<String>();
		clProject.setProperty("family", m_sFamily);
		for (IP clIp : m_clIpList) {
			String sName = clIp.getInstanceName();
			clNameList.add(sName);
			clIp.store(clProject);
			clProject.setProperty("clock." + sName, m_clRccService.getClockName(sName));
			clProject.setProperty("frequency." + sName, String.valueOf((long) m_clRccService.getClockFrequency(sName)));
		}
		clProject.setProperty("instances", String.join(",", clNameList));
		try (Writer clWriter = new FileWriter(m_clFile)) {
			clProject.store(clWriter, "MCU project");
		}
	}

	private Properties read() throws IOException {
		Properties clProject = new Properties();
		try (Reader clReader = new FileReader(m_clFile)) {
			clProject.load(clReader);
		}
		return clProject;
	}

	private void load(Properties clProject) {
		for (IP clIp : m_clIpList) {
			String sName = clIp.getInstanceName();
			clIp.load(clProject);
			m_clRccService.setClock(sName, clProject.getProperty("clock." + sName, ""),
					Double.parseDouble(clProject.getProperty("frequency." + sName, "0")));
		}
	}

	private void fire(String sEvent, String sInstanceName) {
		MxSystem.getMxSystem().fireEvent(new PropertyChangeEvent(this, sEvent, sInstanceName, null));
	}
}
