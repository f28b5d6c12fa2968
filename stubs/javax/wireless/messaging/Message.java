// Stand-in for the messaging API (JSR 120), which no registry serves: only what InfoScreen.sendSms calls.
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);
}
