/**
 * Builds the table of sound file names and tracks music playback state on top of the Strings audio
 * calls. loadSounds picks file extensions from the MIDlet's format settings and passes the names
 * to Strings. The position of a name in that table is the id used by every later play, volume and
 * seek call. playMusic records which track plays and whether it loops; updateMusicRepeat, called
 * each tick, restarts a looping track once its repeat delay has passed. pauseMusic and resumeMusic
 * bracket a suspend, and errors while starting playback are swallowed.
 */
public final class SoundManager {

    static String[] soundFileNames;
    static int musicId;
    static int repeatDelay;
    static boolean musicLoop;
    static boolean musicPending;
    static boolean musicPaused;
    static long musicStartTime;
    static int musicVolume;
    static int sfxVolume;
    
    static {
        musicId = -1;
        musicPaused = false;
        musicVolume = 100;
        sfxVolume = 100;
    }

    SoundManager() {}

    /**
     * Codes 1 to 4 choose .mid, .wav, .amr and .ogg; 0, -1 or any other code keeps .mid. The first
     * seven names take the music extension and the other ten take the effect extension, so music
     * format 2 makes index 0 "menu.wav".
     */
    private static void selectSoundFormats(int sfxFormat, int musicFormat) {
        String musicExt = ".mid";
        String sfxExt = ".mid";
        switch (sfxFormat) {
            case 1:
                sfxExt = ".mid";
                break;
            case 2:
                sfxExt = ".wav";
                break;
            case 3:
                sfxExt = ".amr";
                break;
            case 4:
                sfxExt = ".ogg";
                break;
            case 0:
            default:
                break;
        }
        switch (musicFormat) {
            case 1:
                musicExt = ".mid";
                break;
            case 2:
                musicExt = ".wav";
                break;
            case 3:
                musicExt = ".amr";
                break;
            case 4:
                musicExt = ".ogg";
                break;
            case 0:
            default:
                break;
        }
        soundFileNames = (new String[] {
                (new StringBuffer()).append("menu").append(musicExt).toString(),
                (new StringBuffer()).append("win").append(musicExt).toString(),
                (new StringBuffer()).append("buy_house").append(musicExt).toString(),
                (new StringBuffer()).append("map_unlock").append(musicExt).toString(),
                (new StringBuffer()).append("reward_achieved").append(musicExt).toString(),
                (new StringBuffer()).append("player_leaves").append(musicExt).toString(),
                (new StringBuffer()).append("poker_win").append(musicExt).toString(),
                (new StringBuffer()).append("Wood_click").append(sfxExt).toString(),
                (new StringBuffer()).append("Round_Button_bleep").append(sfxExt).toString(),
                (new StringBuffer()).append("popup_box").append(sfxExt).toString(),
                (new StringBuffer()).append("sell_house").append(sfxExt).toString(),
                (new StringBuffer()).append("card_deal").append(sfxExt).toString(),
                (new StringBuffer()).append("card_fold").append(sfxExt).toString(),
                (new StringBuffer()).append("chips_bet").append(sfxExt).toString(),
                (new StringBuffer()).append("flash").append(sfxExt).toString(),
                (new StringBuffer()).append("key").append(sfxExt).toString(),
                (new StringBuffer()).append("player_check_knock").append(sfxExt).toString()
        });
    }

    public static void loadSounds() {
        // -1 falls through to the .mid default when the MIDlet has no custom format.
        int sfxFormat = -1;
        int musicFormat = -1;
        if (BoxALMidlet.customMusicFormat) {
            musicFormat = BoxALMidlet.musicFormat;
        }
        if (BoxALMidlet.customSfxFormat) {
            sfxFormat = BoxALMidlet.sfxFormat;
        }
        selectSoundFormats(sfxFormat, musicFormat);
        Strings.loadSoundFiles(soundFileNames);
    }

    static void playSfx(int sfxIndex) {
        // Only indices 0 to 10 play here; higher ones return without sound. Playback errors are
        // swallowed.
        if (sfxIndex >= 11) {
            return;
        }
        if (sfxIndex < soundFileNames.length) {
            try {
                Strings.playSample(sfxIndex);
                Strings.setVolume(sfxIndex, sfxVolume);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * State is recorded and current audio stopped even when music is off, so musicId always holds
     * the last request.
     */
    static void playMusic(int id, boolean loop) {
        musicId = id;
        musicLoop = loop;
        musicPending = false;
        musicPaused = false;
        repeatDelay = -1;
        musicStartTime = Strings.nowMillis();
        Strings.stopAudio();
        if (GameCanvas.musicEnabled > 0) {
            try {
                Strings.playTrack(id, loop);
                Strings.setVolume(id, musicVolume);
            } catch (Throwable e) {
            }
        }
    }

    static void pauseMusic() {
        Strings.pauseAudio();
        musicPaused = true;
    }

    /**
     * Audio restarts only if music is enabled, but musicPaused is cleared either way, so a second
     * call does nothing.
     */
    static void resumeMusic() {
        if (musicPaused) {
            if (GameCanvas.musicEnabled > 0) {
                Strings.resumeAudio();
            }
            musicPaused = false;
        }
    }

    /**
     * Works over two calls. One notices that a looping track has run longer than repeatDelay ms
     * and sets musicPending; the next restarts the track and resets its start time. A repeatDelay
     * of 0 or below, which is the value playMusic sets, means no restart.
     */
    static void updateMusicRepeat() {
        if (musicPending) {
            Strings.stopAudio();
            Strings.seekTrack(musicId);
            musicStartTime = Strings.nowMillis();
            Strings.setVolume(musicId, musicVolume);
            musicPending = false;
        }
        if (musicLoop && musicId >= 0 && repeatDelay > 0 && !musicPaused
                && Strings.nowMillis() - musicStartTime > repeatDelay) {
            musicPending = true;
        }
    }

    /**
     * Setting musicId to -1 and musicLoop to false stops updateMusicRepeat from scheduling a
     * restart.
     */
    static void stopMusic() {
        Strings.stopAudio();
        musicLoop = false;
        musicPending = false;
        musicId = -1;
    }

    static void setSoundEnabled(boolean enabled) {
        Strings.setSoundOn(enabled);
    }
}
