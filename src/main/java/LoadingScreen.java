/*
 * Loading screen with a progress bar. The static setProgress turns a percentage into a target x
 * (for targetX 240, 50 gives 120) and repaints, tick moves the drawn offsetX toward it, and render
 * draws it on black. The screen hides itself once more than 1000 ms have passed and offsetX has
 * reached targetX.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends Entity {
	private long elapsed;
	private Image starImage = null;
	private static int targetX;
	private static int scrollX;
	private final int starPositions[][] = { { screenWidth - 20, screenHeight - 35 }, { 15, screenHeight - 30 } };
	private byte frame;
	private int offsetX;
	private TextRenderer textDrawer;

	public final void reset()
	{
		offsetX = 0;
		scrollX = 0;
		visible = true;
	}
	public LoadingScreen( int width)
	{
		starImage = GameUtil.loadImage("starLine");
		LoadingScreen.targetX = width;
		this.textDrawer = new TextRenderer();
		visible = false;
	}

    public static void setProgress(int value , boolean p2)
    {
    	scrollX = LoadingScreen.targetX * value / 100 ;
    	GameCanvas.instance.repaint(); 
    }
	
	public final void render(Graphics g)
	{
		// The sparkle sprite is created on first render and shared through
		// GameScreen.scrollSprite.
		if (GameScreen.scrollSprite == null) {
			GameScreen.scrollSprite = new Sprite("/aniStar.png", "/aniStar.crd");
			GameScreen.scrollSprite.setSequence(0);
		}
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setClip(10, 250, screenWidth - 20, screenHeight - 250);
		// frame cycles 1 to 10 and then 0, and the text shows for frames 5 to 10, so it is on for
		// 6 of every 11 renders.
		frame++;
		if (frame > 10) 
		{
			frame = 0;
		}
		if ( frame >= 5 )
		{
			textDrawer.drawText(g, "加载中...", 0xFFFFFF, starPositions[0][0], starPositions[0][1], Graphics.RIGHT | Graphics.BOTTOM);
		}
		g.drawImage(starImage, offsetX - starPositions[1][0], starPositions[1][1], 0);
		g.drawImage(starImage, offsetX - starPositions[1][0] + 1, starPositions[1][1] + 1, 0);
		// The sparkle is drawn at scrollX - 15 only once offsetX is within 30 px of targetX.
		if (offsetX >= targetX - 30)
		{
			GameScreen.scrollSprite.paintUnclipped(g, scrollX - 15, starPositions[1][1]);
		}
		GameScreen.scrollSprite.advance();
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public final void tick()
	{
		elapsed += GameUtil.frameDelay;
		int value = scrollX - 6;
		// offsetX climbs 6 px per tick and snaps to scrollX once within 6, so it never overshoots.
		// With scrollX 120, offsetX goes 114 → 120 and then stays.
		if( offsetX <= value )
			offsetX += 6 ;
		else
			offsetX = scrollX;
		if (elapsed > 1000 && offsetX >= targetX)
		{
			visible = false;
			elapsed = 0;
		}
	}

	public final void update(int heldKeys, int pressedKeys, int releasedKeys) {
	}
}
