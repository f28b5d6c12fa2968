/*
 * Shows the startup sequence that asks about sound and plays a logo animation. While visible is
 * true, GameCanvas calls tick(), update() with its key masks, and render() on each repaint. In
 * phase 1 the question is drawn until update() records the answer in soundOn and sets soundChoice
 * to 1. render() then plays a logo animation that advances frame on each paint, so its speed
 * follows the repaint rate. tick() starts the SoundPlayer if sound was chosen and clears visible
 * once frame reaches 60. Phase 2 shows a white screen, a run of images and then the same question,
 * and update() there starts the music or hides the intro on the answer.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen extends Entity {

    private boolean soundOn = false;
    /**
     * Animation counter; advanced by render(), not by tick().
     */
    private int frame;
    private Image bgImage;
    private Image logoImage;
    private Image titleImage;
    private Image[] logoFrames;
    private TextRenderer textDrawer;
    /**
     * Selects the render/update/tick branch: 1 is the logo path, 2 the image-sequence path.
     */
    private byte phase;
    private Image[] extraImages = null;
    /**
     * Within phase 2: 1 steps through extraImages, 2 shows the sound question.
     */
    private byte subPhase;
    /**
     * Position in extraImages during subPhase 1.
     */
    private byte index;
    private Image cachedImage = null;
    private AchievePanel renderer = null;
    /**
     * 0 while the question is unanswered, 1 after update() records an answer.
     */
    private int soundChoice;

    public IntroScreen() {
        frame = 0;
        phase = 1;
        soundChoice = 0;
        // A failed load is printed and caught, leaving the remaining images null; render() checks
        // bgImage and logo slots 0–2 before drawing.
        try {
            frame = 0;
            bgImage = Image.createImage("/logo/bg.png");
            logoImage = Image.createImage("/logo/gameLogo.png");
            logoFrames = new Image[8];
            titleImage = Image.createImage("/logo/logo3.png");
            for (int i = 0; i <= logoFrames.length - 1; ++i) {
                // Fills slots 0–7 from logo0.png through logo7.png.
                logoFrames[i] = Image.createImage("/logo/logo" + i + ".png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        textDrawer = new TextRenderer();

    }

    public final void render(Graphics graphics) {
        switch (phase) {
            case 1:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                if (soundChoice == 0) {
                    // Anchor 17 is TOP|HCENTER; 36 and 40 below are BOTTOM|LEFT and BOTTOM|RIGHT.
                    graphics.drawImage(logoImage, screenWidth / 2, 20, 17);
                    graphics.drawImage(titleImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                    textDrawer.drawText(graphics, "是否开启声音", 16777215, screenWidth / 2, screenHeight / 2 + 40, 17);
                    // The corner labels swap with showDebug to match update(): bit 5 pairs with
                    // the left label and bit 6 with the right.
                    if (Config.showDebug) {
                        textDrawer.drawText(graphics, "否", 16777215, 3, screenHeight - 3, 36);
                        textDrawer.drawText(graphics, "是", 16777215, screenWidth - 3, screenHeight - 3, 40);
                    } else {
                        textDrawer.drawText(graphics, "是", 16777215, 3, screenHeight - 3, 36);
                        textDrawer.drawText(graphics, "否", 16777215, screenWidth - 3, screenHeight - 3, 40);
                    }
                    return;
                }
                // Clamping keeps frame at 60 or 61 after the animation ends, so tick() still sees
                // frame >= 60.
                if (frame > 60) {
                    frame = 60;
                }

                int offsetX = 0;
                int offsetY = 0;
                if (bgImage != null) {
                    // Centres the background; the logo positions below are offsets from its
                    // top-left corner.
                    offsetX = (screenWidth - bgImage.getWidth()) / 2;
                    offsetY = (screenHeight - bgImage.getHeight()) / 2;
                    graphics.drawImage(bgImage, offsetX, offsetY, 0);
                }

                if (logoFrames != null && logoFrames[0] != null && logoFrames[1] != null && logoFrames[2] != null) {
                    int i;
                    // Before frame 10, slots 1 and 2 occupy the middle and right positions and
                    // slot 3 the left one, at y 103.
                    if (frame < 10) {
                        for (i = 1; i < 3; ++i) {
                            graphics.drawImage(logoFrames[i], offsetX + 36 + i * 52, offsetY + 103, Graphics.VCENTER | Graphics.HCENTER);
                        }

                        graphics.drawImage(logoFrames[3], offsetX + 36, offsetY + 103, Graphics.VCENTER | Graphics.HCENTER);
                    } else if (frame >= 10 && frame < 11) {
                        for (i = 0; i < 3; ++i) {
                            graphics.drawImage(logoFrames[i], offsetX + 36 + i * 52, offsetY + 112, Graphics.VCENTER | Graphics.HCENTER);
                        }
                    } else if (frame >= 11 && frame < 30) {
                        // Cycles slots 5–7 across the three positions: at frame 11 they show 7, 5
                        // and 6, and at frame 12 they show 5, 6 and 7.
                        graphics.drawImage(logoFrames[5 + frame % 3], offsetX + 35, offsetY + 103, Graphics.VCENTER | Graphics.HCENTER);
                        graphics.drawImage(logoFrames[5 + (frame + 1) % 3], offsetX + 35 + 52, offsetY + 103, Graphics.VCENTER | Graphics.HCENTER);
                        graphics.drawImage(logoFrames[5 + (frame + 2) % 3], offsetX + 35 + 104, offsetY + 103, Graphics.VCENTER | Graphics.HCENTER);
                    } else if (frame >= 30 && frame < 31) {
                        graphics.drawImage(logoFrames[0], offsetX + 36, offsetY + 98, Graphics.VCENTER | Graphics.HCENTER);
                        graphics.drawImage(logoFrames[5 + (frame + 1) % 3], offsetX + 35 + 52, offsetY + 103, Graphics.VCENTER | Graphics.HCENTER);
                        graphics.drawImage(logoFrames[5 + (frame + 2) % 3], offsetX + 35 + 104, offsetY + 103, Graphics.VCENTER | Graphics.HCENTER);
                    } else if (frame >= 31 && frame < 32) {
                        graphics.drawImage(logoFrames[0], offsetX + 36, offsetY + 103, Graphics.VCENTER | Graphics.HCENTER);
                        graphics.drawImage(logoFrames[3], offsetX + 36 + 52, offsetY + 98, Graphics.VCENTER | Graphics.HCENTER);
                        graphics.drawImage(logoFrames[5 + (frame + 2) % 3], offsetX + 35 + 104, offsetY + 103, Graphics.VCENTER | Graphics.HCENTER);
                    } else if (frame >= 32 && frame < 33) {
                        graphics.drawImage(logoFrames[0], offsetX + 36, offsetY + 103, Graphics.VCENTER | Graphics.HCENTER);
                        graphics.drawImage(logoFrames[3], offsetX + 36 + 52, offsetY + 103, Graphics.VCENTER | Graphics.HCENTER);
                        graphics.drawImage(logoFrames[4], offsetX + 36 + 104, offsetY + 98, Graphics.VCENTER | Graphics.HCENTER);
                    } else if (frame >= 33 && frame < 60) {
                        graphics.drawImage(logoFrames[0], offsetX + 36, offsetY + 103, Graphics.VCENTER | Graphics.HCENTER);
                        graphics.drawImage(logoFrames[3], offsetX + 36 + 52, offsetY + 103, Graphics.VCENTER | Graphics.HCENTER);
                        graphics.drawImage(logoFrames[4], offsetX + 36 + 104, offsetY + 103, Graphics.VCENTER | Graphics.HCENTER);
                    }
                }

                ++frame;
                break;
            case 2:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                switch (subPhase) {
                    case 1:
                        // Each image stays until frame reaches its threshold; then index advances
                        // and frame resets.
                        ++frame;
                        if (index < extraImages.length) {
                            if (frame < 0 * (index + 1)) {
                                graphics.drawImage(extraImages[index], screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
                                return;
                            }

                            ++index;
                            frame = 0;
                            if (index >= extraImages.length) {
                                subPhase = 2;
                                // Once the list is exhausted, the question screen is drawn in the
                                // same paint.
                                render(graphics);
                                return;
                            }
                        }
                        return;
                    case 2:
                        graphics.drawImage(cachedImage, 0, 0, 0);

                        // Fast-forwards the sprite to the end of its selected sequence before
                        // drawing it.
                        while (renderer.sprite.frameIndex < renderer.sprite.sequences[renderer.sprite.sequenceSelector].frameCount) {
                            renderer.sprite.advance();
                        }

                        renderer.drawSprite(graphics, 0, 0);
                        graphics.setColor(7198707);
                        // Anchor 3 is HCENTER|VCENTER, so the question is centred on the screen.
                        textDrawer.drawText(graphics, "是否开启声音", 16777215, screenWidth >> 1, screenHeight >> 1, 3);
                        if (Config.showDebug) {
                            textDrawer.drawText(graphics, "否", 16777215, 4, screenHeight - 4, 36);
                            textDrawer.drawText(graphics, "是", 16777215, screenWidth - 4, screenHeight - 4, 40);
                        } else {
                            textDrawer.drawText(graphics, "是", 16777215, 4, screenHeight - 4, 36);
                            textDrawer.drawText(graphics, "否", 16777215, screenWidth - 4, screenHeight - 4, 40);
                        }
                        break;
                    default:
                        break;
                }
                return;
            default:
                break;
        }

    }

    public final void update(int heldKeys, int pressedKeys, int releasedKeys) {
        switch (phase) {
            case 1:
                if (soundChoice == 0) {
                    // The left-label bit sets soundOn; the right-label bit clears it. Either one
                    // moves soundChoice to 1, so later presses are ignored.
                    if (!Config.showDebug && GameUtil.isBitSet(pressedKeys, 5) || Config.showDebug && GameUtil.isBitSet(pressedKeys, 6)) {
                        soundOn = true;
                        soundChoice = 1;
                        return;
                    }

                    if (!Config.showDebug && GameUtil.isBitSet(pressedKeys, 6) || Config.showDebug && GameUtil.isBitSet(pressedKeys, 5)) {
                        soundOn = false;
                        soundChoice = 1;
                    }
                }

                return;
            case 2:
                if (subPhase == 2) {
                    // In phase 2, the answer acts at once: the left-label bit starts the music and
                    // hides the intro, and the right-label bit only hides it.
                    if (!Config.showDebug && GameUtil.isBitSet(pressedKeys, 5) || Config.showDebug && GameUtil.isBitSet(pressedKeys, 6)) {
                        GameCanvas.instance.music = new SoundPlayer("/main.mid", "audio/midi", true);
                        GameCanvas.instance.music.setVolume(100);
                        GameCanvas.instance.music.start();
                        visible = false;
                        return;
                    }

                    if (!Config.showDebug && GameUtil.isBitSet(pressedKeys, 6) || Config.showDebug && GameUtil.isBitSet(pressedKeys, 5)) {
                        visible = false;
                    }
                }
        }

    }

    public final void tick() {
        switch (phase) {
            case 1:
                // Waits for both an answer and the end of the animation before hiding.
                if (soundChoice == 1 && frame >= 60) {
                    if (soundOn) {
                        GameCanvas.instance.music = new SoundPlayer("/main.mid", "audio/midi", true);
                        GameCanvas.instance.music.setVolume(100);
                        GameCanvas.instance.music.start();
                    }
                    visible = false;
                }

                return;
            case 2:
        }
    }

    public final int indexAt(int x, int y) {
        // GameCanvas shifts 1 left by this result to form the key bit.
        return GameUtil.getTouchZone(x, y);
    }
}
