/*
 * Plays audio from either a numeric resource or a file location by handing start, stop, close and
 * state queries to an AudioPlayer channel built in the constructor. Closing can also delete the
 * source file.
 */
package unnamed;

import java.io.File;

public class FileBackedTask extends AbstractPlayer {

    private final String filePath;
    private final boolean deleteOnClose;
    private final Connection channel;

    /**
     * No file path is kept and deleteOnClose is false, so closing this kind never deletes
     * anything.
     */
    protected FileBackedTask(int resourceId, String mime, int id) {
        super(mime, id);

        this.filePath = null;
        this.deleteOnClose = false;
        this.channel = new AudioPlayer(this, mime, resourceId);
    }

    protected FileBackedTask(String location, String mime, int id, boolean deleteOnClose) {
        super(mime, id);

        this.filePath = location;
        this.deleteOnClose = deleteOnClose;
        this.channel = new AudioPlayer(this, mime, location);
    }

    @Override
    protected void doClose() {

        boolean didWork = false;

        if (getState() != 0) {
            channel.close();
            didWork = true;
        }

        // The file is deleted only after the channel was actually closed, and only when the caller
        // asked for it.
        if (didWork && this.deleteOnClose) {
            new File(this.filePath).delete();
        }
    }

    @Override
    protected void doDeallocate() {
    }

    @Override
    protected void doStart() {
        if (getState() != 400) {
            // Passes true to start only when loopCount is -1.
            channel.start(loopCount == -1);
        }
    }

    @Override
    protected void doStop() {
        channel.stop();
    }

    @Override
    public long setMediaTime(long millis) {
        // Only validates the time and never seeks; if validation throws, the trace is printed and
        // 0 is returned.
        try {
            checkMediaTime(millis);
        } catch (Throwable thrown) {
            thrown.printStackTrace();
            millis = 0L;
        }
        return millis;
    }

    @Override
    public int getState() {
        // Reports 100 while no channel exists.
        return channel != null ? channel.getState() : 100;
    }

    @Override
    public void setLoopCount(int count) {
        checkLoopCount(count);
        this.loopCount = count;
    }
}
