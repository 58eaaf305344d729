/*
 * Callback that ProgressMonitor.close runs, on the closing thread, when work ends.
 */
package com.elrorio.util.ui.progress;

import java.util.EventListener;

public interface ProgressListener extends EventListener {

    void progressChanged(ProgressEvent event);
}
