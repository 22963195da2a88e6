/*
 * Provides the game's platform services as static state: a tab-separated text bundle parsed per
 * language block, an indexed resource blob read through an offset table, numbered records in one
 * record store, MIDI players created lazily and cached per id, and thin wrappers around the
 * controller canvas and the MIDlet. Text loading is lazy, since getString reloads the bundle
 * whenever currentLanguage differs from the language last loaded. loadBytes returns the whole blob
 * and publishes the entry's position in dataOffset and dataLength, so a caller must read those two
 * fields before the next loadBytes call. The instance methods are empty hooks.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Platform services of the game: text bundle, records, res.dat entries,
 * sound, time, input state and the frame calls. GameCanvas overrides the
 * hooks that the controller (Engine2) calls.
 */
public class Strings {

    static String[] labelKeys = { "EN" };
    static boolean[] availableLanguages = { true };
    static byte currentLanguage = 0;
    private static String[] texts;
    /**
     * -1 matches no language, so getString loads a bundle on its first call.
     */
    private static int loadedLanguage = -1;

    /**
     * The whole resource blob, or null when loading failed; an int entry count sits at byte 0,
     * then each entry has an 8-byte pair (offset, length) starting at byte 4.
     */
    static byte[] resData;
    /**
     * Set by loadBytes for the entry requested last; Sprite.load reads them right after its call.
     */
    static int dataOffset, dataLength;

    static int canvasWidth = 240, canvasHeight = 320;
    static int pointerX = -1, pointerY = -1;
    static boolean hasInput;
    static boolean loadingActive;
    static long pausedAt = 0L;
    static int platformCode;
    static String[] presets = {};
    static String presetA, presetB;

    static boolean playbackEnded;
    private static String[] soundNames;
    private static Player[] players;
    /**
     * -1 when no track is current; pauseAudio and resumeAudio act only on a non-negative id.
     */
    private static int trackId = -1;
    /**
     * Gates playSample only; playTrack and playTone play regardless of it.
     */
    private static boolean soundOn;

    // ---- hooks the controller calls; GameCanvas overrides them ----
    public void updateGame() {}
    void paintScreen(Graphics graphics) {}
    protected void keyPressed(int keyCode) {}
    protected void keyReleased(int keyCode) {}
    protected void suspendGame() {}
    protected void resumeGame() {}
    void queuePress(boolean right) {}
    void beginDrag() {}
    void endDrag() {}

    // ---- text ----
    static void loadBundle(String path, String unused, int language) {
        // A fresh 600-slot table each load; an id outside 0..599 or a non-numeric id throws, and
        // the catch ends parsing while keeping the lines already read.
        texts = new String[600];
        // Recorded before reading, so a missing or unreadable file still counts as loaded:
        // getString won't retry, and its ids yield empty strings.
        loadedLanguage = language;
        currentLanguage = (byte) language;
        try {
            InputStream in = Strings.class.getResourceAsStream(path);
            byte[] data = readAll(in);
            String all = new String(data, "UTF-8");
            // Each line starting with '@' opens the next block, so the first '@' opens block 0 and
            // lines before it belong to no language; language 1 takes the lines after the second
            // '@'.
            int block = -1;
            int pos = 0;
            while (pos < all.length()) {
                int end = all.indexOf('\n', pos);
                if (end < 0) {
                    end = all.length();
                }
                String line = all.substring(pos, end);
                pos = end + 1;
                if (line.startsWith("@")) {
                    block++;
                    continue;
                }
                int tab = line.indexOf('\t');
                // tab <= 0 also skips lines whose id before the tab is empty.
                if (block != language || tab <= 0) {
                    continue;
                }
                // Drops the trailing carriage return of files saved with CRLF line ends.
                String raw = line.endsWith("\r") ? line.substring(tab + 1, line.length() - 1) : line.substring(tab + 1);
                StringBuffer text = new StringBuffer(raw);
                // Turns each literal backslash-n pair into a newline, so "a\nb" as typed becomes
                // two lines; searching again from the start is fine because the inserted newline
                // no longer matches.
                for (int i = text.toString().indexOf("\\n"); i >= 0; i = text.toString().indexOf("\\n")) {
                    text.delete(i, i + 2).insert(i, '\n');
                }
                // A later line with the same id overwrites the earlier text.
                texts[Integer.parseInt(line.substring(0, tab).trim())] = text.toString();
            }
        } catch (Exception e) {
        }
    }

    static String getString(int id) {
        if (texts == null || loadedLanguage != currentLanguage) {
            loadBundle("/language", null, currentLanguage);
        }
        // Ids out of range or never set return an empty string rather than null.
        if (id < 0 || id >= texts.length || texts[id] == null) {
            return "";
        }
        return texts[id];
    }

    static byte[] readAll(InputStream in) throws Exception {
        // Starts at 4096 bytes and doubles whenever full, so each read has room: a 5000-byte
        // stream fills 4096, grows to 8192, reads the last 904, then ends when read returns -1.
        byte[] data = new byte[4096];
        int size = 0;
        int n;
        while ((n = in.read(data, size, data.length - size)) > 0) {
            size += n;
            if (size == data.length) {
                byte[] grown = new byte[size * 2];
                System.arraycopy(data, 0, grown, 0, size);
                data = grown;
            }
        }
        in.close();
        // Trims the buffer to the bytes actually read.
        byte[] result = new byte[size];
        System.arraycopy(data, 0, result, 0, size);
        return result;
    }

    // ---- res.dat entries ----
    private static int readInt(int pos) {
        // Big-endian: the first byte is the most significant.
        return (resData[pos] & 255) << 24 | (resData[pos + 1] & 255) << 16 | (resData[pos + 2] & 255) << 8 | resData[pos + 3] & 255;
    }

    static int getResourceStatus(int id) {
        // An entry counts as present only when the blob loaded, the id is below the count at byte
        // 0, and its length is non-zero.
        if (resData == null || id < 0 || id >= readInt(0) || readInt(8 + (id << 3)) == 0) {
            return 0;
        }
        return 1;
    }

    static byte[] loadBytes(int id) {
        if (getResourceStatus(id) != 1) {
            return null;
        }
        // Entry id's pair sits at 4 + id*8; for id 2 the offset is read at byte 20 and the length
        // at byte 24.
        dataOffset = readInt(4 + (id << 3));
        dataLength = readInt(8 + (id << 3));
        return resData;
    }

    // ---- records: 0 = settings, 1 = career ----
    static byte[] readRecord(int id) {
        try {
            // Record store ids start at 1, so slot id is stored as record id + 1; the store is
            // created if absent.
            RecordStore store = RecordStore.openRecordStore("BoxAL", true);
            byte[] data = null;
            if (store.getNumRecords() > id) {
                data = store.getRecord(id + 1);
            }
            store.closeRecordStore();
            // An empty record reads as missing, which covers the padding records writeRecord adds.
            if (data == null || data.length == 0) {
                return null;
            }
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    static boolean writeRecord(int id, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("BoxAL", true);
            // Adds empty records until record id + 1 exists, so slot 1 can be written before slot
            // 0.
            while (store.getNumRecords() <= id) {
                store.addRecord(new byte[0], 0, 0);
            }
            store.setRecord(id + 1, data, 0, data.length);
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            try {
                // When opening itself failed, store is still null; the inner catch absorbs what
                // the close throws.
                store.closeRecordStore();
            } catch (Exception closing) {
            }
            return false;
        }
    }

    // ---- sound over MMAPI; a file that is missing or cannot play is skipped ----
    static void loadSoundFiles(String[] names) {
        soundNames = names;
        // Only sizes the cache; each player is built on its first use.
        players = new Player[names.length];
    }

    private static Player player(int id) {
        if (players == null || id < 0 || id >= players.length) {
            return null;
        }
        // First request loads the named file as MIDI, registers the shared listener and
        // prefetches; any failure leaves the slot null, so the next request tries again.
        if (players[id] == null) {
            try {
                InputStream in = Strings.class.getResourceAsStream("/" + soundNames[id]);
                players[id] = Manager.createPlayer(in, "audio/midi");
                players[id].addPlayerListener(PlayerEventListener.getInstance());
                players[id].prefetch();
            } catch (Throwable e) {
                players[id] = null;
            }
        }
        return players[id];
    }

    static void playSample(int id) {
        if (soundOn) {
            play(id);
        }
    }

    private static void play(int id) {
        try {
            Player p = player(id);
            if (p != null) {
                // Stopping and rewinding before start makes a repeat request restart the sound
                // from the beginning.
                p.stop();
                p.setMediaTime(0L);
                p.start();
            }
        } catch (Throwable e) {
        }
    }

    static void playTone(int id) {
        // Ids that have a player slot go through the players; higher ids, or no sound list, fall
        // back to a single 100 ms tone at MIDI note 72, volume 80.
        if (players != null && id < players.length) {
            play(id);
            return;
        }
        try {
            Manager.playTone(72, 100, 80);
        } catch (Throwable e) {
        }
    }

    static void playTrack(int id, boolean loop) {
        // The id is kept even when no player exists, so pause and resume keep trying it.
        trackId = id;
        playbackEnded = false;
        try {
            Player p = player(id);
            if (p != null) {
                p.stop();
                // A loop count of -1 repeats without end; 1 plays once.
                p.setLoopCount(loop ? -1 : 1);
            }
        } catch (Throwable e) {
        }
        play(id);
    }

    static void setVolume(int id, int volume) {
        try {
            if (players != null && id >= 0 && id < players.length && players[id] != null) {
                ((VolumeControl) players[id].getControl("VolumeControl")).setLevel(volume);
            }
        } catch (Throwable e) {
        }
    }

    static void stopAudio() {
        pauseAudio();
        // Forgetting the track makes resumeAudio do nothing until playTrack runs again.
        trackId = -1;
    }

    static void pauseAudio() {
        try {
            // player() may build the player here if it was released.
            if (trackId >= 0 && player(trackId) != null) {
                players[trackId].stop();
            }
        } catch (Throwable e) {
        }
    }

    static void resumeAudio() {
        try {
            if (trackId >= 0 && player(trackId) != null) {
                players[trackId].start();
            }
        } catch (Throwable e) {
        }
    }

    static void seekTrack(int id) {
        // Restarts the track from the beginning, playing once.
        playTrack(id, false);
    }

    static void setSoundOn(boolean on) {
        soundOn = on;
    }

    /** Music and effects share the MMAPI players: one mode. */
    static void setMode(int mode) {
    }

    static void release() {
        // Closed players are cleared so the next use rebuilds them.
        for (int i = 0; players != null && i < players.length; i++) {
            if (players[i] != null) {
                players[i].close();
                players[i] = null;
            }
        }
        trackId = -1;
    }

    // ---- time ----
    static long nowMillis() {
        return System.currentTimeMillis();
    }

    static long timeSeed() {
        return System.currentTimeMillis();
    }

    /** The language to start with, or -1 to ask (first run: no settings record yet). */
    static int startLanguage() {
        // No settings record in slot 0 marks the first run.
        if (readRecord(0) == null) {
            return -1;
        }
        return currentLanguage;
    }

    // ---- input and frame ----
    static int keyAction(int keyCode) {
        try {
            // Returns 0 when the controller is null or the call throws.
            return Engine2.controller.getGameAction(keyCode);
        } catch (Throwable e) {
            return 0;
        }
    }

    static void flushGraphics() {
        if (Engine2.controller != null) {
            // repaint only queues a paint; presentFrame's serviceRepaints waits for it.
            Engine2.controller.repaint();
        }
    }

    static void presentFrame() {
        if (Engine2.controller != null) {
            Engine2.controller.serviceRepaints();
        }
    }

    static void stopLoading() {
        loadingActive = false;
    }

    static void openUrl(String url) {
        try {
            if (url != null && url.length() > 0) {
                BoxALMidlet.instance.platformRequest(url);
            }
        } catch (Exception e) {
        }
    }

    static void shutdown() {
        // Stops the loop before freeing sound, and tells the MIDlet last.
        Engine2.running = false;
        release();
        BoxALMidlet.instance.notifyDestroyed();
    }
}
