/*
 * Drives the registration and prop-purchase entries with the emulator's SMS connection marked paid
 * or unpaid. It checks the counters and prop stocks GameScreen keeps and the messages sent, and
 * that both come back in a new GameScreen built over the same record store. Each test starts its
 * own Phone at the entries list, and the paid flag and recorded messages are reset after every
 * test.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.microemu.cldc.sms.Connection;

/** Registration and prop purchases, paid by SMS, reached through GameScreen's entries. */
class BillingTest {
    /**
     * Entry indices in GameScreen's list: 4 opens InfoScreen mode 2, while 5 and 6 open mode 3
     * with 1 and 2 as its second argument.
     */
    private static final int REGISTER = 4, HINTS = 5, RESHUFFLES = 6;

    @AfterEach
    void unpaid() {
        // Connection.paid and Connection.sent are static, so without this reset they would carry
        // into the next test.
        Connection.paid = false;
        Connection.sent.clear();
    }

    private static int[] stocks(Phone p) {
        // Returns the live array, so writing into it, as the purchase test does with 80, changes
        // GameScreen's stock directly.
        return (int[]) p.get("GameScreen", "bonusValues");
    }

    /** A new GameScreen over the same record store, as a start makes, after the values are cleared. */
    private static void restart(Phone p) {
        // Only the fields the assertions read are zeroed, so values seen after make can only have
        // come back through loadProgress reading records 1 and 2.
        p.set("GameScreen", "animTick", 0);
        p.set("GameScreen", "stageTimeD", 0);
        p.set("GameScreen", "bonusValues", new int[2]);
        p.make("GameScreen");
    }

    @Test
    void unpaidGrantsNothing() {
        Phone p = Phone.menu();
        p.openEntry(REGISTER);
        // Register, back, down to hints, fire, confirm, back, down to reshuffles, fire, confirm:
        // every purchase is tried unpaid, and all counters, stocks and the sent list stay empty.
        p.keys(Phone.SOFT1, Phone.SOFT2, Phone.DOWN, Phone.FIRE, Phone.SOFT1, Phone.SOFT2, Phone.DOWN, Phone.FIRE, Phone.SOFT1);
        assertEquals(0, p.get("GameScreen", "animTick"));
        assertEquals(0, p.get("GameScreen", "stageTimeD"));
        assertArrayEquals(new int[2], stocks(p));
        assertTrue(Connection.sent.isEmpty());
    }

    @Test
    void paidRegistrationSendsOnceAndIsKept() {
        Connection.paid = true;
        Phone p = Phone.menu();
        p.openEntry(REGISTER);
        p.key(Phone.SOFT1);
        assertEquals(1, Connection.sent.size());
        // Address and body match the Config.serverUrl and serverPath values that RulesTest reads.
        assertArrayEquals(new String[] { "sms://10660000", "BSMQ" }, Connection.sent.get(0));
        // Registration raises both counters by one, animTick for registrations and stageTimeD for
        // billing messages in all.
        assertEquals(1, p.get("GameScreen", "animTick"));
        assertEquals(1, p.get("GameScreen", "stageTimeD"));
        // Back, reopen and confirm again: smsMessageA holds the already-registered text and no
        // second message goes out.
        p.keys(Phone.SOFT2, Phone.FIRE, Phone.SOFT1);
        assertEquals("您已注册成功！无需再次注册！", p.get(p.open(), "smsMessageA"));
        assertEquals(1, Connection.sent.size());

        restart(p);
        assertEquals(1, p.get("GameScreen", "animTick"));
        assertEquals(1, p.get("GameScreen", "stageTimeD"));
    }

    @Test
    void paidPurchasesAddThirtyOncePerVisitUpToNinetyNineAndAreKept() {
        Connection.paid = true;
        Phone p = Phone.menu();
        p.openEntry(HINTS);
        // Two confirms in one visit send only one message.
        p.keys(Phone.SOFT1, Phone.SOFT1);
        assertEquals(1, Connection.sent.size(), "one purchase a visit");
        assertEquals(30, stocks(p)[1]);
        p.keys(Phone.SOFT2, Phone.FIRE, Phone.SOFT1);
        assertEquals(2, Connection.sent.size());
        assertEquals(60, stocks(p)[1]);
        // Preset to 80 so that adding 30 would pass 99; the stock stops at 99.
        stocks(p)[1] = 80;
        p.keys(Phone.SOFT2, Phone.FIRE, Phone.SOFT1);
        assertEquals(99, stocks(p)[1]);
        // Down to entry 6 buys reshuffles into stocks[0], and stageTimeD counts all four billing
        // messages.
        p.keys(Phone.SOFT2, Phone.DOWN, Phone.FIRE, Phone.SOFT1);
        assertEquals(4, Connection.sent.size());
        assertEquals(30, stocks(p)[0]);
        assertEquals(4, p.get("GameScreen", "stageTimeD"));

        restart(p);
        assertArrayEquals(new int[] { 30, 99 }, stocks(p));
        assertEquals(4, p.get("GameScreen", "stageTimeD"));
    }

    @Test
    void pastTheBillingCapAPurchaseIsGrantedWithoutAMessage() {
        Connection.paid = true;
        Phone p = Phone.menu();
        // With stageTimeD preset to 8, the stock is granted and nothing is sent.
        p.set("GameScreen", "stageTimeD", 8);
        p.openEntry(HINTS);
        p.key(Phone.SOFT1);
        assertEquals(30, stocks(p)[1]);
        assertTrue(Connection.sent.isEmpty());
    }
}
