/* Stand-in for the host program, written from the I2S plug-in's calls: not the host's own code. */
package com.st.microxplorer.mcu;

import java.util.HashMap;
import java.util.Map;

/**
* The clock tree of the open project: each IP instance's clock source and frequency.
*/
public class RCCService {
	private Map<String, String> m_clClockNameMap = new HashMap<String, String>();
	private Map<String, Double> m_clClockFrequencyMap = new HashMap<String, Double>();

	/**
	 * @return the clock source value of the instance (e.g. I2S_CLOCK_PLL), or "" when unknown
	 */
	public String getClockName(String sInstanceName) {
		return m_clClockNameMap.getOrDefault(sInstanceName, "");
	}

	/**
	 * @return the clock frequency of the instance in Hz, or 0 when unknown
	 */
	public double getClockFrequency(String sInstanceName) {
		return m_clClockFrequencyMap.getOrDefault(sInstanceName, 0.0);
	}

	public void setClock(String sInstanceName, String sClockName, double dFrequency) {
		m_clClockNameMap.put(sInstanceName, sClockName);
		m_clClockFrequencyMap.put(sInstanceName, dFrequency);
	}
}
