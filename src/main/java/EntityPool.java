/**
 * Holds five parallel short arrays of length cap, with count preset to cap. It also holds two
 * fixed boxes, nearBox at (0, -20, 15, 15) and farBox at (-3, -25, 20, 20), and a hasNearBox flag
 * that starts false.
 */
public final class EntityPool
{

    short groupIndices[];
    short rectIndices[];
    short transforms[];
    short offsetsX[];
    short offsetsY[];
    int count;
    public Rect nearBox;
    public Rect farBox;
    public boolean hasNearBox;

    public EntityPool(int cap)
    {
        count = cap;
        groupIndices = new short[cap];
        rectIndices = new short[cap];
        transforms = new short[cap];
        offsetsX = new short[cap];
        offsetsY = new short[cap];
        nearBox = new Rect(0, -20, 15, 15);
        farBox = new Rect(-3, -25, 20, 20);
        hasNearBox = false;
    }
}
