/*
 * Starts the game in the emulator and drives GameScreen by real key presses and taps through
 * Phone. It checks which screen each entry opens, how opened screens handle their keys and hide,
 * and how the canvas pauses and resumes. It also checks that saved progress comes back in a new
 * GameScreen and how AchievePanel paints its targets and messages. p.open() reads GameScreen's
 * screen field, so null means the entries list is showing again.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

/** GameScreen and the screens it opens, driven through GameCanvas's key and pointer handlers. */
class GameScreenTest {

    /**
     * The mode field comes back boxed as a Byte, so the expected value is cast; a negative mode
     * skips the check for screens that have no mode.
     */
    private static void assertOpen(Phone p, String type, int mode) {
        Object open = p.open();
        assertNotNull(open);
        assertEquals(type, open.getClass().getName());
        if (mode >= 0) {
            assertEquals((byte) mode, p.get(open, "mode"));
        }
    }

    @Test
    void loadingBarThenEntriesThatOpenTheirScreens() {
        Phone p = Phone.start();
        // SOFT2 answers the intro's sound question; the splash stays visible while GameScreen's
        // constructor loads and then ends hidden at offsetX 240, the device width.
        p.key(Phone.SOFT2);
        p.waitFor(() -> p.screen() != null);
        Object splash = p.get("GameCanvas", "splash");
        assertTrue((Boolean) p.get(splash, "visible"), "the loading bar shows while GameScreen loads");
        p.waitFor(() -> !(Boolean) p.get(splash, "visible"));
        assertEquals(240, p.get(splash, "offsetX"));

        // Down twice from entry 0 reaches entry 2, which open maps to InfoScreen mode entry - 2 =
        // 0.
        p.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertOpen(p, "InfoScreen", 0);
        // SOFT2 closes it; GameScreen.update drops the screen once it reports not visible.
        p.key(Phone.SOFT2);
        assertNull(p.open());
        // Up from entry 2 selects entry 1; SOFT1 is key index 5, which opens the selection while
        // showDebug is false.
        p.keys(Phone.UP, Phone.SOFT1);
        assertOpen(p, "AchieveScreen", -1);
        p.key(Phone.SOFT2);
        // Up twice from entry 1 goes 1, 0, then (0 + 10 - 1) % 10 = 9, and fire opens exit,
        // InfoScreen mode 5.
        p.keys(Phone.UP, Phone.UP, Phone.FIRE);
        assertOpen(p, "InfoScreen", 5);
    }

    @Test
    void helpPagesClampAtBothEndsAndAboutOpens() {
        Phone p = Phone.menu();
        char[] longText = new char[2000];
        Arrays.fill(longText, '页');
        // The help pages need at least two pages for the clamping checks; a 2000-character
        // Config.name gives them that.
        p.set("Config", "name", new String(longText));
        p.openEntry(2);
        Object help = p.open();
        int pages = (Integer) p.get(help, "pageCount");
        assertTrue(pages >= 2);
        // Up on the first page stays at 0, and the extra downs past the end stay on the last page.
        p.key(Phone.UP);
        assertEquals(0, p.get(help, "pageIndex"));
        p.key(Phone.DOWN);
        assertEquals(1, p.get(help, "pageIndex"));
        for (int i = 0; i < pages; i++) {
            p.key(Phone.DOWN);
        }
        assertEquals(pages - 1, p.get(help, "pageIndex"));
        p.key(Phone.UP);
        assertEquals(pages - 2, p.get(help, "pageIndex"));
        p.key(Phone.SOFT2);
        assertNull(p.open());

        // Down from entry 2 opens entry 3, about, which is mode 1; its second line is the text
        // that starts Config.version.
        p.keys(Phone.DOWN, Phone.FIRE);
        assertOpen(p, "InfoScreen", 1);
        assertEquals("宝石消除", ((Object[]) p.get(p.open(), "lines"))[1]);
    }

    @Test
    void moreGamesBackReturnsAndConfirmOpensTheWebsiteAndEnds() {
        Phone p = Phone.menu();
        p.openEntry(8);
        // Entry 8 is mode 4; back returns to the list, then fire reopens it and SOFT1 confirms.
        assertOpen(p, "InfoScreen", 4);
        p.key(Phone.SOFT2);
        assertNull(p.open());
        p.key(Phone.FIRE);
        // Cleared just before the confirm so that an earlier request cannot satisfy the wait.
        Phone.messages.clear();
        p.key(Phone.SOFT1);
        p.waitFor(() -> Phone.messages.toString().contains("http://wap.game.example"));
        assertTrue(p.ended());
    }

    @Test
    void exitWithOptionAShowsASecondPageThatOpensTheVendor() {
        Phone p = Phone.menu();
        // SOFT2 on the list is key index 6, which opens entry 9 while showDebug is false.
        p.key(Phone.SOFT2);
        assertOpen(p, "InfoScreen", 5);
        // With optionA on, the first confirm moves to a second page, selectedOption 1, instead of
        // ending.
        p.key(Phone.SOFT1);
        assertEquals(1, p.get(p.open(), "selectedOption"));
        assertFalse(p.ended());
        Phone.messages.clear();
        p.key(Phone.SOFT1);
        p.waitFor(() -> Phone.messages.toString().contains("http://wap.game.example/more"));
        assertTrue(p.ended());

        Phone q = Phone.menu();
        // On a fresh start, SOFT2 on that second page ends the MIDlet as well.
        q.keys(Phone.SOFT2, Phone.SOFT1, Phone.SOFT2);
        assertTrue(q.ended());
    }

    @Test
    void exitWithoutOptionAConfirmsOrGoesBack() {
        Phone p = Phone.menu();
        // With optionA off there is no second page: back returns to the list and confirm ends at
        // once.
        p.set("Config", "optionA", false);
        p.key(Phone.SOFT2);
        assertOpen(p, "InfoScreen", 5);
        p.key(Phone.SOFT2);
        assertNull(p.open());
        assertFalse(p.ended());
        p.keys(Phone.SOFT2, Phone.SOFT1);
        assertTrue(p.ended());
    }

    @Test
    void propsGalleryWrapsBothWays() {
        Phone p = Phone.menu();
        p.openEntry(0);
        Object gallery = p.open();
        // Entry 0 is mode 6; propIndex wraps from 0 to 8 going one way and back to 0 going the
        // other.
        assertOpen(p, "InfoScreen", 6);
        p.key(Phone.LEFT);
        p.waitFor(() -> (Byte) p.get(gallery, "propIndex") == 8);
        p.key(Phone.RIGHT);
        p.waitFor(() -> (Byte) p.get(gallery, "propIndex") == 0);
        // Bits 2 and 3 are the indices keyToIndex gives Phone.LEFT and Phone.RIGHT, sent back to
        // back so the second lands while the first turn is still running.
        p.call(gallery, "update", 0, 1 << 2, 0);
        p.call(gallery, "update", 0, 1 << 3, 0);
        p.waitFor(() -> !(Boolean) p.get(gallery, "turningPrev") && !(Boolean) p.get(gallery, "turningNext"));
        assertEquals((byte) 8, p.get(gallery, "propIndex"), "right during a turn to the left is ignored");
        assertNotNull(p.get(gallery, "propAnim"));
        p.key(Phone.SOFT2);
        assertNull(p.open());
    }

    @Test
    void achievementsScrollWithinTheListAndShowCountersAndDoneMarks() {
        Phone p = Phone.menu();
        ((int[]) p.get("GameScreen", "statCounts"))[1] = 37;
        ((int[]) p.get("GameScreen", "statCounts"))[3] = 4;
        // statCounts[1], statCounts[3] and achievement bit 2 feed the list: an unfinished entry
        // shows its count over its target, and a finished one shows a done mark.
        p.set("GameScreen", "achievementFlags", 1 << 2);
        p.openEntry(1);
        Object list = p.open();
        // Holding up for a second at the top stays clamped at entry 0 with no scroll.
        p.hold(Phone.UP, 1000);
        assertEquals(0, p.get(list, "selected"));
        assertEquals(0, p.get(list, "scrollTop"));
        Phone.Paper paper = new Phone.Paper();
        p.call(list, "render", paper);
        assertTrue(paper.texts.contains("碎石新手(37/1)"), paper.texts.toString());
        assertTrue(paper.texts.contains("碎石达人(已完成)"), paper.texts.toString());
        // Scrolling to row 6 brings the entry that shows statCounts[3] into the painted rows.
        p.set(list, "scrollTop", 6);
        p.call(list, "render", paper);
        assertTrue(paper.texts.contains("粉身碎骨(4/20)"), paper.texts.toString());
        p.set(list, "scrollTop", 0);
        // Holding down runs to the last entry, 28, while the scroll stops at 25.
        p.hold(Phone.DOWN, 3500);
        assertEquals(28, p.get(list, "selected"));
        assertEquals(25, p.get(list, "scrollTop"));
        p.key(Phone.SOFT2);
        assertNull(p.open());
    }

    @Test
    void soundYesMakesTheMusicAndNoReleasesIt() {
        Phone p = Phone.menu();
        // Entry 7 is SoundPrompt: SOFT1 creates the canvas's music and closes, then fire reopens
        // it and SOFT2 clears music to null.
        p.openEntry(7);
        assertOpen(p, "SoundPrompt", -1);
        p.key(Phone.SOFT1);
        assertNotNull(p.get(p.canvas(), "music"));
        assertNull(p.open());
        p.keys(Phone.FIRE, Phone.SOFT2);
        assertNull(p.get(p.canvas(), "music"));
        assertNull(p.open());
    }

    @Test
    void pauseShowsTheBackHintAndBackResumesWithNewMusic() {
        // Answering the intro with SOFT1 turns sound on, so music exists before the pause.
        Phone p = Phone.menu(Phone.SOFT1);
        Object music = p.get(p.canvas(), "music");
        assertNotNull(music);
        // pauseApp through the bridge puts the canvas in state 1, where paint draws only the back
        // hint.
        MIDletBridge.getMIDletAccess(p.midlet).pauseApp();
        assertEquals((byte) 1, p.get(p.canvas(), "state"));
        Phone.Paper paper = new Phone.Paper();
        p.call(p.canvas(), "paint", paper);
        assertEquals(Arrays.asList("按右软键返回"), paper.texts);
        // SOFT2 resumes to state 0 and is used up there, and the music is a new object.
        p.key(Phone.SOFT2);
        assertEquals((byte) 0, p.get(p.canvas(), "state"));
        assertNull(p.open(), "the back key that resumed does not reach GameScreen");
        assertNotNull(p.get(p.canvas(), "music"));
        assertNotSame(music, p.get(p.canvas(), "music"));
    }

    @Test
    void tapsOnCornersAndEntries() {
        Phone p = Phone.menu();
        // (230, 305) lies in the right soft-key zone, index 6, so it opens exit; the same tap then
        // backs out of it.
        p.tap(230, 305);
        assertOpen(p, "InfoScreen", 5);
        p.tap(230, 305);
        assertNull(p.open());
        // y = 118 gives row (118 - 40) / 24 = 3, and x 120 lies between 40 and 200, so entry 3 is
        // selected and reported as fire, opening mode 1.
        p.tap(120, 40 + 3 * 24 + 6);
        assertOpen(p, "InfoScreen", 1);
        p.tap(230, 305);
        assertNull(p.open());
        // (20, 305) is the left soft-key zone, index 5, which opens the still-selected entry 3
        // again.
        p.tap(20, 305);
        assertOpen(p, "InfoScreen", 1);
    }

    @Test
    void savedProgressComesBackAfterARestart() {
        Phone p = Phone.menu();
        p.set("GameScreen", "animTick", 1);
        p.set("GameScreen", "stageTimeC", 1);
        p.set("GameScreen", "colSpeed", 1);
        p.set("GameScreen", "stageTimeD", 3);
        p.set("GameScreen", "achievementFlags", 5);
        p.set("GameScreen", "statCounts", new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9 });
        p.set("GameScreen", "bonusValues", new int[] { 40, 70 });
        // saveProgress writes records 1 and 3 only; the stocks need refreshBonuses to reach record
        // 2.
        p.call("GameScreen", "saveProgress");
        p.call("GameScreen", "refreshBonuses");
        for (String counter : new String[] { "animTick", "stageTimeC", "colSpeed", "stageTimeD", "achievementFlags" }) {
            p.set("GameScreen", counter, 0);
        }
        p.set("GameScreen", "statCounts", new int[14]);
        p.set("GameScreen", "bonusValues", new int[2]);

        // A new GameScreen reloads everything through loadProgress after the statics were zeroed.
        p.make("GameScreen");
        assertEquals(1, p.get("GameScreen", "animTick"));
        assertEquals(1, p.get("GameScreen", "stageTimeC"));
        assertEquals(1, p.get("GameScreen", "colSpeed"));
        assertEquals(3, p.get("GameScreen", "stageTimeD"));
        assertEquals(5, p.get("GameScreen", "achievementFlags"));
        assertEquals(9, ((int[]) p.get("GameScreen", "statCounts"))[13]);
        assertEquals(Arrays.toString(new int[] { 40, 70 }), Arrays.toString((int[]) p.get("GameScreen", "bonusValues")));
    }

    @Test
    void achievePanelShowsEachFinishedTargetThenHides() {
        Phone p = Phone.start();
        Object panel = p.make("AchievePanel");
        // Two targets are queued; each render call is one frame of the panel.
        p.call(panel, "startTargets", new int[] { 3, 5 }, 0, 0);
        Phone.Paper paper = new Phone.Paper();
        for (int i = 0; i < 6; i++) {
            p.call(panel, "render", paper);
        }
        assertTrue(paper.texts.contains("碎石大王(完成)"), paper.texts.toString());
        assertFalse(paper.texts.contains("再接再厉(完成)"));
        // Fire, key index 4, moves on to the second target, whose text appears only after that.
        p.call(panel, "update", 0, 1 << 4, 0);
        for (int i = 0; i < 10; i++) {
            p.call(panel, "render", paper);
        }
        assertTrue(paper.texts.contains("再接再厉(完成)"), paper.texts.toString());
        assertTrue((Boolean) p.get(panel, "visible"));
        // A second fire after the last target hides the panel within four frames, and startTime
        // stays 0.
        p.call(panel, "update", 0, 1 << 4, 0);
        for (int i = 0; i < 4; i++) {
            p.call(panel, "render", paper);
        }
        assertFalse((Boolean) p.get(panel, "visible"));
        assertEquals(0L, p.get("GameScreen", "startTime"));
    }

    @Test
    void achievePanelMessageStaysUntilFireAfterTheOpeningFrames() {
        Phone p = Phone.start();
        Object panel = p.make("AchievePanel");
        p.call(panel, "startMessage", "无可消除");
        Phone.Paper paper = new Phone.Paper();
        p.call(panel, "paintHint", paper);
        // Fire sent right after startMessage falls in the opening frames and leaves the panel
        // active.
        p.call(panel, "update", 0, 1 << 4, 0);
        assertTrue((Boolean) p.get(panel, "active"), "fire during the opening frames is ignored");
        for (int i = 0; i < 12; i++) {
            p.call(panel, "paintHint", paper);
        }
        assertTrue(paper.texts.contains("无可消除"));
        // After twelve more frames the same fire closes it, and later frames draw no text.
        p.call(panel, "update", 0, 1 << 4, 0);
        assertFalse((Boolean) p.get(panel, "active"));
        paper.texts.clear();
        for (int i = 0; i < 6; i++) {
            p.call(panel, "paintHint", paper);
        }
        assertTrue(paper.texts.isEmpty());
    }
}
