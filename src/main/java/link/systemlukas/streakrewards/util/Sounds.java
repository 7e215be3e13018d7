package link.systemlukas.streakrewards.util;

import net.kyori.adventure.key.InvalidKeyException;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;

import org.bukkit.entity.Player;

/**
 * Sound playback by namespaced Adventure key. Empty keys and "none" play
 * nothing; malformed keys are skipped silently.
 */
public final class Sounds {

    private Sounds() {}

    public static void play(Player player, String key, float volume, float pitch) {
        // An empty key or "none" disables the sound in the config.
        if (key == null || key.isEmpty() || "none".equals(key)) {
            return;
        }
        try {
            // Key.key without a namespace uses "minecraft", so "entity.player.levelup" is
            // accepted.
            player.playSound(Sound.sound(Key.key(key), Sound.Source.PLAYER, volume, pitch));
        } catch (InvalidKeyException ignored) {
            // Malformed key - play nothing
        }
    }
}
