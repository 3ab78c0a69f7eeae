package unnamed;

public class Slot
{
    int value;
}
