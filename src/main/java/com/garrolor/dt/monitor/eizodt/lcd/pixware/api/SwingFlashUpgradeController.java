/*
 * A Swing panel with one cancel button that a flash upgrade can poll for cancellation. The button
 * stays disabled until setCancelAllowed(true). A click sets a flag that isCancelled reports.
 * Messages are logged and shown in a modal dialog.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.logging.LogHelper;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A Swing based implementation of the {@link FlashUpgradeController} interface.
 * <p>
 * It can be used to cancel an ongoing flash upgrade.
 */
public class SwingFlashUpgradeController extends JPanel implements FlashUpgradeController {

	private static final long serialVersionUID = 1L;

	private final JButton cancelButton;
	private boolean cancelled;

	public SwingFlashUpgradeController() {
		setLayout(new GridBagLayout());
		this.cancelButton = new JButton("Cancel!");
		this.cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The flag is never cleared, so once set it stays true for this panel's lifetime.
				SwingFlashUpgradeController.this.cancelled = true;
			}
		});
		this.cancelButton.setEnabled(false);
		add(this.cancelButton);
	}

	@Override
	public final boolean isCancelled() {
		return this.cancelled;
	}

	@Override
	public final void setCancelAllowed(final boolean cancelAllowed) {
		this.cancelButton.setEnabled(cancelAllowed);
	}

	@Override
	public final void setMessage(final String message) {
		LogHelper.info(this, message);
		// showMessageDialog is modal, so the calling thread blocks until the user closes the
		// dialog. The null parent centres it on the screen.
		JOptionPane.showMessageDialog(null, message);
	}

	@Override
	public final void onManualResetRequired() {
		// Uses setMessage, so this prompt is also logged and blocks until dismissed.
		setMessage("Please switch the monitor off and on again!");
	}
}
