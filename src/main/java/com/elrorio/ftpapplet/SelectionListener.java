package com.elrorio.ftpapplet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Sorts a {@link FileTableModel2} when a column title of its table is clicked: the first
 * click on a column sorts ascending, each further click turns the order round. The
 * header's {@link SortHeaderRenderer} keeps the state and shows the arrow.
 */
public class SelectionListener extends MouseAdapter {

    private final FileTableModel2 model;

    public SelectionListener(FileTableModel2 model) {
        this.model = model;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        JTableHeader header = (JTableHeader) e.getSource();
        int viewColumn = header.columnAtPoint(e.getPoint());
        // columnAtPoint gives -1 for a click past the last column, and such a click sorts nothing.
        if (viewColumn < 0) {
            return;
        }
        // The model's column is stored because columns may have been dragged into another order.
        // The renderer keeps its state by view column.
        int column = header.getTable().convertColumnIndexToModel(viewColumn);
        TableCellRenderer renderer = header.getDefaultRenderer();
        if (renderer instanceof SortHeaderRenderer) {
            SortHeaderRenderer sortRenderer = (SortHeaderRenderer) renderer;
            sortRenderer.cycleSortState(viewColumn);
            model.ascending = ((Integer) sortRenderer.sortStates.get(viewColumn)).intValue()
                    == SortHeaderRenderer.SORT_ASCENDING;
        } else {
            // Without the arrow renderer, a new column starts ascending and a further click on the
            // sorted column turns the order round.
            model.ascending = model.sortColumn != column || !model.ascending;
        }
        model.sortColumn = column;
        model.sortRows();
        // Rows were reordered, so the whole table is told. The header repaint redraws the arrow.
        model.fireTableDataChanged();
        header.repaint();
    }
}
