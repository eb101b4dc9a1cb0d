/* Stand-in for the host program, written from the I2S plug-in's calls: not the host's own code. */
package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.IP;

import java.awt.Component;
import java.util.List;

/**
* The base of an IP's plug-in: the host sets its ip, enables it, shows its UI and its state.
*/
public abstract class IPUIPlugin {
	protected IP ip;
	protected String mState = "";

	public abstract Component getUI();

	public abstract void onEnable();

	public abstract void onDisable();

	public abstract void setConfigurationState();

	public abstract List<String> getDependencyList();

	public IP getIp() {
		return ip;
	}

	public void setIp(IP clIp) {
		ip = clIp;
	}

	public String getState() {
		return mState;
	}

	/**
	 * Asks the host to redraw this instance's state line.
	 */
	public void updateDiagram() {
		MicroXplorer.updateState(this);
	}
}
