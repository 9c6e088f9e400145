package com.galnono.android.galnono;

import android.os.RemoteException;

/** What the main service is told by other processes' panels (binder-style remote calls). */
public interface IMainService {
    /** The video watermark settings changed; the recorder reads them again. */
    void onWatermarkChanged() throws RemoteException;
}
