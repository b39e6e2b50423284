/*
 * Binder carrying an XCCaptureService; ServiceConnectionHandler reads its service field after
 * binding.
 */
package net.dortevo.xctool;

import android.os.Binder;

public final class CaptureBinder extends Binder
{
    public final XCCaptureService service;

    public CaptureBinder(XCCaptureService captureService)
    {
        super();

        this.service = captureService;
    }
}
