/*
 * Routes popup menu actions to TransferController by matching each action command against a table
 * of eight stored names, which the static initializer decodes once. The first matching name picks
 * one controller call and the remaining checks are skipped. A command that matches no name does
 * nothing.
 */
package com.elrorio.ftpapplet.console;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PopupActionListener implements ActionListener
{
   final TransferController controller;
   
   /**
    * actionPerformed fixes the meaning of each index: 0 remove item, 1 queue selection, 2 start
    * item, 3 delete selection. Indexes 4 and 6 transfer the selection with false and true, and 5
    * and 7 transfer the single item with false and true.
    */
   private static final String[] commandNames;
   static
   {
      String[] names = {"", "", "", "", "", "", "", ""};
      
      for (int k = 0; k < names.length; k++)
      {
         names[k] = decode(names[k]);
      }
      
      commandNames = names;
   }
   final PopupMenu popupMenu;
   
   PopupActionListener(PopupMenu popup, TransferController controller)
   {
      popupMenu = popup;
      this.controller = controller;
   }

   // Reverses the XOR masking of the stored command names
   private static String decode(String value)
   {
      char[] chars = value.toCharArray();
      
      for (int i = 0; i < chars.length; i++)
      {
         int key;
         
         // The key cycles through five values by position, so character 7 (7 % 5 = 2) is XORed
         // with 127. XOR with the same key again restores the input.
         switch (i % 5)
         {
            case 0:
               key = 127;
               break;
            case 1:
               key = 52;
               break;
            case 2:
               key = 127;
               break;
            case 3:
               key = 88;
               break;
            default:
               key = 37;
               break;
         }
         
         chars[i] = (char) (chars[i] ^ key);
      }
      
      // Interning returns the shared instance for equal strings, but matching in actionPerformed
      // still uses equals.
      return new String(chars).intern();
   }

   @Override
   public void actionPerformed(ActionEvent ev)
   {
      String cmd = ev.getActionCommand();
      boolean flag = cmd.equals(commandNames[2]);
      
      if (flag)
      {
         controller.startItem();
         return;
      }
      
      flag = cmd.equals(commandNames[1]);
      
      if (flag)
      {
         controller.queueSelection();
         return;
      }
      
      flag = cmd.equals(commandNames[7]);
      
      if (flag)
      {
         controller.transferSingle(true);
         return;
      }
      
      flag = cmd.equals(commandNames[6]);
      
      if (flag)
      {
         controller.transferSelection(true);
         return;
      }
      
      flag = cmd.equals(commandNames[5]);
      
      if (flag)
      {
         controller.transferSingle(false);
         return;
      }
      
      flag = cmd.equals(commandNames[4]);
      
      if (flag)
      {
         controller.transferSelection(false);
         return;
      }
      
      flag = cmd.equals(commandNames[0]);
      
      if (flag)
      {
         controller.removeItem();
         return;
      }
      
      flag = cmd.equals(commandNames[3]);
      
      if (flag)
      {
         controller.deleteSelected();
      }
   }

}
