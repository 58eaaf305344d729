/*
 * Checks that CompositeAction runs its actions in order, rethrows the failing action's own
 * exception and skips the actions after it.
 */
package com.elrorio.filetransfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CompositeActionTest {

    @Test
    void runsItsActionsInOrderAndStopsAtTheFirstFailure() {
        List<String> ran = new ArrayList<>();
        FileTransferException failure = new FileTransferForbiddenException("refused");
        TransferAction fails = transfer -> {
            ran.add("fails");
            throw failure;
        };
        // The third action would add "never", so its absence from ran shows that nothing runs
        // after a failure.
        CompositeAction action = new CompositeAction(t -> ran.add("first"), fails, t -> ran.add("never"));

        assertSame(failure, assertThrows(FileTransferException.class, () -> action.applyTo(null)));
        assertEquals(List.of("first", "fails"), ran);
        // A null array is refused when the action is built, not when it is applied.
        assertThrows(NullPointerException.class, () -> new CompositeAction((TransferAction[]) null));
    }
}
