/*
 * A small replacement, written for this project, of the HIGConstraints class of the
 * HIGLayout library, which no package registry serves. It holds only what the dialogs
 * of com.elrorio.ftpapplet call: a cell given by row and column (counted from 1) and
 * an optional alignment string ("l", "r", "t", "b" stretch the component to that side
 * of its cell; an empty string centres it at its preferred size).
 */
package cz.autel.dmi;

public class HIGConstraints {

    int row;
    int column;
    String alignment = "";

    public HIGConstraints rc(int row, int column) {
        return rc(row, column, "");
    }

    public HIGConstraints rc(int row, int column, String alignment) {
        HIGConstraints c = new HIGConstraints();
        c.row = row;
        c.column = column;
        c.alignment = alignment == null ? "" : alignment;
        return c;
    }
}
