/*
 * Keeps each player's kill and death counts in the plugin's config, under the player's UUID. A
 * first join seeds zeroed stats and the name, and each death caused by a player adds one kill to
 * the killer and one death to the victim, saving after each change.
 */
package me.blok601.kc;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerListener implements Listener {
    Main plugin;

    public PlayerListener(Main instance) {
        plugin = instance;
    }

    @EventHandler
    public void onPlayerJoinEvent(PlayerJoinEvent  e){
        final Player p = e.getPlayer();
        // Checks the whole UUID section, so returning players keep their counts and their stored
        // name is never updated.
        if (!plugin.getConfig().contains(p.getUniqueId().toString())) {
            plugin.getConfig().set(p.getUniqueId() + ".kills", 0);
            plugin.getConfig().set(p.getUniqueId() + ".deaths", 0);
            plugin.getConfig().set(p.getUniqueId() + ".name", p.getName());
            plugin.saveConfig();
        }
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        // Deaths with no player killer change no stats.
        if(event.getEntity().getKiller() == null){
            return;
        }
        Player player = event.getEntity();
        Player killer = event.getEntity().getKiller();
        // getInt gives 0 for a missing path, so counting still starts at zero.
        int tKills = plugin.getConfig().getInt(killer.getUniqueId() + ".kills");
        int tDeaths = plugin.getConfig().getInt(player.getUniqueId() + ".deaths");
        plugin.getConfig().set(killer.getUniqueId() + ".kills", tKills + 1);
        plugin.getConfig().set(player.getUniqueId() + ".deaths", tDeaths + 1);
        plugin.saveConfig();
        Bukkit.broadcastMessage("Player " + player.getName() + " was slain by the hand of " + killer.getName() + "!");



    }

}
