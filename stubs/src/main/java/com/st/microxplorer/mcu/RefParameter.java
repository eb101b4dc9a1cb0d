/* Stand-in for the host program, written from the I2S plug-in's calls: not the host's own code. */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
* The description of one IP parameter: its possible values with their comments, its default
* and whether it is read-only.
*/
public class RefParameter {
	private String m_sName;
	private List<String> m_clValueList = new ArrayList<String>();
	private List<String> m_clCommentList = new ArrayList<String>();
	private String m_sDefaultValue;
	private boolean m_bReadOnly;

	/**
	 * Reads the parameter from an IP description: NAME.values (value:comment pairs split by '|';
	 * none for a free text), NAME.default and NAME.readonly.
	 */
	public RefParameter(String sName, Properties clDescription) {
		m_sName = sName;
		for (String sPair : clDescription.getProperty(sName + ".values", "").split("\\|")) {
			if (!sPair.isEmpty()) {
				String[] sParts = sPair.split(":", 2);
				m_clValueList.add(sParts[0]);
				m_clCommentList.add(sParts[1]);
			}
		}
		m_sDefaultValue = clDescription.getProperty(sName + ".default", "");
		m_bReadOnly = Boolean.parseBoolean(clDescription.getProperty(sName + ".readonly"));
	}

	public String getName() {
		return m_sName;
	}

	public List<String> getPossibleValues() {
		return m_clValueList;
	}

	public String getDefaultValue() {
		return m_sDefaultValue;
	}

	public boolean isReadOnly() {
		return m_bReadOnly;
	}

	/**
	 * @return the comment of the value, or the value itself when it has none
	 */
	public String getComment(String sValue) {
		int iIndex = m_clValueList.indexOf(sValue);
		return (iIndex == -1) ? sValue : m_clCommentList.get(iIndex);
	}
}
