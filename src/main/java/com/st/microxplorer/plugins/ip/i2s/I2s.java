package com.st.microxplorer.plugins.ip.i2s;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ip.i2s.gui.I2sManager;
import com.st.microxplorer.plugins.ip.i2s.gui.I2sParametersView;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.MainPanel;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.ButtonStateConstants;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;
import com.st.microxplorer.util.GuiChangeEvents;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
* This class is the main plugin controller
*
*/
public class I2s extends IPUIPlugin implements ButtonStateConstants,
	PropertyChangeListener,GuiChangeEvents
{
  // Plugin main panel
  private MainPanel m_clMainPanel = null;
  // Parameters and gui manager
  private ParamManager m_clParamManager = null;
  private I2sManager m_clI2sManager = null;


  public I2s() {
  	super();
  }

  /**
  * Implement method to provide a place to build the widget for the GUI.
  */
	@Override
	public Component getUI() {
    // Builds a new panel on each call from the managers made in onEnable, so onEnable must run
    // first or both arguments are null.
    m_clMainPanel = new MainPanel(this,
										  									m_clParamManager,
							  		  										new I2sParametersView(
							  		 											m_clParamManager,m_clI2sManager));
    return m_clMainPanel;
	}

	/** This method is called to release component
   */
	@Override
	public void onDisable() {
		// remove the property change listener
  	MxSystem.getMxSystem().removePropertyChangeListener(this);
  }


	/** This method is called to be ready to manage an Ip
   */
	@Override
	public void onEnable() {
		// Only the first enable creates the managers; later calls keep the existing managers.
		if (m_clParamManager == null) {
			m_clParamManager = new ParamManager(ip);
			m_clI2sManager = new I2sManager(ip,m_clParamManager);
		}

		// add property change listener, again after each onDisable removed it
		MxSystem.getMxSystem().addPropertyChangeListener(this);
  }


	/** This method is called when plugin receives an event
   */
	// Methods of PropertyChangeListener interface
	@Override
  public void propertyChange(PropertyChangeEvent clEvent) {
  	String sOldValue;
  	// receive only events from MCU or system
  	if (m_clParamManager!=null && (clEvent.getSource() instanceof Mcu ||
				clEvent.getSource() instanceof MxSystem)) {
	    // Events that arrive before onEnable, or from any other source, are ignored.
	    switch (clEvent.getPropertyName()) {
	    case "EventGuiUpdateRccFrequencies":
	    	m_clI2sManager.clockChange(false);
	    	break;

      case "EventMcuDisableAllPeripherals":
        // clear the array of invalid parameters for all widgets modified by the
				// manager.
        m_clI2sManager.clearParamInvalidList();
      break;

      case "EventMcuRestorePinOut":
        // The old value must be a String naming the instance; anything else throws a
        // ClassCastException, and null throws on equals.
        sOldValue = (String)clEvent.getOldValue();
        if (sOldValue.equals(ip.getInstanceName())) {
        	// Update the Parameters for the mode.
					m_clParamManager.updateIpParameters();
					// clear the array of invalid parameters for all widgets modified by the
					// manager.
					m_clI2sManager.clearParamInvalidList();
					// Clock values are recomputed only after the parameters are reloaded and the
					// invalid list is cleared.
					m_clI2sManager.clockChange(false);

					// don't forget to refresh the graphic diagram
        	super.updateDiagram();
        }
      break;
      case "EventMcuChangeMode":
        sOldValue = (String)clEvent.getOldValue();
        // Same steps as a pin-out restore, and only when the mode change concerns this instance.
        if (sOldValue.equals(ip.getInstanceName())) {
        	// Update the Parameters for the mode.
					m_clParamManager.updateIpParameters();
          // clear the array of invalid parameters for all widgets modified by the
      		// manager.
      		m_clI2sManager.clearParamInvalidList();
   				m_clI2sManager.clockChange(false);

        	// don't forget to refresh the graphic diagram
          super.updateDiagram();
        }
      break;

      default:
        break;
	    }
  	}
  }

	/**
   * Main to run plugin individually.
   * @param args_ command line arguments passed to the application
   */
	public static void main(String[] args_) {
		//To debug a plugin, use this main : the first argument is the plugin's class
		//the second argument is a regex to filter the ip  for which you want show the plugin
		IpPluginManagement.registerViewForDebug(I2s.class, "I2S.*");

		// The debug view is registered before the application starts.
		MicroXplorer.main(args_);
	}

	@Override
	public void setConfigurationState() {
		// Before onEnable nothing is set and mState keeps its value; an error from the I2S manager
		// overrides the computed state.
		if (m_clParamManager != null) {
			if(m_clI2sManager != null && m_clI2sManager.isErrorDetected()) {
				m_clParamManager.setConfigurationState("Error");
			} else {
				m_clParamManager.setConfigurationState();	
			}
			mState = m_clParamManager.getConfigurationState();
		}	
	}

  @Override
  public List<String> getDependencyList() {
    // Needs onEnable to have run, since m_clParamManager is null until then.
    return m_clParamManager.fetchSharedComponentsDependency();
  }
}
