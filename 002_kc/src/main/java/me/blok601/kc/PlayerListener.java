package me.blok601.kc;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Seeds a new player's stats on join. Main counts kills and deaths itself in onDeath, so there is no death
 * handler here: a second count would make each kill count twice.
 */
public class PlayerListener implements Listener {
    Main plugin;

    public PlayerListener(Main instance) {
        plugin = instance;
    }

    @EventHandler
    public void onPlayerJoinEvent(PlayerJoinEvent e){
        final Player p = e.getPlayer();
        // Seeds zero stats only when the player has no section yet, so rejoining never resets
        // counts. The name is stored only on the first join.
        if (!plugin.getConfig().contains(p.getUniqueId().toString())) {
            plugin.getConfig().set(p.getUniqueId() + ".kills", 0);
            plugin.getConfig().set(p.getUniqueId() + ".deaths", 0);
            plugin.getConfig().set(p.getUniqueId() + ".name", p.getName());
            plugin.saveConfig();
        }
    }

}
