/*
 * Handles the confirm action of a login form. It reads the remember checkbox, the user field and
 * the password field, may authenticate them through SettingsFlags, and picks a starting directory
 * and a mode string. It then passes the remember setting, the credentials and the mode to
 * CredentialStore.save, refreshes the owner frame's session, and navigates that session to a
 * remote path built from the session home. The static SettingsFlags.remember field is written
 * early in the call and read back near the end, so its value decides whether the chosen directory
 * or the root is opened.
 */
package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.credentials.CredentialStore;
import com.elrorio.ftpapplet.input.LocalPath;
import com.elrorio.ftpapplet.input.RemotePath;
import com.elrorio.ftpapplet.settings.AuthResult;
import com.elrorio.ftpapplet.settings.Credentials;
import com.elrorio.ftpapplet.settings.PathPair;
import com.elrorio.ftpapplet.SettingsFlags;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;

class ConnectAction implements ActionListener {

   final JCheckBox rememberBox;
   final JTextField userField;
   final JPasswordField passwordField;
   final FtpClientFrame owner;
   /**
    * Filled once by the static initializer. Indexes 0 and 1 are resource keys for the failure
    * dialog's message and title, index 3 is a UIManager icon key, and indexes 4 and 2 are the
    * default and post-login mode values handed to CredentialStore.save.
    */
   private static final String[] strings;

   // decodes the XOR-masked string table
   static {
      String[] values = new String[5];
      char[] chars = "".toCharArray();
      int length = chars.length;

      // Each character is XORed with one of five fixed keys chosen by its position modulo 5, so
      // positions 0, 5 and 10 share a key; every entry below uses the same cycle.
      for(int i = 0; length > i; ++i) {
         char[] target = chars;
         int index = i;
         char current = chars[i];
         byte key;
         switch(i % 5) {
         case 0:
            key = 91;
            break;
         case 1:
            key = 4;
            break;
         case 2:
            key = 82;
            break;
         case 3:
            key = 96;
            break;
         default:
            key = 46;
         }

         target[index] = (char)(current ^ key);
      }

      values[0] = (new String(chars)).intern();
      length = chars.length;
      chars = "".toCharArray();
      length = chars.length;

      for(int i = 0; length > i; ++i) {
         char[] target = chars;
         int index = i;
         char current = chars[i];
         byte key;
         switch(i % 5) {
         case 0:
            key = 91;
            break;
         case 1:
            key = 4;
            break;
         case 2:
            key = 82;
            break;
         case 3:
            key = 96;
            break;
         default:
            key = 46;
         }

         target[index] = (char)(current ^ key);
      }

      values[1] = (new String(chars)).intern();
      length = chars.length;
      chars = "".toCharArray();
      length = chars.length;

      for(int i = 0; length > i; ++i) {
         char[] target = chars;
         int index = i;
         char current = chars[i];
         byte key;
         switch(i % 5) {
         case 0:
            key = 91;
            break;
         case 1:
            key = 4;
            break;
         case 2:
            key = 82;
            break;
         case 3:
            key = 96;
            break;
         default:
            key = 46;
         }

         target[index] = (char)(current ^ key);
      }

      values[2] = (new String(chars)).intern();
      length = chars.length;
      chars = "".toCharArray();
      length = chars.length;

      for(int i = 0; length > i; ++i) {
         char[] target = chars;
         int index = i;
         char current = chars[i];
         byte key;
         switch(i % 5) {
         case 0:
            key = 91;
            break;
         case 1:
            key = 4;
            break;
         case 2:
            key = 82;
            break;
         case 3:
            key = 96;
            break;
         default:
            key = 46;
         }

         target[index] = (char)(current ^ key);
      }

      values[3] = (new String(chars)).intern();
      length = chars.length;
      chars = "".toCharArray();
      length = chars.length;

      for(int i = 0; length > i; ++i) {
         char[] target = chars;
         int index = i;
         char current = chars[i];
         byte key;
         switch(i % 5) {
         case 0:
            key = 91;
            break;
         case 1:
            key = 4;
            break;
         case 2:
            key = 82;
            break;
         case 3:
            key = 96;
            break;
         default:
            key = 46;
         }

         target[index] = (char)(current ^ key);
      }

      values[4] = (new String(chars)).intern();
      strings = values;
   }

   ConnectAction(FtpClientFrame owner, JCheckBox rememberBox, JTextField userField, JPasswordField passwordField) {
      this.owner = owner;
      this.rememberBox = rememberBox;
      this.userField = userField;
      this.passwordField = passwordField;
   }

   public void actionPerformed(ActionEvent event) {
      // Local copy of the shared static flag; every branch below tests this copy, so a change to
      // the static during the call has no effect here.
      boolean flag = AppletSession.flag;
      String mode = strings[4];
      boolean selected = this.rememberBox.isSelected();
      File directory;
      if (!flag) {
         if (selected) {
            // The password char array is copied into a String so it can go into the Credentials
            // object.
            AuthResult result = SettingsFlags.authenticate(new Credentials(this.userField.getText(), new String(this.passwordField.getPassword())));
            AuthResult checked = result;
            if (!flag) {
               if (!checked.isValid()) {
                  // Message type 0 is JOptionPane.ERROR_MESSAGE, and the dialog is modal, so the
                  // lines after it run only once the user dismisses it.
                  JOptionPane.showMessageDialog(FtpClientFrame.getSession(this.owner).getParent(), FtpClientFrame.getSession(this.owner).getString(strings[0]), FtpClientFrame.getSession(this.owner).getString(strings[1]), 0, UIManager.getIcon(strings[3]));
                  // A failed login is not remembered, so the later save records false and the
                  // navigation step skips the authenticated directory.
                  SettingsFlags.remember = false;
                  directory = LocalPath.getRoot();
               } else {
                  checked = result;
                  directory = checked.getDirectory();
                  mode = strings[2];
               }
            } else {
               directory = checked.getDirectory();
               mode = strings[2];
            }
         } else {
            boolean remember = false;
            SettingsFlags.remember = remember;
            directory = LocalPath.getRoot();
         }
      } else {
         // When the flag is set, the checkbox state is stored as it is, without authenticating.
         SettingsFlags.remember = selected;
         directory = LocalPath.getRoot();
      }

      try {
         // Runs after a failed login too; in that case remember is false and mode still holds
         // strings[4].
         CredentialStore.save(SettingsFlags.remember, this.userField.getText(), new String(this.passwordField.getPassword()), mode);
         // The session is refreshed before getSession is read again, so the paths below use the
         // refreshed session's home.
         FtpClientFrame.refreshSession(this.owner);
         RemotePath rootPath = new RemotePath(FtpClientFrame.getSession(this.owner).getHome(), LocalPath.getRoot());
         // Only the first member of the pair, home plus the chosen directory, is ever navigated
         // to; rootPath is used directly for the fallback.
         PathPair paths = new PathPair(new RemotePath(FtpClientFrame.getSession(this.owner).getHome(), directory), rootPath);
         // With the flag false, remember true opens the chosen directory and returns, while
         // remember false breaks out and falls through to open the root. With the flag true, both
         // tests are skipped and only the root is opened.
         navigation: {
            if (!flag) {
               if (!SettingsFlags.remember) {
                  break navigation;
               }

               FtpClientFrame.getSession(this.owner).navigate(paths.getFirst(), true);
            }

            if (!flag) {
               return;
            }
         }

         FtpClientFrame.getSession(this.owner).navigate(rootPath, true);
      } catch (Exception e) {
         // A failure while saving or navigating is printed and swallowed, so the form shows no
         // error and the session may stay where it was.
         e.printStackTrace();
      }

   }
}
