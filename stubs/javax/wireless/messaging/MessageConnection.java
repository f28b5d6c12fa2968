// Stand-in for the messaging API (JSR 120), which no registry serves: only what InfoScreen.sendSms calls.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
