/*
 * Checks, on one shared start, the values Config reads from its resource and the frame sequences
 * of an animation sheet. It also checks how Sprite steps through those sequences, GameUtil's and
 * TextRenderer's line wrapping, and GameUtil's key and touch mappings. All tests share p and its
 * statics, so a change such as the keyFire remap is put back in finally.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules the start rests on: the configuration, animation sheets, text wrapping and input mapping. */
class RulesTest {
    static Phone p;

    @BeforeAll
    static void start() {
        // The intro is left at its question; none of these checks needs GameScreen.
        p = Phone.start();
    }

    @Test
    void configIsReadFromTheLzssResource() {
        assertTrue(((String) p.get("Config", "name")).startsWith("游戏目标"));
        assertEquals("宝石消除|版本 1.0|示例科技 出品|客服电话：01000000000", p.get("Config", "version"));
        assertEquals("http://wap.game.example/more", p.get("Config", "vendor"));
        assertEquals("http://wap.game.example", p.get("Config", "website"));
        assertEquals(true, p.get("Config", "optionA"));
        assertEquals(false, p.get("Config", "optionB"));
        String[] keys = { "keyLeft", "keyRight", "keyUp", "keyDown", "keyFire", "keySoftLeft", "keySoftRight" };
        for (int i = 0; i < keys.length; i++) {
            // keyLeft through keySoftRight hold -1 to -7 in that order, the same codes keyToIndex
            // maps to 0 to 6.
            assertEquals((byte) (-1 - i), p.get("GameUtil", keys[i]));
        }
        assertEquals(false, p.get("Config", "showDebug"));
        assertEquals(true, p.get("Config", "showTips"));
        assertEquals(7, p.get("Config", "level"));
        assertEquals("10660000", p.get("Config", "serverUrl"));
        assertEquals("BSMQ", p.get("Config", "serverPath"));
    }

    @Test
    void sheetSequencesSelectRepeatAndSeek() {
        Object sheet = p.call("Sprite", "loadSheet", "/achieveHint.crd");
        assertEquals(3, p.get(sheet, "frameCount"));
        Object[] sequences = (Object[]) p.get(sheet, "sequences");
        // Three frames: sequence 0 plays them forward ending on a repeat of the last, and sequence
        // 1 plays them backward.
        assertArrayEquals(new short[] { 0, 1, 2, 2 }, (short[]) p.get(sequences[0], "frameIds"));
        assertArrayEquals(new short[] { 2, 1, 0, 0 }, (short[]) p.get(sequences[1], "frameIds"));

        Object sprite = p.make("Sprite", null, sheet);
        p.call(sprite, "setSequence", 1);
        assertEquals((byte) 1, p.get(sprite, "sequenceSelector"));
        p.call(sprite, "setSequence", 2);
        // 2 is past the two sequences, so the selector falls back to 0.
        assertEquals((byte) 0, p.get(sprite, "sequenceSelector"), "out of range falls back to 0");

        // With one repeat left, four advances through the four entries of sequence 0 wrap back to
        // index 0.
        p.set(sprite, "repeatsLeft", (byte) 1);
        for (int i = 0; i < 4; i++) {
            p.call(sprite, "advance");
        }
        assertEquals(0, p.get(sprite, "frameIndex"), "one repeat left: the sequence restarts");
        for (int i = 0; i < 6; i++) {
            p.call(sprite, "advance");
        }
        // Once the repeat is spent, advancing parks at index 4, one past the last entry, showing
        // frameIds[3] = 2.
        assertEquals(4, p.get(sprite, "frameIndex"), "no repeat left: parked at the end");
        assertEquals(2, p.get(sprite, "frameId"));

        p.call(sprite, "setSequence", 1);
        // frameIndex points one past the id shown: index 2 in sequence 1 shows frameIds[1] = 1,
        // and seeking to 9 clamps to 4, which shows frameIds[3] = 0.
        p.call(sprite, "seekFrame", 2);
        assertEquals(2, p.get(sprite, "frameIndex"));
        assertEquals(1, p.get(sprite, "frameId"));
        p.call(sprite, "seekFrame", 9);
        assertEquals(4, p.get(sprite, "frameIndex"));
        assertEquals(0, p.get(sprite, "frameId"));
        // Seeking to 0 leaves no frame shown, and frameSet is null.
        p.call(sprite, "seekFrame", 0);
        assertEquals(0, p.get(sprite, "frameIndex"));
        assertNull(p.get(sprite, "frameSet"));
    }

    @Test
    void bothWrapTextsBreakAtMarksAndWidth() {
        // w is one CJK character's width, so a limit of 2w + 1 fits two of them on a line.
        int w = ((Font) p.get("GameUtil", "font")).charWidth('我');
        // GameUtil.wrapText breaks at both | and newline.
        assertArrayEquals(new String[] { "ab", "cd", "ef" }, wrap("ab|cd\nef", 1000));
        assertArrayEquals(new String[] { "我我", "我" }, wrap("我我我", 2 * w + 1));
        // A trailing comma may not start a line, so the character before it moves down with it,
        // giving lines of one and two characters.
        assertArrayEquals(new String[] { "我", "我，" }, wrap("我我，", 2 * w + 1), "punctuation takes the char before it along");
        // Empty text gives no lines at all.
        assertArrayEquals(new String[0], wrap("", 100));

        Object renderer = p.make("TextRenderer");
        // TextRenderer.wrapText keeps | and breaks only at newline, and a trailing newline yields
        // an empty last line.
        assertArrayEquals(new String[] { "a|b" }, (Object[]) p.call(renderer, "wrapText", "a|b", 1000));
        assertArrayEquals(new String[] { "ab", "cd", "" }, (Object[]) p.call(renderer, "wrapText", "ab\ncd\n", 1000));
        assertArrayEquals(new String[] { "我我", "我" }, (Object[]) p.call(renderer, "wrapText", "我我我", 2 * w + 1));
    }

    private static Object[] wrap(String text, int width) {
        return (Object[]) p.call("GameUtil", "wrapText", text, width);
    }

    @Test
    void keyCodesMapConfiguredKeysFirst() {
        for (int code = -1; code >= -7; code--) {
            // Configured codes -1 to -7 map to 0 to 6; digits '0' to '9' follow at 7 to 16, then *
            // and # at 17 and 18, and an unknown code gives -1.
            assertEquals(-1 - code, p.call("GameUtil", "keyToIndex", code));
        }
        assertEquals(7, p.call("GameUtil", "keyToIndex", (int) '0'));
        assertEquals(16, p.call("GameUtil", "keyToIndex", (int) '9'));
        assertEquals(17, p.call("GameUtil", "keyToIndex", (int) '*'));
        assertEquals(18, p.call("GameUtil", "keyToIndex", (int) '#'));
        assertEquals(-1, p.call("GameUtil", "keyToIndex", 100));
        // With keyFire set to '5', that digit maps to 4 rather than its digit index 12, so
        // configured keys are checked first; finally restores the shared value.
        p.set("GameUtil", "keyFire", (byte) '5');
        try {
            assertEquals(4, p.call("GameUtil", "keyToIndex", (int) '5'));
        } finally {
            p.set("GameUtil", "keyFire", (byte) -5);
        }
    }

    @Test
    void touchZonesHaveExclusiveBounds() {
        // Left zone 5 spans x 4 to 52, and right zone 6 spans x 188 to 234; y 295 and 315 lie
        // outside, as do x 3, x 53 and the middle x 120, which all give -1.
        assertEquals((byte) -1, p.call("GameUtil", "getTouchZone", 3, 300));
        assertEquals((byte) 5, p.call("GameUtil", "getTouchZone", 4, 300));
        assertEquals((byte) 5, p.call("GameUtil", "getTouchZone", 52, 314));
        assertEquals((byte) -1, p.call("GameUtil", "getTouchZone", 53, 300));
        assertEquals((byte) -1, p.call("GameUtil", "getTouchZone", 20, 295));
        assertEquals((byte) -1, p.call("GameUtil", "getTouchZone", 20, 315));
        assertEquals((byte) 6, p.call("GameUtil", "getTouchZone", 188, 296));
        assertEquals((byte) 6, p.call("GameUtil", "getTouchZone", 234, 300));
        assertEquals((byte) -1, p.call("GameUtil", "getTouchZone", 235, 300));
        assertEquals((byte) -1, p.call("GameUtil", "getTouchZone", 120, 300));
    }
}
