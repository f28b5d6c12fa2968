/*
 * Holds a position and a sprite built from an image and AnimData. At construction the sprite is
 * set to sequence 0 with repeatsLeft 0 and advanced one step.
 */
import javax.microedition.lcdui.Image;

public final class SpriteSlot
{

    public int posX;
    public int posY;
    public Sprite sprite;
    final GameScreen owner;


    public SpriteSlot(GameScreen owner, Image img, AnimData cfg, int x, int y)
    {
        this.owner = owner;
        posX = x;
        posY = y;
        sprite = new Sprite(img, cfg);
        sprite.setSequence(0);
        sprite.repeatsLeft = 0;
        sprite.advance();
    }
}
