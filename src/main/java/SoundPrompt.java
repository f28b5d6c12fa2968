/*
 * Prompt asking whether to enable sound. render draws a background, an AchievePanel sprite, a
 * centered question and two soft-key labels, and update acts on the answer and hides the prompt.
 * Accepting (bit 5, or bit 6 with Config.showDebug) creates and starts GameCanvas.instance.music
 * only if none exists, while declining stops, releases and clears it. indexAt maps the two bottom
 * 30 px corners to 5 and 6, the same numbers as the key bits update tests.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoundPrompt extends Entity
{

	private Image backImage;
	private AchievePanel frames = null;

 
    public SoundPrompt()
    {
    	frames = new AchievePanel();
    	backImage = GameUtil.loadImage("common/commonBack1");
        visible = true;
    }

    public final void render(Graphics g)
    {
    	g.setFont( GameUtil.font );

        g.drawImage(backImage, 0, 0, 0);
        // Advances the panel sprite until frameIndex reaches the current sequence's frameCount, so
        // it is drawn at that index on every render.
        while (frames.sprite.frameIndex < frames.sprite.sequences[frames.sprite.sequenceSelector].frameCount)
        {
        	frames.sprite.advance();
        }
        frames.drawSprite( g, 0 , 10 );
        g.setColor(0x6DD7F3);
        g.drawString( "是否开启声音" ,( screenWidth - GameUtil.stringWidth( "是否开启声音" ) ) >> 1 , screenHeight>>1 , 0 );
        // The labels swap sides with Config.showDebug, just as the accept and decline bits do in
        // update.
        if( Config.showDebug )
        {
        	g.drawString("否", 2, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
        	g.drawString("是", screenWidth - 2, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
        }
        else
        {
        	g.drawString("是", 2, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
        	g.drawString("否", screenWidth - 2, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    public final void update(int heldKeys, int pressedKeys, int releasedKeys)
    {
    	if( ( !Config.showDebug && GameUtil.isBitSet( pressedKeys, 5 ) ) || ( Config.showDebug && GameUtil.isBitSet( pressedKeys, 6 ) ) )
    	{
    		if( GameCanvas.instance.music == null )
    		{
	    		GameCanvas.instance.music = new SoundPlayer("/main.mid", "audio/midi", true);
		        GameCanvas.instance.music.setVolume(100);
		        GameCanvas.instance.music.start();
    		}
    		visible = false;
    	}
    	if( ( !Config.showDebug && GameUtil.isBitSet( pressedKeys, 6 ) ) || ( Config.showDebug && GameUtil.isBitSet( pressedKeys, 5 ) ) )
    	{
    		if( GameCanvas.instance.music != null )
    		{
    			GameCanvas.instance.music.stop();
	    		GameCanvas.instance.music.release();
	    		GameCanvas.instance.music = null;
    		}
    		visible = false;
    	}	
    }

    public final void tick(){}

    public final int indexAt(int x, int y)
    {
    	int ret = -1;
    	if( x >= 0 && x <= 30 && y >= 290 && y <= 320 )
    		ret = 5;
    	else if( x >= 210 && x <= 240 && y >= 290 && y <= 320 )
    		ret = 6;
    	return ret;
    }
}
