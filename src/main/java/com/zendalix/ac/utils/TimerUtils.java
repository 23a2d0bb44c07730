/*
 * Schedules TimerTasks on one lazily created java.util.Timer shared by the whole app. It also
 * defines ProTimerTask, which either runs a Runnable or resends an AbstractCommand through a
 * MultiNetManager, optionally throttled to at most once per timeout. Each schedule call first
 * purges cancelled tasks, then silently ignores a null task or a negative delay or period.
 * cancel() stops the shared Timer for good: the field keeps the cancelled instance, so any later
 * schedule call throws IllegalStateException.
 */
package com.zendalix.ac.utils;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.ralrarel.sdk.core.MultiNetManager;
import com.ralrarel.sdk.core.protocol.AbstractCommand;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class TimerUtils {

    private static Timer timer;

    /**
     * All tasks share the Timer's single background thread, so a slow task delays every other
     * task.
     */
    private static Timer getTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        return timer;
    }


    public static void scheduleAtFixedRate(TimerTask task, long delay, long period) {
        purge();
        // A period of 0 passes this check, but java.util.Timer rejects non-positive periods with
        // IllegalArgumentException, so callers must pass a period greater than 0.
        if (task == null || delay < 0 || period < 0) {
            return;
        }
        // Fixed-rate timing tries to catch up on missed runs, whereas schedule spaces each run
        // from the previous actual run.
        getTimer().scheduleAtFixedRate(task, delay, period);
    }

    public static void schedule(TimerTask task, long delay, long period) {
        purge();

        if (task == null || delay < 0 || period < 0) {
            return;
        }
        getTimer().schedule(task, delay, period);
    }


    public static void schedule(TimerTask task, long delay) {
        purge();
        if (task == null || delay < 0) {
            return;
        }
        getTimer().schedule(task, delay);
    }

    public static void purge() {
        getTimer().purge();
    }

    public static void cancel() {
        getTimer().cancel();
    }

    /**
     * Cancels only this task, then purges so it leaves the Timer queue right away.
     */
    public static void cancel(TimerTask task) {
        if (task == null) {
            return;
        }
        task.cancel();
        purge();
    }

    /**
     * Clears the throttle so the task's next run executes immediately.
     */
    public static void resetTimerTask(ProTimerTask task) {
        if (task == null) {
            return;
        }
        task.resetLastRuntime();
    }


    public static class ProTimerTask extends TimerTask {

        /**
         * In Runnable mode this is set and the weak references stay null; in command mode it is
         * the other way round.
         */
        private Runnable executeRunnable;

        /**
         * Held weakly so a scheduled task does not keep the command or manager alive. Once either
         * is collected, the task cancels itself.
         */
        private WeakReference<AbstractCommand> commandWeakReference;
        private WeakReference<MultiNetManager> managerWeakReference;

        /**
         * -1 means no run has been recorded yet. The field is volatile because resetLastRuntime
         * may be called from a thread other than the Timer thread.
         */
        private volatile long lastRunTimeMillis = -1;
        /**
         * A value of 0 or less turns throttling off.
         */
        private long timeoutMillis = -1;


        public ProTimerTask(@NonNull MultiNetManager multiNetManager, @NonNull AbstractCommand command) {
            commandWeakReference = new WeakReference<>(command);
            managerWeakReference = new WeakReference<>(multiNetManager);
        }

        public ProTimerTask(@NonNull Runnable runnable) {
            executeRunnable = runnable;
        }

        public ProTimerTask(@NonNull Runnable runnable, long timeoutMillis) {
            executeRunnable = runnable;
            this.timeoutMillis = timeoutMillis;
        }


        public ProTimerTask(@NonNull MultiNetManager multiNetManager, @NonNull AbstractCommand command, long timeoutMillis) {
            this(multiNetManager, command);
            this.timeoutMillis = timeoutMillis;
        }

        @Override
        public void run() {
            // Reads the fields into locals so a concurrent cancel(), which nulls them, cannot
            // cause a null dereference mid-run.
            Runnable executeRunnable = this.executeRunnable;
            if (executeRunnable != null) {
                if (canRun()) {
                    executeRunnable.run();
                }
                return;
            }
            WeakReference<AbstractCommand> abstractCommandWeakReference = commandWeakReference;
            WeakReference<MultiNetManager> managerWeakReference = this.managerWeakReference;
            // Null references mean cancel() has already run, so the task removes itself again.
            if (managerWeakReference == null || abstractCommandWeakReference == null) {
                cancel();
                purge();
                return;
            }
            MultiNetManager netManager = managerWeakReference.get();
            AbstractCommand command = abstractCommandWeakReference.get();

            if (netManager == null || command == null) { // 任意一个为空 则移除定时器
                cancel();
                purge();
                return;
            }

            if (canRun()) {
                netManager.sendCommand(command);
            }
        }


        /**
         * Example with timeout 5000 and a period of 1000: the first run at uptime t executes; runs
         * at t+1000 through t+4000 are skipped; t+5000 executes and becomes the new reference
         * time. uptimeMillis does not advance during deep sleep.
         */
        private boolean canRun() {
            if (timeoutMillis <= 0) {
                return true;
            }

            // The first run, or the first after a reset, always executes and records its time.
            if (lastRunTimeMillis <= 0) {
                lastRunTimeMillis = SystemClock.uptimeMillis();
                return true;
            }
            long now = SystemClock.uptimeMillis();
            if (now - lastRunTimeMillis >= timeoutMillis) {
                lastRunTimeMillis = now;
                return true;
            }
            return false;
        }

        void resetLastRuntime() {
            lastRunTimeMillis = -1;
        }


        @Override
        public boolean cancel() {
            // Clears both references and the runnable so the manager, command and runnable can be
            // collected even while the cancelled task still sits in the Timer queue until it is
            // purged.
            WeakReference<AbstractCommand> abstractCommandWeakReference = commandWeakReference;
            WeakReference<MultiNetManager> managerWeakReference = this.managerWeakReference;
            if (managerWeakReference != null) {
                managerWeakReference.clear();
                this.managerWeakReference = null;
            }
            if (abstractCommandWeakReference != null) {
                abstractCommandWeakReference.clear();
                commandWeakReference = null;
            }
            executeRunnable = null;
            return super.cancel();
        }
    }


}
