package com.elrorio.inet.transfer.message;

/** Handles the datagrams of a channel by type; the types a side does not expect are ignored. */
public interface MessageHandler {

    /**
     * A new datagram type needs a method here with an empty default, so existing handlers keep
     * compiling and ignore it.
     */
    default void handleKeepAlive(KeepAlive keepAlive) {
    }

    default void handleDataMessage(DataMessage dataMessage) {
    }

    default void handleDataRequest(DataRequest dataRequest) {
    }

    default void handleBlockData(BlockData blockData) {
    }

    default void handleRangeRequest(RangeRequest rangeRequest) {
    }

    default void handlePing(Ping ping) {
    }

    default void handleAck(Ack ack) {
    }

    default void handleDrainNotice(DrainNotice drainNotice) {
    }

    default void handleEndNotice(EndNotice endNotice) {
    }

    default void handleErrorNotice(ErrorNotice errorNotice) {
    }
}
