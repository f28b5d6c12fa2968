/**
 * One animation sequence of an AnimData sheet: the frame ids it plays, in order.
 */
public final class Sequence
{

    int frameCount;
    short[] frameIds;

    public Sequence(byte count)
    {
        frameCount = count;
        frameIds = new short[count];
    }
}
