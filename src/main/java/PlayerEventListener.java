/*
 * A single shared listener, created on first use, sets Strings.playbackEnded when a player stops
 * or reaches the end of its media, and ignores every other event.
 */
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class PlayerEventListener implements PlayerListener {

    private static PlayerEventListener instance = null;

    static PlayerEventListener getInstance() {
        if (instance == null) {
            instance = new PlayerEventListener();
        }
        return instance;
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        if (event == PlayerListener.STOPPED || event == PlayerListener.END_OF_MEDIA) {
            Strings.playbackEnded = true;
        }
    }
}
