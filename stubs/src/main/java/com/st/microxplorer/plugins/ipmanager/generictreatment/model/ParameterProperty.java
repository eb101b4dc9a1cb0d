/* Stand-in for the host program, written from the I2S plug-in's calls: not the host's own code. */
package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
* One row of a parameters view for one Parameter. A user's edit sets its value and tells the
* view; the Parameter takes the value only when the view verifies it.
*/
public class ParameterProperty {
	private Parameter m_clParameter;
	private String m_sValue;
	private boolean m_bEditable;
	private boolean m_bChangedDueToDependency;
	private String m_sShortDescription;
	private PropertyChangeSupport m_clSupport = new PropertyChangeSupport(this);

	public ParameterProperty(Parameter clParameter, PropertyChangeListener clView) {
		m_clParameter = clParameter;
		m_sValue = clParameter.getCurrentValue();
		m_bEditable = !clParameter.getRefParameter().isReadOnly();
		m_clSupport.addPropertyChangeListener(clView);
		updateShortDescription();
	}

	public String getName() {
		return m_clParameter.getName();
	}

	public Parameter getCorrespondingParameter() {
		return m_clParameter;
	}

	public String getValue() {
		return m_sValue;
	}

	/**
	 * A user's edit: takes the value and tells the view.
	 */
	public void setValue(String sValue) {
		String sOldValue = m_sValue;
		m_sValue = sValue;
		m_clSupport.firePropertyChange(getName(), sOldValue, sValue);
	}

	public boolean isEditable() {
		return m_bEditable;
	}

	public void setEditable(boolean bEditable) {
		m_bEditable = bEditable;
	}

	public boolean isChangedDueToDependency() {
		return m_bChangedDueToDependency;
	}

	public void setChangedDueToDependency(boolean bChanged) {
		m_bChangedDueToDependency = bChanged;
	}

	public String getShortDescription() {
		return m_sShortDescription;
	}

	public void updateShortDescription() {
		m_sShortDescription = getName() + (m_bChangedDueToDependency ? ": value changed due to a dependency" : "");
	}
}
