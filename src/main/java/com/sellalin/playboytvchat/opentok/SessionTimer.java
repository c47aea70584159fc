/*
 * Process-wide two-second timeout: start() arms it, stop() disarms it, and the public timedOut
 * flag shows whether it fired.
 */
package com.sellalin.playboytvchat.opentok;

import java.util.Timer;
import java.util.TimerTask;

public class SessionTimer {

    private static SessionTimer instance;

    private Timer timer;
    private TimerTask timerTask;
    public boolean timedOut;

    public static SessionTimer getInstance() {
        if (instance == null) {
            instance = new SessionTimer();
        }
        return instance;
    }

    public void start(){
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                SessionTimer.this.timedOut = true;
                OpenTokSessionManager2.getInstance().disconnect();
            }
        };
        timer.schedule(timerTask, 2000);
    }

    public void stop(){
        if(timerTask != null){
            timerTask.cancel();
        }
        if(timer != null){
            timer.cancel();
        }
        // stop() also clears the flag, so timedOut reads true only between a firing and the next
        // stop().
        timedOut = false;
    }
}
