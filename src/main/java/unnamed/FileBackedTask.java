package unnamed;

import java.io.File;

public class FileBackedTask extends AbstractPlayer {

    private final String filePath;
    private final boolean deleteOnClose;
    private final Connection channel;

    protected FileBackedTask(int rawContent, String mime, int loop) {
        super(mime, loop);

        this.filePath = null;
        this.deleteOnClose = false;
        this.channel = new AudioPlayer(this, mime, rawContent);
    }

    protected FileBackedTask(String location, String mime, int loop, boolean del) {
        super(mime, loop);

        this.filePath = location;
        this.deleteOnClose = del;
        this.channel = new AudioPlayer(this, mime, location);
    }

    @Override
    protected void doClose() {

        boolean didWork = false;

        if (getState() != 0) {
            channel.close();
            didWork = true;
        }

        if (didWork && this.deleteOnClose) {
            File remove = new File(this.filePath);
            remove.delete();
        }
    }

    @Override
    protected void doDeallocate() {
    }

    @Override
    protected void doStart() {
        if (getState() != 400) {
            channel.flush(state == -1);
        }
    }

    @Override
    protected void doStop() {
        channel.isOpen();
    }

    @Override
    public long seekTo(long millis) {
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
        return channel != null ? channel.available() : 100;
    }

    @Override
    public void setVolume(int i) {
        checkLoopCount(i);
        this.state = i;
    }
}
