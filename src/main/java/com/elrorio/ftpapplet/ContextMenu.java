/*
 * Builds the file browser's popup menu and keeps each item's enabled state. The four-argument
 * constructor reads per-action permission flags from the AppletSession, choosing the "alt" set
 * when its flag is true, and then calls createItems. createItems adds refresh, delete, rename, new
 * folder and upload in that order, then either a properties item or download and show items.
 * Later, the apply*State methods combine a caller's request with the stored permission. updateText
 * relabels every item built for the current mode. Item clicks return through actionPerformed to
 * the item's own execute.
 */
package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.menu.ShowItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

public class ContextMenu extends JPopupMenu implements ActionListener {

    private AppletSession settings;
    private RefreshTask refreshItem;
    private boolean refreshEnabled = true;
    private ConditionalTask newFolderItem;
    private boolean newFolderEnabled = true;
    protected DeleteItem deleteItem;
    private boolean deleteEnabled = true;
    private RenameItem renameItem;
    private boolean renameEnabled = true;
    private ConnectionAction uploadItem;
    private boolean uploadEnabled = true;
    private DownloadItem downloadItem;
    private boolean downloadEnabled = true;
    private PropertiesItem propertiesItem;
    private boolean propertiesEnabled = true;
    private ShowItem showItem;
    private boolean showEnabled = true;
    private LocalizedText resources;
    private boolean xy = false;
    /**
     * Label keys for the items. Index 0 is download, 1 new folder, 2 rename, 3 properties, 4 show,
     * 5 upload, 6 delete and 7 refresh, as used by createItems and updateText.
     */
    private static final String[] textKeys;

    /**
     * This constructor builds no items, so setRefreshText and the apply*State methods need items
     * that only createItems assigns.
     */
    public ContextMenu(String s, LocalizedText resources, AppletSession conditionalTask) {
        super(s);
        this.resources = resources;
        settings = conditionalTask;
    }

    /**
     * The flag selects the alternate layout. When it is true, the alt permissions are read and a
     * properties item replaces download and show. Properties then follows the alt upload
     * permission, and new folder stays enabled in both layouts.
     */
    public ContextMenu(String s, LocalizedText resources, AppletSession conditionalTask, boolean flag) {
        super(s);
        this.resources = resources;
        settings = conditionalTask;
        xy = flag;
        if (!AppletSession.controlFlag) {
            if (flag) {
                renameEnabled = conditionalTask.isAltRenameEnabled();
                refreshEnabled = conditionalTask.isAltRefreshEnabled();
                deleteEnabled = conditionalTask.isAltDeleteEnabled();
                uploadEnabled = conditionalTask.isAltUploadEnabled();
                propertiesEnabled = uploadEnabled;
                if (!AppletSession.controlFlag) {
                    createItems();
                    return;
                }
            }
            // In the default layout, show and download below both copy the upload permission, so
            // one setting controls all three.
            renameEnabled = conditionalTask.isRenameEnabled();
            refreshEnabled = conditionalTask.isRefreshEnabled();
            deleteEnabled = conditionalTask.isDeleteEnabled();
        }
        uploadEnabled = conditionalTask.isUploadEnabled();
        showEnabled = uploadEnabled;
        downloadEnabled = uploadEnabled;
        createItems();
    }

    /**
     * These setters change only the stored permission. Items already built keep their state until
     * the matching apply*State call uses the new value.
     */
    public void setUploadEnabled(boolean flag) {
        uploadEnabled = flag;
    }

    public void setPropertiesEnabled(boolean flag) {
        propertiesEnabled = flag;
    }

    public void setDownloadEnabled(boolean flag) {
        downloadEnabled = flag;
    }

    public void setShowEnabled(boolean flag) {
        showEnabled = flag;
    }

    public void setRefreshText(String S) {
        refreshItem.setText(S);
    }

    /**
     * Each item gets its label from the LocalizedText passed to the constructor and its enabled
     * state from the permission fields, so those fields must be set before this runs.
     */
    private void createItems() {
        refreshItem = new RefreshTask(this, settings, resources.getText(textKeys[7]), xy);
        refreshItem.setEnabled(refreshEnabled);
        deleteItem = new DeleteItem(this, settings, resources.getText(textKeys[6]), xy);
        deleteItem.setEnabled(deleteEnabled);
        renameItem = new RenameItem(this, settings, resources.getText(textKeys[2]), xy);
        renameItem.setEnabled(renameEnabled);
        newFolderItem = new ConditionalTask(this, settings, resources.getText(textKeys[1]), xy);
        newFolderItem.setEnabled(newFolderEnabled);
        uploadItem = new ConnectionAction(this, settings, resources.getText(textKeys[5]), xy);
        uploadItem.setEnabled(uploadEnabled);
        // Menu order follows these add calls: refresh, delete, rename, new folder, upload, then
        // the mode-specific items.
        add(refreshItem);
        add(deleteItem);
        add(renameItem);
        add(newFolderItem);
        add(uploadItem);
        if (!AppletSession.controlFlag) {
            // In the alternate layout, downloadItem and showItem stay null. applyDownloadState and
            // applyShowState must therefore not be called on such a menu.
            if (xy) {
                propertiesItem = new PropertiesItem(this, settings, resources.getText(textKeys[3]));
                propertiesItem.setEnabled(propertiesEnabled);
                add(propertiesItem);
                if (!AppletSession.controlFlag) {
                    return;
                }
            }
            downloadItem = new DownloadItem(this, settings, resources.getText(textKeys[0]));
            downloadItem.setEnabled(downloadEnabled);
            add(downloadItem);
            showItem = new ShowItem(this, settings, resources.getText(textKeys[4]));
            showItem.setEnabled(showEnabled);
        }
        // Reached only in the default layout, where showItem has just been built and is appended
        // last, after download.
        add(showItem);
    }

    /**
     * Every item that reports to this listener must implement ActionCommand, or the cast throws
     * ClassCastException.
     */
    public void actionPerformed(ActionEvent actionevent) {
        ActionCommand actioncommand = (ActionCommand) actionevent.getSource();
        actioncommand.execute();
    }

    /**
     * These three reset their item to the permission stored at construction, whatever argument is
     * passed.
     */
    public void applyRefreshState(boolean flag) {
        refreshItem.setEnabled(refreshEnabled);
    }

    public void applyNewFolderState(boolean flag) {
        newFolderItem.setEnabled(newFolderEnabled);
    }

    public void applyRenameState(boolean flag) {
        renameItem.setEnabled(renameEnabled);
    }

    /**
     * With controlFlag clear, the item is enabled only when both the request and the stored
     * permission are true. For example, a request of true with deleteEnabled false leaves it
     * disabled. The four methods below follow the same rule.
     */
    public void applyDeleteState(boolean flag) {
        boolean flag1 = AppletSession.controlFlag;
        DeleteItem deleteitem = deleteItem;
        if (!flag1) {
            if (!deleteEnabled)
                flag = false;
        } else
            flag = deleteEnabled;
        deleteitem.setEnabled(flag);
    }

    public void applyUploadState(boolean flag) {
        boolean flag1 = AppletSession.controlFlag;
        ConnectionAction uploaditem = uploadItem;
        if (!flag1) {
            if (!uploadEnabled)
                flag = false;
        } else
            flag = uploadEnabled;
        uploaditem.setEnabled(flag);
    }

    public void applyDownloadState(boolean flag) {
        boolean flag1 = AppletSession.controlFlag;
        DownloadItem downloaditem = downloadItem;
        if (!flag1) {
            if (!downloadEnabled)
                flag = false;
        } else
            flag = downloadEnabled;
        downloaditem.setEnabled(flag);
    }

    public void applyPropertiesState(boolean flag) {
        boolean flag1 = AppletSession.controlFlag;
        PropertiesItem propertiesitem = propertiesItem;
        if (!flag1) {
            if (!propertiesEnabled)
                flag = false;
        } else
            flag = propertiesEnabled;
        propertiesitem.setEnabled(flag);
    }

    public void applyShowState(boolean flag) {
        boolean flag1 = AppletSession.controlFlag;
        ShowItem showitem = showItem;
        if (!flag1) {
            if (!showEnabled)
                flag = false;
        } else
            flag = showEnabled;
        showitem.setEnabled(flag);
    }

    /**
     * Labels are fetched again from the session here, not from the LocalizedText used at
     * construction, so a change of language in the session shows up in the menu.
     */
    protected void updateText() {
        boolean flag = AppletSession.controlFlag;
        refreshItem.setText(settings.getText(textKeys[7]));
        deleteItem.setText(settings.getText(textKeys[6]));
        renameItem.setText(settings.getText(textKeys[2]));
        newFolderItem.setText(settings.getText(textKeys[1]));
        uploadItem.setText(settings.getText(textKeys[5]));
        // In the alternate layout, the method stops after properties because download and show
        // were never built.
        if (!flag) {
            if (xy) {
                propertiesItem.setText(settings.getText(textKeys[3]));
                if (!flag)
                    return;
            }
            downloadItem.setText(settings.getText(textKeys[0]));
        }
        showItem.setText(settings.getText(textKeys[4]));
    }

    // text keys, XOR-decoded
    static {
        // Each of the eight keys is built in the same way. Every character is XOR-ed with a key
        // picked by its position modulo 5 (65, 25, 6, 59, 57), and the result is interned.
        String as[] = new String[8];
        char ac[] = "".toCharArray();
        int i = ac.length;
        for (int j = 0; i > j; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 65;
                    break;

                case 1:
                    key = 25;
                    break;

                case 2:
                    key = 6;
                    break;

                case 3:
                    key = 59;
                    break;

                default:
                    key = 57;
                    break;

            }
            ac[j] = (char) (ac[j] ^ key);
        }

        as[0] = (new String(ac)).intern();
        char ac2[] = "".toCharArray();
        int i1 = ac2.length;
        for (int j1 = 0; i1 > j1; j1++) {
            int key;
            switch (j1 % 5) {
                case 0:
                    key = 65;
                    break;

                case 1:
                    key = 25;
                    break;

                case 2:
                    key = 6;
                    break;

                case 3:
                    key = 59;
                    break;

                default:
                    key = 57;
                    break;

            }
            ac2[j1] = (char) (ac2[j1] ^ key);
        }

        as[1] = (new String(ac2)).intern();
        char ac4[] = "".toCharArray();
        int k2 = ac4.length;
        for (int l2 = 0; k2 > l2; l2++) {
            int key;
            switch (l2 % 5) {
                case 0:
                    key = 65;
                    break;

                case 1:
                    key = 25;
                    break;

                case 2:
                    key = 6;
                    break;

                case 3:
                    key = 59;
                    break;

                default:
                    key = 57;
                    break;

            }
            ac4[l2] = (char) (ac4[l2] ^ key);
        }

        as[2] = (new String(ac4)).intern();
        char ac6[] = "".toCharArray();
        int k3 = ac6.length;
        for (int l3 = 0; k3 > l3; l3++) {
            int key;
            switch (l3 % 5) {
                case 0:
                    key = 65;
                    break;

                case 1:
                    key = 25;
                    break;

                case 2:
                    key = 6;
                    break;

                case 3:
                    key = 59;
                    break;

                default:
                    key = 57;
                    break;

            }
            ac6[l3] = (char) (ac6[l3] ^ key);
        }

        as[3] = (new String(ac6)).intern();
        char ac8[] = "".toCharArray();
        int k4 = ac8.length;
        for (int l4 = 0; k4 > l4; l4++) {
            int key;
            switch (l4 % 5) {
                case 0:
                    key = 65;
                    break;

                case 1:
                    key = 25;
                    break;

                case 2:
                    key = 6;
                    break;

                case 3:
                    key = 59;
                    break;

                default:
                    key = 57;
                    break;

            }
            ac8[l4] = (char) (ac8[l4] ^ key);
        }

        as[4] = (new String(ac8)).intern();
        char ac10[] = "".toCharArray();
        int k5 = ac10.length;
        for (int l5 = 0; k5 > l5; l5++) {
            int key;
            switch (l5 % 5) {
                case 0:
                    key = 65;
                    break;

                case 1:
                    key = 25;
                    break;

                case 2:
                    key = 6;
                    break;

                case 3:
                    key = 59;
                    break;

                default:
                    key = 57;
                    break;

            }
            ac10[l5] = (char) (ac10[l5] ^ key);
        }

        as[5] = (new String(ac10)).intern();
        char ac12[] = "".toCharArray();
        int k6 = ac12.length;
        for (int l6 = 0; k6 > l6; l6++) {
            int key;
            switch (l6 % 5) {
                case 0:
                    key = 65;
                    break;

                case 1:
                    key = 25;
                    break;

                case 2:
                    key = 6;
                    break;

                case 3:
                    key = 59;
                    break;

                default:
                    key = 57;
                    break;

            }
            ac12[l6] = (char) (ac12[l6] ^ key);
        }

        as[6] = (new String(ac12)).intern();
        char ac14[] = "".toCharArray();
        int k7 = ac14.length;
        for (int l7 = 0; k7 > l7; l7++) {
            int key;
            switch (l7 % 5) {
                case 0:
                    key = 65;
                    break;

                case 1:
                    key = 25;
                    break;

                case 2:
                    key = 6;
                    break;

                case 3:
                    key = 59;
                    break;

                default:
                    key = 57;
                    break;

            }
            ac14[l7] = (char) (ac14[l7] ^ key);
        }

        as[7] = (new String(ac14)).intern();
        textKeys = as;
    }
}
