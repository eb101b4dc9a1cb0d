/* Stand-in for the host program, written from the I2S plug-in's calls: not the host's own code. */
package com.st.microxplorer.mcu;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
* One IP instance of the MCU (e.g. I2S2): its description, its mode and the values the project
* gives its parameters.
*/
public class IP {
	private String m_sInstanceName;
	private Properties m_clDescription = new Properties();
	private String m_sMode = "Disable";
	private Map<String, String> m_clValueMap = new HashMap<String, String>();

	/**
	 * Reads the description of the IP, named after the instance less its number (I2S2 reads
	 * I2S.properties).
	 */
	public IP(String sInstanceName) throws IOException {
		m_sInstanceName = sInstanceName;
		try (InputStream clInput = IP.class.getResourceAsStream(sInstanceName.replaceAll("\\d+$", "") + ".properties")) {
			m_clDescription.load(clInput);
		}
	}

	public String getInstanceName() {
		return m_sInstanceName;
	}

	public Properties getDescription() {
		return m_clDescription;
	}

	public String getMode() {
		return m_sMode;
	}

	public void setMode(String sMode) {
		m_sMode = sMode;
	}

	/**
	 * @return the parameters of the current mode
	 */
	public List<RefParameter> getRefParameters() {
		List<RefParameter> clRefParameterList = new ArrayList<RefParameter>();
		for (String sName : getList(m_sMode + ".parameters")) {
			clRefParameterList.add(new RefParameter(sName, m_clDescription));
		}
		return clRefParameterList;
	}

	/**
	 * @return the parameter of the current mode, or null when the IP has no such parameter
	 */
	public RefParameter getRefParameter(String sName) {
		for (RefParameter clRefParameter : getRefParameters()) {
			if (clRefParameter.getName().equals(sName)) {
				return clRefParameter;
			}
		}
		return null;
	}

	/**
	 * @return the value in the project, else the default
	 */
	public String getParameterValue(RefParameter clRefParameter) {
		return m_clValueMap.getOrDefault(clRefParameter.getName(), clRefParameter.getDefaultValue());
	}

	public void setParameterValue(String sName, String sValue) {
		m_clValueMap.put(sName, sValue);
	}

	/**
	 * @return the shared components (e.g. RCC, GPIO) that the current mode needs
	 */
	public List<String> getSharedComponents() {
		return getList(m_sMode + ".shared");
	}

	/**
	 * Reads the instance's mode (mode.INSTANCE) and values (INSTANCE.PARAMETER) from a project.
	 */
	public void load(Properties clProject) {
		m_sMode = clProject.getProperty("mode." + m_sInstanceName, "Disable");
		m_clValueMap.clear();
		for (String sKey : clProject.stringPropertyNames()) {
			if (sKey.startsWith(m_sInstanceName + ".")) {
				m_clValueMap.put(sKey.substring(m_sInstanceName.length() + 1), clProject.getProperty(sKey));
			}
		}
	}

	public void store(Properties clProject) {
		clProject.setProperty("mode." + m_sInstanceName, m_sMode);
		for (Map.Entry<String, String> clEntry : m_clValueMap.entrySet()) {
			clProject.setProperty(m_sInstanceName + "." + clEntry.getKey(), clEntry.getValue());
		}
	}

	private List<String> getList(String sKey) {
		List<String> clList = new ArrayList<String>();
		for (String sItem : m_clDescription.getProperty(sKey, "").split(",")) {
			if (!sItem.isEmpty()) {
				clList.add(sItem);
			}
		}
		return clList;
	}
}
