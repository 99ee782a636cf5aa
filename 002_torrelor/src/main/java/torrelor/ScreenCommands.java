/*
 * Passes lifecycle events to the PuzzleGame: start starts its timer, resume schedules it, and exit
 * calls its onActivate.
 */
package torrelor;

import com.weltalin.mitr.j2me.core.LifecycleListener;

public final class ScreenCommands extends LifecycleListener {
    private PuzzleGame host;

    public ScreenCommands(PuzzleGame host) {
        this.host = host;
    }

    public final void onStart() {
        host.startTimer();
    }

    public final void onResume() {
        host.scheduleTimer();
    }

    public final void onExit() {
        host.onActivate();
    }
}
