/* Stand-in for the host program, written from the I2S plug-in's calls: not the host's own code. */
package com.st.microxplorer.mxsystem;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.util.GuiChangeEvents;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
* The host's system: the open project's MCU, and the listeners that its events reach.
*/
public class MxSystem implements GuiChangeEvents {
	private static final MxSystem s_clMxSystem = new MxSystem();
	private static Mcu s_clMcu;
	private PropertyChangeSupport m_clSupport = new PropertyChangeSupport(this);
	private Runnable m_clRefreshAction;

	public static MxSystem getMxSystem() {
		return s_clMxSystem;
	}

	public static Mcu getMxMcu() {
		return s_clMcu;
	}

	public static void setMxMcu(Mcu clMcu) {
		s_clMcu = clMcu;
	}

	public void addPropertyChangeListener(PropertyChangeListener clListener) {
		m_clSupport.addPropertyChangeListener(clListener);
	}

	public void removePropertyChangeListener(PropertyChangeListener clListener) {
		m_clSupport.removePropertyChangeListener(clListener);
	}

	public void fireEvent(PropertyChangeEvent clEvent) {
		m_clSupport.firePropertyChange(clEvent);
	}

	/**
	 * Sets the clock source and frequency (Hz) of an instance, then tells the listeners.
	 */
	public void updateRccFrequencies(String sInstanceName, String sClockName, double dFrequency) {
		s_clMcu.getRCCService().setClock(sInstanceName, sClockName, dFrequency);
		fireEvent(new PropertyChangeEvent(this, EventGuiUpdateRccFrequencies, null, null));
	}

	/**
	 * true starts a batch of parameter changes; false ends it, and the host refreshes its state
	 * lines once.
	 */
	public void refreshing(boolean bRefreshing) {
		if (!bRefreshing && m_clRefreshAction != null) {
			m_clRefreshAction.run();
		}
	}

	public void setRefreshAction(Runnable clRefreshAction) {
		m_clRefreshAction = clRefreshAction;
	}
}
