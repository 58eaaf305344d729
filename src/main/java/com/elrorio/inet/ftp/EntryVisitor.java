/*
 * Declares the callbacks for listeners that FtpSession holds in a vector it replaces on each add
 * or remove; FtpSession.fireEvent passes each event to every registered listener, in order,
 * through the event's own dispatch method.
 */
package com.elrorio.inet.ftp;

import java.util.EventListener;

/**
 * Listener with one callback per event type.
 */
public interface EntryVisitor extends EventListener {
    void onChangeDirectory(DirectoryChangeEvent event);

    void onDeleteFile(FileDeleteEvent event);

    void onDeleteDirectory(DirectoryDeleteEvent event);

    void onRenameFile(AuthChallenge event);

    void onCreateDirectory(DirectoryCreateEvent event);

    void onCommand(CommandEvent event);

    void onConnected(ConnectEvent event);

    void onIdle(IdleEvent event);

    void onDisconnected(TextEntry event);

    void onDownload(FileEntry event);

    void onPause(EntryEnumeration event);

    void onProgress(ProgressEvent event);

    void onResponse(ResponseEvent event);

    void onUpload(UploadEvent event);
}
