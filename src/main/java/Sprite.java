/*
 * Loads an image and optional animation data, then plays animation sequences by drawing
 * sub-regions of that image. Animation data is read by readResource, which LZSS-decodes it through
 * decompress when its header asks for it, and is handed to AnimData; applySheet copies that data's
 * tables into this sprite. Callers pick a sequence with setSequence, call advance once per tick to
 * move frameSet to the current frame, and call paint or paintUnclipped to draw that frame's cells.
 * Without animation data the whole image is drawn as one piece.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Animation playback engine built on top of AnimData/EntityPool/Sequence
public final class Sprite {

    private Image image;
    /**
     * Null means no animation data: paint draws the whole image, and advance and setSequence do
     * nothing.
     */
    private AnimData sheet;
    /**
     * Cell list of the frame being shown; paint and paintUnclipped draw nothing while it is null,
     * as after construction or seekFrame(0).
     */
    private EntityPool frameSet;
    private Sequence sequence;
    Sequence[] sequences;
    /**
     * Source rectangles in the image, indexed first by a cell's group index and then by its rect
     * index.
     */
    private Rect[][] regions;
    private EntityPool[] frames;
    private Rect region = new Rect();
    int cellCount;
    /**
     * Position in the current sequence of the next frame advance will load; seekFrame sets it one
     * past the frame it shows.
     */
    int frameIndex;
    private int frameId;
    // Frame count of the current sequence
    int sequenceLength;
    // Ticks elapsed since last frame advance
    private byte tickCounter = 0;
    // Ticks per animation frame
    private byte ticksPerFrame = 1;
    // -1 means loop forever. Otherwise, how many more cycles to play
    byte repeatsLeft = -1;
    // Which sequence the caller wants to play
    byte sequenceSelector;
    // Frame index to restart at when the sequence ends
    private byte startFrame;
    /**
     * readResource compares against these; they share the first three bytes, and the fourth byte
     * decides whether decoding happens.
     */
    private static byte[] headerPlain = new byte[] {10, 11, 12, 33};
    private static byte[] headerCompressed = new byte[] {10, 11, 12, 46};

    private static Image loadImage(String resourcePath, String dir) {
        try {
            // A null dir uses the path as given; otherwise dir is prefixed with no separator
            // added, and any failure yields null.
            String path = dir == null ? resourcePath : dir + resourcePath;
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    public static AnimData loadSheet(String resourcePath) {
        return new AnimData(readResource(resourcePath, ""));
    }

    // Resources whose 4-byte header is 10,11,12,33 are LZSS-decoded;
    // any other resource is returned as read, header included.
    private static byte[] readResource(String resourcePath, String dir) {
        try {
            String fullPath = dir == null ? resourcePath : dir + resourcePath;
            InputStream is = "o".getClass().getResourceAsStream(fullPath);
            // The whole resource is read into output, sized by available(); on any exception the
            // path is printed with a trailing "!!" and null is returned.
            byte[] output = new byte[is.available()];
            new DataInputStream(is).readFully(output);
            ByteArrayInputStream bis = new ByteArrayInputStream(output);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] header = new byte[4];
            bis.read(header);
            boolean plain = false;

            int t;
            // Any mismatch in the first three bytes marks the data as plain.
            for (t = 2; t >= 0; --t) {
                if (header[t] != headerPlain[t]) {
                    plain = true;
                }
            }

            boolean compressed = false;
            // With the first three bytes matching, a fourth byte equal to headerCompressed's sets
            // compressed, which skips decoding, and any fourth byte other than these two marks it
            // plain.
            if (!plain && header[3] != headerPlain[3]) {
                if (header[3] == headerCompressed[3]) {
                    compressed = true;
                } else {
                    plain = true;
                }
            }

            if (!plain && !compressed) {
                // The header has already been consumed from bis, so decoding starts at byte 4 and
                // the header is not part of the returned bytes.
                decompress(bis, bos, 0);
                output = bos.toByteArray();
            }

            bos.close();
            bis.close();
            is.close();
            return output;
        } catch (Exception e) {
            System.out.println(resourcePath + "!!");
            return null;
        }
    }

    // LZSS decoder with a 4096-byte ring buffer. Each flag byte covers eight
    // tokens: a set bit is a literal byte, a clear bit a two-byte back-reference.
    // Returns the number of bytes written, or -1 if none.
    private static int decompress(ByteArrayInputStream bis, ByteArrayOutputStream bos, int reserved) {
        int input = 0;
        int state = 0;
        int matchLength = 0;
        int matchPos = 0;
        int matchOffset = 0;
        // A 4096-byte ring plus 17 spare bytes; writing starts at 4078, 18 bytes before the ring's
        // end, and later positions are masked with 4095.
        byte[] dictionary = new byte[4113];
        int count = 0;
        int dicIdx = 4078;
        int flags = 0;

        while (true) {
            // A pending match is copied one byte per pass, and because the test is <=, matchLength
            // + 1 bytes are copied, 3 to 18 in all. Input is read only after the copy ends, so a
            // match finishes even at end of input.
            if (state == 2 && matchPos <= matchLength) {
                // Addition binds before &, so the source position wraps around the 4096-byte ring.
                int copied = dictionary[matchOffset + matchPos & 4095];
                dictionary[dicIdx++] = (byte)copied;
                bos.write(copied);
                dicIdx &= 4095;
                ++matchPos;
                ++count;
            } else {
                flags >>>= 1;
                // Filling the high byte with 0xff00 keeps bit 8 set for seven shifts after a load;
                // once it clears, eight tokens have been used and the next flag byte is read.
                if ((flags & 256) == 0) {
                    int flagByte = bis.read();
                    if (flagByte == -1) {
                        break;
                    }

                    flags = flagByte | 0xff00;
                }

                if ((flags & 1) == 1) {
                    input = bis.read();
                    if (input == -1) {
                        break;
                    }

                    dictionary[dicIdx++] = (byte)input;
                    dicIdx &= 4095;
                    bos.write(input);
                    ++count;
                    state = 1;
                } else {
                    input = bis.read();
                    if (input == -1) {
                        break;
                    }

                    int high = bis.read();
                    if (high == -1) {
                        break;
                    }

                    // Example: bytes 0x10 and 0x23 give offset 0x10 | 0x200 = 528 and matchLength
                    // 3 + 2 = 5, so six bytes are copied from ring position 528 onward.
                    matchOffset = input | (high & 240) << 4;
                    matchLength = (high & 15) + 2;
                    matchPos = 0;
                    state = 2;
                }
            }
        }

        // count includes both literal and copied bytes.
        return count == 0 ? -1 : count;
    }

    /**
     * resourcePath names the image; dir names the animation data resource, and a null dir leaves
     * the sprite in whole-image mode.
     */
    public Sprite(String resourcePath, String dir) {
        this.image = loadImage(resourcePath, "");
        if (dir != null) {
            this.sheet = loadSheet(dir);
            this.applySheet(this.sheet);
        }

    }

    public Sprite(Image image, AnimData animData) {
        this.image = image;
        this.sheet = animData;
        this.applySheet(animData);
    }

    private void applySheet(AnimData animData) {
        if (animData != null) {
            this.regions = animData.groups;
            this.cellCount = animData.frameCount;
            this.frames = animData.frames;
            this.sequences = animData.sequences;
            // Needs at least one frame, since region is seeded from the first frame's farBox.
            this.region.x = this.frames[0].farBox.x;
            this.region.y = this.frames[0].farBox.y;
            this.region.width = this.frames[0].farBox.width;
            this.region.height = this.frames[0].farBox.height;
        }

    }

    // Draws the current frame, clipping each cell to its own bounds
    public final void paint(Graphics g, int cx, int cy) {
        try {
            if (this.sheet == null) {
                g.drawImage(this.image, cx, cy, 0);
            } else if (this.frameSet != null && this.image != null) {
                // The caller's clip is saved here and restored after the last cell.
                int prevClipX = g.getClipX();
                int prevClipY = g.getClipY();
                int prevClipW = g.getClipWidth();
                int prevClipH = g.getClipHeight();

                for(int j = 0; j < this.frameSet.count; ++j) {
                    // regionRow and regionCol pick the cell in regions; it is drawn at its offsets
                    // from (cx, cy).
                    short regionRow = this.frameSet.groupIndices[j];
                    short regionCol = this.frameSet.rectIndices[j];
                    Rect cell = this.regions[regionRow][regionCol];
                    g.setClip(cx + this.frameSet.offsetsX[j], cy + this.frameSet.offsetsY[j], cell.width, cell.height);
                    Image currentImage = this.image;
                    int cellX = cell.x;
                    int cellY = cell.y;
                    short cellWidth = cell.width;
                    short cellHeight = cell.height;
                    short transform = this.frameSet.transforms[j];
                    int tx = cx + this.frameSet.offsetsX[j];
                    int ty = cy + this.frameSet.offsetsY[j];
                    // Transforms 4 and above rotate by 90 degrees, swapping width and height
                    if (transform < 4) {
                        g.setClip(tx, ty, cellWidth, cellHeight);
                        // clipRect intersects with the rectangle just set, so each cell's clip is
                        // exactly its destination box.
                        g.clipRect(tx, ty, cellWidth, cellHeight);
                    } else {
                        g.setClip(tx, ty, cellHeight, cellWidth);
                        g.clipRect(tx, ty, cellHeight, cellWidth);
                    }

                    drawCell(g, currentImage, cellX, cellY, cellWidth, cellHeight, transform, tx, ty);
                    // Between cells the clip is reset to a fixed 176 by 208 area at the origin.
                    g.setClip(0,0,176,208);
                }

                g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
            }
        } catch (Exception e) {
        	// Any exception stops drawing the remaining cells and is only printed.
        	e.printStackTrace();
        }
    }
    // Draws the current frame without per-cell clipping
    public final void paintUnclipped(Graphics g, int cx, int cy) {
        // Same cell walk as paint but leaves the clip as the caller set it, relying on drawRegion
        // to draw only the w by h source area.
        try {
            if (this.sheet == null) {
                g.drawImage(this.image, cx, cy, 0);
            } else if (this.frameSet != null && this.image != null) {
                for(int i = 0; i < this.frameSet.count; ++i) {
                    short regionRow = this.frameSet.groupIndices[i];
                    short regionCol = this.frameSet.rectIndices[i];
                    Rect r = this.regions[regionRow][regionCol];
                    drawCell(g, this.image, r.x, r.y, r.width, r.height, this.frameSet.transforms[i], cx + this.frameSet.offsetsX[i], cy + this.frameSet.offsetsY[i]);
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    private static void drawCell(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int dx, int dy) {
        // Draws only when an image exists and w - sx and h - sy do not exceed its width and
        // height; anchor 0 puts the region's top-left corner at (dx, dy).
        if (img != null && w - sx <= img.getWidth() && h - sy <= img.getHeight()) {
        	g.drawRegion(img, sx, sy, w, h, transform, dx, dy, 0);
        }
    }

    public final void advance() {
        if (this.sheet == null) {
            return;
        }else {
        	// The sequence is looked up again on every call, so a setSequence change is picked up
        	// on the next tick.
        	this.selectSequence(this.sequenceSelector);
        	if (this.sequence != null) {
        		// The frame is loaded before frameIndex moves, so after this call frameSet shows
        		// the frame at the old index.
        		if (this.frameIndex < this.sequence.frameIds.length) {
        			this.frameId = this.sequence.frameIds[this.frameIndex];
        			this.frameSet = this.frames[this.frameId];
        			this.sequenceLength = this.sequence.frameCount;
        		}

        		++this.tickCounter;
        		// ticksPerFrame stays 1 in this class, so frameIndex advances on every call.
        		if (this.tickCounter % this.ticksPerFrame == 0) {
        			++this.frameIndex;
        			this.tickCounter = 0;
        		}

        		if (this.frameIndex >= this.sequence.frameCount) {
        			// Example with repeatsLeft 1: the first end drops it to 0 and restarts, the
        			// second drops it to -1, which is stored as 0 and parks playback, so the
        			// sequence plays twice.
        			if (this.repeatsLeft != -1) {
        				--this.repeatsLeft;
        				if (this.repeatsLeft < 0) {
        					this.repeatsLeft = 0;
        					// frameIndex stays parked at frameCount, so later calls return here.
        					// The byte cast keeps only the low 8 bits, so a frameCount of 200
        					// becomes -56.
        					this.frameIndex = (byte)this.sequence.frameCount;
        					return;
        				}
        			}

        			// Wraps back to startFrame for another cycle.
        			this.clampFrame();
        		}
        	}
        }

    }

    public final void seekFrame(int idx) {
    	this.selectSequence(this.sequenceSelector);
    	if (this.sequence != null) {
    		// idx is 1-based: 0 or less blanks the sprite, and 3 shows frameIds[2] with frameIndex
    		// 3, so the next advance loads frameIds[3].
    		if (idx <= 0) {
    			this.frameId = 0;
    			this.frameSet = null;
    			this.sequenceLength = 0;
    			this.frameIndex = 0;
    		} else if (idx < this.sequence.frameIds.length) {
    			this.frameId = this.sequence.frameIds[idx - 1];   			
    			this.frameSet = this.frames[this.frameId];
    			this.sequenceLength = this.sequence.frameCount;
    			this.frameIndex = idx;
    		} else {
    			// Any idx from frameIds.length up shows the last frame and leaves frameIndex at
    			// the end of the ids.
    			this.frameId = this.sequence.frameIds[this.sequence.frameIds.length - 1];
    			this.frameSet = this.frames[this.frameId];
    			this.sequenceLength = this.sequence.frameCount;
    			this.frameIndex = this.sequence.frameIds.length;
    		}
    	}

    }

    public final void setSequence(int seq) {
        if (this.sheet == null) {
            return;
        }else {
        	// Out-of-range numbers select sequence 0; frameIndex restarts, while tickCounter and
        	// repeatsLeft carry over.
        	if (seq >= 0 && seq < this.sequences.length) {
        		this.sequenceSelector = (byte)seq;
        	} else {
        		this.sequenceSelector = 0;
        	}

        	this.frameIndex = 0;
        }

    }
    // Picks the sequence to play, falling back to the first one when out of range
    private void selectSequence(int idx) {
    	if (sequences == null) {
            return;
        }
        if (idx < 0 || idx >= sequences.length) idx = 0;
        this.sequence = sequences[idx];
    }

    private void clampFrame() {
    	// startFrame is capped at frameCount; with its default of 0, each loop restarts from the
    	// sequence's first frame.
    	if (this.startFrame >= this.sequence.frameCount) {
    		this.startFrame = (byte)this.sequence.frameCount;
    	}

    	this.frameIndex = this.startFrame;

    }
}
