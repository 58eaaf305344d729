/*
 * A TransferHandler step that sends a command before the parent's transfer handling and refuses
 * with a TransferException when the server answers negatively. After the parent handling succeeds
 * it completes negotiation on the control connection and then asks for protection level 'P',
 * falling back to 'C' if that is refused.
 */
package com.elrorio.inet.sync;

import com.elrorio.inet.ftp.TransferException;

class TransferModeHandler extends TransferHandler {
   private static final String[] STRINGS;

   static {
      // Both entries are decoded alike: each char is XORed with a key chosen by its index modulo 5
      // (36, 125, 71, 22, 74), then interned.
      String[] strings = new String[2];
      char[] chars = "".toCharArray();
      for (int index = 0; index < chars.length; index++) {
         int key;
         switch (index % 5) {
            case 0:
               key = 36;
               break;
            case 1:
               key = 125;
               break;
            case 2:
               key = 71;
               break;
            case 3:
               key = 22;
               break;
            default:
               key = 74;
               break;
         }
         chars[index] = (char) (chars[index] ^ key);
      }
      strings[0] = new String(chars).intern();
      char[] chars2 = "".toCharArray();
      for (int index = 0; index < chars2.length; index++) {
         int key;
         switch (index % 5) {
            case 0:
               key = 36;
               break;
            case 1:
               key = 125;
               break;
            case 2:
               key = 71;
               break;
            case 3:
               key = 22;
               break;
            default:
               key = 74;
               break;
         }
         chars2[index] = (char) (chars2[index] ^ key);
      }
      strings[1] = new String(chars2).intern();
      STRINGS = strings;
   }

   TransferModeHandler() {
      super(null);
   }

   @Override
   public void handleTransfer(ControlConnection client, String path, String local, String remote) throws TransferException {
      // Sent first, so that the parent's handling only starts once this command has been answered.
      client.sendCommand(STRINGS[1]);

      // a missing reply counts as accepted
      boolean accepted = true;
      if (client.getLastReply() != null && !client.getLastReply().isPositive()) {
         accepted = false;
      }

      // A negative reply stops here, before the parent handling or negotiation runs.
      if (!accepted) {
         throw new TransferException(STRINGS[0]);
      }

      // The parent handles the transfer first, and negotiation is finished only after it returns
      // without error.
      super.handleTransfer(client, path, local, remote);
      client.finishNegotiation();

      try {
         client.setProtectionLevel('P');
      } catch (TransferException e) {
         // If this fallback is refused too, its TransferException propagates to the caller.
         client.setProtectionLevel('C');
      }
   }
}
