/*
 * An I2S parameter editor view that sends edits of a few named parameters to I2sManager checks,
 * writes the dependent parameters those checks return back into the ParamManager, and rebuilds the
 * view. Dependent parameters changed by a check are remembered by property name, so the next
 * populate pass flags them as changed due to dependency. Parameter names the manager reports as
 * invalid are marked invalid, and ClockSource is made read-only. A lock flag held during
 * verification makes apply and save do nothing until the updates finish.
 */
package com.st.microxplorer.plugins.ip.i2s.gui;

import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.IpParametersView;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParameterProperty;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class I2sParametersView extends IpParametersView implements I2sConstants {

	private static final long serialVersionUID = -8484660612570171869L;



	private I2sManager m_clI2sManager;
	private ParamManager m_clParameterManager;
	private List<String> m_clParamPropertyNameList;
	/**
	 * True only while verifyFieldAction runs its I2S checks. apply and save test it.
	 */
	private boolean m_bLock;



	public I2sParametersView(ParamManager clParameterManager, I2sManager clI2sManager) {
		super(clParameterManager);
		m_bLock = false;
		m_clParameterManager = clParameterManager;
		// With no IP parameters, the manager and the name list stay null, so the verification and
		// populate hooks skip their I2S steps.
		if (!m_clParameterManager.getIpParameters().isEmpty()) {
			m_clI2sManager = clI2sManager;
			m_clParamPropertyNameList = new ArrayList<String>();

			Parameter clParameter = getParameter("AudioFreq");
			if (clParameter != null) {
				List<Parameter> clUpdateParamList = m_clI2sManager.clockChange(true);

				// With bFirst true, the returned parameters are written but none is recorded as
				// changed by dependency.
				updateParameters(true, clParameter, clUpdateParamList);
			}
		}
	}



	@Override
	public IpParametersView clone() {
		return new I2sParametersView(m_clParameterManager, m_clI2sManager);
	}



	@Override
	public void verifyFieldAction(ParameterProperty clParameterProperty) {
		List<Parameter> clUpdateParamList = null;
		super.verifyFieldAction(clParameterProperty);
		// The lock is set after the superclass check, so any apply or save reached during the
		// manager checks or the rebuild returns without effect.
		m_bLock = true;
		if (m_clI2sManager != null) {
			Parameter clSourceParameter = clParameterProperty.getCorrespondingParameter();
			if (clSourceParameter != null) {
				switch (clSourceParameter.getName()) {
				case "AudioFreqCustom":
				case "AudioFreq":
					clUpdateParamList = m_clI2sManager.verifyValueForAudioFreq(this, clSourceParameter, false);
					break;

				case "DataFormat":
					clUpdateParamList = m_clI2sManager.verifyValueForFrameLength(this, clSourceParameter);
					break;

				case "ClockSource":
					clUpdateParamList = m_clI2sManager.verifyClockSource(this, clSourceParameter, false);
					break;

				default:
					break;
				}
				// This also runs for unlisted parameter names. With a null list it only clears the
				// recorded names and rebuilds.
				updateParameters(false, clSourceParameter, clUpdateParamList);
			}
		}
		m_bLock = false;
	}



	@Override
	public void apply() {
		if (!m_bLock) {
			super.apply();
		}
	}



	@Override
	public boolean save() {
		if (!m_bLock) {
			return super.save();
		}
		// A save attempted while locked reports failure instead of writing.
		return false;
	}



	public boolean restoreDefaultValues() {
		m_clParameterManager.restoreDefaultValuesParameters();
		m_clParameterManager.updateIpParameters();
		// The clock is recomputed with false after the defaults are restored. The returned list is
		// not applied here.
		m_clI2sManager.clockChange(false);

		rebuild();
		return true;
	}



	/**
	 * Called before the properties are populated. The recorded names are consumed and then
	 * cleared, so each dependency flag shows for one rebuild only.
	 */
	protected void doSpecificStaffOnPropertiesBeforePopulating(List<ParameterProperty> clParamPropertyList) {
		if (m_clParamPropertyNameList != null) {
			ParameterProperty clParamProperty;

			for (String clParamPropertyName : m_clParamPropertyNameList) {
				clParamProperty = getParamProperty(clParamPropertyList, clParamPropertyName);
				if (clParamProperty != null) {
					clParamProperty.setChangedDueToDependency(true);
					clParamProperty.updateShortDescription();
				}
			}
			m_clParamPropertyNameList.clear();
		}

		if (m_clI2sManager != null) {
			if (m_clI2sManager.isErrorDetected()) {
				Parameter clParam;
				for (String clParamName : m_clI2sManager.getParamInvalidList()) {
					clParam = getParameter(clParamName);
					if (clParam != null) {
						clParam.setValid(false);
					}
				}
			}
		}

		// ClockSource is forced read-only on every populate whenever the property exists.
		ParameterProperty clParamProperty = getParamProperty(clParamPropertyList, "ClockSource");
		if (clParamProperty != null) {
			clParamProperty.setEditable(false);
		}
	}





	/** Private methods **/

	private void updateParameters(boolean bFirst, Parameter clSourceParameter, List<Parameter> clUpdateParamList) {
		ParameterProperty clParameterProperty = null;

		m_clParamPropertyNameList.clear();
		if (clUpdateParamList != null) {
			// The refreshing(true) and refreshing(false) calls bracket the batch of setParameter
			// calls.
			MxSystem.getMxSystem().refreshing(true);
			for (Parameter clParam : clUpdateParamList) {
				paramManager.setParameter(clParam);
				// The edited parameter is excluded by reference identity, not by name, so only the
				// other affected parameters get flagged.
				if ((!bFirst) && (clParam != clSourceParameter)) {
					clParameterProperty = getProperty(clParam);
					if (clParameterProperty != null) {
						m_clParamPropertyNameList.add(clParameterProperty.getName());
					}
				}
			}
			MxSystem.getMxSystem().refreshing(false);
		}

		// The view is rebuilt even when the list is null, which also drops any stale highlight
		// names.
		rebuild();
	}



	/**
	 * Returns the first property whose name equals sName, or null when the list is null or has no
	 * match.
	 */
	private ParameterProperty getParamProperty(List<ParameterProperty> clParamPropertyList, String sName) {
		ParameterProperty clFoundParamProperty = null;

		ParameterProperty clParamProperty;
		if (clParamPropertyList != null) {
			for (Iterator iterator = clParamPropertyList.iterator(); iterator.hasNext();) {
				clParamProperty = (ParameterProperty) iterator.next();
				if (clParamProperty.getName().equals(sName)) {
					clFoundParamProperty = clParamProperty;
					break;
				}
			}
		}
		return clFoundParamProperty;
	}



	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		ParameterProperty source = (ParameterProperty) evt.getSource();

		// A custom frequency is checked with a null view before the superclass handles the event,
		// and the returned list is discarded.
		if (source.getName().equals("AudioFreqCustom")) {
			m_clI2sManager.verifyValueForAudioFreq(null, source.getCorrespondingParameter(), false);
		}

		super.propertyChange(evt);
	}

}
