import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen GameCanvas runs after the intro: it loads the saved progress behind the loading bar,
 * lists its entries, and hands the keys and draws to the screen an entry opened until that screen
 * hides again.
 */
public final class GameScreen extends Entity {

	public static Sprite scrollSprite;
	public static long startTime;
	public static long elapsedTime2;
	/**
	 * Bit i is set once achievement i is done.
	 */
	public static int achievementFlags;
	public static int[] statCounts = new int[14];
	/**
	 * Registration messages sent, hint and reshuffle purchases made on the open screen, and billing
	 * messages sent in all.
	 */
	public static int animTick;
	public static int stageTimeC;
	public static int colSpeed;
	public static int stageTimeD;
	/**
	 * The two prop stocks bought by SMS.
	 */
	public static int[] bonusValues = new int[2];

	private final String[] labels = { "道具介绍", "游戏成就", "游戏帮助", "游戏关于", "注册游戏", "购买提示", "购买重排",
			"声音设置", "更多游戏", "退出游戏" };
	// Entries start at y 40, one every 24px, between x 40 and 200.
	private final int[] listRect = { 40, 40, 160, 24 };
	private int selected;
	private Entity screen;
	private Image backImage;
	private Marquee marquee;
	private SpriteSlot star;
	private TextRenderer textDrawer;

	public GameScreen() {
		GameCanvas.splash.reset();
		LoadingScreen.setProgress(10, false);
		backImage = GameUtil.loadImage("common/commonBack1");
		textDrawer = new TextRenderer();
		LoadingScreen.setProgress(40, false);
		loadProgress();
		LoadingScreen.setProgress(70, false);
		marquee = new Marquee(this, new Image[] { GameUtil.loadImage("logo/logo5"), GameUtil.loadImage("logo/logo6") });
		star = new SpriteSlot(this, GameUtil.loadImage("aniStar"), Sprite.loadSheet("/aniStar.crd"), listRect[0] - 12, 0);
		LoadingScreen.setProgress(100, false);
	}

	// Record 1 holds the counters and achievementFlags, record 2 the prop stocks, record 3
	// statCounts; an empty record reads as zeros.
	private static void loadProgress() {
		int[][] records = GameUtil.loadRecords();
		if (records == null) {
			GameUtil.clearRecords(0);
			records = GameUtil.loadRecords();
		}
		int[] counters = copyOf(records[0], 5);
		animTick = counters[0];
		stageTimeC = counters[1];
		colSpeed = counters[2];
		stageTimeD = counters[3];
		achievementFlags = counters[4];
		bonusValues = copyOf(records[1], 2);
		statCounts = copyOf(records[2], 14);
	}

	private static int[] copyOf(int[] record, int length) {
		int[] values = new int[length];
		System.arraycopy(record, 0, values, 0, Math.min(record.length, length));
		return values;
	}

	public static void saveProgress() {
		GameUtil.saveRecord(new int[] { animTick, stageTimeC, colSpeed, stageTimeD, achievementFlags }, Run.code, 1);
		GameUtil.saveRecord(statCounts, Run.code, 3);
	}

	public static void refreshBonuses() {
		GameUtil.saveRecord(bonusValues, Run.code, 2);
	}

	static void paintImage(GameScreen owner, Graphics g, Image image, int x, int y) {
		g.drawImage(image, x, y, 0);
	}

	private Entity open(int entry) {
		switch (entry) {
			case 0:
				return new InfoScreen((byte) 6, null);
			case 1:
				return new AchieveScreen();
			case 5:
				return new InfoScreen((byte) 3, 1);
			case 6:
				return new InfoScreen((byte) 3, 2);
			case 7:
				return new SoundPrompt();
			case 8:
				return new InfoScreen((byte) 4, null);
			case 9:
				return new InfoScreen((byte) 5, null);
			default:
				// Entries 2 to 4 are help, about and registration, InfoScreen modes 0 to 2.
				return new InfoScreen((byte) (entry - 2), null);
		}
	}

	public final void render(Graphics g) {
		if (screen != null) {
			screen.render(g);
			return;
		}
		g.drawImage(backImage, 0, 0, 0);
		Marquee.drawAll(marquee, g);
		g.setClip(0, 0, screenWidth, screenHeight);
		for (int i = 0; i < labels.length; i++) {
			textDrawer.drawText(g, labels[i], i == selected ? 0xFFFF00 : 0xFFFFFF, screenWidth >> 1,
					listRect[1] + i * listRect[3], Graphics.TOP | Graphics.HCENTER);
		}
		star.posY = listRect[1] + selected * listRect[3] + GameUtil.fontHeight / 2;
		star.sprite.paintUnclipped(g, star.posX, star.posY);
		star.sprite.advance();
		g.setColor(0xFFFFFF);
		GameUtil.drawSoftKeys(g, (byte) 1);
	}

	public final void update(int held, int pressed, int released) {
		if (GameCanvas.splash.visible) {
			return;
		}
		if (screen != null) {
			screen.update(held, pressed, released);
			if (!screen.visible) {
				screen = null;
			}
			return;
		}
		int entry = selected;
		if (GameUtil.isBitSet(pressed, 0) || GameUtil.isBitSet(pressed, 2) || GameUtil.isBitSet(pressed, 9)) {
			entry = (selected + labels.length - 1) % labels.length;
		} else if (GameUtil.isBitSet(pressed, 1) || GameUtil.isBitSet(pressed, 3) || GameUtil.isBitSet(pressed, 15)) {
			entry = (selected + 1) % labels.length;
		}
		if (entry != selected) {
			selected = entry;
			star.sprite.setSequence(0);
		}
		if (GameUtil.isBitSet(pressed, 4) || (!Config.showDebug && GameUtil.isBitSet(pressed, 5))
				|| (Config.showDebug && GameUtil.isBitSet(pressed, 6))) {
			screen = open(selected);
		} else if ((!Config.showDebug && GameUtil.isBitSet(pressed, 6)) || (Config.showDebug && GameUtil.isBitSet(pressed, 5))) {
			screen = open(9);
		}
	}

	public final void tick() {
		if (screen != null) {
			screen.tick();
		}
	}

	/**
	 * A tap on an entry chooses it and acts as fire; the soft-key corners go through getTouchZone.
	 */
	public final int indexAt(int x, int y) {
		if (screen != null) {
			return screen.indexAt(x, y);
		}
		int row = (y - listRect[1]) / listRect[3];
		if (x > listRect[0] && x < listRect[0] + listRect[2] && y >= listRect[1] && row < labels.length) {
			selected = row;
			return 4;
		}
		return GameUtil.getTouchZone(x, y);
	}
}
