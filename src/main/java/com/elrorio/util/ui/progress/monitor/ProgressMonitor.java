/*
 * Shows an undecorated dialog holding a progress bar over a parent component, and notifies
 * listeners when closed. Every Swing step is posted to the event queue, which runs tasks in order,
 * so the dialog built by the constructor's task exists before the tasks of setIndeterminate or
 * close touch it. Listener calls in close run at once on the caller's thread, not on the event
 * thread.
 */
package com.elrorio.util.ui.progress.monitor;

import com.elrorio.util.ui.progress.ProgressEvent;
import com.elrorio.util.ui.progress.ProgressListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A small window with a progress bar over the given component, open from its creation until
 * {@link #close()}, which tells the listeners that the work is over.
 */
public class ProgressMonitor {

    private final JProgressBar bar = new JProgressBar();
    private final List<ProgressListener> listeners = new CopyOnWriteArrayList<ProgressListener>();
    /**
     * Set and read only on the event thread.
     */
    private JDialog window;

    public ProgressMonitor(final Component parent) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                Window owner = parent == null ? null : SwingUtilities.getWindowAncestor(parent);
                // getWindowAncestor gives null for a top-level window, so a window parent becomes
                // its own owner; a null parent leaves the dialog ownerless.
                if (owner == null && parent instanceof Window) {
                    owner = (Window) parent;
                }
                window = new JDialog(owner);
                window.setUndecorated(true);
                // Fixes the width at 240 pixels and keeps the bar's own preferred height.
                bar.setPreferredSize(new Dimension(240, bar.getPreferredSize().height));
                window.getContentPane().add(bar);
                window.pack();
                window.setLocationRelativeTo(parent);
                window.setVisible(true);
            }
        });
    }

    public void setIndeterminate(final boolean indeterminate) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                bar.setIndeterminate(indeterminate);
            }
        });
    }

    public void addListener(ProgressListener listener) {
        listeners.add(listener);
    }

    public void close() {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                window.dispose();
            }
        });
        // Listeners may run before the dialog is disposed, since disposal is only queued.
        ProgressEvent event = new ProgressEvent(this);
        for (ProgressListener listener : listeners) {
            listener.progressChanged(event);
        }
    }
}
