/*
 * Restores the ringer mode after an SMS-triggered change. Each intent waits about five seconds on
 * the service's worker thread. Then, if MW_RINGER_MODE_CHANGED is true, the ringer is set back to
 * MW_RINGER_MODE_SAVED, or to normal when that extra is absent.
 */
package com.nortevex.mw.free;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class SilentSMSIntentService extends IntentService {
	
    public SilentSMSIntentService() {
        super("MWIntentService");
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
    	
    	// Wait 5 sec
    	Long lTime = System.currentTimeMillis();
    	Long lFinish = lTime + 5000;
    	// wait can return early, so the loop keeps waiting for the time left until the deadline
    	// and ignores interruptions; the lock on this is required to call wait.
    	while (System.currentTimeMillis() < lFinish) {
    		synchronized (this) {
    	        try {
  	              wait(lFinish - System.currentTimeMillis());
    	        } catch (Exception e) {
    	        }
    	    }
    	}
        // Restore ringer mode
        Boolean changed = intent.getBooleanExtra("MW_RINGER_MODE_CHANGED", false);
        if (changed) {
        	Integer ringerMode = intent.getIntExtra("MW_RINGER_MODE_SAVED", AudioManager.RINGER_MODE_NORMAL);
	    	AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
	    	audioManager.setRingerMode(ringerMode);
        }
    }
}
