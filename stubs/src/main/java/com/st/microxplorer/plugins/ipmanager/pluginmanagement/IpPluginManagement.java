/* Stand-in for the host program, written from the I2S plug-in's calls: not the host's own code. */
package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;

import java.util.ArrayList;
import java.util.List;

/**
* The plug-in registered for the IP instances whose names match a regex.
*/
public class IpPluginManagement {
	private static Class<? extends IPUIPlugin> s_clPluginClass;
	private static String s_sInstanceRegex;

	public static void registerViewForDebug(Class<? extends IPUIPlugin> clPluginClass, String sInstanceRegex) {
		s_clPluginClass = clPluginClass;
		s_sInstanceRegex = sInstanceRegex;
	}

	/**
	 * Creates the registered plug-in for each matching instance of the MCU, sets its ip and
	 * enables it.
	 */
	public static List<IPUIPlugin> createPlugins(Mcu clMcu) throws ReflectiveOperationException {
		List<IPUIPlugin> clPluginList = new ArrayList<IPUIPlugin>();
		for (IP clIp : clMcu.getIps()) {
			if (s_clPluginClass != null && clIp.getInstanceName().matches(s_sInstanceRegex)) {
				IPUIPlugin clPlugin = s_clPluginClass.getDeclaredConstructor().newInstance();
				clPlugin.setIp(clIp);
				clPlugin.onEnable();
				clPluginList.add(clPlugin);
			}
		}
		return clPluginList;
	}
}
