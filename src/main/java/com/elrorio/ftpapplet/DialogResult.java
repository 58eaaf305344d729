package com.elrorio.ftpapplet;

/** The button that closed a {@link ChoiceDialog}. */
public enum DialogResult {
    /**
     * OK closes with the OK button, CANCEL with the cancel button.
     */
    OK,
    CANCEL
}
