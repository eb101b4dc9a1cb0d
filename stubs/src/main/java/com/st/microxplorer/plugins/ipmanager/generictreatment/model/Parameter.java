/* Stand-in for the host program, written from the I2S plug-in's calls: not the host's own code. */
package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

import com.st.microxplorer.mcu.RefParameter;

import java.util.List;

/**
* One parameter of an IP in its current mode: its value, the value it replaced, and whether it
* is valid.
*/
public class Parameter {
	private RefParameter m_clRefParameter;
	private String m_sCurrentValue;
	private String m_sPreviousValue;
	private boolean m_bValid = true;

	public Parameter(RefParameter clRefParameter, String sValue) {
		m_clRefParameter = clRefParameter;
		m_sCurrentValue = sValue;
		m_sPreviousValue = sValue;
	}

	public RefParameter getRefParameter() {
		return m_clRefParameter;
	}

	public String getName() {
		return m_clRefParameter.getName();
	}

	public String getCurrentValue() {
		return m_sCurrentValue;
	}

	/**
	 * Sets the value; the one it replaces becomes the previous value.
	 */
	public void setCurrentValue(String sValue) {
		m_sPreviousValue = m_sCurrentValue;
		m_sCurrentValue = sValue;
	}

	public String getPreviousValue() {
		return m_sPreviousValue;
	}

	public String getCurrentValueComment() {
		return m_clRefParameter.getComment(m_sCurrentValue);
	}

	public String getPreviousValueComment() {
		return m_clRefParameter.getComment(m_sPreviousValue);
	}

	public List<String> getPossibleValues() {
		return m_clRefParameter.getPossibleValues();
	}

	public boolean getValid() {
		return m_bValid;
	}

	public void setValid(boolean bValid) {
		m_bValid = bValid;
	}
}
