package com.elrorio.ftpapplet.console;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The transfer lists' popup menu: stop, transfer again (resuming or from the start) and
 * remove, for the row clicked or for the selected rows; {@link TransferController#showPopup}
 * enables the items that apply and a line sums up the selection. Its items are carried out
 * by a {@link PopupActionListener}, which tells them apart by its command names.
 */
public class PopupMenu extends JPopupMenu {

    private final JLabel summary = new JLabel();
    private final JMenuItem startItem = new JMenuItem("Stop");
    private final JMenuItem resumeItem = new JMenuItem("Resume");
    private final JMenuItem retryItem = new JMenuItem("Transfer again");
    private final JMenuItem removeItem = new JMenuItem("Remove");
    private final JMenuItem queueSelection = new JMenuItem("Stop selected");
    private final JMenuItem resumeSelection = new JMenuItem("Resume selected");
    private final JMenuItem retrySelection = new JMenuItem("Transfer selected again");
    private final JMenuItem deleteSelection = new JMenuItem("Remove selected");

    public PopupMenu(TransferController controller) {
        PopupActionListener listener = new PopupActionListener(this, controller);
        // The summary line comes first, above a separator, and triggers no action.
        add(summary);
        addSeparator();
        // A null entry puts a separator between the clicked-row items and the selection items.
        JMenuItem[] items = {startItem, resumeItem, retryItem, removeItem, null,
                queueSelection, resumeSelection, retrySelection, deleteSelection};
        for (JMenuItem item : items) {
            if (item == null) {
                addSeparator();
            } else {
                // One listener serves every item. A command name defaults to the item's text, so
                // changing a text changes its command.
                item.addActionListener(listener);
                add(item);
            }
        }
    }

    public void setStartItemEnabled(boolean enabled) {
        startItem.setEnabled(enabled);
    }

    /**
     * Resume and Transfer again always share one enabled state, as do their selection forms.
     */
    public void setTransferItemEnabled(boolean enabled) {
        resumeItem.setEnabled(enabled);
        retryItem.setEnabled(enabled);
    }

    public void setRemoveItemEnabled(boolean enabled) {
        removeItem.setEnabled(enabled);
    }

    public void setQueueSelectionEnabled(boolean enabled) {
        queueSelection.setEnabled(enabled);
    }

    public void setTransferSelectionEnabled(boolean enabled) {
        resumeSelection.setEnabled(enabled);
        retrySelection.setEnabled(enabled);
    }

    public void setDeleteSelectionEnabled(boolean enabled) {
        deleteSelection.setEnabled(enabled);
    }

    public void setSummary(String text) {
        summary.setText(text);
    }
}
