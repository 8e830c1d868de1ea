/*
 * Tracks each player's kills and deaths in the plugin's config.yml under the player's UUID, and
 * pays or charges Vault economy money for them. On enable it writes default settings, registers
 * this class and a PlayerListener for events, looks up the Vault economy (disabling itself if
 * there is none) and runs the updater. Death events and the kc* admin commands read and change the
 * "<uuid>.kills" and "<uuid>.deaths" counters and save the config after each change, while the
 * reward amounts come from the KillAmount fields. The first join starts one repeating task that
 * rebuilds every online player's sidebar from those counters, and kicks and quits swap in an empty
 * scoreboard.
 */
package me.blok601.kc;

import java.text.DecimalFormat;

import net.gravitydevelopment.updater.Updater;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Serves as both the plugin entry point and the listener for the join, kick, death and quit
 * handlers below.
 */
public class Main extends JavaPlugin implements Listener {
	/**
	 * Reward amounts read once, when the plugin instance is constructed, and never reassigned, so
	 * later edits to these keys are not seen by this instance; a missing key gives 0.
	 */
	int ka = getConfig().getInt("KillAmount");
	/**
	 * ka1 to ka4 pay the kc.kill.killamount1 to 4 permission tiers in onDeath, while ka is the
	 * default tier, the fallback, and the amount moved by kcaddkill and kcremovekill.
	 */
	int ka1 = getConfig().getInt("KillAmount1");
	int ka2 = getConfig().getInt("KillAmount2");
	int ka3 = getConfig().getInt("KillAmount3");
	int ka4 = getConfig().getInt("KillAmount4");

	/**
	 * Vault economy provider used by every money operation; it stays null when no provider is
	 * registered, and onEnable then disables the plugin.
	 */
	public static Economy economy = null;
	private int scoreboardTask = -1; // Id of the repeating scoreboard task, -1 while it is not running
	/**
	 * Asks the services manager for a registered Economy provider and reports whether one is now
	 * set; a null registration leaves the field unchanged.
	 */
	private boolean setupEconomy() {
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(Economy.class);
		if (economyProvider != null) {
			economy = economyProvider.getProvider();
		}
		return (economy != null);
	}
	public void onEnable(){
		getLogger().info("KillCounter has been enabled!");
		// copyDefaults followed by saveConfig writes any keys from the default configuration that
		// config.yml lacks, so reads such as auto-update, Server and displayBalance find values.
		getConfig().options().copyDefaults(true);
		this.saveConfig();
		// The PlayerListener is given this plugin instance; registering this class as well
		// activates its own @EventHandler methods.
		Bukkit.getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		// Without an Economy provider every deposit and withdraw below would have no target, so
		// the plugin disables itself here.
		if(!(setupEconomy() )) {
			getLogger().severe("KILLCOUNTER REQUIRES VAULT, ERROR SETTING UP ECONOMY!");
			getServer().getPluginManager().disablePlugin(this);
		}

		if (getConfig().getBoolean("auto-update")) {
			Updater updater = new Updater(this, 96390, this.getFile(), Updater.UpdateType.DEFAULT, true); // Download the latest version if there is one
			if (updater.getResult().equals(Updater.UpdateResult.NO_UPDATE)) {
				Bukkit.getLogger().info("Your version of KillCounter is up to date!");
			}
		} else {
			new Updater(this, 96390, this.getFile(), Updater.UpdateType.NO_DOWNLOAD, true); // Only check for a new version, don't download it
		}



	}
	public void onDisable(){
		getLogger().info("KillCounter has been disabled!");

	}

	/**
	 * "kc" and "kcaddkill" are tested on their own; the remaining commands form one else-if chain.
	 * The paths that return false early, such as on a wrong argument count or an unknown player, make
	 * Bukkit also print the command's usage text; the others return true.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		// Help screen for kc.base holders; the console only gets a refusal, and this command then
		// passes through the else-if chain below without matching and reaches the final return
		// true.
		if(cmd.getName().equalsIgnoreCase("kc")){
			if(!(sender instanceof Player)){
				sender.sendMessage(ChatColor.RED + "Only players can run this command!");
			}
			else{
				Player p = (Player) sender;
				if(p.hasPermission("kc.base")){
	    	        PluginDescriptionFile pdf = this.getDescription();
	    	        String version = pdf.getVersion();

					p.sendMessage(ChatColor.AQUA + "===============================================");
					p.sendMessage(ChatColor.GOLD + "/kc - Displays this screen");
					p.sendMessage(ChatColor.GOLD + "/kcaddkill <player name> - Adds one kill to the specified player");
					p.sendMessage(ChatColor.GOLD + "/kcremovekill - <player name> Removes one kill from the specified player");
					p.sendMessage(ChatColor.GOLD + "/kcadddeath <player name> - Adds one death to the specified player");
					p.sendMessage(ChatColor.GOLD + "/kcremovedeath - <player name> Removes one death from the specified player");
					p.sendMessage(ChatColor.GOLD + "/kccheck <player> Check the amount of Kills a player has!");
					p.sendMessage(ChatColor.GOLD + "/kcreset - Resets all players' kill amounts");
					p.sendMessage(ChatColor.GOLD + "Plugin made by examplecoder running version " + version +  " Enjoy!");
					p.sendMessage(ChatColor.AQUA + "===============================================");
				}
				else{
					p.sendMessage(ChatColor.RED + "You don't have permission to run this command");
				}
			}
		}
		// Tested on its own and ended with its own return true, so it never reaches the chain that
		// follows.
		if(cmd.getName().equalsIgnoreCase("kcaddkill")){
			if(!(sender instanceof Player)){
				sender.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "Only players can run this command!");
			}
			else{
			// The argument count is checked before the permission, so a sender without kc.addKill
			// who gives the wrong count still sees the usage hint.
			if(!(args.length == 1)){
				Player p = (Player) sender;
				p.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "Use the command like this! /kcaddKill <player>");
				return false;
			}
			Player player = (Player) sender;
			if(player.hasPermission("kc.addKill")){
				Player target = Bukkit.getPlayer(args[0]); //Look up the online player by name
				if(target == null){
					player.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "The specified player has never joined the server or doesn't exist!");
					return false;
				}
				// getInt gives 0 for a player with no entry, so a first kill stores 1. Example:
				// with 3 kills and KillAmount 10, the target ends with 4 kills and 10 more money.
				int tKills = getConfig().getInt(target.getUniqueId() + ".kills"); //Kills are stored under <uuid>.kills
				getConfig().set(target.getUniqueId() + ".kills", tKills+1); //This will increase the kills by 1
				saveConfig();
				// Deposits by player name. The target is told only when Vault reports success, but
				// the kill is already saved and the sender's confirmation is sent either way.
				EconomyResponse er = economy.depositPlayer(target.getName(), ka);
				if(er.transactionSuccess()){
					target.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.AQUA + "You have received " + ka + "$!");
				}
				player.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.GOLD + "Sucessfully added one kill to " + target.getName() + "'s stats!");
			}
			else{
				player.sendMessage(ChatColor.RED + "You don't have permission to run this command");
			}
			}
			return true;
		}


		// Start of the else-if chain, so at most one of the following commands runs for a given
		// name.
		if(cmd.getName().equalsIgnoreCase("kcremovekill")){
			if(!(sender instanceof Player)){
				sender.sendMessage(ChatColor.RED + "Only players can run this command!");
			}
			else{
				if(args.length == 1){
					Player player = (Player) sender;

					if (player.hasPermission("kc.removeKill")){
						final Player target = Bukkit.getPlayer(args[0]); //Look up the online player by name
						if(target == null){
							player.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "Player has never joined the server or doesn't exist!");
							return false;
						}
						int tKills = getConfig().getInt(target.getUniqueId() + ".kills"); //Kills are stored under <uuid>.kills
						// Refusing at zero keeps the stored count from going negative; nothing is
						// changed or charged in that case.
						if(tKills == 0){
							player.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "Target player has zero kills!");
							return false;
						}
						getConfig().set(target.getUniqueId() + ".kills", tKills-1); //This will decrease the kills by 1
						saveConfig();
						// The kill has already been decremented and saved at this point. A balance
						// below ka is emptied instead of charged ka, for example a balance of 4
						// with KillAmount 10 withdraws 4 and leaves 0, and the false return also
						// shows the usage text.
						if(economy.getBalance(target) < ka){
							player.sendMessage(ChatColor.GOLD + "[KillCounter]" +  ChatColor.BLUE + "The specified player's balance is less than " + ka + ". Setting player's balance to 0.");
							economy.withdrawPlayer(target, economy.getBalance(target));
							return false;
						}

						// Normal case: ka is withdrawn by name, and the target hears of the loss
						// only on a successful transaction.
						EconomyResponse er = economy.withdrawPlayer(target.getName(), ka);
							if(er.transactionSuccess()){
								target.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.AQUA + "You have lost " + ka + "$!");
							}
							player.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.GOLD + "Successfully removed one kill from " + target.getName() + "'s stats!");

					}else{
						Player p = (Player) sender;
						p.sendMessage(ChatColor.RED + "You don't have permission to run this command");
					}
				}
				else{
					Player player = (Player) sender;
					player.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "Use the command like this! /kcremovekill <player>");
				}
			}
		}else
			if(cmd.getName().equalsIgnoreCase("kcremovedeath")){
				if(!(sender instanceof Player)){
					sender.sendMessage(ChatColor.RED + "Only players can run this command!");
				}
				else{
					if(!(args.length == 1)){
						Player p = (Player) sender;
						p.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "Use the command like this! /kcremovedeath <player>");
						return false;
					}
					Player p = (Player) sender;
					if(p.hasPermission("kc.removeDeath")){
						Player target = Bukkit.getPlayer(args[0]); //Look up the online player by name
						if(target == null){
							p.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "Player has never joined the server or doesn't exist!");
							return false;
						}
						int tDeaths = getConfig().getInt(target.getUniqueId() + ".deaths");
						if (tDeaths == 0){
							p.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "Target player has zero deaths!");
							return false;
						}
						getConfig().set(target.getUniqueId() + ".deaths", tDeaths-1);
						saveConfig();
						p.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.GOLD + "Successfully remove one death from " + target.getName() + "'s stats!");


					}
					else{
						Player player = (Player) sender;
						player.sendMessage(ChatColor.RED + "You don't have permission to run this command!");
					}
				}
			}else
				if(cmd.getName().equalsIgnoreCase("kcadddeath")){
					if(!(sender instanceof Player)){
						sender.sendMessage(ChatColor.RED + "Only players can run this command!");
						return false;
					}
					else{
						if(args.length == 1){
							Player p = (Player) sender;
							if(p.hasPermission("kc.addDeath")){
								Player target = Bukkit.getPlayer(args[0]);
								if(target == null){
									p.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "Player has never joined the server or doesn't exist!");
									return false;
								}else{
									// Example: a target with no stored deaths gets 1, and one with
									// 5 gets 6; no money changes hands.
									int tDeaths = getConfig().getInt(target.getUniqueId() + ".deaths");
									getConfig().set(target.getUniqueId() + ".deaths", tDeaths+1);
									saveConfig();
									p.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.GOLD + "Successfully added one death to " + target.getName() + "'s stats!");
								}
							}
						}else{

							Player player = (Player) sender;
							player.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "Use the command like this! /kcadddeath <player>");
						}
					}
				}else
					if(cmd.getName().equalsIgnoreCase("kcreset")){
						if(!(sender instanceof Player)){
							sender.sendMessage(ChatColor.RED + "Only players can run this command!");
						}
						else{
							Player player = (Player) sender;
							if(player.hasPermission("kc.reset")){
								// getKeys(false) returns every top-level key. Only the per-UUID stats
								// are sections, so they are cleared and the settings keys stay.
								for(String key : getConfig().getKeys(false)){
									if(getConfig().isConfigurationSection(key)){
										// Setting a key to null removes the whole UUID section, so
										// both kills and deaths go, and later reads return 0
										// again.
										getConfig().set(key, null);
									}
								}
								this.saveConfig();
								player.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.GOLD + "Everyone's stats has been reset!");
							}
							else{
								player.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "You don't have permission to run this command");
							}
						}
					}
					else
						if(cmd.getName().equalsIgnoreCase("kccheck")){
							if(!(sender instanceof Player)){
								sender.sendMessage(ChatColor.RED + "Only players can run this command!");
							}
							else{
								if(args.length == 1){
									Player player = (Player) sender;
									if(player.hasPermission("kc.check")){
										Player target = Bukkit.getPlayer(args[0]);
										if(target == null){
											player.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "The specified player has never joined the server or doesn't exist!");
											return false;
										}
										// Absent entries read as 0, so a player with no recorded
										// stats shows 0 kills and 0 deaths.
										int tKills = getConfig().getInt(target.getUniqueId() + ".kills");
										int tDeaths = getConfig().getInt(target.getUniqueId() + ".deaths");
										player.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.GOLD + "The player " + target.getName() + " has " + tKills + " kill(s) and " + tDeaths + " deaths(s)!");
									}
									else{
										Player p = (Player) sender;
										p.sendMessage(ChatColor.RED + "You don't have permission to run this command");
									}
								}else{
									Player p = (Player) sender;
									p.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "Use the command like this! /kccheck <player>");

								}
							}
						}
		return true;



	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e){
		// Only the first join starts the task; later joins return here, because the single task
		// already covers every online player.
		if(scoreboardTask != -1){
			return;
		}
		// Refresh every online player's sidebar every 60 ticks
		scoreboardTask = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){

			@Override
			public void run() {

					// Each pass builds a new scoreboard per player instead of editing the previous
					// one, so the "test" objective is always registered on an empty board and its
					// lines never pile up.
					for(Player p : Bukkit.getOnlinePlayers()){
						int tKills = getConfig().getInt(p.getUniqueId() + ".kills");
						int tDeaths = getConfig().getInt(p.getUniqueId() + ".deaths");
						DecimalFormat df2 = new DecimalFormat("0.00");
						// For 7 kills and 2 deaths this is 3.5, formatted as 3.50. With 0 deaths
						// the division yields infinity or NaN, which is formatted but never shown,
						// because the branch below prints "No Deaths!" instead.
						double kd = (double) tKills / tDeaths;
						 String kdText = df2.format(kd);
						ScoreboardManager manager = Bukkit.getScoreboardManager();
						// The configured Server value becomes the red sidebar title for every
						// player.
						String sname = getConfig().getString("Server");
						Scoreboard board = manager.getNewScoreboard();
						Objective objective = board.registerNewObjective("test", "dummy");
						objective.setDisplaySlot(DisplaySlot.SIDEBAR);
						objective.setDisplayName(ChatColor.RED + sname);
						Score score = objective.getScore(ChatColor.AQUA + "Player name: " + ChatColor.GRAY + p.getName());
						// Scores 10 down to 6 only fix the sidebar order, with the highest at the
						// top: name, kills, deaths, K/D, then balance.
						score.setScore(10);
						Score score1 = objective.getScore(ChatColor.AQUA + "Kills: " + ChatColor.GRAY + tKills);
						score1.setScore(9);
						Score score2 = objective.getScore(ChatColor.AQUA + "Deaths: " + ChatColor.GRAY + tDeaths);
						score2.setScore(8);
						if(!(tDeaths == 0)){
							Score score3 = objective.getScore(ChatColor.AQUA + "K/D: " + ChatColor.GRAY + kdText);
							score3.setScore(7);
						}else{
							Score score3 = objective.getScore(ChatColor.AQUA + "K/D: " + ChatColor.GRAY  + "No Deaths!");
							score3.setScore(7);
						}
						// The balance line is optional and is read from Vault on every refresh,
						// formatted to two decimals.
						if(getConfig().getBoolean("displayBalance")){
							DecimalFormat df3 = new DecimalFormat("0.00");
							double bal = economy.getBalance(p);
							String balanceText = df3.format(bal);
							Score scoreb = objective.getScore(ChatColor.AQUA + "Balance: " + ChatColor.GRAY + balanceText);
							scoreb.setScore(6);
						}

						// Replaces whatever scoreboard the player had, so the newest board wins
						// until the next pass, 60 ticks later.
						p.setScoreboard(board);
					}

			}
		}, 1L, 60L);
	}

		@EventHandler
		public void onPlayerKick(PlayerKickEvent e){
			// Giving the player a new, empty scoreboard removes the sidebar this plugin set.
			Player p = e.getPlayer();
			ScoreboardManager manager = Bukkit.getScoreboardManager();
			p.setScoreboard(manager.getNewScoreboard());

		}

		@EventHandler
		public void onDeath(PlayerDeathEvent event){
			// Only deaths with a player killer count; any other death changes neither counter.
			if(event.getEntity().getKiller() == null)
				return;

			Player player = event.getEntity();
			Player killer = event.getEntity().getKiller();
			// Both counts are read before either is written, and there is one save afterwards. If
			// killer and victim are the same player, both updates use the same UUID, so that
			// player gains one kill and one death.
			int tKills = getConfig().getInt(killer.getUniqueId() + ".kills");
			int tDeaths = getConfig().getInt(player.getUniqueId() + ".deaths");
			getConfig().set(killer.getUniqueId() + ".kills", tKills+1);
			getConfig().set(player.getUniqueId() + ".deaths", tDeaths+1);
			this.saveConfig();
			// Tiers are tested in this order and only the first permission held pays out, so a
			// killer holding kc.kill.default and kc.kill.killamount3 receives ka only.
			if(killer.hasPermission("kc.kill.default")){
				EconomyResponse er = economy.depositPlayer(killer,  ka);
				if(er.transactionSuccess()){
				killer.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.AQUA + "You have been awarded " + ka + "$ for killing " + player.getName() + "!");
				}
			}else
			if(killer.hasPermission("kc.kill.killamount1")){
				EconomyResponse er = economy.depositPlayer(killer,  ka1);
				if(er.transactionSuccess()){
				killer.sendMessage(ChatColor.AQUA + "You have been awarded " + ka1 + "$ for killing " + player.getName() + "!");
				}
			}else
			if(killer.hasPermission("kc.kill.killamount2")){
				EconomyResponse er = economy.depositPlayer(killer,  ka2);
				if(er.transactionSuccess()){
				killer.sendMessage(ChatColor.AQUA + "You have been awarded " + ka2 + "$ for killing " + player.getName() + "!");
				}
			}else
			if(killer.hasPermission("kc.kill.killamount3")){
				EconomyResponse er = economy.depositPlayer(killer,  ka3);
				if(er.transactionSuccess()){
				killer.sendMessage(ChatColor.AQUA + "You have been awarded " + ka3 + "$ for killing " + player.getName() + "!");
				}
			}else
			if(killer.hasPermission("kc.kill.killamount4")){
				EconomyResponse er = economy.depositPlayer(killer,  ka4);
				if(er.transactionSuccess()){
				killer.sendMessage(ChatColor.AQUA + "You have been awarded " + ka4 + "$ for killing " + player.getName() + "!");
				}
			}
			else{
				// Killers with none of the tier permissions still receive ka; here the message is
				// sent without checking the transaction result.
				economy.depositPlayer(killer, ka);
				killer.sendMessage(ChatColor.AQUA + "You have been awarded " + ka + "$ for killing " + player.getName() + "!");

			}



		}
		@EventHandler
		public void onPlayerLeave(PlayerQuitEvent event){
			final Player player = event.getPlayer();
			// Same reset as on kick: the leaving player is switched to an empty scoreboard.
			player.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
		}




	}
