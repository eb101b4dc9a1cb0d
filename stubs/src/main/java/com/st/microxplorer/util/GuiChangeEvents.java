/* Stand-in for the host program, written from the I2S plug-in's calls: not the host's own code. */
package com.st.microxplorer.util;

/**
* Names of the events that the host fires to the listeners of MxSystem.
*/
public interface GuiChangeEvents {
	String EventGuiUpdateRccFrequencies = "EventGuiUpdateRccFrequencies";
	String EventMcuChangeMode = "EventMcuChangeMode";
	String EventMcuRestorePinOut = "EventMcuRestorePinOut";
	String EventMcuDisableAllPeripherals = "EventMcuDisableAllPeripherals";
}
