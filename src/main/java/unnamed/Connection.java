/*
 * Minimal playback handle: start, optionally looping, then stop, close, and report a state code.
 */
package unnamed;

public interface Connection
{
    boolean start(boolean looping);

    void close();

    boolean stop();

    int getState();
}
