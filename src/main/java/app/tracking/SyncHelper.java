/*
 * Registers the sync account and asks the sync framework to run the track provider's sync adapter.
 * setupSyncAccount adds the account; only when the account is new does it mark the account
 * syncable, enable automatic sync and add a periodic sync every 900 seconds. requestSync asks for
 * a manual, expedited sync unless one is already active for that account and authority.
 */
package app.tracking;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.galletor.traverous.authentication.AuthenticatorService;
import com.galletor.traverous.database.TrackContract;

public class SyncHelper {

    public static void setupSyncAccount(Context context){
        boolean setupComplete = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setup_complete",false);
        Account journeySyncAccount = AuthenticatorService.getJourneySyncAccount();
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // addAccountExplicitly returns false when the account already exists or can't be added, so
        // the sync settings are applied only when it is first created.
        boolean newAccount = accountManager.addAccountExplicitly(journeySyncAccount,null,null);
        if(newAccount){
            ContentResolver.setIsSyncable(journeySyncAccount, TrackContract.AUTHORITY,1);
            ContentResolver.setSyncAutomatically(journeySyncAccount, TrackContract.AUTHORITY,true);
            ContentResolver.addPeriodicSync(journeySyncAccount, TrackContract.AUTHORITY,new Bundle(),900L);
        }

        // The flag is written when the account is new or the flag is still false.
        if(newAccount || !setupComplete){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("setup_complete",true).apply();
        }
    }

    public static void requestSync(){
        Account journeySyncAccount = AuthenticatorService.getJourneySyncAccount();
        boolean active = ContentResolver.isSyncActive(journeySyncAccount,TrackContract.AUTHORITY);
        ContentResolver.isSyncPending(journeySyncAccount,TrackContract.AUTHORITY);
        if(!active){
            Bundle settingsBundle = new Bundle();
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL,true);
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED,true);
            ContentResolver.requestSync(AuthenticatorService.getJourneySyncAccount(),TrackContract.AUTHORITY,settingsBundle);
        }
    }
}
