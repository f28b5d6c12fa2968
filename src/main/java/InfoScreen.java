/*
 * Shows one of several full-screen panels chosen by a mode byte: paged text (modes 0 to 3, where 2
 * and 3 also send a billing text message on confirm), a confirmation dialog (modes 4 and 5), or an
 * animated carousel of nine entries (mode 6). The constructors load text or images for the mode,
 * and computePages splits wrapped lines into pages. The update method turns key bit masks into
 * paging, confirming, sending or turning the carousel. The render method either blits the
 * off-screen buffer built by renderBuffer, when GameUtil.ready is set, or paints the page
 * directly. Whenever lines changes, computePages must run before renderBuffer, because paintPage
 * slices lines by pageIndex and linesPerPage.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class InfoScreen extends Entity
{
	/**
	 * Panel selector: 0 and 1 paged text, 2 and 3 paged text with a message purchase, 4 and 5
	 * confirmation dialogs, 6 the nine-entry carousel; the second constructor always sets 3.
	 */
	private byte mode;
	/**
	 * Screen-sized off-screen image rebuilt by renderBuffer; render draws it only while
	 * GameUtil.ready is set, otherwise paintPage runs every frame.
	 */
	private Image buffer;
	private Graphics bufferGraphics;
	/**
	 * Wrapped text of the paged modes; each source string gets a leading newline first, so the
	 * first line is blank.
	 */
	private String[] lines;
	/**
	 * Either the image passed to the first constructor or one loaded per mode; in paged modes
	 * without a passed image it is dropped again after each buffer render.
	 */
	private Image background;
	/**
	 * Wrap width for paged text, leaving 10 pixels on each side.
	 */
	private final int textWidth;
	private String title;
	/**
	 * Number of pages, the 0-based page shown, and the lines that fit on one page; all three are
	 * set by computePages.
	 */
	private int pageCount;
	private int pageIndex;
	private int linesPerPage;
	private TextRenderer textRenderer;
	/**
	 * True only when the first constructor got a non-null image; it decides whether renderBuffer
	 * keeps background after drawing.
	 */
	private boolean hasBackground;
	/**
	 * Nine-entry carousel tables indexed by propIndex: the full descriptions, the currently
	 * wrapped description, and the image and coordinate file pair for each sprite.
	 */
	private String[] propDescriptions;
	private String[] propDescLines;
	private String[][] propAnimFiles;
	/**
	 * Sprite shown in the centre, and the incoming sprite while a turn is in progress.
	 */
	private Sprite propAnim;
	private Sprite nextPropAnim;
	/**
	 * Index of the centred entry and of the entry sliding in, both kept within 0 to 8.
	 */
	private byte propIndex;
	private byte nextPropIndex;
	/**
	 * Slot indices into animOffsets: 2 is the centre slot, and a turn moves the current sprite
	 * toward slot 0 or 4.
	 */
	private byte animOffset;
	private byte nextAnimOffset;
	/**
	 * Direction flags of a running carousel turn; update only sets one when the other is clear, so
	 * at most one is true.
	 */
	private boolean turningPrev;
	private boolean turningNext;
	/**
	 * Five horizontal sprite slots, with the centre slot at x 105.
	 */
	private final int[] animOffsets;
	private String[] propNames;
	/**
	 * Row 1 holds the x positions of the left and right hand images; rows 2 and 3 are the
	 * positions of the two title images.
	 */
	private final int[][] propPositions;
	private Image[] rectImages;
	private Image handImage;
	private int handHalfWidth;
	private int handHeight;
	private int rect0Height;
	private int rect1Height;
	private byte handFrame;
	/**
	 * Six-frame bob distance added to the hand images, cycled by handFrame.
	 */
	private final byte[] handOffsets;
	private Image[] titleImages;
	private Image backImage;
	/**
	 * Per-entry x and y nudge added to the sprite position, one row for each of the nine entries.
	 */
	private final int[][] propOffsets;
	/**
	 * Left and right x bounds of the clipped star-line band, 190 pixels wide.
	 */
	private final int[] starBounds;
	private int starLineWidth;
	private Sprite starAnim;
	private Image starLine;
	/**
	 * x of the upper star line, which moves right, and of the lower one, which moves left, by 5
	 * pixels per rendered frame.
	 */
	private int starX1;
	private int starX2;
	private boolean starAnimPlaying;
	/**
	 * Purchase kind for mode 3: 2 uses colSpeed and bonusValues[0], any other value uses
	 * stageTimeC and bonusValues[1]; it also indexes smsLimits, so it must be 0 to 2.
	 */
	private byte smsType;
	/**
	 * Purchase caps: index 0 limits mode 2 through animTick, and indexes 1 and 2 limit the two
	 * mode 3 kinds.
	 */
	private final byte[] smsLimits;
	/**
	 * Pieces concatenated into the short result and already-purchased messages.
	 */
	private final String[] smsFragments;
	private String smsMessageA;
	private String smsMessage;
	/**
	 * Set once a mode 3 counter reaches its cap; it blocks further sends and makes paintPage show
	 * the hint instead of soft keys.
	 */
	private boolean smsSent;
	/**
	 * Three pieces placed around the count already sent (stageTimeD) and the count remaining
	 * (Config.level minus stageTimeD).
	 */
	private final String[] smsResultTexts;
	/**
	 * Pieces of the page label, for example "<-2/3->".
	 */
	private final String[] arrowTexts;
	private String pageLabel;
	/**
	 * Step of the two-step exit dialog (mode 5 with Config.optionA): 0 before the first confirm,
	 * defaultOption after it.
	 */
	private int selectedOption;
	private byte focusIndex;
	private byte defaultOption;
	private String[] dialogText;
	/**
	 * Rows 0 and 1 are x ranges of two touch areas checked against GameUtil.yRanges[0]; rows 2 and
	 * 3 are x ranges of the carousel arrow areas, and row 4 is their shared y range.
	 */
	private final int[][] hitRegions;
	
	/**
	 * Builds every mode except 3; a non-null background is kept for every buffer render, otherwise
	 * renderBuffer loads and discards one each time.
	 */
	InfoScreen(byte mode, Image background)
	{
		this.buffer = null;
		this.bufferGraphics = null;
		this.lines = null;
		this.background = null;
		this.textWidth = screenWidth - 20;
		this.title = null;
		this.textRenderer = null;
		this.propDescriptions = null;
		this.propDescLines = null;
		this.propAnimFiles = null;
		this.propAnim = null;
		this.nextPropAnim = null;
		this.animOffsets = new int[] { 50, 70, 105, 140, 160 };
		this.propNames = null;
		this.propPositions = new int[][] { { screenWidth / 2, 76 }, { 36, 195 }, { 84, 11 }, { 33, 51 } };
		this.rectImages = null;
		this.handImage = null;
		this.handOffsets = new byte[] { 1, 1, 2, 2, 3, 3 };
		this.titleImages = null;
		this.backImage = null;
		this.propOffsets = new int[][] { { 0, 0 }, { -5, 0 }, { -2, 5 }, { -5, 0 }, { 0, 0 }, { 8, 5 }, { 2, 2 }, { 9, 0 }, { 5, 3 } };
		this.starBounds = new int[] { 24, 214 };
		this.starAnim = null;
		this.starLine = null;
		this.smsLimits = new byte[] { 1, 1, 1 };
		this.smsFragments = new String[] { "\u6ce8\u518c", "\u8d2d\u4e70", "\u60a8\u5df2", "\u6210\u529f", "\u65e0\u9700\u518d\u6b21", "\uff01" };
		this.smsMessageA = null;
		this.smsMessage = null;
		this.smsResultTexts = new String[] { "\u60a8\u5df2\u53d1\u9001", "\u6761\u77ed\u4fe1\uff0c\u8fd8\u9700\u53d1\u9001", "\u6761\u77ed\u4fe1\u3002" };
		this.arrowTexts = new String[] { "<-", "/", "->" };
		this.pageLabel = null;
		this.focusIndex = 0;
		this.defaultOption = 1;
		this.dialogText = null;
		this.hitRegions = new int[][] { { 60, 110 }, { 130, 180 }, { 27, 70 }, { 180, 210 }, { 100, 175 } };
		this.textRenderer = new TextRenderer();
		this.selectedOption = 0;
		this.mode = mode;
		// Remembers that the caller supplied the image, so renderBuffer does not null it.
		if (background != null)
		{
			this.hasBackground = true;
			this.background = background;
		}
		switch (this.mode)
		{
			case 0:
			{
				this.title = "\u6e38\u620f\u5e2e\u52a9";
				// The leading newline puts a blank line above the text.
				this.lines = GameUtil.wrapText(new StringBuffer("\n").append(Config.name).toString(), this.textWidth);
				// Pagination has to exist before renderBuffer, because paintPage reads
				// linesPerPage and pageCount.
				this.computePages();
				// The buffer is only built when GameUtil.ready is set; otherwise render paints the
				// page directly each frame.
				if (GameUtil.ready)
				{
					this.renderBuffer();
					break;
				}
				break;
			}
			case 1:
			{
				this.title = "\u6e38\u620f\u5173\u4e8e";
				this.lines = GameUtil.wrapText(new StringBuffer("\n").append(Config.version).toString(), this.textWidth);
				this.computePages();
				if (GameUtil.ready)
				{
					this.renderBuffer();
					break;
				}
				break;
			}
			case 2:
			{
				this.title = "\u8d44\u8d39\u8bf4\u660e";
				// The text ends with how many messages were sent and how many remain: for example,
				// with stageTimeD 2 and Config.level 7 it appends 2, then 5.
				this.smsMessageA = new StringBuffer("\u60a8\u5c06\u9009\u62e9\u4f7f\u7528\u7531\u793a\u4f8b\u79d1\u6280\u63d0\u4f9b\u7684\u7cbe\u54c1\u5f69\u4fe1\u70b9\u64ad\u4e1a\u52a1\uff0c\u4fe1\u606f\u8d393\u5143/\u6761\uff0c\u7ee7\u7eed\u70b9\u51fb\u70b9\u64ad\u5f00\u59cb\u4eab\u53d7\u670d\u52a1\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\uff0c\u5ba2\u670d\u7535\u8bdd\uff1a01000000000\u3002\n\n\u77ed\u4fe1\u70b9\u64ad1\u6b21\uff0c\u53ea\u97003\u5143\uff0c\u6ce8\u518c\u6e38\u620f\uff0c\u5373\u53ef\u5f00\u542f\u6240\u6709\u6a21\u5f0f\uff0c\u6311\u6218\u81ea\u5df1\u7684\u8111\u529b\u6781\u9650\uff01 \u662f\u5426\u53d1\u9001\u77ed\u4fe1\uff1f\n\n\u672c\u4ea7\u54c1\u8ba1\u8d39\u4e0a\u9650\u4e3a21\u5143\uff0c\u53d1\u90017\u6761\u4fe1\u606f\u540e\uff0c\u6b64\u6b3e\u4ea7\u54c1\u5c06\u6c38\u4e45\u514d\u8d39\uff01").append(this.smsResultTexts[0]).append(GameScreen.stageTimeD).append(this.smsResultTexts[1]).append(Config.level - GameScreen.stageTimeD).append(this.smsResultTexts[2]).toString();
				this.lines = GameUtil.wrapText(new StringBuffer("\n").append(this.smsMessageA).toString(), this.textWidth);
				this.computePages();
				if (GameUtil.ready)
				{
					this.renderBuffer();
					break;
				}
				break;
			}
			case 4:
			{
				// Dialog text wrapped to 150 pixels over a loaded background that render draws
				// unconditionally in mode 4.
				this.dialogText = this.textRenderer.wrapText("\u4f60\u786e\u5b9a\u8981\u8bbf\u95ee\n\u6e38\u620f\u9891\u9053\u5e76\n\u9000\u51fa\u6e38\u620f\u5417\uff1f", 150);
				this.background = GameUtil.loadImage("confirmBG");
				break;
			}
			case 5:
			{
				// Without Config.optionA no background is loaded, and render fills the screen with
				// black instead.
				this.dialogText = this.textRenderer.wrapText("\u786e\u8ba4\u9000\u51fa", 100);
				if (Config.optionA)
				{
					this.background = GameUtil.loadImage("confirmBG");
					break;
				}
				break;
			}
			case 6:
			{
				this.propNames = new String[] { "\u70b8\u5f39", "\u5206\u6570\u52a0\u500d", "\u65f6\u95f4\u51bb\u7ed3", "\u5341\u5b57\u95ea", "\u5149\u94fe", "\u706b\u7403", "\u788e\u77f3\u7130", "\u63d0\u793a", "\u91cd\u6392" };
				this.starAnim = new Sprite("/aniStar.png", "/aniStar.crd");
				this.starLine = GameUtil.loadImage("starLine");
				this.starLineWidth = this.starLine.getWidth();
				// The upper line starts one line-width left of the band so it slides in from the
				// left edge; the lower line starts at the right bound.
				this.starX1 = this.starBounds[0] - this.starLineWidth;
				this.starX2 = this.starBounds[1];
				this.backImage = GameUtil.loadImage("button/back");
				this.titleImages = new Image[2];
				for (byte b = 0; b < this.titleImages.length; ++b)
				{
					this.titleImages[b] = GameUtil.loadImage("prop/title" + b);
				}
				(this.rectImages = new Image[3])[0] = GameUtil.loadImage("achieve/rect0");
				this.rect0Height = this.rectImages[0].getHeight();
				this.rectImages[1] = GameUtil.loadImage("prop/rect1");
				this.rect1Height = this.rectImages[1].getHeight();
				this.rectImages[2] = GameUtil.loadImage("achieve/rect2");
				this.handImage = GameUtil.loadImage("prop/hand");
				// Half the width is passed to GameUtil.drawDigit as the frame width, with frame 0
				// for the left hand and frame 1 for the right.
				this.handHalfWidth = this.handImage.getWidth() / 2;
				this.handHeight = this.handImage.getHeight();
				this.turningNext = false;
				this.turningPrev = false;
				this.propIndex = 0;
				this.nextPropIndex = 0;
				// The carousel starts idle with entry 0 in the centre slot.
				this.animOffset = 2;
				this.nextAnimOffset = 0;
				this.propAnimFiles = new String[][] { { "/aniPropBomb.png", "/aniPropBomb.crd" }, { "/aniPropMore.png", "/aniPropMore.crd" }, { "/aniPropFrozen.png", "/aniPropFrozen.crd" }, { "/aniPropCross.png", "/aniPropCross.crd" }, { "/aniPropSame.png", "/aniPropSame.crd" }, { "/aniPropFire.png", "/aniPropFire.crd" }, { "/aniPropStone.png", "/aniPropStone.crd" }, { "/aniPropTipBuy.png", "/aniPropTipBuy.crd" }, { "/aniPropRefresh.png", "/aniPropRefresh.crd" } };
				this.propDescriptions = new String[] { "\u70b8\u5f39\uff1a\u628a\u5468\u56f43*3\u8303\u56f4\u5185\u7684\u5b9d\u77f3\u6216\u77f3\u5934\u70b8\u6389", "\u5206\u6570\u52a0\u500d\uff1a5\u6b21\u6d88\u9664\u5f97\u5206\uff0c\u5206\u6570\u4f1a\u52a0\u500d\u3002\u52a0\u500d\u6570\u4e3a\u89e6\u53d1\u9053\u5177\u6b21\u6570*2\uff0c\u6b21\u6570\u6700\u5927\u4e3a3\u3002", "\u65f6\u95f4\u51bb\u7ed3\uff1a\u65f6\u95f4\u51bb\u7ed33\u79d2\u3002\u51bb\u7ed3\u671f\u95f4\u518d\u6b21\u89e6\u53d1\uff0c\u51bb\u7ed3\u65f6\u95f4\u52a03\u79d2", "\u5341\u5b57\u95ea\uff1a\u6d88\u9664\u9053\u5177\u6240\u5728\u884c\u548c\u5217\u7684\u5b9d\u77f3\u6216\u77f3\u5934\u3002", "\u5149\u94fe\uff1a\u628a\u5168\u5c4f\u548c\u5f53\u524d\u89e6\u53d1\u5b9d\u77f3\u989c\u8272\u76f8\u540c\u7684\u5b9d\u77f3\u5168\u90e8\u6d88\u9664\u6389\u3002", "\u706b\u7403\uff1a\u628a\u5168\u5c4f\u9644\u7740\u5728\u5b9d\u77f3\u6216\u77f3\u5934\u4e0a\u7684\u51b0\u878d\u5316\u3002", "\u788e\u77f3\u7130\uff1a\u51fb\u788e\u5168\u5c4f\u8ba8\u538c\u7684\u77f3\u5934\u3002", "\u63d0\u793a\uff1a\u6309#\u952e\u4f7f\u7528\uff0c\u4f7f\u7528\u4e4b\u540e\u4f1a\u63d0\u793a\u53ef\u4ee5\u6d88\u9664\u7684\u5b9d\u77f3\u3002", "\u91cd\u6392\uff1a\u6309*\u952e\u4f7f\u7528\uff0c\u4f7f\u7528\u4e4b\u540e\u91cd\u65b0\u6392\u5217\u5c4f\u5e55\u4e2d\u7684\u5b9d\u77f3\u3002" };
				// Only the first sprite is created here; each turn creates the next one in update.
				this.propAnim = new Sprite(this.propAnimFiles[0][0], this.propAnimFiles[0][1]);
				this.propAnim.setSequence(0);
				// Descriptions are wrapped to 180 pixels and drawn at x 32 while idle.
				this.propDescLines = GameUtil.wrapText(this.propDescriptions[this.propIndex], 180);
				break;
			}
		}
	}
	
	/**
	 * Builds the purchase panel for mode 3; the mode argument is ignored and smsType selects which
	 * offer text is shown.
	 */
	InfoScreen(final byte mode, final int smsType)
	{
		this.buffer = null;
		this.bufferGraphics = null;
		this.lines = null;
		this.background = null;
		this.textWidth = screenWidth - 20;
		this.title = null;
		this.textRenderer = null;
		this.propDescriptions = null;
		this.propDescLines = null;
		this.propAnimFiles = null;
		this.propAnim = null;
		this.nextPropAnim = null;
		this.animOffsets = new int[] { 50, 70, 105, 140, 160 };
		this.propNames = null;
		this.propPositions = new int[][] { { screenWidth / 2, 76 }, { 36, 195 }, { 84, 11 }, { 33, 51 } };
		this.rectImages = null;
		this.handImage = null;
		this.handOffsets = new byte[] { 1, 1, 2, 2, 3, 3 };
		this.titleImages = null;
		this.backImage = null;
		this.propOffsets = new int[][] { { 0, 0 }, { -5, 0 }, { -2, 5 }, { -5, 0 }, { 0, 0 }, { 8, 5 }, { 2, 2 }, { 9, 0 }, { 5, 3 } };
		this.starBounds = new int[] { 24, 214 };
		this.starAnim = null;
		this.starLine = null;
		this.smsLimits = new byte[] { 1, 1, 1 };
		this.smsFragments = new String[] { "\u6ce8\u518c", "\u8d2d\u4e70", "\u60a8\u5df2", "\u6210\u529f", "\u65e0\u9700\u518d\u6b21", "\uff01" };
		this.smsMessageA = null;
		this.smsMessage = null;
		this.smsResultTexts = new String[] { "\u60a8\u5df2\u53d1\u9001", "\u6761\u77ed\u4fe1\uff0c\u8fd8\u9700\u53d1\u9001", "\u6761\u77ed\u4fe1\u3002" };
		this.arrowTexts = new String[] { "<-", "/", "->" };
		this.pageLabel = null;
		this.focusIndex = 0;
		this.defaultOption = 1;
		this.dialogText = null;
		this.hitRegions = new int[][] { { 60, 110 }, { 130, 180 }, { 27, 70 }, { 180, 210 }, { 100, 175 } };
		this.smsSent = false;
		this.textRenderer = new TextRenderer();
		this.selectedOption = 0;
		this.mode = 3;
		this.smsType = (byte)smsType;
		this.title = "\u8d44\u8d39\u8bf4\u660e";
		// smsType 1 gets one offer sentence and any other value the other; the tail shows sent and
		// remaining counts as in mode 2.
		this.smsMessage = new StringBuffer("\u60a8\u5c06\u9009\u62e9\u4f7f\u7528\u7531\u793a\u4f8b\u79d1\u6280\u63d0\u4f9b\u7684\u7cbe\u54c1\u5f69\u4fe1\u70b9\u64ad\u4e1a\u52a1\uff0c\u4fe1\u606f\u8d393\u5143/\u6761\uff0c\u7ee7\u7eed\u70b9\u51fb\u70b9\u64ad\u5f00\u59cb\u4eab\u53d7\u670d\u52a1\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\uff0c\u5ba2\u670d\u7535\u8bdd\uff1a01000000000\u3002\n").append((this.smsType == 1) ? "\n\u77ed\u4fe1\u70b9\u64ad1\u6b21\uff0c\u53ea\u97003\u5143\uff0c\u83b7\u5f97\u63d0\u793a\u9053\u5177\uff0c\u83b7\u8d6030\u4e2a \uff01 " : "\n\u77ed\u4fe1\u70b9\u64ad1\u6b21\uff0c\u53ea\u97003\u5143\uff0c\u83b7\u5f97\u91cd\u6392\u9053\u5177\uff0c\u83b7\u8d6030\u4e2a \uff01 ").append("\u662f\u5426\u53d1\u9001\u77ed\u4fe1\uff1f").append("\n").append("\n\u672c\u4ea7\u54c1\u8ba1\u8d39\u4e0a\u9650\u4e3a21\u5143\uff0c\u53d1\u90017\u6761\u4fe1\u606f\u540e\uff0c\u6b64\u6b3e\u4ea7\u54c1\u5c06\u6c38\u4e45\u514d\u8d39\uff01").append(this.smsResultTexts[0]).append(GameScreen.stageTimeD).append(this.smsResultTexts[1]).append(Config.level - GameScreen.stageTimeD).append(this.smsResultTexts[2]).toString();
		this.lines = GameUtil.wrapText(new StringBuffer("\n").append(this.smsMessage).toString(), this.textWidth);
		// Pagination is computed before the optional buffer render, for the same reason as in the
		// first constructor.
		this.computePages();
		if (GameUtil.ready)
		{
			this.renderBuffer();
		}
	}
	
	// Sends the billing text message to the configured number; succeeds only if it is sent and the connection closes cleanly
	private static boolean sendSms()
	{
		System.out.println("\u8fdb\u5165\u77ed\u4fe1\u53d1\u9001");
		boolean ok = true;
		MessageConnection connection = null;
		try
		{
			final String address = new StringBuffer("sms://").append(Config.serverUrl).toString();
			System.out.println(address);
			connection = (MessageConnection)Connector.open(address);
			final TextMessage message = (TextMessage)connection.newMessage("text");
			message.setAddress(address);
			// The message body is Config.serverPath.
			message.setPayloadText(Config.serverPath);
			connection.send(message);
			System.out.println(new StringBuffer("address===>").append(address).toString());
			System.out.println(new StringBuffer("sms====>").append(Config.serverPath).toString());
		}
		catch (Exception ex)
		{
			// Any failure while opening or sending marks the result false, but a connection that
			// was opened is still closed below.
			ok = false;
			System.out.println("\u77ed\u4fe1\u53d1\u9001\u5931\u8d25");
		}
		// The result is true only when sending succeeded and close did not throw; if open itself
		// failed, connection stays null and false is returned.
		if (connection != null)
		{
			try
			{
				connection.close();
				return ok;
			}
			catch (Exception ex2)
			{
				System.out.println("smsconn.close() error!!!");
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Rebuilds the off-screen page: picks a background, fills or draws it into a new screen-sized
	 * image, then paints title, text and keys on top.
	 */
	private void renderBuffer()
	{
		if (this.buffer != null)
		{
			// Releases the previous image before a new screen-sized one is allocated.
			this.buffer = null;
		}
		// Modes 0, 1, 4 and 5 have a default background; modes 2 and 3 without a supplied image
		// fall through to the solid fill below.
		if (this.background == null)
		{
			switch (this.mode)
			{
				case 0:
				case 1:
				{
					this.background = GameUtil.loadImage("common/commonBack1");
					break;
				}
				case 4:
				case 5:
				{
					this.background = GameUtil.loadImage("confirmBG");
					break;
				}
			}
		}
		this.buffer = Image.createImage(screenWidth, screenHeight);
		this.bufferGraphics = this.buffer.getGraphics();
		if (this.background == null)
		{
			this.bufferGraphics.setColor(38397);
			this.bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
			System.out.println("\u5237\u5c4f\u7ed3\u675f");
		}
		else
		{
			this.bufferGraphics.drawImage(this.background, 0, 0, 0);
		}
		// A background the caller did not supply is dropped after drawing, so the next render
		// loads it again and paintPage does not redraw it.
		if (!this.hasBackground)
		{
			this.background = null;
		}
		this.paintPage(this.bufferGraphics);
	}
	
	// Lines per page leave room for the title and the page label
	private void computePages()
	{
		this.pageIndex = 0;
		final int length = this.lines.length;
		// Three rows are reserved for the title and page label: for example, with fontHeight 12
		// and screenHeight 320 each row is 14, and (320 - 42) / 14 gives 19 lines per page.
		this.linesPerPage = (screenHeight - 3 * (GameUtil.fontHeight + 2)) / (GameUtil.fontHeight + 2);
		// A zero guard for very short screens, which avoids dividing by zero below and leaves
		// pageCount at 0.
		if (this.linesPerPage == 0)
		{
			this.pageCount = 0;
			return;
		}
		// Ceiling division: 40 lines at 19 per page gives 2 full pages, and the remainder adds a
		// third.
		this.pageCount = (byte)(length / this.linesPerPage);
		if (length % this.linesPerPage != 0)
		{
			++this.pageCount;
		}
	}
	
	/**
	 * Reacts to keys by mode; bits 5 and 6 swap roles when Config.showDebug is set, bits 9, 0, 2
	 * and 11 mean back, and bits 1, 15, 3 and 13 mean forward.
	 */
	@Override
	public final void update(final int heldKeys, final int keyBits, final int releasedKeys)
	{
		switch (this.mode)
		{
			case 0:
			case 1:
			{
				// The cancel key hides the panel, and nothing else runs in that frame.
				if ((!Config.showDebug && GameUtil.isBitSet(keyBits, 6)) || (Config.showDebug && GameUtil.isBitSet(keyBits, 5)))
				{
					this.visible = false;
				}
				if (!this.visible)
				{
					return;
				}
				if (GameUtil.isBitSet(keyBits, 9) || GameUtil.isBitSet(keyBits, 0) || GameUtil.isBitSet(keyBits, 2) || GameUtil.isBitSet(keyBits, 11))
				{
					// Paging back stops at page 0 and returns without re-rendering when nothing
					// changed.
					--this.pageIndex;
					if (this.pageIndex < 0)
					{
						this.pageIndex = 0;
						return;
					}
					// The buffer is only rebuilt when ready; otherwise render repaints from the
					// new pageIndex anyway.
					if (GameUtil.ready)
					{
						this.renderBuffer();
						return;
					}
					break;
				}
				else if (GameUtil.isBitSet(keyBits, 1) || GameUtil.isBitSet(keyBits, 15) || GameUtil.isBitSet(keyBits, 3) || GameUtil.isBitSet(keyBits, 13))
				{
					++this.pageIndex;
					// Paging forward clamps to the last page and returns without re-rendering.
					if (this.pageIndex > this.pageCount - 1)
					{
						this.pageIndex = this.pageCount - 1;
						return;
					}
					if (GameUtil.ready)
					{
						this.renderBuffer();
						return;
					}
					break;
				}
				else
				{
					break;
				}
			}
			case 4:
			{
				// Confirm opens Config.website and exits the application; cancel just hides the
				// dialog.
				if ((!Config.showDebug && GameUtil.isBitSet(keyBits, 5)) || (Config.showDebug && GameUtil.isBitSet(keyBits, 6)))
				{
					Run.openUrl(Config.website);
					Run.exit();
					return;
				}
				if ((!Config.showDebug && GameUtil.isBitSet(keyBits, 6)) || (Config.showDebug && GameUtil.isBitSet(keyBits, 5)))
				{
					this.visible = false;
					return;
				}
				break;
			}
			case 5:
			{
				// Without Config.optionA the exit dialog is one step: confirm exits and cancel
				// hides.
				if (!Config.optionA)
				{
					if ((!Config.showDebug && (GameUtil.isBitSet(keyBits, 5))) || (Config.showDebug && GameUtil.isBitSet(keyBits, 6)))
					{
						Run.exit();
						return;
					}
					if ((!Config.showDebug && GameUtil.isBitSet(keyBits, 6)) || (Config.showDebug && GameUtil.isBitSet(keyBits, 5)))
					{
						this.visible = false;
						return;
					}
					break;
				}
				else
				{
					// With Config.optionA, the first confirm swaps in a second text and moves to
					// defaultOption; the second confirm opens Config.vendor and exits.
					if ((!Config.showDebug && GameUtil.isBitSet(keyBits, 5)) || (Config.showDebug && GameUtil.isBitSet(keyBits, 6)))
					{
						if (this.selectedOption == 0)
						{
							this.selectedOption = this.defaultOption;
							this.dialogText = this.textRenderer.wrapText("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f\n\u5c3d\u5728\u6e38\u620f\u9891\u9053\nwap.game.example", 150);
							return;
						}
						if (this.selectedOption == this.defaultOption)
						{
							Run.openUrl(Config.vendor);
							Run.exit();
							return;
						}
						break;
					}
					else if ((!Config.showDebug && GameUtil.isBitSet(keyBits, 6)) || (Config.showDebug && GameUtil.isBitSet(keyBits, 5)))
					{
						// Cancel hides the dialog at the first step but exits without opening
						// anything at the second.
						if (this.selectedOption == 0)
						{
							this.visible = false;
							return;
						}
						if (this.selectedOption == this.defaultOption)
						{
							Run.exit();
						}
						break;
					}
					else
					{
						break;
					}
				}
			}
			case 6:
			{
				// Starts a backward turn unless a forward turn is running; the incoming sprite
				// starts in slot 0 and slides right.
				if (!this.turningNext && (GameUtil.isBitSet(keyBits, 9) || GameUtil.isBitSet(keyBits, 0) || GameUtil.isBitSet(keyBits, 2) || GameUtil.isBitSet(keyBits, 11)))
				{
					this.turningPrev = true;
					// Stepping back from entry 0 wraps to the last entry, 8.
					if ((this.nextPropIndex = (byte)(this.propIndex - 1)) < 0)
					{
						this.nextPropIndex = (byte)(this.propAnimFiles.length - 1);
					}
					// The description switches at once, although render only draws it once the
					// carousel is idle again.
					this.propDescLines = GameUtil.wrapText(this.propDescriptions[this.nextPropIndex], 180);
					this.nextPropAnim = new Sprite(this.propAnimFiles[this.nextPropIndex][0], this.propAnimFiles[this.nextPropIndex][1]);
					this.nextPropAnim.setSequence(0);
					this.nextAnimOffset = 0;
					return;
				}
				else if (!this.turningPrev && (GameUtil.isBitSet(keyBits, 1) || GameUtil.isBitSet(keyBits, 15) || GameUtil.isBitSet(keyBits, 3) || GameUtil.isBitSet(keyBits, 13)))
				{
					// Starts a forward turn unless a backward turn is running; the incoming sprite
					// starts in slot 4 and slides left, and the index wraps from 8 to 0.
					this.turningNext = true;
					if ((this.nextPropIndex = (byte)(this.propIndex + 1)) > 8)
					{
						this.nextPropIndex = 0;
					}
					this.propDescLines = GameUtil.wrapText(this.propDescriptions[this.nextPropIndex], 180);
					this.nextPropAnim = new Sprite(this.propAnimFiles[this.nextPropIndex][0], this.propAnimFiles[this.nextPropIndex][1]);
					this.nextPropAnim.setSequence(0);
					this.nextAnimOffset = 4;
					return;
				}
				else
				{
					// Only the cancel key, whichever bit that is under Config.showDebug, leaves
					// the carousel.
					if ((Config.showDebug || !GameUtil.isBitSet(keyBits, 6)) && (!Config.showDebug || !GameUtil.isBitSet(keyBits, 5)))
					{
						break;
					}
					this.visible = false;
					return;
				}
			}
			case 2:
			case 3:
			{
				// Closing mode 3 resets the matching counter to 0 and saves when it equals its
				// cap: for smsType 1 with stageTimeC 1 and a cap of 1, the next opening allows
				// another purchase.
				if (!Config.showDebug && GameUtil.isBitSet(keyBits, 6)) {
					if (this.mode == 3) {
						final byte smsType = this.smsType;
						if (smsType != 2) {
							// Only smsType 1 resets stageTimeC; values other than 1 and 2 reset
							// nothing.
							if (smsType == 1 && GameScreen.stageTimeC == this.smsLimits[this.smsType]) {
								GameScreen.stageTimeC = 0;
								GameScreen.saveProgress();
							}
						}
						else if (GameScreen.colSpeed == this.smsLimits[this.smsType]) {
							GameScreen.colSpeed = 0;
							GameScreen.saveProgress();
						}
					}
					this.visible = false;
				}
				// The same closing logic for the swapped key under Config.showDebug.
				if (Config.showDebug && GameUtil.isBitSet(keyBits, 5)) {
					if (this.mode == 3) {
						final byte smsType2 = this.smsType;
						if (smsType2 != 2) {
							if (smsType2 == 1 && GameScreen.stageTimeC == this.smsLimits[this.smsType]) {
								GameScreen.stageTimeC = 0;
								GameScreen.saveProgress();
							}
						}
						else if (GameScreen.colSpeed == this.smsLimits[this.smsType]) {
							GameScreen.colSpeed = 0;
							GameScreen.saveProgress();
						}
					}
					this.visible = false;
				}
				// After either close path nothing else is processed.
				if (!this.visible) {
					return;
				}
				if (GameUtil.isBitSet(keyBits, 9) || GameUtil.isBitSet(keyBits, 0) || GameUtil.isBitSet(keyBits, 2) || GameUtil.isBitSet(keyBits, 11)) {
					--this.pageIndex;
					if (this.pageIndex < 0) {
						this.pageIndex = 0;
						return;
					}
					if (GameUtil.ready) {
						this.renderBuffer();
						return;
					}
					break;
				}
				else if (GameUtil.isBitSet(keyBits, 1) || GameUtil.isBitSet(keyBits, 15) || GameUtil.isBitSet(keyBits, 3) || GameUtil.isBitSet(keyBits, 13)) {
					++this.pageIndex;
					if (this.pageIndex > this.pageCount - 1) {
						this.pageIndex = this.pageCount - 1;
						return;
					}
					if (GameUtil.ready) {
						this.renderBuffer();
						return;
					}
					break;
				}
				else {
					// The confirm key in a purchase panel; it only acts when no paging key was
					// pressed in the same frame.
					if ((!Config.showDebug && GameUtil.isBitSet(keyBits, 5)) || (Config.showDebug && GameUtil.isBitSet(keyBits, 6))) {
						switch (this.mode) {
							case 2: {
								// Mode 2 allows a purchase only while animTick is below
								// smsLimits[0]; past that it shows the already-purchased message.
								if (GameScreen.animTick < this.smsLimits[0]) {
									// past the billing cap the purchase is granted without a message
									int free = 0;
									// Once stageTimeD exceeds Config.level with Config.showTips
									// set, the purchase is granted without sending and without
									// counting.
									if (Config.showTips && GameScreen.stageTimeD > Config.level) {
										free = 1;
									}
									// Short-circuit evaluation skips sendSms entirely when the
									// purchase is free.
									if (free != 0 || sendSms()) {
										if (free == 0) {
											// A real send bumps both the per-purchase counter and
											// the overall sent count, and saves them.
											++GameScreen.animTick;
											++GameScreen.stageTimeD;
											GameScreen.saveProgress();
										}
										if (free != 0) {
											this.smsMessageA = "\u60a8\u5c06\u9009\u62e9\u4f7f\u7528\u7531\u793a\u4f8b\u79d1\u6280\u63d0\u4f9b\u7684\u7cbe\u54c1\u5f69\u4fe1\u70b9\u64ad\u4e1a\u52a1\uff0c\u4fe1\u606f\u8d393\u5143/\u6761\uff0c\u7ee7\u7eed\u70b9\u51fb\u70b9\u64ad\u5f00\u59cb\u4eab\u53d7\u670d\u52a1\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\uff0c\u5ba2\u670d\u7535\u8bdd\uff1a01000000000\u3002\n\n\u77ed\u4fe1\u70b9\u64ad1\u6b21\uff0c\u53ea\u97003\u5143\uff0c\u6ce8\u518c\u6e38\u620f\uff0c\u5373\u53ef\u5f00\u542f\u6240\u6709\u6a21\u5f0f\uff0c\u6311\u6218\u81ea\u5df1\u7684\u8111\u529b\u6781\u9650\uff01 \u662f\u5426\u53d1\u9001\u77ed\u4fe1\uff1f\n\n\u672c\u4ea7\u54c1\u8ba1\u8d39\u4e0a\u9650\u4e3a21\u5143\uff0c\u53d1\u90017\u6761\u4fe1\u606f\u540e\uff0c\u6b64\u6b3e\u4ea7\u54c1\u5c06\u6c38\u4e45\u514d\u8d39\uff01\u60a8\u5df2\u7ecf\u53d1\u90017\u6761\u77ed\u4fe1, \u672c\u6e38\u620f\u5185\u6240\u6709\u7684\u6536\u8d39\u70b9\u5c06\u6c38\u4e45\u514d\u8d39\u4f7f\u7528\u3002\u8bf7\u76f4\u63a5\u9009\u62e9\u70b9\u64ad\u4eab\u53d7\u670d\u52a1\uff01";
										}
										else {
											// The success message is fragments 0, 3 and 5.
											this.smsMessageA = new StringBuffer().append(this.smsFragments[0]).append(this.smsFragments[3]).append(this.smsFragments[5]).toString();
										}
										this.lines = GameUtil.wrapText(new StringBuffer("\n").append(this.smsMessageA).toString(), this.textWidth);
										this.computePages();
									}
									else {
										// A failed send leaves the text unchanged and only logs.
										System.out.println("\u6ce8\u518c\u5931\u8d25");
									}
								}
								else {
									// The already-purchased message is built from fragments in the
									// order 2, 0, 3, 5, 4, 0, 5.
									this.smsMessageA = new StringBuffer().append(this.smsFragments[2]).append(this.smsFragments[0]).append(this.smsFragments[3]).append(this.smsFragments[5]).append(this.smsFragments[4]).append(this.smsFragments[0]).append(this.smsFragments[5]).toString();
									this.lines = GameUtil.wrapText(new StringBuffer("\n").append(this.smsMessageA).toString(), this.textWidth);
									this.computePages();
								}
								// The buffer is rebuilt so the new text or the unchanged page
								// appears.
								if (GameUtil.ready) {
									this.renderBuffer();
									return;
								}
								break;
							}
							case 3: {
								// past the billing cap the purchase is granted without a message
								int free = 0;
								if (Config.showTips && GameScreen.stageTimeD > Config.level) {
									free = 1;
								}
								// Type 2 drives colSpeed and bonus slot 0; every other type uses
								// stageTimeC and bonus slot 1 below.
								if (this.smsType == 2) {
									// A send is only attempted below the cap and before smsSent is
									// set.
									if (GameScreen.colSpeed < this.smsLimits[this.smsType] && !this.smsSent) {
										if (free != 0 || sendSms()) {
											if (free == 0) {
												++GameScreen.stageTimeD;
												++GameScreen.colSpeed;
												GameScreen.saveProgress();
											}
											final int[] bonusValues = GameScreen.bonusValues;
											final byte slot = 0;
											// Adds 30 and caps at 99: 80 becomes 110 and is
											// clamped to 99.
											bonusValues[slot] += 30;
											if (GameScreen.bonusValues[0] > 99) {
												GameScreen.bonusValues[0] = 99;
											}
											GameScreen.refreshBonuses();
											if (free != 0) {
												this.smsMessage = "\u60a8\u5c06\u9009\u62e9\u4f7f\u7528\u7531\u793a\u4f8b\u79d1\u6280\u63d0\u4f9b\u7684\u7cbe\u54c1\u5f69\u4fe1\u70b9\u64ad\u4e1a\u52a1\uff0c\u4fe1\u606f\u8d393\u5143/\u6761\uff0c\u7ee7\u7eed\u70b9\u51fb\u70b9\u64ad\u5f00\u59cb\u4eab\u53d7\u670d\u52a1\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\uff0c\u5ba2\u670d\u7535\u8bdd\uff1a01000000000\u3002\n\n\u77ed\u4fe1\u70b9\u64ad1\u6b21\uff0c\u53ea\u97003\u5143\uff0c\u83b7\u5f97\u63d0\u793a\u9053\u5177\uff0c\u83b7\u8d6030\u4e2a \uff01 \u662f\u5426\u53d1\u9001\u77ed\u4fe1\uff1f\n\n\u672c\u4ea7\u54c1\u8ba1\u8d39\u4e0a\u9650\u4e3a21\u5143\uff0c\u53d1\u90017\u6761\u4fe1\u606f\u540e\uff0c\u6b64\u6b3e\u4ea7\u54c1\u5c06\u6c38\u4e45\u514d\u8d39\uff01\u60a8\u5df2\u7ecf\u53d1\u90017\u6761\u77ed\u4fe1, \u672c\u6e38\u620f\u5185\u6240\u6709\u7684\u6536\u8d39\u70b9\u5c06\u6c38\u4e45\u514d\u8d39\u4f7f\u7528\u3002\u8bf7\u76f4\u63a5\u9009\u62e9\u70b9\u64ad\u4eab\u53d7\u670d\u52a1\uff01";
											}
											else {
												if (GameScreen.colSpeed < this.smsLimits[this.smsType]) {
													this.smsMessage = new StringBuffer().append(this.smsFragments[1]).append(this.smsFragments[3]).append(this.smsFragments[5]).toString();
												}
												else {
													this.smsMessage = "\u60a8\u5c06\u9009\u62e9\u4f7f\u7528\u7531\u793a\u4f8b\u79d1\u6280\u63d0\u4f9b\u7684\u7cbe\u54c1\u5f69\u4fe1\u70b9\u64ad\u4e1a\u52a1\uff0c\u4fe1\u606f\u8d393\u5143/\u6761\uff0c\u7ee7\u7eed\u70b9\u51fb\u70b9\u64ad\u5f00\u59cb\u4eab\u53d7\u670d\u52a1\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\uff0c\u5ba2\u670d\u7535\u8bdd\uff1a01000000000\u3002\n\n\u77ed\u4fe1\u70b9\u64ad1\u6b21\uff0c\u53ea\u97003\u5143\uff0c\u83b7\u5f97\u63d0\u793a\u9053\u5177\uff0c\u83b7\u8d6030\u4e2a \uff01 \u662f\u5426\u53d1\u9001\u77ed\u4fe1\uff1f\n\n\u672c\u4ea7\u54c1\u8ba1\u8d39\u4e0a\u9650\u4e3a21\u5143\uff0c\u53d1\u90017\u6761\u4fe1\u606f\u540e\uff0c\u6b64\u6b3e\u4ea7\u54c1\u5c06\u6c38\u4e45\u514d\u8d39\uff01" + this.smsResultTexts[0] + GameScreen.stageTimeD + this.smsResultTexts[1] + (Config.level - GameScreen.stageTimeD) + this.smsResultTexts[2];
												}
												this.smsMessage = new StringBuffer().append(this.smsFragments[1]).append(this.smsFragments[3]).append(this.smsFragments[5]).toString();
											}
											// The text is rewrapped and repaginated with the final
											// message before the optional buffer render.
											this.lines = GameUtil.wrapText(new StringBuffer("\n").append(this.smsMessage).toString(), this.textWidth);
											this.computePages();
										}
										// Checked after any increment, whether or not the send
										// succeeded: reaching the cap with Config.showTips off
										// shows the already-purchased text and sets smsSent.
										if (!Config.showTips && GameScreen.colSpeed == this.smsLimits[this.smsType]) {
											this.smsMessage = new StringBuffer().append(this.smsFragments[2]).append(this.smsFragments[1]).append(this.smsFragments[3]).append(this.smsFragments[5]).toString();
											this.lines = GameUtil.wrapText(new StringBuffer("\n").append(this.smsMessage).toString(), this.textWidth);
											this.computePages();
											this.smsSent = true;
										}
									}
									if (GameUtil.ready) {
										this.renderBuffer();
										return;
									}
									break;
								}
								// The stageTimeC path mirrors the colSpeed path above, crediting
								// bonus slot 1.
								if (GameScreen.stageTimeC < this.smsLimits[this.smsType] && !this.smsSent) {
									if (free != 0 || sendSms()) {
										if (free == 0) {
											++GameScreen.stageTimeD;
											++GameScreen.stageTimeC;
											GameScreen.saveProgress();
										}
										final int[] bonusValues2 = GameScreen.bonusValues;
										final byte slot2 = 1;
										bonusValues2[slot2] += 30;
										if (GameScreen.bonusValues[1] > 99) {
											GameScreen.bonusValues[1] = 99;
										}
										GameScreen.refreshBonuses();
										if (free != 0) {
											this.smsMessage = "\u60a8\u5c06\u9009\u62e9\u4f7f\u7528\u7531\u793a\u4f8b\u79d1\u6280\u63d0\u4f9b\u7684\u7cbe\u54c1\u5f69\u4fe1\u70b9\u64ad\u4e1a\u52a1\uff0c\u4fe1\u606f\u8d393\u5143/\u6761\uff0c\u7ee7\u7eed\u70b9\u51fb\u70b9\u64ad\u5f00\u59cb\u4eab\u53d7\u670d\u52a1\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\uff0c\u5ba2\u670d\u7535\u8bdd\uff1a01000000000\u3002\n\n\u77ed\u4fe1\u70b9\u64ad1\u6b21\uff0c\u53ea\u97003\u5143\uff0c\u83b7\u5f97\u91cd\u6392\u9053\u5177\uff0c\u83b7\u8d6030\u4e2a \uff01 \u662f\u5426\u53d1\u9001\u77ed\u4fe1\uff1f\n\n\u672c\u4ea7\u54c1\u8ba1\u8d39\u4e0a\u9650\u4e3a21\u5143\uff0c\u53d1\u90017\u6761\u4fe1\u606f\u540e\uff0c\u6b64\u6b3e\u4ea7\u54c1\u5c06\u6c38\u4e45\u514d\u8d39\uff01\u60a8\u5df2\u7ecf\u53d1\u90017\u6761\u77ed\u4fe1, \u672c\u6e38\u620f\u5185\u6240\u6709\u7684\u6536\u8d39\u70b9\u5c06\u6c38\u4e45\u514d\u8d39\u4f7f\u7528\u3002\u8bf7\u76f4\u63a5\u9009\u62e9\u70b9\u64ad\u4eab\u53d7\u670d\u52a1\uff01";
										}
										else {
											if (GameScreen.stageTimeC < this.smsLimits[this.smsType]) {
												this.smsMessage = new StringBuffer().append(this.smsFragments[1]).append(this.smsFragments[3]).append(this.smsFragments[5]).toString();
											}
											else {
												this.smsMessage = "\u60a8\u5c06\u9009\u62e9\u4f7f\u7528\u7531\u793a\u4f8b\u79d1\u6280\u63d0\u4f9b\u7684\u7cbe\u54c1\u5f69\u4fe1\u70b9\u64ad\u4e1a\u52a1\uff0c\u4fe1\u606f\u8d393\u5143/\u6761\uff0c\u7ee7\u7eed\u70b9\u51fb\u70b9\u64ad\u5f00\u59cb\u4eab\u53d7\u670d\u52a1\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\uff0c\u5ba2\u670d\u7535\u8bdd\uff1a01000000000\u3002\n\n\u77ed\u4fe1\u70b9\u64ad1\u6b21\uff0c\u53ea\u97003\u5143\uff0c\u83b7\u5f97\u91cd\u6392\u9053\u5177\uff0c\u83b7\u8d6030\u4e2a \uff01 \u662f\u5426\u53d1\u9001\u77ed\u4fe1\uff1f\n\n\u672c\u4ea7\u54c1\u8ba1\u8d39\u4e0a\u9650\u4e3a21\u5143\uff0c\u53d1\u90017\u6761\u4fe1\u606f\u540e\uff0c\u6b64\u6b3e\u4ea7\u54c1\u5c06\u6c38\u4e45\u514d\u8d39\uff01" + this.smsResultTexts[0] + GameScreen.stageTimeD + this.smsResultTexts[1] + (Config.level - GameScreen.stageTimeD) + this.smsResultTexts[2];
											}
											this.smsMessage = new StringBuffer().append(this.smsFragments[1]).append(this.smsFragments[3]).append(this.smsFragments[5]).toString();
										}
										this.lines = GameUtil.wrapText(new StringBuffer("\n").append(this.smsMessage).toString(), this.textWidth);
										this.computePages();
									}
									else {
										// A failed send leaves the offer text in place and only
										// logs.
										System.out.println("send mes failed");
									}
									// As in the type 2 path, reaching the cap switches to the
									// already-purchased text and blocks further sends.
									if (!Config.showTips && GameScreen.stageTimeC == this.smsLimits[this.smsType]) {
										this.smsMessage = new StringBuffer().append(this.smsFragments[2]).append(this.smsFragments[1]).append(this.smsFragments[3]).append(this.smsFragments[5]).toString();
										this.lines = GameUtil.wrapText(new StringBuffer("\n").append(this.smsMessage).toString(), this.textWidth);
										this.computePages();
										this.smsSent = true;
									}
								}
								// Rebuilds the buffer after any change in this panel.
								if (GameUtil.ready) {
									this.renderBuffer();
									return;
								}
								break;
							}
						}
						break;
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Draws one page: optional background, centred title, the slice of lines for pageIndex, the
	 * page label and the soft keys.
	 */
	private void paintPage(final Graphics graphics)
	{
		graphics.setFont(GameUtil.font);
		if (this.background != null)
		{
			graphics.drawImage(this.background, 0, 0, 0);
		}
		graphics.setColor(16777215);
		// Shifting (screenWidth - width) right by 1 centres the title; anchor 20 is TOP|LEFT.
		graphics.drawString(this.title, screenWidth - GameUtil.stringWidth(this.title) >> 1, 2, 20);
		// Passes the start index pageIndex * linesPerPage and an end one page further: page index
		// 1 at 19 lines per page passes 19 and 38.
		this.textRenderer.drawTextRange(graphics, this.lines, 16777215, 2, screenWidth / 2, screenHeight / 2 + 2, 3, this.pageIndex * this.linesPerPage, this.pageIndex * this.linesPerPage + this.linesPerPage);
		// The label counts from 1: pageIndex 1 with pageCount 3 gives "<-2/3->".
		this.pageLabel = new StringBuffer().append(this.arrowTexts[0]).append(this.pageIndex + 1).append(this.arrowTexts[1]).append(this.pageCount).append(this.arrowTexts[2]).toString();
		// Anchor 36 is BOTTOM|LEFT, so the label sits 2 pixels above the bottom edge.
		graphics.drawString(this.pageLabel, screenWidth - GameUtil.stringWidth(this.pageLabel) >> 1, screenHeight - 2, 36);
		// Purchase panels show soft key set 0 until smsSent; every other panel shows the hint.
		if ((this.mode == 3 || this.mode == 2) && !this.smsSent)
		{
			GameUtil.drawSoftKeys(graphics, (byte)0);
		}
		else
		{
			GameUtil.drawSoftKeyHint(graphics);
		}
	}
	
	@Override
	public final void render(final Graphics graphics)
	{
		graphics.setColor(16777215);
		switch (this.mode)
		{
			case 0:
			case 1:
			{
				// When ready, the prebuilt buffer holds the whole page; otherwise it is painted
				// live.
				if (GameUtil.ready)
				{
					graphics.drawImage(this.buffer, 0, 0, 0);
					return;
				}
				this.paintPage(graphics);
				break;
			}
			case 2:
			case 3:
			{
				if (GameUtil.ready)
				{
					graphics.drawImage(this.buffer, 0, 0, 0);
					return;
				}
				this.paintPage(graphics);
				break;
			}
			case 4:
			{
				// Mode 4 relies on the background loaded in the constructor.
				graphics.drawImage(this.background, 0, 0, 0);
				this.textRenderer.drawTextBlock(graphics, this.dialogText, 16777215, 5, screenWidth >> 1, screenHeight >> 1, 3);
				GameUtil.drawSoftKeys(graphics, (byte)0);
				break;
			}
			case 5:
			{
				// The optionA dialog draws its loaded background and picks the soft key set by
				// step: 0 at the first step, 1 after confirming.
				if (Config.optionA)
				{
					graphics.drawImage(this.background, 0, 0, 0);
					this.textRenderer.drawTextBlock(graphics, this.dialogText, 16777215, 5, screenWidth >> 1, screenHeight >> 1, 3);
					if (this.selectedOption == 0)
					{
						GameUtil.drawSoftKeys(graphics, (byte)0);
						return;
					}
					if (this.selectedOption == this.defaultOption)
					{
						GameUtil.drawSoftKeys(graphics, (byte)1);
						return;
					}
					break;
				}
				else
				{
					graphics.setColor(0);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					this.textRenderer.drawTextBlock(graphics, this.dialogText, 16777215, 5, screenWidth >> 1, screenHeight >> 1, 3);
					GameUtil.drawSoftKeys(graphics, (byte)0);
					break;
				}
			}
			case 6:
			{
				// The three strips are stacked using the stored heights.
				graphics.drawImage(this.rectImages[0], 0, 0, 0);
				graphics.drawImage(this.rectImages[1], 0, this.rect0Height, 0);
				graphics.drawImage(this.rectImages[2], 0, this.rect0Height + this.rect1Height, 0);
				graphics.drawImage(this.titleImages[0], this.propPositions[2][0], this.propPositions[2][1], 0);
				graphics.drawImage(this.titleImages[1], this.propPositions[3][0], this.propPositions[3][1], 0);
				// star lines sweep in opposite directions along the top and bottom borders
				graphics.setClip(this.starBounds[0], 43, this.starBounds[1] - this.starBounds[0], 1);
				graphics.drawImage(this.starLine, this.starX1, 43, 0);
				graphics.setClip(this.starBounds[0], 285, this.starBounds[1] - this.starBounds[0], 1);
				graphics.drawImage(this.starLine, this.starX2, 285, 0);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				this.starX2 -= 5;
				this.starX1 += 5;
				if (this.starX1 >= this.starBounds[1]) {
					this.starX1 = this.starBounds[0] - this.starLineWidth;
					this.starX2 = this.starBounds[1];
				}
				// The star burst starts when the upper line's midpoint passes the right bound, and
				// plays at the right end of the top row and the left end of the bottom row.
				if (!this.starAnimPlaying && this.starX1 + this.starLineWidth / 2 > this.starBounds[1]) {
					this.starAnimPlaying = true;
					this.starAnim.setSequence(0);
				}
				// Playback stops on the sequence's last frame.
				if (this.starAnim.frameIndex == this.starAnim.sequenceLength - 1) {
					this.starAnimPlaying = false;
				}
				if (this.starAnimPlaying) {
					this.starAnim.paintUnclipped(graphics, this.starBounds[1], 43);
					this.starAnim.paintUnclipped(graphics, this.starBounds[0], 285);
					this.starAnim.advance();
				}
				// The entry name is centred at y 100; anchor 33 is HCENTER|BOTTOM.
				this.textRenderer.drawText(graphics, this.propNames[this.propIndex], 16777215, screenWidth >> 1, 100, 33);
				// The hands bob outward, left toward smaller x and right toward larger x, cycling
				// through the six handOffsets frames.
				GameUtil.drawDigit(graphics, this.handImage, (byte)0, this.propPositions[1][0] - this.handOffsets[this.handFrame], 132, this.handHalfWidth, this.handHeight);
				GameUtil.drawDigit(graphics, this.handImage, (byte)1, this.propPositions[1][1] + this.handOffsets[this.handFrame], 132, this.handHalfWidth, this.handHeight);
				++this.handFrame;
				if (this.handFrame > this.handOffsets.length - 1) {
					this.handFrame = 0;
				}
				// While idle, the current sprite sits in the centre slot plus its per-entry nudge,
				// with the description below it.
				if (!this.turningPrev && !this.turningNext) {
					if (this.propAnim != null) {
						this.propAnim.paintUnclipped(graphics, this.animOffsets[this.animOffset] + this.propOffsets[this.propIndex][0], 120 + this.propOffsets[this.propIndex][1]);
						this.propAnim.advance();
						this.textRenderer.drawTextBlock(graphics, this.propDescLines, 16777215, 0, 32, 190, 20);
					}
				}
				else if (this.turningPrev) {
					// On a backward turn the current sprite moves from slot 2 to 3 to 4 while the
					// incoming one moves from 0 to 1; on the third frame the incoming sprite
					// becomes current in slot 2.
					++this.animOffset;
					if (this.animOffset > 4) {
						this.turningPrev = false;
						this.animOffset = 2;
						this.propAnim = null;
						this.propAnim = this.nextPropAnim;
						this.nextPropAnim = null;
						// Stepping back from entry 0 wraps to 8, matching the choice made in
						// update.
						--this.propIndex;
						if (this.propIndex < 0) {
							this.propIndex = 8;
						}
					}
					// After a swap propIndex is already updated, so the nudge matches the new
					// current sprite.
					this.propAnim.paintUnclipped(graphics, this.animOffsets[this.animOffset] + this.propOffsets[this.propIndex][0], 120 + this.propOffsets[this.propIndex][1]);
					if (this.turningPrev) {
						this.nextPropAnim.advance();
						this.nextPropAnim.paint(graphics, this.animOffsets[this.nextAnimOffset] + this.propOffsets[this.nextPropIndex][0], 120 + this.propOffsets[this.nextPropIndex][1]);
						++this.nextAnimOffset;
					}
					this.propAnim.advance();
				}
				else {
					// A forward turn mirrors this: the current sprite goes from slot 2 to 1 to 0,
					// and the incoming one from 4 to 3, then is swapped into slot 2.
					--this.animOffset;
					if (this.animOffset < 0) {
						this.turningNext = false;
						this.animOffset = 2;
						this.propAnim = null;
						this.propAnim = this.nextPropAnim;
						this.nextPropAnim = null;
						++this.propIndex;
						if (this.propIndex > 8) {
							this.propIndex = 0;
						}
					}
					this.propAnim.paintUnclipped(graphics, this.animOffsets[this.animOffset] + this.propOffsets[this.propIndex][0], 120 + this.propOffsets[this.propIndex][1]);
					if (this.turningNext) {
						this.nextPropAnim.advance();
						this.nextPropAnim.paint(graphics, this.animOffsets[this.nextAnimOffset] + this.propOffsets[this.nextPropIndex][0], 120 + this.propOffsets[this.nextPropIndex][1]);
						--this.nextAnimOffset;
					}
				}
				// The back button goes to the bottom-left (anchor 36) under Config.showDebug,
				// otherwise to the bottom-right (anchor 40).
				if (Config.showDebug) {
					graphics.drawImage(this.backImage, 4, screenHeight - 4, 36);
				}
				else {
					graphics.drawImage(this.backImage, screenWidth - 4, screenHeight - 4, 40);
				}
				break;
			}
		}
	}
	
	/**
	 * Maps a touch point to a zone code, with -1 for none; the two areas in the
	 * GameUtil.yRanges[0] band give 2 and 3 outside mode 6.
	 */
	@Override
	public final int indexAt(final int x, final int y)
	{
		int touchZone = -1;
		// All bounds are strict, so points exactly on an edge miss.
		if (x > this.hitRegions[0][0] && x < this.hitRegions[0][1] && y > GameUtil.yRanges[0][0] && y < GameUtil.yRanges[0][1])
		{
			if (this.mode != 6)
			{
				touchZone = 2;
			}
		}
		else if (x > this.hitRegions[1][0] && x < this.hitRegions[1][1] && y > GameUtil.yRanges[0][0] && y < GameUtil.yRanges[0][1])
		{
			if (this.mode != 6)
			{
				touchZone = 3;
			}
		}
		else
		{
			// Points outside both areas are resolved by GameUtil.getTouchZone.
			touchZone = GameUtil.getTouchZone(x, y);
		}
		// In mode 6 the carousel arrows are checked if nothing else matched: x 27 to 70 gives 2
		// and x 180 to 210 gives 3, both within y 100 to 175.
		if (this.mode == 6 && touchZone == -1)
		{
			if (x > this.hitRegions[2][0] && x < this.hitRegions[2][1] && y > this.hitRegions[4][0] && y < this.hitRegions[4][1])
			{
				touchZone = 2;
			}
			else if (x > this.hitRegions[3][0] && x < this.hitRegions[3][1] && y > this.hitRegions[4][0] && y < this.hitRegions[4][1])
			{
				touchZone = 3;
			}
		}
		return touchZone;
	}
	
	/**
	 * Empty, because every animation step in this class happens inside render, so motion speed
	 * follows the render rate.
	 */
	@Override
	public final void tick()
	{
	}
}
