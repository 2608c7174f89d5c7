package com.ixrorio.actions;

import com.ixrorio.browser.Utils;
import com.ixrorio.resources.ResourceLoader;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public class AboutDialog extends JDialog {

  public AboutDialog(Frame parent) {
    super(parent, "About IxroRio Browser", true);

    initContent();
    initKeyStroke();

    setResizable(false);
    pack();
    // Only the width is overridden; the height stays what pack computed from the stacked labels,
    // so adding rows still makes the dialog taller.
    setSize(250, getHeight());

    setLocationRelativeTo(parent);

    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
  }

  private void initContent() {
    JLabel logo = new JLabel();
    logo.setIcon(ResourceLoader.loadIcon("logo_trans.png"));

    JLabel product = new JLabel("IxroRio Browser");

    JLabel version = new JLabel("Version " +
        Utils.getScriptBrowserSettings().getBuildVersion());

    int year = Calendar.getInstance().get(Calendar.YEAR);
    JLabel copyright = new JLabel(" " + year + " Example Corp");

    JLabel rights = new JLabel("All rights reserved.");


    logo.setAlignmentX(Component.CENTER_ALIGNMENT);

    product.setAlignmentX(Component.CENTER_ALIGNMENT);
    Font f = product.getFont();
    product.setFont(f.deriveFont(Font.BOLD, 12.0F));

    version.setAlignmentX(Component.CENTER_ALIGNMENT);
    copyright.setAlignmentX(Component.CENTER_ALIGNMENT);
    rights.setAlignmentX(Component.CENTER_ALIGNMENT);

    JPanel aboutPanel = new JPanel();
    aboutPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
    aboutPanel.setLayout(new BoxLayout(aboutPanel, BoxLayout.Y_AXIS));

    aboutPanel.add(logo);
    aboutPanel.add(Box.createVerticalStrut(16));
    aboutPanel.add(product);
    aboutPanel.add(Box.createVerticalStrut(8));
    aboutPanel.add(version);
    aboutPanel.add(Box.createVerticalStrut(8));
    aboutPanel.add(copyright);
    aboutPanel.add(rights);

    setContentPane(aboutPanel);
  }

  private void initKeyStroke() {
    // This listener fires only when the dialog window itself has key focus; the input-map binding
    // below also covers Escape while any child component holds focus.
    addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ev) {
        if (ev.getKeyCode() == KeyEvent.VK_ESCAPE) {
          dispose();
        }
      }
    });

    JRootPane rootPane = getRootPane();
    KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
    rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, "ESCAPE");
    rootPane.getActionMap().put("ESCAPE", new AbstractAction() {
      public void actionPerformed(ActionEvent ev) {
        dispose();
      }
    });
  }

}
