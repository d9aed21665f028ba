/*
 * Links a PendingJourneyFragment to the journey sync service. On connect it stores the remote
 * interface in the fragment and sets the upload controls from the journey currently syncing; on
 * disconnect it clears the interface and the pending flag.
 */
package app.journey.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.traverous.remote.JourneySyncStatus;

class UploadServiceConnection implements ServiceConnection {
    final PendingJourneyFragment fragment;

    UploadServiceConnection(PendingJourneyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Converts the binder to the remote interface; the remote calls below can throw
        // RemoteException.
        this.fragment.syncHelper = JourneySyncStatus.JourneySyncServiceStub.asInterface(service);
        try {
            if (this.fragment.syncHelper.getCurrentJourney() != null) {
                // The sync button is enabled when no journey is syncing, or when
                // updateJourneyState returns false for the current one.
                if (!this.fragment.updateJourneyState(this.fragment.syncHelper.getCurrentJourney(), "uploading")) {
                    this.fragment.setSyncButtonState(true);
                }
            } else {
                this.fragment.setSyncButtonState(true);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Set after the try block, so it becomes true even when a remote call failed.
        this.fragment.syncPending = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        this.fragment.syncHelper = null;
        this.fragment.syncPending = false;
    }
}
