/*
 * Plays one background MIDI track at a time through a single MMAPI Player. play saves the
 * requested track and loop flag before anything else. So a track asked for while music is off, or
 * one whose resource is missing, is still remembered. stop closes and drops the player, so each
 * play starts from a fresh Player.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import main.GameState;

/**
 * 背景音乐：用 MMAPI 播放 jar 内的 MIDI 文件（文件名不带 "/"，如 "gate.mid"）。
 * 声音开关（GameState.isMusicOn）关闭时只记下曲目，不播放。
 */
public final class AudioManager {
    /** 最近要求播放的曲目（暂停后恢复时重播） */
    public String currentTrack;
    /** 最近要求播放的曲目是否循环 */
    public boolean looping;
    private Player player;

    /** 播放 file；loop 为 true 时无限循环，否则播放 count 遍 */
    public final void play(String file, boolean loop, int count) {
        currentTrack = file;
        looping = loop;
        // Any current track stops here, before the null and music checks, so play(null, ...)
        // silences the music.
        stop();
        if (file == null || !GameState.isMusicOn()) {
            return;
        }
        try {
            // Callers pass bare names and the leading "/" is added here; if the resource is
            // missing, play returns quietly with nothing playing.
            InputStream is = "".getClass().getResourceAsStream("/".concat(file));
            if (is == null) {
                return;
            }
            player = Manager.createPlayer(is, "audio/midi");
            player.realize();
            player.prefetch();
            // In MMAPI a loop count of -1 means play forever.
            player.setLoopCount(loop ? -1 : count);
            player.start();
        } catch (Exception e) {
            // A failure anywhere in setup releases the half-built player.
            stop();
        }
    }

    /** 停止并释放当前曲目 */
    public final void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
            player.close();
            player = null;
        }
    }
}
