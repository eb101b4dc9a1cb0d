/* Stand-in for the host program, written from the I2S plug-in's calls: not the host's own code. */
package com.st.microxplorer.plugins.ipmanager.generictreatment.gui;

import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
* A plug-in's panel: its parameters view, with Restore Default and Apply when the IP has
* parameters.
*/
public class MainPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private IpParametersView m_clView;

	public MainPanel(IPUIPlugin clPlugin, ParamManager clParamManager, IpParametersView clView) {
		super(new BorderLayout());
		m_clView = clView;
		add(clView, BorderLayout.NORTH);
		if (!clParamManager.getIpParameters().isEmpty()) {
			JPanel clButtonPanel = new JPanel();
			JButton clRestoreButton = new JButton("Restore Default");
			clRestoreButton.addActionListener(e -> clView.restoreDefaultValues());
			JButton clApplyButton = new JButton("Apply");
			clApplyButton.addActionListener(e -> {
				clView.apply();
				clPlugin.updateDiagram();
			});
			clButtonPanel.add(clRestoreButton);
			clButtonPanel.add(clApplyButton);
			add(clButtonPanel, BorderLayout.SOUTH);
		}
	}

	public boolean save() {
		return m_clView.save();
	}
}
