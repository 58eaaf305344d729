package com.elrorio.inet.ftp;

import java.util.EventListener;

/**
 * Listener with one callback per event type.
 */
public interface EntryVisitor extends EventListener {
    void visitReply(ReplyEvent event);

    void visitListing(TextEntry event);

    void visitLogin(AclEntry event);

    void visitStore(MountEntry event);

    void visitRetrieve(AuthChallenge event);

    void visitRename(RenameEvent event);

    void visitDelete(LogEvent event);

    void visitMkdir(MkdirEvent event);

    void visitChdir(FileEntry event);

    void visitQuit(LinkEntry event);

    void visitFeature(EntryEnumeration event);

    void visitNotice(StateEvent event);

    void visitSize(PipeEntry event);

    void visitStatus(StatusEvent event);
}
