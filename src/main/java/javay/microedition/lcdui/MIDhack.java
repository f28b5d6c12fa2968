package javay.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that Run extends; the phone creates Run and calls its life-cycle methods.
 */
public abstract class MIDhack extends MIDlet {
}
