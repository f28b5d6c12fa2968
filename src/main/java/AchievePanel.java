/*
 * Shows a popup panel driven by a two-sequence sprite: sequence 0 flies the panel in and then
 * holds it, and update switches to sequence 1 when a key is pressed. startTargets queues
 * achievement ids for render, which shows each id's title and description in turn, while
 * startMessage sets a single text for paintHint. While the sprite still has frames to play, both
 * paint methods call GameCanvas.pause, and they call GameCanvas.resume once the short vertical
 * shake has run. render treats the end of sequence 1 as the signal to move to the next id.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//Achieve panel
public final class AchievePanel extends Entity
{

    //加载提示框图片和动画数据
    public static void loadHintResources()
    {
        // hintImage and hintData are static, so every panel shares one copy, and the load runs
        // only while hintImage is still null.
        if(hintImage == null)
        {
            hintImage = GameUtil.loadImage("achieveHint");
            hintData = Sprite.loadSheet("/achieveHint.crd");
        }
    }

    public final void tick()
    {
    }

    public final void drawSprite(Graphics g, int x, int y)
    {
        // Forcing sequence 0 draws the sprite in its first sequence whatever update last chose; x
        // and y are offsets from the screen centre.
        if(sprite.sequenceSelector != 0)
        {
            sprite.setSequence(0);
        }
        sprite.paint(g, screenWidth / 2 + x, screenHeight / 2 + y);
    }

    //开始依次显示完成的成就
    public final void startTargets(int targets[], int x, int y)
    {
        // An empty list hides the panel without touching the sprite, the indices or the timer.
        if(targets.length <= 0)
        {
        	//设置隐藏
            visible = false;
        }
        else
        {
            visible = true;
            // render reads this start time back after the last id has been shown, to set
            // GameScreen.elapsedTime2.
            GameScreen.startTime = System.currentTimeMillis();
            panelX = 120;
            panelY = 150;
            targetIds = targets;
            shakeIndex = 0;
            targetIndex = 0;
            sprite.setSequence(0);
            sprite.repeatsLeft = 0;
        }
    }

    public final void update(int heldKeys, int pressedKeys, int releasedKeys)
    {
        // Any key pressed while the panel is visible switches to sequence 1; render takes the end
        // of that sequence as the cue to show the next id.
        if(pressedKeys != 0 && visible)
        {
            sprite.setSequence(1);
        }
        // Only certain keys close a message: bits 4 and 12, plus bit 5 or bit 6 depending on
        // Config.showDebug, which are the indices keyToIndex gives for fire, number 5, left soft
        // and right soft. frameCounter > 8 keeps the message up for at least nine paintHint calls
        // after the fly-in.
        if(((!Config.showDebug && GameUtil.isBitSet(pressedKeys, 5)) || (Config.showDebug && GameUtil.isBitSet(pressedKeys, 6)) || GameUtil.isBitSet(pressedKeys, 4) || GameUtil.isBitSet(pressedKeys, 12)) && active && frameCounter > 8)
        {
            sprite.setSequence(1);
            active = false;
        }
    }

    /**
     * Centres the panel and resets the counters that paintHint uses; the text is wrapped to 170
     * pixels each time it is painted.
     */
    public final void startMessage(String str)
    {
        active = true;
        message = str;
        panelX = screenWidth >> 1;
        panelY = screenHeight >> 1;
        frameCounter = 0;
        shakeIndex = 0;
        targetIndex = 0;
        sprite.setSequence(0);
        sprite.repeatsLeft = 0;
    }

    //绘制提示消息
    public final void paintHint(Graphics g)
    {
        // While the current sequence has frames left, each call draws the next frame and keeps the
        // game paused; the text appears only once the last frame is reached.
        if(sprite.frameIndex < sprite.sequences[sprite.sequenceSelector].frameCount - 1)
        {
            sprite.advance();
            sprite.paint(g, panelX, panelY);
            GameCanvas.pause();
            return;
        }
        
        frameCounter++;
        // Only sequence 0 draws here, so once sequence 1 has run out nothing more is painted.
        if(sprite.sequenceSelector == 0)
        {
            // shakeY gives the shake: offsets 0, 0, 0, 2, -2, 0 on successive frames. After that it
            // stays at the last entry, 0, and the game resumes.
            sprite.paint(g, panelX, panelY + shakeY[shakeIndex]);
            // Text is clipped to y >= 30, so nothing is drawn above that line.
            g.setClip(0, 30, screenWidth, screenHeight);
            textRenderer.drawTextBlock(g, GameUtil.wrapText(message, 170), 0xffffff, 0, screenWidth >> 1, panelY - GameUtil.fontHeight / 2 + shakeY[shakeIndex], 17);
            shakeIndex++;
            if(shakeIndex > shakeY.length - 1)
            {
                shakeIndex = shakeY.length - 1;
                GameCanvas.resume();
            }
        }
    }

    /*
     * Paints the fly-in popup animation for achieving objectives.
     */
    public final void render(Graphics g)
    {
        // Same frame-advance gate as paintHint: no text until the sequence reaches its last frame.
        if(sprite.frameIndex < sprite.sequences[sprite.sequenceSelector].frameCount - 1)
        {
            sprite.advance();
            sprite.paint(g, panelX, panelY);
            GameCanvas.pause();
            return;
        }
        if(sprite.sequenceSelector == 0)
        {
            sprite.paint(g, panelX, panelY + shakeY[shakeIndex]);
            g.setClip(0, 0, screenWidth, screenHeight);
            //标题
            textRenderer.drawText(g, AchieveScreen.titles[targetIds[targetIndex]] + "(完成)", 0xffffff, panelX - 10, (panelY + 3) - GameUtil.fontHeight + 5 + shakeY[shakeIndex], 3);
            //说明
            textRenderer.drawTextBlock(g, GameUtil.wrapText("目标:" + AchieveScreen.descriptions[targetIds[targetIndex]], 170), 0xffffff, 2, panelX - 10 - 70, (panelY + 3 + 2) - GameUtil.fontHeight / 2 + shakeY[shakeIndex], 0);
            shakeIndex++;
            if(shakeIndex > shakeY.length - 1)
            {
                shakeIndex = shakeY.length - 1;
                GameCanvas.resume();
            }
            // The badge is centred horizontally and drawn at panelY minus half of aryOffset[1];
            // for panelY 150 that is 150 - 42 = 108, plus the shake offset.
            g.drawImage(completeImage, screenWidth >> 1, panelY - aryOffset[1] / 2 + shakeY[shakeIndex], 3);
        }
        else
        {
            // The end of sequence 1 means the current id is done, so the next id restarts the
            // fly-in with sequence 0 and a fresh shake.
            targetIndex++;
            shakeIndex = 0;
            sprite.setSequence(0);
            GameCanvas.pause();
            // After the last id the panel hides, records how long the run of popups took, and lets
            // the game resume.
            if(targetIndex > targetIds.length - 1)
            {
                visible = false;
                GameScreen.elapsedTime2 = System.currentTimeMillis() - GameScreen.startTime;
                GameScreen.startTime = 0L;
                active = false;
                GameCanvas.resume();
            }
        }
    }

    public AchievePanel()
    {
        shakeY = new int[] { 0, 0, 0, 2, -2, 0 };
        message = null;
        loadHintResources();
        visible = false;
        // loadHintResources must have run first, because the Sprite is built from the static image
        // and data.
        sprite = new Sprite(hintImage, hintData);
        sprite.setSequence(0);
        sprite.repeatsLeft = 0;
        if(completeImage == null)
        {
            completeImage = GameUtil.loadImage("achieveComplete");
        }
        textRenderer = new TextRenderer();
    }

    public Sprite sprite;
    public static Image hintImage = null;
    public static AnimData hintData = null;
    private Image completeImage;
    private int targetIds[];
    private int panelX;
    private int panelY;
    //文字绘制
    private TextRenderer textRenderer;
    private final int aryOffset[] = {
        174, 84
    };
    //面板抖动的纵向偏移
    private final int shakeY[];
    private int shakeIndex;
    private int targetIndex;
    private final String descriptions[] = {
        "\u5c4f\u5e55\u4e2d\u65e0\u53ef\u6d88\u9664\u5b9d\u77f3", "\u7cfb\u7edf\u6b63\u5728\u91cd\u6392\u5b9d\u77f3..."
    };
    private final String titles[] = {
        "\u52a0\u8f7d\u5b9d\u77f3\u6570\u636e\u4e2d", "..."
    };
    /**
     * Counts paintHint calls after the fly-in; update reads it to delay dismissal.
     */
    private int frameCounter;
    //激活
    public boolean active;
    private String message;

}
