/*
 * Draws text in one static font, taken from GameUtil.font by the first instance created. It draws
 * single strings, blocks of lines placed by anchor and ranges of lines centered on a point, and it
 * wraps a string into lines by measured width.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

	private byte pendingByte;
	private static Font font;
	private byte fontHeight;
	private int maxWidth;

	private static final byte[] PNG_SIGNATURE = { (byte) 137, (byte) 80, (byte) 78, (byte) 71, (byte) 13, (byte) 10,
			(byte) 26, (byte) 10 };
	private static final byte[] IHDR_CHUNK = { (byte) 13, (byte) 73, (byte) 72, (byte) 68, (byte) 82 };
	private static final byte[] CHUNK_ORDER_BYTES = { (byte) 4, (byte) 3 };
	private static final byte[] PLTE_CHUNK = { (byte) 6, (byte) 80, (byte) 76, (byte) 84, (byte) 69, (byte) 0, (byte) 0,
			(byte) 0, (byte) 255, (byte) 255, (byte) 255, (byte) 165, (byte) 217, (byte) 159, (byte) 221 };
	private static final byte[] TRNS_CHUNK = { (byte) 2, (byte) 116, (byte) 82, (byte) 78, (byte) 83, // label "tRNS"
			(byte) 255, (byte) 0, (byte) 229, (byte) 183, (byte) 48, (byte) 74 };
	private static final byte[] IDAT_CHUNK = { (byte) 73, (byte) 68, (byte) 65, (byte) 84, (byte) 120, (byte) 218,
			(byte) 1 };
	private static final byte[] IEND_CHUNK = { (byte) 73, (byte) 69, (byte) 78, (byte) 68, (byte) 174, (byte) 66,
			(byte) 96, (byte) 130 };
	
	public TextRenderer()
	{
		this.maxWidth = 30;
		this.pendingByte = 0;
		// font is shared by every instance and only set while it is null, so later instances keep
		// the first value.
		if (font == null)
		{
			font = GameUtil.font;
		}
		this.fontHeight = (byte) font.getHeight();
	}

	public final void drawText(Graphics graphics, String str, int color, int startX, int startY, int anchor)
	{
		if (str.equals(""))
		{
			return;
		}
		graphics.setColor(color);
		graphics.setFont(font);
		// anchor 3: text centered horizontally and vertically on the given point
		if (anchor == 3)
		{
			// MIDP rejects VCENTER as a text anchor, so the vertical centre is reached with a TOP
			// anchor half a font height higher.
			graphics.drawString(str, startX, startY - fontHeight / 2, Graphics.TOP | Graphics.HCENTER);
			return;
		}
		graphics.drawString(str, startX, startY, anchor);
	}

	public final void drawTextBlock(Graphics graphics, String[] lines, int color, int lineSpacing, int x, int y,
			int anchor)
	{
		byte lineStep = this.fontHeight;
		int startY;
		// Block height is lines × (fontHeight + lineSpacing); e.g. 3 lines at height 16 with
		// spacing 2 give 54, so VCENTER starts 27 above y and BOTTOM starts 54 above.
		if ((anchor & (Graphics.VCENTER)) == (Graphics.VCENTER))
			startY = y - lines.length * (lineStep + (lineSpacing)) / 2;
		else if ((anchor & (Graphics.BOTTOM)) == (Graphics.BOTTOM))
			startY = y - lines.length * (lineStep + (lineSpacing));
		else
			startY = y;
		int idx = 0;
		while (idx <= lines.length - 1)
		{
			// Line idx is drawn at startY + idx × (fontHeight + lineSpacing) with the caller's
			// anchor, so anchor 3 also centers each line on its own y.
			drawText(graphics, lines[idx], color, x, startY + (lineStep + (lineSpacing)) * idx, anchor);
			idx++;
		}
	}

	public final void drawTextRange(Graphics graphics, String[] lines, int color, int fontH, int cx, int cy,
			int anchor, int startIdx, int endIdx)
	{
		byte lineStep = this.fontHeight;
		// Spacing is fixed at 2 and the block is centered on cy. With fontHeight 16, startIdx 2
		// and endIdx 5 the block is 54 high, and the lines are centered at cy - 27, cy - 9 and cy
		// + 9. The loop also stops at lines.length, but the height is still computed from endIdx.
		int totalHeight = (endIdx - startIdx) * (lineStep + (2));
		int startY = cy - totalHeight / 2;
		int idx = startIdx;
		while (idx < endIdx && idx < lines.length)
		{
			drawText(graphics, lines[idx], color, cx, startY + (lineStep + (2)) * (idx - startIdx), 3);
			idx++;
		}
	}

	public final String[] wrapText(String text, int availWidth)
	{
		// Greedy wrap using font.charWidth. A newline ends the line and is dropped. When the
		// running width reaches availWidth, the line ends before the current char, which idx--
		// makes the first char of the next line. For example, with four 12 px chars and width 30,
		// the third char brings the total to 36, so the lines are the first two chars and the last
		// two.
		char[] chars = text.toCharArray();
		Vector linesVec = new Vector(15, 10);
		int startIdx = 0;
		int accumW = 0;
		int idx = 0;

		while (idx < chars.length)
		{
			char ch = chars[idx];
			accumW += font.charWidth(ch);
			if (ch == '\n')
			{
				accumW = 0;
				linesVec.addElement(new String(chars, startIdx, idx - startIdx));
				startIdx = idx + 1;
			}
			else if (accumW >= availWidth)
			{
				accumW = 0;
				linesVec.addElement(new String(chars, startIdx, idx - startIdx));
				idx--;
				startIdx = idx + 1;
			}
			idx++;
		}

		// With no break, the original string is returned as the only line. Otherwise the remainder
		// after the last break is always appended, even when it is empty, as after a trailing
		// newline.
		if (linesVec.size() == 0)
		{
			return new String[] { text };
		}

		linesVec.addElement(new String(chars, startIdx, chars.length - startIdx));
		String[] resultArr = new String[linesVec.size()];
		idx = 0;
		while (idx < linesVec.size())
		{
			resultArr[idx] = (String) linesVec.elementAt(idx);
			idx++;
		}
		linesVec.removeAllElements();
		return resultArr;
	}
}
