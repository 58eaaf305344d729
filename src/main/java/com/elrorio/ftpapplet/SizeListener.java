package com.elrorio.ftpapplet;

import java.util.EventListener;

/** Told when a {@link FolderSizeCalculator} has added up a folder. */
public interface SizeListener extends EventListener {

    /**
     * Receives the folder and its total size in one event.
     */
    void sizeComputed(SizeEvent event);
}
