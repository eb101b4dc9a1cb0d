/* Stand-in for the host program, written from the I2S plug-in's calls: not the host's own code. */
package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.RefParameter;

import java.util.ArrayList;
import java.util.List;

/**
* The parameters of an IP in its current mode, and its configuration state.
*/
public class ParamManager {
	private IP m_clIp;
	private List<Parameter> m_clParameterList = new ArrayList<Parameter>();
	private String m_sConfigurationState = "";

	public ParamManager(IP clIp) {
		m_clIp = clIp;
		updateIpParameters();
	}

	public List<Parameter> getIpParameters() {
		return m_clParameterList;
	}

	/**
	 * Rebuilds the parameters from the IP's current mode and values.
	 */
	public void updateIpParameters() {
		m_clParameterList = new ArrayList<Parameter>();
		for (RefParameter clRefParameter : m_clIp.getRefParameters()) {
			m_clParameterList.add(new Parameter(clRefParameter, m_clIp.getParameterValue(clRefParameter)));
		}
	}

	/**
	 * Writes the parameter's value into the IP.
	 */
	public void setParameter(Parameter clParameter) {
		m_clIp.setParameterValue(clParameter.getName(), clParameter.getCurrentValue());
	}

	/**
	 * Writes each parameter's default into the IP.
	 */
	public void restoreDefaultValuesParameters() {
		for (Parameter clParameter : m_clParameterList) {
			m_clIp.setParameterValue(clParameter.getName(), clParameter.getRefParameter().getDefaultValue());
		}
	}

	/**
	 * Sets the state to "Error" when a parameter is invalid, else to "OK".
	 */
	public void setConfigurationState() {
		m_sConfigurationState = "OK";
		for (Parameter clParameter : m_clParameterList) {
			if (!clParameter.getValid()) {
				m_sConfigurationState = "Error";
			}
		}
	}

	public void setConfigurationState(String sState) {
		m_sConfigurationState = sState;
	}

	public String getConfigurationState() {
		return m_sConfigurationState;
	}

	/**
	 * @return the shared components that the IP's description names for its current mode
	 */
	public List<String> fetchSharedComponentsDependency() {
		return m_clIp.getSharedComponents();
	}
}
