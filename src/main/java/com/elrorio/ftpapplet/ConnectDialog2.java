/*
 * Modal dialog that shows one localized message above a ButtonPanel and listens to it for both
 * actions and key releases. An action whose source is a KeyActionField starts a TransferThread for
 * the session and closes the dialog. One from a CancelButton only closes it. Releasing Enter sends
 * the key event through the same source check.
 */
package com.elrorio.ftpapplet;

import java.awt.AWTEvent;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ConnectDialog2 extends JDialog implements ActionListener, KeyListener
{
  private AppletSession session;

private JLabel label;

  private JPanel mainPanel;

  private JPanel buttonPanel;
  /**
   * Key passed to session.getString for the label text. It is built once at class load by XORing
   * each char with a key char chosen by position modulo 5.
   */
  private static final String resourceKey; 
  static 
  {
  	char[] c_array = "".toCharArray();
    int length = c_array.length;

    for(int r = 0; length > r; r++)
    {
      c_array[r] = (char) (c_array[r] ^ (char) (r%5 == 0 ? 'R':(r%5== 1 ? 'k':(r%5==2?'!':(r%5==3?'b':'l')))));
      
    }
  	
    String s = new String(c_array).intern();
    resourceKey = s;
  }

  public ConnectDialog2(AppletSession session, JFrame owner, String title)
  {
    super(owner, title, true);
    this.session = session;
    session.registerDialog(this);

    getContentPane().setBackground(session.getBackgroundColor());
    label = new JLabel(session.getString(resourceKey));
    label.setHorizontalAlignment(SwingConstants.CENTER);
    label.setBackground(session.getLabelBackground());
    label.setForeground(session.getLabelForeground());
    mainPanel = new JPanel();
    mainPanel.setBackground(session.getBackgroundColor());
    // A two-row grid: the message goes above the buttons, each in one equal-height cell.
    mainPanel.setLayout(new GridLayout(2, 1));
    buttonPanel = new ButtonPanel(session, this, this);
    mainPanel.add(label);
    mainPanel.add(buttonPanel);
    getContentPane().add(mainPanel);
    // pack sizes the dialog to the preferred size of the grid before it is shown.
    pack();
  }


  public void actionPerformed(ActionEvent evt)
  {
    onAction(evt);
  }

  private void onAction(AWTEvent evt)
  {
		boolean c = AppletSession.flowFlag;
		
		Object object = evt.getSource();
		// The event source alone decides the outcome: KeyActionField confirms, CancelButton
		// cancels, and any other source does nothing.
		boolean close = object instanceof KeyActionField;
		
		if(!c)
			{
				if (close)
				{
					// The thread starts before dispose. Closing the modal window does not stop the
					// transfer, which keeps running on its own thread.
					new TransferThread(session).start();
					dispose();
					if(!c)
						return;
				}
				close = object instanceof CancelButton;
			}
			if(close)
			{
				dispose();
			}
  }


  public void keyPressed(KeyEvent evt)
  {}

  public void keyReleased(KeyEvent evt)
  {
    // Only the Enter release acts; keyPressed and keyTyped are left empty.
    if (evt.getKeyCode() == KeyEvent.VK_ENTER)
      onAction(evt);
  }

  public void keyTyped(KeyEvent evt)
  {}
}
