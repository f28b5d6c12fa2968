public final class EntityPool
{

    short xPositions[];
    short yPositions[];
    short frameIndices[];
    short timers[];
    short flags[];
    int count;
    public Rect nearBox;
    public Rect farBox;
    public boolean finished;

    /**
     * Parallel arrays with one entry per slot 0..cap-1; count starts equal to cap.
     */
    public EntityPool(int cap)
    {
        count = cap;
        xPositions = new short[cap];
        yPositions = new short[cap];
        frameIndices = new short[cap];
        timers = new short[cap];
        flags = new short[cap];
        nearBox = new Rect(0, -20, 15, 15);
        farBox = new Rect(-3, -25, 20, 20);
        finished = false;
    }
}
