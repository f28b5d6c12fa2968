/*
 * Serves as MicroEmulator's sms connection in tests: openConnection throws IOException unless the
 * static paid flag is set, and otherwise returns this object, whose send appends each message's
 * address and text to the static sent list. Both fields are shared by every instance, so a test
 * sets paid before the app opens a connection and reads sent afterwards.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * The tests' sms protocol for MicroEmulator: it refuses unless a test sets it to paid, and keeps
 * the address and text of each message sent.
 */
public class Connection implements ConnectionImplementation, MessageConnection {
    public static volatile boolean paid;
    public static final List<String[]> sent = new ArrayList<String[]>();

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        if (!paid) {
            throw new IOException("unpaid");
        }
        return this;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) {
        // The cast holds for messages made by newMessage, which returns a Text whatever type is
        // asked for.
        Text text = (Text) message;
        sent.add(new String[] { text.address, text.payload });
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        String address;
        String payload;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            payload = text;
        }
    }
}
