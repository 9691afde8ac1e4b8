/*
 * Runnable that holds a service and an integer action, and performs one call on that service when
 * run() is invoked. Codes 0 to 10 call the refresh methods of
 * RadioAutoBrowserService.MediaSessionCallback, 11 and 12 call RadioAutoBrowserService's metadata
 * methods, and every other value retries the current stream of a RadioMediaService.
 */
package com.mivorio.dev68239.app70213.service;

import android.app.Service;

public final class ServiceActionRunner implements Runnable {
    /**
     * Fixed at construction, so each instance makes the same single call every time it runs.
     */
    public final int action;
    /**
     * run() casts this to RadioAutoBrowserService for actions 0 to 12 and to RadioMediaService for
     * any other action. A service of the wrong class makes run() throw ClassCastException.
     */
    public final Service service;

    public ServiceActionRunner(Service service, int action) {
        this.action = action;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                RadioAutoBrowserService.MediaSessionCallback.refreshAfterSkipToNext((RadioAutoBrowserService) this.service);
                break;
            case 1:
                RadioAutoBrowserService.MediaSessionCallback.refreshAfterPause((RadioAutoBrowserService) this.service);
                break;
            case 2:
                RadioAutoBrowserService.MediaSessionCallback.refreshAfterPlay((RadioAutoBrowserService) this.service);
                break;
            case 3:
                RadioAutoBrowserService.MediaSessionCallback.refreshAfterSkipToPrevious((RadioAutoBrowserService) this.service);
                break;
            case 4:
                RadioAutoBrowserService.MediaSessionCallback.refreshAfterStop((RadioAutoBrowserService) this.service);
                break;
            case 5:
                RadioAutoBrowserService.MediaSessionCallback.refreshAfterPlayFromMediaId((RadioAutoBrowserService) this.service);
                break;
            case 6:
                RadioAutoBrowserService.MediaSessionCallback.refreshAfterSearchSix((RadioAutoBrowserService) this.service);
                break;
            case 7:
                RadioAutoBrowserService.MediaSessionCallback.refreshAfterPlayFromSearch((RadioAutoBrowserService) this.service);
                break;
            case 8:
                RadioAutoBrowserService.MediaSessionCallback.refreshAfterSearchEight((RadioAutoBrowserService) this.service);
                break;
            case 9:
                RadioAutoBrowserService.MediaSessionCallback.refreshAfterSearchTen((RadioAutoBrowserService) this.service);
                break;
            case 10:
                RadioAutoBrowserService.MediaSessionCallback.refreshAfterSearchEleven((RadioAutoBrowserService) this.service);
                break;
            case 11:
                RadioAutoBrowserService.updateMetadataFromCache((RadioAutoBrowserService) this.service);
                break;
            case 12:
                RadioAutoBrowserService.runMetadataLoop((RadioAutoBrowserService) this.service);
                break;
            // Every value outside 0 to 12 lands here, negatives included.
            default:
                RadioMediaService.retryCurrentStream((RadioMediaService) this.service);
                break;
        }
    }
}
