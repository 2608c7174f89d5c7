/*
 * An action labelled "Exit" that closes the frame passed to its constructor by posting a
 * window-closing event to it.
 */
package com.ixrorio.actions;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class ExitAction extends AbstractAction {

  private final JFrame owner;

  public ExitAction(JFrame owner) {
    super("Exit");
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Closes through the frame's own close handler rather than dispose().
    owner.dispatchEvent(new WindowEvent(owner, WindowEvent.WINDOW_CLOSING));
  }

  private static final long serialVersionUID = 1L;
}
