/*
 * Implements the visitor callbacks with empty bodies, so a subclass can override only the visits
 * it cares about and the others do nothing.
 */
package com.elrorio.inet.ftp;

public class ListingVisitorAdapter
    implements EntryVisitor
{

    /**
     * No state is kept, so the no-argument constructor is all a subclass needs.
     */
    public ListingVisitorAdapter()
    {
    }

    /**
     * Every visit method here ignores its argument, including null, and returns at once.
     */
    public void visitRetrieve(AuthChallenge authchallenge)
    {
    }

    public void visitStore(MountEntry mountentry)
    {
    }

    public void visitDelete(LogEvent logevent)
    {
    }

    public void visitRename(RenameEvent renameevent)
    {
    }

    public void visitSize(PipeEntry pipeentry)
    {
    }

    public void visitMkdir(MkdirEvent mkdirevent)
    {
    }

    public void visitChdir(FileEntry fileentry)
    {
    }

    public void visitList(TextEntry textentry)
    {
    }

    public void visitLogin(AclEntry aclentry)
    {
    }

    public void visitStatus(StatusEvent statusevent)
    {
    }

    public void visitReply(ReplyEvent replyevent)
    {
    }

    public void visitQuit(LinkEntry linkentry)
    {
    }

    public void visitFeature(EntryEnumeration entryenumeration)
    {
    }

    public void visitNotice(StateEvent stateevent)
    {
    }
}
