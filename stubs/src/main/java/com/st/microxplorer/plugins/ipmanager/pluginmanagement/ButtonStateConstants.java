/* Stand-in for the host program, written from the I2S plug-in's calls: not the host's own code. */
package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

/**
* Marks a plug-in that takes part in the host's button states; the plug-in uses none of them.
*/
public interface ButtonStateConstants {
}
