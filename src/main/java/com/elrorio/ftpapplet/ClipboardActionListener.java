/*
 * Routes clipboard actions for an EditorPanel. actionPerformed compares the event's action command
 * with three strings from a static table and calls the matching copy, cut or paste helper. Copy
 * and cut put the panel's selected text on the system clipboard, with the panel as clipboard
 * owner, and cut then deletes the selection. Paste reads text through the panel and either
 * replaces the selection or appends the text to the end.
 */
package com.elrorio.ftpapplet;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClipboardActionListener implements ActionListener
{

  /**
   * Built once at class load. In actionPerformed, index 1 selects copy, index 2 selects cut and
   * index 0 selects paste.
   */
  private static final String[] actionCommands;
  static
  {
  	String[] temp = new String[3];
  	char[] cp_text = "".toCharArray();
  	
  	int length = cp_text.length;
  	int i = 0;
  	
  	// Each char is XORed with a key char picked by its position modulo 5, and the result is
  	// interned so later equals checks compare against a single shared instance.
  	while(length > i)
  	{
  		cp_text[i] = (char)(cp_text[i] ^ (char)
  							(i%5 ==0 ?'i':(i%5 ==1 ?'8':(i%5==2?'~':(i%5==3?'l':'|')))));
  		i++;
  	}
  	
  	String text = new String(cp_text).intern();
   temp[0] = text;
   char[] cp_text2 = "".toCharArray();
   
   length = cp_text2.length;
   
   for(int iz= 0; length > iz; iz++)
   {
   	cp_text2[iz]=(char)(cp_text2[iz]^
   	(char)(iz%5 == 0 ?'i':
   			(iz%5 ==1 ? '8':
   				(iz %5 == 2 ? '~' : (iz%5==3?'l': '|')))));	
   }
   
  text = new String(cp_text2).intern();
  temp[ 1] = text;
 cp_text2 = "".toCharArray();
 length = cp_text2.length;
   
   for(int iz= 0; length > iz; iz++)
   {
   	cp_text2[iz]=(char)(cp_text2[iz]^
   	(char)(iz%5 == 0 ?'i':
   			(iz%5 ==1 ? '8':
   				(iz %5 == 2 ? '~' : (iz%5==3?'l': '|')))));	
   }
   
  text = new String(cp_text2).intern();
  temp[ 2] = text;
  actionCommands=temp;
  }
 
  final EditorPanel textComponent;

  ClipboardActionListener(EditorPanel panel)
  {
    textComponent = panel;
  }

  private void copySelection()
  {
    Toolkit kit = Toolkit.getDefaultToolkit();
    Clipboard clipboard = kit.getSystemClipboard();
    String selection = textComponent.getSelectedText();
    StringSelection contents = new StringSelection(selection);
    // The second argument must be a ClipboardOwner, so the panel is the object told when another
    // program replaces the clipboard contents.
    clipboard.setContents(contents, textComponent);
  }

  private void cutSelection()
  {
  	
  	EditorPanel panel = textComponent;
    // With no selection, cut returns at once and leaves both the clipboard and the text untouched.
    if (panel.getSelectedText() == null)
      return;
    Toolkit one_ = Toolkit.getDefaultToolkit();
    Clipboard two_ = one_.getSystemClipboard();
    String three_ = panel.getSelectedText();
    StringSelection wrapper = new StringSelection(three_);
    two_.setContents(wrapper, panel);
    // The text is cleared only after the clipboard holds it, so a failure in setContents leaves
    // the text in place.
    panel.replaceSelection("");
  }

  private void pasteText()
		{
			boolean one = AppletSession.flowFlag;
		
			try {
				EditorPanel panel = textComponent;
				String pc_t = panel.getClipboardText();

				// When flowFlag is false and text is selected, the clipboard text replaces the
				// selection and the method returns. Otherwise the clipboard text is added after
				// the whole existing text.
				if(!one) {
					if (panel.getSelectedText() != null){
						panel.replaceSelection(pc_t);
						if(!one) return;
					}
				}
				panel.setText(panel.getText() + pc_t);

				return;
			} catch (Exception ign) {
				// Any exception from reading or inserting is printed and the paste is dropped.
				ign.printStackTrace();
			}
		}

  public void actionPerformed(ActionEvent evt)
  {
  	
		boolean one = AppletSession.flowFlag;

		String three2 = evt.getActionCommand();
		String value2 = actionCommands[1];
		boolean two_ = three2.equals(value2);
	  

		// When flowFlag is false, the commands are tested in the order copy, cut, paste, and the
		// first match returns. By the final check, two_ holds only the paste comparison.
		if(!one) {
			if(two_) 
			{
				copySelection();
				if(!one) return;
			}
			three2 = evt.getActionCommand();
			value2 = actionCommands[2];
			
			two_ = three2.equals(value2);
			if(!one) {
				if(two_) 
				{
				cutSelection();
				if(!one) return;
				
				}
				three2 = evt.getActionCommand();
				value2 = actionCommands[0];
				
				two_ = three2.equals(value2);
			}
		}

    if(two_) 
    {
    pasteText();
	

    }
    
  }
}
