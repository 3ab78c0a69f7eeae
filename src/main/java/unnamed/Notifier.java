/*
 * Base for objects tied to an AudioPlayer owner that wake threads waiting on a private lock.
 * signal sets a volatile flag while holding that lock, then notifies all waiters.
 */
package unnamed;

abstract class Notifier {
    private volatile boolean notified;
    final AudioPlayer owner;
    private final Object lock;
    private final String name;

    protected Notifier(AudioPlayer owner, String name) {

        this.owner = owner;
        this.lock = new Object();

        this.name = name;
    }

    /**
     * Diagnostic trace hook; does nothing.
     */
    private void log(String message) {
    }

    public void signal() {
        log("notifier is acquiring lock");
        try {
            synchronized (lock) {
                notified = true;
                lock.notifyAll();
            }
        } finally {
            log("notifier released lock");
        }
    }

}
