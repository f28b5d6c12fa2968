/*
 * Achievement list screen. render draws a three-part background, two title images, two star lines
 * sweeping in opposite directions with a sparkle sprite, four visible rows of the 29 achievements,
 * two bobbing hand images, the wrapped description of the selected entry and a back button. update
 * moves the selection, keeps the four-row window around it and hides the screen on the close key.
 * Rows read completion bits from GameScreen.achievementFlags and progress counts from
 * GameScreen.statCounts, while titles, descriptions and targets are parallel arrays indexed by
 * achievement number.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AchieveScreen extends Entity {
	/**
	 * titles, descriptions and targets share one index per achievement, with 29 entries each.
	 */
	public static final String[] titles;
	public static final String[] descriptions;
	/**
	 * Goal value shown after the current count; entry 23 stays 0 and is never shown, because
	 * achievement 23 maps to typeId 0.
	 */
	public static final int[] targets;

	private Image backImage;

	/**
	 * Achievement index under the highlight, 0 to 28; scrollTop is the first of the four visible
	 * rows and is kept so that selected - scrollTop stays in 0..3.
	 */
	private int selected;
	private int scrollTop;
	/**
	 * x, top y, highlight width basis and row height of the list; row i is drawn at y = 80 + 30 ×
	 * i.
	 */
	private final int[] listRect = { 40, 80, 160, 30 };
	private Image[] titleImages = null;
	private final int[][] titlePositions = { { 84, 11 }, { 33, 51 } };
	private int starX1;
	private int starX2;
	/**
	 * Left and right x of the star-line strip; both lines are clipped to this span.
	 */
	private final int[] listBounds = { 24, 214 };
	private Image starLine = null;
	private Image handImage = null;
	private int starWidth;
	private Sprite starAnim = null;
	private boolean starRunning;
	private byte handFrame;
	/**
	 * Per-frame vertical bob of the hand images, stepped through by handFrame over six frames.
	 */
	private final int[] handOffsets = { 1, 1, 2, 2, 3, 3 };
	/**
	 * Description block x, y and wrap width.
	 */
	private final int[] titlePos = { 30, 220, 180 };
	private TextRenderer textDrawer;
	private int handHalfWidth;
	private int handHeight;
	private Image[] rectImages;
	private int rectHeight;
	private int rectMidHeight;
	/**
	 * y ranges of the upper and lower touch zones; hitRangeX is their shared x range.
	 */
	private final int[][] hitZones = { { 45, 70 }, { 205, 230 } };

	private final int[] hitRangeX = { 20, 220 };

	static {
		int[] targetsLocal = new int[29];
		targetsLocal[16] = 100;
		targetsLocal[17] = 300;
		targetsLocal[18] = 3000;
		targetsLocal[19] = 15;
		targetsLocal[20] = 25;
		targetsLocal[21] = 20;
		targetsLocal[22] = 40;
		targetsLocal[24] = 2000;
		targetsLocal[25] = 5000;
		targetsLocal[26] = 10000;
		targetsLocal[27] = 1;
		targetsLocal[28] = 20;
		targetsLocal[0] = 7;
		targetsLocal[1] = 1;
		targetsLocal[2] = 50;
		targetsLocal[3] = 100;
		targetsLocal[4] = 1;
		targetsLocal[5] = 30;
		targetsLocal[6] = 1;
		targetsLocal[7] = 20;
		targetsLocal[8] = 1;
		targetsLocal[9] = 20;
		targetsLocal[10] = 1;
		targetsLocal[11] = 20;
		targetsLocal[12] = 1;
		targetsLocal[13] = 20;
		targetsLocal[14] = 1;
		targetsLocal[15] = 20;
		targets = targetsLocal;
		String[] titlesLocal = { "七彩宝石", "碎石新手", "碎石达人", "碎石大王", "绝境逢生", "再接再厉",
				"炸弹新手", "粉身碎骨", "闪电新手", "电闪雷鸣", "光链新手 ", "千锤百炼", "提示新手", "提示小助手",
				"破冰新手", "破冰大师", "消除新星", "消除能人", "消除狂人", "脑白金", "脑黄金", "超级连击",
				"核武器", "经典玩家", "暴发户", "大富翁", "大富豪", "挑战新手", "东方不败" };
		titles = titlesLocal;
		String[] descriptionsLocal = { "开启所有宝石颜色", "消除石头1个", "消除石头50个", "消除石头100个",
				"系统自动重排1次", "系统自动重排30次", "使用炸弹1次", "使用炸弹20次",
				"使用十字闪1次", "使用十字闪20次", "使用光链1次", "使用光链20次",
				"使用提示1次", "使用提示20次", "使用火球1次", "使用火球20次",
				"消除宝石100颗", "消除宝石300颗", "消除宝石3000颗", "连续15关没有使用提示",
				"连续25关没有使用提示", "一次性消除20颗宝石", "一次性消除40颗宝石",
				"完成所有经典模式关卡", "时间模式达到2000分", "时间模式达到5000分",
				"时间模式达到10000分", "挑战模式完成1关", "挑战模式完成20关" };
		descriptions = descriptionsLocal;
	}

	public AchieveScreen() {
		this.starAnim = new Sprite("/aniStar.png", "/aniStar.crd");
		this.starLine = GameUtil.loadImage("starLine");
		this.starWidth = this.starLine.getWidth();
		// starX1 starts one line width left of the strip, so the top line slides in from its left
		// edge; starX2 starts at the right edge.
		this.starX1 = this.listBounds[0] - this.starWidth;
		this.starX2 = this.listBounds[1];

		this.backImage = GameUtil.loadImage("button/back");
		this.handImage = GameUtil.loadImage("achieve/hand");
		this.handHalfWidth = handImage.getWidth() / 2;
		this.handHeight = handImage.getHeight();
		this.titleImages = new Image[2];
		int titleIndex = 0;
		for (; titleIndex < this.titleImages.length; ++titleIndex) {
			this.titleImages[titleIndex] = GameUtil.loadImage("achieve/title" + titleIndex);
		}
		this.rectImages = new Image[3];
		int rectIndex = 0;
		for (; rectIndex < this.rectImages.length; ++rectIndex) {
			this.rectImages[rectIndex] = GameUtil.loadImage("achieve/rect" + rectIndex);
		}
		this.rectHeight = this.rectImages[0].getHeight();
		this.rectMidHeight = this.rectImages[1].getHeight();
		this.textDrawer = new TextRenderer();
		this.scrollTop = 0;
		this.selected = 2;
	}

	public final void render(Graphics g) {
		g.drawImage(rectImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(rectImages[1], 0, rectHeight, Graphics.TOP | Graphics.LEFT);
        g.drawImage(rectImages[2], 0, rectHeight + rectMidHeight, Graphics.TOP | Graphics.LEFT);
        g.drawImage(titleImages[0], titlePositions[0][0], titlePositions[0][1], 0);
        g.drawImage(titleImages[1], titlePositions[1][0], titlePositions[1][1], 0);
        // Each star line is clipped to a one-pixel-high band of the strip, at y 43 and y 285. The
        // clip is then restored to the whole screen before anything else draws.
        g.setClip(listBounds[0], 43, listBounds[1] - listBounds[0], 1);
        g.drawImage(starLine, starX1, 43, 0);
        g.setClip(listBounds[0], 285, listBounds[1] - listBounds[0], 1);
        g.drawImage(starLine, starX2, 285, 0);
        g.setClip(0, 0, screenWidth, screenHeight);

        // The lines move 5 px per render in opposite directions. Once starX1 reaches the right
        // bound, both restart together, so they stay mirror images.
        starX2 -= 5;
        starX1 += 5;
        if( starX1 >= listBounds[ 1] )
        {
        	starX1 = listBounds[0] - starWidth;
        	starX2 = listBounds[ 1];
        }
        // The sparkle starts once per pass, when the line's midpoint crosses the right bound, and
        // stops on the frame before sequenceLength.
        if( !starRunning && starX1 + starWidth / 2 > listBounds[ 1] )
        {
        	starRunning = true;
            starAnim.setSequence(0);
        }
        if( starAnim.frameIndex == starAnim.sequenceLength - 1 )
        	starRunning = false;
        if( starRunning )
        {
        	starAnim.paintUnclipped(g, listBounds[ 1 ] , 43 );
        	starAnim.paintUnclipped(g, listBounds[ 0 ] , 285 );
        	starAnim.advance();
        }
        g.setColor(0x134359);
        int index = 0;
        // The highlight sits behind the selected row. With selected 5 and scrollTop 3 it is drawn
        // at x 38, y 80 + 30 × 2 - 2 = 138, and is 166 wide and 23 high.
        g.fillRect(listRect[0] - 2, listRect[1] + listRect[3] * (selected - scrollTop) - 2, listRect[2] + 6, listRect[3] / 2 + 8);
        int itemIndex = 0;
        for (; itemIndex < 4; ++itemIndex) 
        {
            // index runs from scrollTop to scrollTop + 3, which stays within the 29 entries
            // because update caps scrollTop at 25.
            index = scrollTop + itemIndex;
            StringBuffer textBuf = new StringBuffer(titles[index]);
            int listX = listRect[0];
            int listY = listRect[1] + listRect[3] * itemIndex;
            int achItem = index;
            int typeId = 0;
            // A set bit achItem in achievementFlags marks the entry done. It is drawn white with a
            // suffix, and the progress branch is skipped.
            if( ( ( GameScreen.achievementFlags >> achItem ) & 1 ) == 1 )
            {
            	textDrawer.drawText( g , textBuf.append("(已完成)").toString() , 0xFFFFFF , listX , listY , Graphics.TOP | Graphics.LEFT );
            	continue;
            }
            // Each achievement maps to a statCounts slot. typeId 0 means no counter, so those
            // entries get a fixed suffix instead of a count.
            switch (achItem) {
                case 0:
                case 23:
                case 24:
                case 25: 
                case 26:{
                	typeId = 0;
                	textBuf.append( "(未完成)" );
                	break;
                }
                case 1:
                case 2:
                case 3:
                	typeId = 1;
                	break;
                case 4:
                case 5:
                	typeId = 2;
                	break;
                case 6:
                case 7:
                	typeId = 3;
                	break;
                case 8:
                case 9:
                    typeId = 4;
                    break;
                case 10:
                case 11:
                    typeId = 5;
                    break;
                case 12:
                case 13:
                	 typeId = 6;
                	 break;
                case 14:
                case 15:
                	typeId = 7;
                	break;
                case 16:
                case 17:
                case 18:
                	 typeId = 8;
                	 break;
                case 19:
                case 20:
                	 typeId = 9;
                	 break;
                case 21:
                case 22:
                	typeId = 0xA;
                	break;
                case 27:
                case 28:
                	typeId = 0xD;
                	break;
            }
            // Progress is appended as (count/target). For index 2 with statCounts[1] equal to 12,
            // the row reads its title followed by (12/50).
            if( typeId != 0 )
            {
            	textBuf.append("(");
                textBuf.append(GameScreen.statCounts[typeId]);
                textBuf.append("/");
                textBuf.append(targets[index]);
                textBuf.append(")");
            }
            textDrawer.drawText( g , textBuf.toString() , 0xA0A0A0 , listX , listY , Graphics.TOP | Graphics.LEFT );
            textBuf.delete( 0 , textBuf.length() - 1 );
        }
          
        // Both hands share handFrame, so the upper one rises and the lower one sinks by the same 1
        // to 3 px.
        GameUtil.drawDigit( g , handImage , (byte)0, 116 , 62 - handOffsets[handFrame] , handHalfWidth, handHeight);
        GameUtil.drawDigit( g , handImage , (byte)1, 116 , 207 + handOffsets[handFrame] , handHalfWidth, handHeight);
        this.handFrame ++;
        if( this.handFrame > this.handOffsets.length - 1 )
        	this.handFrame = 0;
        // The description is prefixed, wrapped at 180 px by GameUtil.wrapText and drawn at (30,
        // 220) with 2 px between lines.
        String[] desLines = GameUtil.wrapText( new StringBuffer("目标：").append(descriptions[this.selected]).toString() , this.titlePos[2] );
        textDrawer.drawTextBlock( g , desLines , 0xFFFFFF , 2 , this.titlePos[0] , this.titlePos[1] , Graphics.TOP | Graphics.LEFT );
        // The back button goes bottom-left when Config.showDebug is set and bottom-right
        // otherwise, the same switch update uses to pick the close key.
        if (Config.showDebug) 
			g.drawImage(backImage, 4, screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
		else
			g.drawImage(backImage, screenWidth - 4, screenHeight - 4, Graphics.BOTTOM | Graphics.RIGHT);
	}


	public final void update(int heldKeys, int pressedKeys, int releasedKeys)
	{
		// Bit 0 or 9 in either held or pressed keys steps up, so holding the key repeats the step
		// on every update.
		if( GameUtil.isBitSet( heldKeys , 0 ) || GameUtil.isBitSet( heldKeys , 9 ) || GameUtil.isBitSet( pressedKeys , 0 ) || GameUtil.isBitSet( pressedKeys , 9 ) )
		{
			selected--;
			if (selected < 0)
				selected = 0;
			// When the selection moves above the window, the window scrolls up one row to keep it
			// visible.
			if (selected - scrollTop < 0) {
				scrollTop--;
				if (scrollTop < 0)
					scrollTop = 0;
			}
		}
		// Bit 1 or 15 steps down. For example, selected 3 with scrollTop 0 becomes selected 4, and
		// since 4 - 0 > 3 the window scrolls to 1.
		if( GameUtil.isBitSet( heldKeys , 1 ) || GameUtil.isBitSet( heldKeys , 15 ) || GameUtil.isBitSet( pressedKeys , 1 ) || GameUtil.isBitSet( pressedKeys , 15 ) )
		{
			selected++;
			if (selected > targets.length - 1) {
				selected = targets.length - 1;
			}
			if (selected - scrollTop > 3) {
				scrollTop++;
				// scrollTop is capped at targets.length - 4 = 25, so the last window shows entries
				// 25 to 28.
				if (scrollTop > targets.length - 4) {
					scrollTop = targets.length - 4;
				}
			}
		}
		// The close key is bit 6 normally and bit 5 with Config.showDebug, swapped just like the
		// back button's side.
		if( ( !Config.showDebug && GameUtil.isBitSet( pressedKeys, 6 ) ) || ( Config.showDebug && GameUtil.isBitSet( pressedKeys, 5 ) ) )
    	{
    		visible = false;
    	}
	}

	public final void tick() {

	}

    /**
     * Returns 0 for the band around the upper hand (x 20–220, y 45–70) and 1 for the lower band (y
     * above 205 up to 230). Otherwise it returns whatever GameUtil.getTouchZone gives.
     */
    public final int indexAt(int x, int y)
    {
    	byte ret = -1;
    	if( x >= hitRangeX[0] && x <= hitRangeX[1] && y >= hitZones[0][0] && y <= hitZones[0][1] )
    		ret = 0;
    	else if( x >= hitRangeX[0] && x <= hitRangeX[1] && y > hitZones[1][0] && y <= hitZones[1][1] )
    		ret = 1;
    	else
    		ret = GameUtil.getTouchZone( x , y );
    	
    	return ret;
    }
}
