package unnamed;

public interface Connection
{
    boolean flush(boolean sync);

    void close();

    boolean isOpen();

    int available();
}
