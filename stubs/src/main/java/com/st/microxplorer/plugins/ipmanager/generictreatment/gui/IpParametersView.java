/* Stand-in for the host program, written from the I2S plug-in's calls: not the host's own code. */
package com.st.microxplorer.plugins.ipmanager.generictreatment.gui;

import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParameterProperty;

import java.awt.Color;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
* The rows of an IP's parameters: a combo box over the possible values, shown by their
* comments, or a text field (a value is taken on Enter). Each editor is named after its
* parameter.
*/
public class IpParametersView extends JPanel implements PropertyChangeListener {
	private static final long serialVersionUID = 1L;

	protected ParamManager paramManager;
	private List<ParameterProperty> m_clPropertyList = new ArrayList<ParameterProperty>();

	public IpParametersView(ParamManager clParamManager) {
		super(new GridLayout(0, 2, 8, 4));
		paramManager = clParamManager;
		rebuild();
	}

	public Parameter getParameter(String sName) {
		for (Parameter clParameter : paramManager.getIpParameters()) {
			if (clParameter.getName().equals(sName)) {
				return clParameter;
			}
		}
		return null;
	}

	public ParameterProperty getProperty(Parameter clParameter) {
		for (ParameterProperty clProperty : m_clPropertyList) {
			if (clProperty.getCorrespondingParameter() == clParameter) {
				return clProperty;
			}
		}
		return null;
	}

	@Override
	public void propertyChange(PropertyChangeEvent clEvent) {
		verifyFieldAction((ParameterProperty) clEvent.getSource());
	}

	/**
	 * Writes the edited value into its Parameter and the IP.
	 */
	public void verifyFieldAction(ParameterProperty clParameterProperty) {
		Parameter clParameter = clParameterProperty.getCorrespondingParameter();
		clParameter.setCurrentValue(clParameterProperty.getValue());
		paramManager.setParameter(clParameter);
	}

	/**
	 * Writes every parameter into the IP.
	 */
	public void apply() {
		for (Parameter clParameter : paramManager.getIpParameters()) {
			paramManager.setParameter(clParameter);
		}
	}

	public boolean save() {
		apply();
		return true;
	}

	public boolean restoreDefaultValues() {
		paramManager.restoreDefaultValuesParameters();
		paramManager.updateIpParameters();
		rebuild();
		return true;
	}

	/**
	 * Hook run on the new properties before their rows are made.
	 */
	protected void doSpecificStaffOnPropertiesBeforePopulating(List<ParameterProperty> clParamPropertyList) {
	}

	/**
	 * Makes the rows again from the manager's parameters; an invalid parameter's name shows in
	 * red, one changed due to a dependency in blue.
	 */
	public void rebuild() {
		removeAll();
		m_clPropertyList = new ArrayList<ParameterProperty>();
		for (Parameter clParameter : paramManager.getIpParameters()) {
			m_clPropertyList.add(new ParameterProperty(clParameter, this));
		}
		doSpecificStaffOnPropertiesBeforePopulating(m_clPropertyList);

		for (ParameterProperty clProperty : m_clPropertyList) {
			Parameter clParameter = clProperty.getCorrespondingParameter();
			List<String> clValueList = clParameter.getPossibleValues();
			JComponent clEditor;
			if (clValueList.isEmpty()) {
				JTextField clField = new JTextField(clParameter.getCurrentValue());
				clField.addActionListener(e -> clProperty.setValue(clField.getText()));
				clField.setEditable(clProperty.isEditable());
				clEditor = clField;
			} else {
				JComboBox<String> clBox = new JComboBox<String>();
				for (String sValue : clValueList) {
					clBox.addItem(clParameter.getRefParameter().getComment(sValue));
				}
				clBox.setSelectedIndex(clValueList.indexOf(clParameter.getCurrentValue()));
				clBox.addActionListener(e -> clProperty.setValue(clValueList.get(clBox.getSelectedIndex())));
				clBox.setEnabled(clProperty.isEditable());
				clEditor = clBox;
			}
			clEditor.setName(clProperty.getName());

			JLabel clLabel = new JLabel(clProperty.getName());
			clLabel.setToolTipText(clProperty.getShortDescription());
			if (!clParameter.getValid()) {
				clLabel.setForeground(Color.RED);
			} else if (clProperty.isChangedDueToDependency()) {
				clLabel.setForeground(Color.BLUE);
			}
			add(clLabel);
			add(clEditor);
		}
		revalidate();
		repaint();
	}
}
