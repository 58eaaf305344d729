/*
 * Modal dialog that lets the user pick a directory from a tree and then acts on the choice through
 * the owning AppletSession. In remote mode, the tree's top level lists the session's favorites,
 * and a chosen node changes the session's directory. Otherwise it lists the session's roots,
 * sorted by FileNameComparator, plus a node for the directory named by a system property, and a
 * chosen node goes to selectFile. initComponents builds the label, tree, scroll pane and
 * ButtonPanel on a HIGLayout grid and attaches the dialog listeners. openSelection disposes the
 * dialog before it reads the tree's selection.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.S3FileTransfer;

import cz.autel.dmi.HIGConstraints;
import cz.autel.dmi.HIGLayout;

import java.awt.AWTEvent;
import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class DirectoryChooser extends JDialog {

   /**
    * Class-path name of the title icon used in local mode; alternateIconResource is used in remote
    * mode.
    */
   private static final String iconResource;
   private static final String alternateIconResource;
   private AppletSession owner;
   private boolean remoteMode;
   private JLabel headerLabel;
   private JTree directoryTree;
   private ButtonPanel buttonPanel;
   private ImageIcon titleIcon;
   /**
    * Indexes 1 and 2 are resource keys for the header text in remote and local mode; index 0 names
    * the system property whose value becomes the extra local node.
    */
   private static final String[] strings;

   // decodes the XOR-masked string table
   static {
      String[] values = new String[3];
      char[] chars = "".toCharArray();
      int length = chars.length;

      // Same five-key cycle as the later entries; the first two results go to the icon name fields
      // rather than to the array.
      for(int i = 0; length > i; ++i) {
         char[] target = chars;
         int index = i;
         char current = chars[i];
         byte key;
         switch(i % 5) {
         case 0:
            key = 115;
            break;
         case 1:
            key = 24;
            break;
         case 2:
            key = 13;
            break;
         case 3:
            key = 37;
            break;
         default:
            key = 35;
         }

         target[index] = (char)(current ^ key);
      }

      iconResource = (new String(chars)).intern();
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
            key = 115;
            break;
         case 1:
            key = 24;
            break;
         case 2:
            key = 13;
            break;
         case 3:
            key = 37;
            break;
         default:
            key = 35;
         }

         target[index] = (char)(current ^ key);
      }

      alternateIconResource = (new String(chars)).intern();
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
            key = 115;
            break;
         case 1:
            key = 24;
            break;
         case 2:
            key = 13;
            break;
         case 3:
            key = 37;
            break;
         default:
            key = 35;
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
            key = 115;
            break;
         case 1:
            key = 24;
            break;
         case 2:
            key = 13;
            break;
         case 3:
            key = 37;
            break;
         default:
            key = 35;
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
            key = 115;
            break;
         case 1:
            key = 24;
            break;
         case 2:
            key = 13;
            break;
         case 3:
            key = 37;
            break;
         default:
            key = 35;
         }

         target[index] = (char)(current ^ key);
      }

      values[2] = (new String(chars)).intern();
      strings = values;
   }

   /**
    * The third super argument makes the dialog modal over the given frame. With the flag false, it
    * is centered on the session's parent only when that parent is a JFrame, and it is registered
    * with AppletSession only when the parent is not a JFrame. With the flag true, building and
    * centering are skipped and only registration happens.
    */
   public DirectoryChooser(AppletSession owner, boolean remoteMode, JFrame frame, String title) {
      super(frame, title, true);
      boolean flag = AppletSession.flag;
      this.owner = owner;
      this.remoteMode = remoteMode;
      DirectoryChooser chooser = this;
      if (!flag) {
         chooser.initComponents();
         if (owner.getParent() instanceof JFrame) {
            this.setLocationRelativeTo(owner.getParent());
            if (!flag) {
               return;
            }
         }

         chooser = this;
      }

      AppletSession.registerWindow(chooser);
   }

   private void initComponents() {
      boolean flag = AppletSession.flag;
      this.setBackground(this.owner.getBackgroundColor());
      // Column 2 holds every component; the rc calls below put the header at row 2, the tree at
      // row 4 and the buttons at row 6.
      int[] columns = new int[]{11, 0, 11};
      int[] rows = new int[0];
      HIGLayout layout = new HIGLayout(columns, rows);
      HIGConstraints constraints = new HIGConstraints();
      this.getContentPane().setLayout(layout);
      DirectoryChooser chooser = this;
      header: {
         if (!flag) {
            if (chooser.remoteMode) {
               this.headerLabel = new JLabel(this.owner.getString(strings[1]));
               if (!flag) {
                  break header;
               }
            }

            chooser = this;
         }

         chooser.headerLabel = new JLabel(this.owner.getString(strings[2]));
      }

      this.headerLabel.setForeground(this.owner.getForegroundColor());
      // All three listeners get this dialog as their target; the key listener is also handed to
      // the ButtonPanel and added to the tree below.
      DialogButtonListener buttonListener = new DialogButtonListener(this);
      DialogWindowListener windowListener = new DialogWindowListener(this);
      DialogKeyListener keyListener = new DialogKeyListener(this);
      this.buttonPanel = new ButtonPanel(this.owner, buttonListener, keyListener);
      this.getContentPane().add(this.buttonPanel, constraints.rc(6, 2, ""));
      // Unlabelled root that is hidden by setRootVisible(false), so its children form the tree's
      // visible top level.
      DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
      chooser = this;
      nodes: {
         if (!flag) {
            if (chooser.remoteMode) {
               // Each favorite's toString() becomes a node label; in remote mode these are the
               // only top-level nodes.
               Enumeration favorites = this.owner.getFavorites();

               while(favorites.hasMoreElements()) {
                  rootNode.add(new DirectoryNode(this, favorites.nextElement().toString()));
                  if (flag) {
                     break nodes;
                  }

                  if (flag) {
                     break;
                  }
               }

               if (!flag) {
                  break nodes;
               }
            }

            chooser = this;
         }

         // The enumeration is copied into a list so it can be sorted before any node is added.
         List roots = Collections.list(chooser.owner.getRoots());
         // the roots' comparator is FileNameComparator, named NodeComparator here
         Collections.sort(roots, new FileNameComparator(this));
         Iterator iterator = roots.iterator();
         DirectoryNode node;

         while(true) {
            if (iterator.hasNext()) {
               File file = (File)iterator.next();
               node = new DirectoryNode(this, file);
               // Only nodes built from getRoots are flagged as roots; the extra property-based
               // node is added without the flag.
               node.setRoot(true);
               rootNode.add(node);
               if (flag) {
                  break;
               }

               if (!flag) {
                  continue;
               }
            }

            // With the flag false, this node is appended after all the sorted roots.
            File home = new File(System.getProperty(strings[0]));
            node = new DirectoryNode(this, home);
            break;
         }

         rootNode.add(node);
      }

      SortedTreeModel model = new SortedTreeModel(rootNode, new TreeNodeNameComparator());
      this.directoryTree = new DirectoryTree(this, model);
      // Mode 1 is TreeSelectionModel.SINGLE_TREE_SELECTION, so openSelection sees at most one
      // chosen node.
      this.directoryTree.getSelectionModel().setSelectionMode(1);
      this.directoryTree.setEditable(false);
      this.directoryTree.setRootVisible(false);
      chooser = this;
      icon: {
         if (!flag) {
            if (chooser.remoteMode) {
               // Class.getResource resolves the name against this class and returns null when the
               // resource is missing, and ImageIcon does not accept a null URL.
               this.titleIcon = new ImageIcon(DirectoryChooser.class.getResource(alternateIconResource));
               if (!flag) {
                  break icon;
               }
            }

            chooser = this;
         }

         chooser.titleIcon = new ImageIcon(DirectoryChooser.class.getResource(iconResource));
      }

      TreeIconRenderer renderer = new TreeIconRenderer(this);
      this.directoryTree.setCellRenderer(renderer);
      this.getContentPane().add(this.headerLabel, constraints.rc(2, 2));
      JScrollPane scrollPane = new JScrollPane(this.directoryTree);
      this.getContentPane().add(scrollPane, constraints.rc(4, 2));
      // pack() sizes the dialog from the preferred sizes of the components added so far, so it
      // must follow every add call.
      this.pack();
      this.addWindowListener(windowListener);
      this.directoryTree.addKeyListener(keyListener);
      this.directoryTree.addMouseListener(new DialogMouseListener(this));
   }

   /**
    * Dispatches by source type. With the flag false, a KeyActionField or a JTree source opens the
    * selection, a CancelButton disposes the dialog, and the first match returns; any other source
    * does nothing.
    */
   public void handleEvent(AWTEvent event) {
      boolean flag = AppletSession.flag;
      Object source = event.getSource();
      boolean matched = source instanceof KeyActionField;
      if (!flag) {
         if (matched) {
            this.openSelection();
            if (!flag) {
               return;
            }
         }

         matched = source instanceof CancelButton;
      }

      if (!flag) {
         if (matched) {
            this.dispose();
            if (!flag) {
               return;
            }
         }

         matched = source instanceof JTree;
      }

      if (matched) {
         this.openSelection();
      }

   }

   /**
    * The tree object stays usable after dispose, so its selection can still be read once the
    * dialog is closed.
    */
   private void openSelection() {
      boolean flag = AppletSession.flag;
      this.dispose();
      DefaultMutableTreeNode selected = (DefaultMutableTreeNode)this.directoryTree.getLastSelectedPathComponent();
      // With nothing selected, the dialog just closes.
      if (selected != null) {
         DirectoryChooser chooser = this;
         if (!flag) {
            if (chooser.remoteMode) {
               // The node's toString() serves as the path text in both remote branches.
               String path = selected.toString();
               AppletSession session = this.owner;
               change: {
                  if (!flag) {
                     // A remote session tries S3FileTransfer.setDir, switches remote mode off and
                     // refreshes the view; if that throws, the trace is printed and no directory
                     // change happens. A session that is not remote uses changeDirectory instead.
                     if (session.isRemote()) {
                        try {
                           ((S3FileTransfer)this.owner.getTransfer()).setDir(path);
                           this.owner.setRemoteMode(false);
                           this.owner.refreshView();
                           break change;
                        } catch (Exception e) {
                           e.printStackTrace();
                           if (!flag) {
                              break change;
                           }
                        }
                     }

                     session = this.owner;
                  }

                  session.changeDirectory(path);
               }

               if (!flag) {
                  return;
               }
            }

            chooser = this;
         }

         // In local mode, the node text is wrapped in a File and passed to selectFile.
         chooser.owner.selectFile(new File(selected.toString()));
      }

   }

   /**
    * Because the dialog is modal, super.setVisible(true) blocks until it is closed, so the tree
    * layout below runs only after that. Hiding the dialog returns without a layout.
    */
   @Override
   public void setVisible(boolean visible) {
      if (!AppletSession.flag) {
         super.setVisible(visible);
         if (!visible) {
            return;
         }
      }

      this.directoryTree.doLayout();
   }
}
