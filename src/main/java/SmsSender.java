import java.io.IOException;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import javax.microedition.io.Connector;

public final class SmsSender implements Runnable {
// <editor-fold defaultstate="collapsed" desc="Variables">

    private MessageConnection connection;
    private GameScreen game;
    private String message;
    private TextMessage textMessage = null;
    private String phoneNumber;            // </editor-fold>

    public SmsSender(String msg, String number, GameScreen screen) {
        game = screen;
        message = msg;
        phoneNumber = number;
    }

    public final void run() {
        try {
            // Create a connection to the phone number
            connection = (MessageConnection)Connector.open(
                    "sms://" + phoneNumber);

            // Then create a message
            textMessage =
                    (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
            // Set the message's text
            textMessage.setPayloadText(message);
            // Send the message
            connection.send(textMessage);

            // game may be null, in which case the message is still sent, with no notification.
            if (game != null) {
                game.notifySent();
            }
            connection.close();
        } catch (Exception ex) {
        } finally {
            // Closes the connection whether or not sending failed, ignoring any error from close.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
