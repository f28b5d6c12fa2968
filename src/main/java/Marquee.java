/*
 * Five lanes of images scroll left to right through a 160 px strip at x 40. drawAll moves each
 * lane by its speed, paints it and flags lanes whose x has reached the screen width. respawn then
 * gives only the flagged lanes a new image from frames[nextRandom() % 2], a start x left of the
 * strip, a random y jitter and a random speed. Only the first respawn, called from the
 * constructor, starts lanes one to three widths back, which spreads out their entry.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Marquee {

	private Image[] frames;
	private int spacing;
	private int[] offsetsX;
	private int[] offsetsY;
	private int[] speeds;
	private int[] widths;
	private Image[] currentImages;
	private boolean[] needsReset;
	private boolean spawnFar;
	private GameScreen owner;

	Marquee(GameScreen owner, Image[] frames) {
		this.owner = owner;
		this.spawnFar = true;
		this.frames = frames;
		this.currentImages = new Image[5];
		this.needsReset = new boolean[5];
		this.widths = new int[5];
		this.offsetsX = new int[5];
		this.offsetsY = new int[5];
		this.speeds = new int[5];
		// spacing is three quarters of a fifth of the height below 60. For height 320 it is 260 /
		// 5 × 3 / 4 = 39; lane i sits at y 60 + i × spacing plus a jitter under spacing.
		this.spacing = (owner.screenHeight - 60) / 5 * 3 / 4;
		int resetIdx = 0;
		for (; resetIdx < this.needsReset.length; this.needsReset[resetIdx++] = true)
			;
		this.respawn();
	}

	private void respawn() {
		for (byte i = 0; i < 5; i++) {
			if (this.needsReset[i]) {
				this.currentImages[i] = this.frames[GameUtil.nextRandom() % 2];
				this.widths[i] = this.currentImages[i].getWidth();
				if (this.spawnFar) {
					this.offsetsX[i] = -this.widths[i] * (GameUtil.nextRandom() % 3 + 1);
				} else {
					this.offsetsX[i] = -this.widths[i];
				}
				this.offsetsY[i] = GameUtil.nextRandom() % this.spacing;
				// Speed is nextRandom % 8 + 8, so 8 to 15 px per draw.
				this.speeds[i] = GameUtil.nextRandom() % 8 + 8;
				this.needsReset[i] = false;
			}
		}
		this.spawnFar = false;
	}

	static void drawAll(Marquee marquee, Graphics g) {
		int clipX = 40;
		int clipY = 0;
		int stripWidth = 160;
		int screenH = marquee.owner.screenHeight;

		g.setClip(clipX, clipY, stripWidth, screenH);

		byte index = 0;
		do {
			marquee.offsetsX[index] += marquee.speeds[index];
			GameScreen.paintImage(
					marquee.owner,
					g,
					marquee.currentImages[index],
					marquee.offsetsX[index],
					60 + index * marquee.spacing + marquee.offsetsY[index]);
			if (marquee.offsetsX[index] >= marquee.owner.screenWidth) {
				marquee.needsReset[index] = true;
			}
			index++;
		} while (index < 5);
		marquee.respawn();
	}
}
