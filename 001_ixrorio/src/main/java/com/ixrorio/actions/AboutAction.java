/*
 * Opens a new modal about dialog owned by the given frame each time the action fires; the menu
 * label comes from the superclass constructor.
 */
package com.ixrorio.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class AboutAction extends AbstractAction {

  private final JFrame owner;

  public AboutAction(JFrame owner) {
    super("About Ixrorio Browser");
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    new AboutDialog(owner).setVisible(true);
  }

  private static final long serialVersionUID = 1L;
}
