/*
 * Drives the app from startup through the Phone helper, answering the sound question with the left
 * soft key or with a tap. Each test then checks the canvas's music value, the intro's frame count
 * and the screen that follows.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Run as MicroEmulator starts it: the sound question, the logo animation, then GameScreen. */
class StartTest {

    @Test
    void yesByLeftSoftKeyStartsTheMusicAfterTheAnimation() {
        Phone p = Phone.start();
        Object canvas = p.canvas();
        Object intro = p.get(canvas, "intro");
        p.key(Phone.SOFT1);
        assertNull(p.get(canvas, "music"), "the animation plays before the music");
        assertTrue((Integer) p.get(intro, "frame") > 0);
        p.waitFor(() -> p.get(canvas, "music") != null);
        // Music is expected only once the intro frame has reached 60, so the animation finishes
        // before the music starts.
        assertTrue((Integer) p.get(intro, "frame") >= 60);
        p.waitFor(() -> p.screen() != null);
        assertEquals("GameScreen", p.screen().getClass().getName());
    }

    @Test
    void noByTapInTheBottomRightCornerStaysSilent() {
        Phone p = Phone.start();
        p.tap(230, 305);
        p.waitFor(() -> p.screen() != null);
        assertNull(p.get(p.canvas(), "music"));
    }
}
