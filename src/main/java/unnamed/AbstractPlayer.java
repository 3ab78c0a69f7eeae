/*
 * Base for media players: subclasses supply getState and the doStart, doStop, doDeallocate and
 * doClose hooks, and the public start, stop and close methods wrap those hooks with state checks
 * and event notifications. Events go through postEvent to the registered listeners, which are
 * snapshotted under a lock so callbacks run outside it. Close runs stop, deallocate and close in
 * that order, and turns each failure into an "error" event instead of aborting. A failure in start
 * is reported as an event and then rethrown unchecked through wrapAndThrow.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPlayer implements Player {

    /**
     * Starts at 1; volatile so a value written on one thread is seen by others.
     */
    protected volatile int loopCount = 1;
    private List extraListeners = new ArrayList();
    private final List listeners = new ArrayList();
    protected final String contentType;
    protected final int uid;

    protected AbstractPlayer(String contentType, int uid) {
        this.contentType = contentType;
        this.uid = uid;
    }

    private void setStateInternal(int newState) {
    }

    /**
     * Maps the numeric state codes used throughout this class (0 closed, 100 unrealized, 200
     * realized, 300 prefetched, 400 started) to labels for toString; any other value gives
     * "Unknown".
     */
    public static String stateName(int state) {
        String name;
        switch (state) {
            case 0:
                name = "CLOSED";
                break;
            case 100:
                name = "UNREALIZED";
                break;
            case 200:
                name = "REALIZED";
                break;
            case 300:
                name = "PREFETCHED";
                break;
            case 400:
                name = "STARTED";
                break;
            default:
                name = "Unknown";
                break;
        }
        return name;
    }

    protected abstract void doClose();

    protected abstract void doDeallocate();

    protected abstract void doStart();

    protected abstract void doStop();

    protected void notifyError(Exception exc) {
        wrapAndThrow(exc, null);
    }

    /**
     * Never returns normally. The message is the exception text, an optional extra message, then "
     * on " and this player's toString; with a null message the extra part is left out entirely.
     */
    protected void wrapAndThrow(Exception exc, String message) {
        // MediaException is thrown without being declared
        throw sneakyThrow(new MediaException(exc.toString() + (message != null ? " " + message : "") + " on " + this));
    }

    /**
     * With exactly one listener it is called directly without copying; with several, a copy taken
     * under the lock is iterated, so listeners added or removed during a callback don't disturb
     * the loop; no callback runs while the lock is held.
     */
    protected void postEvent(String eventName, Object data) {
        EventListener listener = null;
        List listenersList = null;
        if (data instanceof Throwable) {
        }
        synchronized (listeners) {
            int count = listeners.size();
            if (count == 1) {
                listener = (EventListener) listeners.get(0);
            } else if (count > 1) {
                listenersList = new ArrayList(listeners);
            }
        }
        if (listener != null) {
            listener.onEvent(this, eventName, data);
        } else if (listenersList != null) {
            for (Object item : listenersList) {
                EventListener listener2 = (EventListener) item;
                listener2.onEvent(this, eventName, data);
            }
        }
    }

    @Override
    public void prepare() {
    }

    @Override
    public void reset() {
    }

    /**
     * Rejects the closed and started states and a count of zero; negative counts pass this check.
     */
    protected void checkLoopCount(int count) {
        if (getState() == 0) {
            throw new IllegalStateException("CLOSED state does not support setLoopCount");
        }
        if (getState() == 400) {
            throw new IllegalStateException("STARTED state does not support setLoopCount");
        }
        if (count == 0) {
            throw new IllegalArgumentException("loop count invalid: " + count);
        }
    }

    /**
     * Only the player's state is checked; the time value itself is not inspected.
     */
    protected void checkMediaTime(long t) {
        if (getState() == 100) {
            throw new IllegalStateException("UNREALIZED state does not support setMediaTime");
        }
        if (getState() == 0) {
            throw new IllegalStateException("CLOSED state does not support setMediaTime");
        }
    }

    /**
     * Does nothing once closed. Each step has its own try, so a failing stop still lets deallocate
     * and close run, and the "closed" event is posted after all three.
     */
    @Override
    public void close() {
        if (getState() != 0) {
            try {
                stop();
            } catch (Exception e) {
                postEvent("error", e);
            }
            try {
                doDeallocate();
            } catch (Exception e2) {
                postEvent("error", e2);
            }
            try {
                doClose();
            } catch (Exception e3) {
                postEvent("error", e3);
            }
            setStateInternal(0);
            postEvent("closed", null);
        }
    }

    public String getContentType() {
        return contentType;
    }

    @Override
    public abstract int getState();

    /**
     * Does nothing if already started. On success it posts "started" with an Integer 0 as data; on
     * failure the "error" event is posted before the exception is rethrown, so listeners see the
     * error before the caller does.
     */
    @Override
    public void start() {
        if (getState() != 400) {
            try {
                doStart();
                setStateInternal(400);
                postEvent("started", 0);
            } catch (Exception e) {
                postEvent("error", e);
                notifyError(e);
            }
        }
    }

    /**
     * Only acts in the started state and moves to 300. Failures are reported as events and never
     * thrown, which lets close continue after a failing stop.
     */
    @Override
    public void stop() {
        if (getState() == 400) {
            try {
                doStop();
                setStateInternal(300);
                postEvent("stopped", -1L);
            } catch (Exception e) {
                postEvent("error", e);
            }
        }
    }

    @Override
    public String toString() {
        return "Player mimeType:" + getContentType() + ", state:" + stateName(getState()) + ", object@" + System.identityHashCode(this);
    }

    /**
     * The unchecked cast lets any Throwable, checked or not, propagate without a throws clause;
     * the RuntimeException return type lets callers write "throw sneakyThrow(...)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
