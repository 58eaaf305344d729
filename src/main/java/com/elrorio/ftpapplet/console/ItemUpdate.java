package com.elrorio.ftpapplet.console;

/** An item whose transfer has ended: the running item it was, moved to the completed transfers. */
public class ItemUpdate extends TransferItem {

    public ItemUpdate(TransferItem item) {
        // The state is not carried over. The kind alone marks the item as ended.
        super(item.getLocalPath(), item.getRemotePath(), item.getDirection());
    }
}
