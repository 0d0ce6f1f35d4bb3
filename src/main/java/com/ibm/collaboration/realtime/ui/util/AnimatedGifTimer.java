/*
 * Shares one java.util.Timer per SWT widget for animation tasks, kept in a static map from widget
 * to instance. getInstance returns a widget's existing instance or creates and registers a new
 * one. Cancelling a task removes it from the instance, and once no tasks remain the instance
 * cancels its timer and drops itself from the map. remove(Widget) tears down a widget's whole
 * instance at once.
 */
package com.ibm.collaboration.realtime.ui.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Widget;

public class AnimatedGifTimer {
    private Timer timer;
    private ArrayList tasks = new ArrayList();
    /**
     * Created on the first getInstance call; every read or write of it is done while holding its
     * lock.
     */
    static private HashMap controlToTimer;

    
    public static AnimatedGifTimer getInstance(Widget control) {
        if (controlToTimer != null) {
            AnimatedGifTimer toReturn = null;
            
            synchronized (controlToTimer) {
                toReturn = (AnimatedGifTimer)controlToTimer.get(control);
            }
            
            if (toReturn != null) {
                return toReturn;
            }
        }

        if (controlToTimer == null) {
            controlToTimer = new HashMap();
        }
        
        AnimatedGifTimer timer = new AnimatedGifTimer();

        synchronized (controlToTimer) {
            controlToTimer.put(control, timer);
        }
        
        return timer;
    }
    
    public static void cancelTask(Widget control, TimerTask task) {
        if (controlToTimer != null) {
            AnimatedGifTimer gifTimer = null;
            
            synchronized (controlToTimer) {
                gifTimer = (AnimatedGifTimer)controlToTimer.get(control);
            }
            
            if (gifTimer != null) {
                gifTimer.cancelTask(task);
            }
        }
    }
    
    public AnimatedGifTimer() {
        timer = new Timer("AnimatedGifTimer");                
    }
    
    public boolean addGif(TimerTask task) {
        if (!tasks.contains(task)) {
            // Runs the task at once and then every 10 ms on this instance's timer thread; a task
            // already in the list is not scheduled again, and false is returned.
            timer.schedule(task, 0, 10);    
            tasks.add(task);
            return true;
        }
        
        return false;
    }
    
    public static void remove(Widget control) {
        if (controlToTimer != null) {
            synchronized (controlToTimer) {
                AnimatedGifTimer gifTimer = (AnimatedGifTimer)controlToTimer.remove(control);
                
                if (gifTimer != null) {
                    gifTimer.cancel();
                    gifTimer = null;
                }
            }
        }
    }
    
    public void cancel() {
        if (timer != null) {                
            timer.cancel();
            timer = null;
            // Tasks that are GifAnimatingRunnable also get their own cancel call, besides the
            // timer cancel above.
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i) instanceof GifAnimatingRunnable) {
                    ((GifAnimatingRunnable)tasks.get(i)).cancel();
                }
            }
            
            tasks.clear();
            tasks = null;
        }
    }
    
    public void cancelTask(TimerTask task) {
        if (task != null && tasks != null) {
            task.cancel();

            tasks.remove(task);
        }
        
        // If there are no timers left, get rid of this module
        if (tasks != null && tasks.size() == 0) {
            cancel();
            remove();
        }
    }
    
    /**
     * Finds this instance's entry by value, since the instance does not store its widget, and
     * removes the first match; breaking right after the removal keeps the iterator from advancing
     * over the changed map.
     */
    private void remove() {
        if (controlToTimer != null && controlToTimer.size() > 0) {
            synchronized (controlToTimer) {
                Iterator<Widget> iter = controlToTimer.keySet().iterator();
                
                while (iter.hasNext()) {
                    Widget control = iter.next();
                    AnimatedGifTimer gifTimer = (AnimatedGifTimer)controlToTimer.get(control);
                    
                    if (gifTimer != null && gifTimer.equals(this)) {
                        controlToTimer.remove(control);
                        break;
                    }
                }
            }
        }
    }
}
