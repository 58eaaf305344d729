/*
 * Swaps the clicked JButton's icon between two SortArrowIcon instances on each click, showing
 * onIcon on the first click, by counting clicks and testing their parity.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

final class IconToggleListener implements ActionListener {

   /**
    * Odd counts show onIcon and even counts show offIcon. If the count overflows to a negative
    * value, Java's % keeps the sign, and the != 0 test still treats odd values as odd.
    */
   int clickCount = 0;
   SortArrowIcon offIcon = new SortArrowIcon(0);
   SortArrowIcon onIcon = new SortArrowIcon(1);


   public void actionPerformed(ActionEvent event) {
      boolean flag = AppletSession.flag;
      JButton source = (JButton)event.getSource();
      ++this.clickCount;
      if (!flag) {
         if (this.clickCount % 2 != 0) {
            source.setIcon(this.onIcon);
            return;
         }

         source.setIcon(this.offIcon);
      }

      if (!flag) {
         return;
      }

      source.setIcon(this.onIcon);
   }
}
