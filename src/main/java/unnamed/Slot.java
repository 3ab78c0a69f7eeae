/*
 * Mutable holder of one package-private integer count.
 */
package unnamed;

public class Slot
{
    int count;
}
