/*
 * Resets a file table by putting its controller into state 2 and then refreshing the model when an
 * action fires.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetActionListener implements ActionListener {

    final FileTableModel tableModel;

    ResetActionListener(FileTableModel filetablemodel) {
        this.tableModel = filetablemodel;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // The state is set before update is called, so the refresh runs after the new state is in
        // place.
        FileTableModel.getController(tableModel).setState(2);
        FileTableModel.update(tableModel);
    }
}
