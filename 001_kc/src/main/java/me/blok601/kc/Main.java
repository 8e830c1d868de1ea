package me.blok601.kc;

import java.text.DecimalFormat;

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

public class Main extends JavaPlugin implements Listener {




	/**
	 * Read once, when the plugin object is built. A later change to KillAmount in the config has
	 * no effect until the plugin is loaded again.
	 */
	int price = getConfig().getInt("KillAmount");
	/**
	 * -1 until the first join starts the task. After that this holds the scheduler's task id.
	 */
	private int scoreboardTask = -1; // Id of the repeating scoreboard task, -1 while it is not running
	// Economy
	public static Economy economy = null;



	/**
	 * Returns true only if a Vault Economy provider is registered and that provider is non-null.
	 * The static economy field keeps whatever was found, even null.
	 */
	private boolean setupEconomy() {
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(Economy.class);
		if (economyProvider != null) {
			economy = economyProvider.getProvider();
		}
		if (economy != null) {
			return true;
		}
		return false;
	}



	/**
	 * Listeners are registered before the economy check. If Vault is missing, disablePlugin
	 * unregisters them again, so no handler then reaches the null economy.
	 */
	public void onEnable() { //Getting the plugin ready
		getLogger().info("KillCounter has been enabled!"); //The info that the plugin has loaded successfully
		getConfig().options().copyDefaults(true); //Copying the default config options
		saveConfig(); //Saving the above options
		Bukkit.getServer().getPluginManager().registerEvents(new PlayerListener(this), this); //Registering the PlayerListener
		Bukkit.getServer().getPluginManager().registerEvents(this, this); //Registering the main class for the listener
		if (!setupEconomy()) {
			getLogger().severe("KILLCOUNTER REQUIRES VAULT, ERROR SETTING UP ECONOMY!");
			Bukkit.getPluginManager().disablePlugin(this); //If there's no Vault economy detected, the plugin disables itself
			return;
		}

	}



	public void onDisable() { //When the plugin is disabled

		getLogger().info("KillCounter has been disabled!"); //Prints to the console the plugin is disabled

	}


	/**
	 * The paths that return false make Bukkit also print the usage text from plugin.yml. The
	 * others, such as every success, return true.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) { //Main command handler
		if(cmd.getName().equalsIgnoreCase("kc")){ //The command
			if(!(sender instanceof Player)){ //Checks if the sender is a player, if not sends a message and doesnt do anything
				sender.sendMessage(ChatColor.RED +"Only players can run this command!");
			} else {
				Player p = (Player) sender; //Casts the sender to a player
				if(p.hasPermission("kc.base")){ //Checks if the player has the appopirate permission
					PluginDescriptionFile pdf = this.getDescription(); //Gets the plugin description for the plugin version
					String version =pdf.getVersion(); //Gets the version in string

					p.sendMessage(ChatColor.AQUA + "===============================================");
					p.sendMessage(ChatColor.GOLD + "/kc - Displays this screen");
					p.sendMessage(ChatColor.GOLD + "/kcaddkill <player name> - Adds one kill to the specified player");
					p.sendMessage(ChatColor.GOLD + "/kcremovekill - <player name> Removes one kill from the specified player"); //The commands
					p.sendMessage(ChatColor.GOLD + "/kcadddeath <player name> - Adds one death to the specified player");
					p.sendMessage(ChatColor.GOLD + "/kcremovedeath - <player name> Removes one death from the specified player");
					p.sendMessage(ChatColor.GOLD + "/kccheck <player> Check the amount of Kills a player has!");
					p.sendMessage(ChatColor.GOLD + "/kcreset - Resets all players' kill amounts");
					p.sendMessage(ChatColor.GOLD + "Plugin made by exampledev running version " + version + " Enjoy!"); //Some more info
					p.sendMessage(ChatColor.AQUA + "===============================================");




				} else {
					p.sendMessage(ChatColor.RED + "You don't have permission to run this command"); // Permission message
				}
			}
		} else if(cmd.getName().equalsIgnoreCase("kcaddkill")){ //The next command
			if(!(sender instanceof Player)){ //If the sender is not a player
				sender.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED +"Only players can run this command!");
			} else {

				if(args.length != 1){
					Player p = (Player) sender; // Casts the sender into a player
					p.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "Use the command like this! /kcaddKill <player>"); // If there's not a correct length of arguments, Sends a message telling ther player how to use it
					return false;
				}
				Player player = (Player) sender; // Casts the sender to a player
				if(player.hasPermission("kc.addKill")){ // Checks if the player has permission to run this command
					// Bukkit.getPlayer by name finds only online players and may match a name
					// prefix. Offline players always end up in the null branch.
					Player target = Bukkit.getPlayer(args[0]); // The target player
					if(target == null){ // Checks if the player is online
						player.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "The specified player has never joined the server or doesn't exist!"); // The message
						return false;
					}
					// Stats are stored as <uuid>.kills and <uuid>.deaths. getInt yields 0 for a
					// missing path, so a player never seeded starts at 0.
					int tKills = getConfig().getInt(target.getUniqueId() + ".kills"); // Gets the integer of their kills
					getConfig().set(target.getUniqueId() + ".kills", tKills + 1); // Sets the kills of the player +1
					saveConfig(); //saves

					// The kill is counted and saved before the payment. A failed deposit still
					// leaves the count raised, and only the target's message is skipped.
					EconomyResponse er = economy.depositPlayer(target.getName(), price); // Deposite (adds) the certain amount of money into the player
					if(er.transactionSuccess()){ //If the depositing was a success
						target.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.AQUA + "You have received "+ price + "$!"); // Format: prefix + success message
					}
					player.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.GOLD +"Sucessfully added one kill to " + target.getName() + "'s stats!"); // Another sucess message that will be displayed to the player who runs the command

				} else {
					player.sendMessage(ChatColor.RED + "You don't have permission to run this command"); // IF the player does not have permission
				}
			}
			return true;
		} else if(cmd.getName().equalsIgnoreCase("kcremovekill")){ // Usage explained in the previous command which is kcaddkill
			if(!(sender instanceof Player)){
				sender.sendMessage(ChatColor.RED +"Only players can run this command!");
			} else {
				if(args.length == 1){
					Player player = (Player) sender;
					if(player.hasPermission("kc.removeKill")){
						Player target = Bukkit.getPlayer(args[0]); // USAGE:  "/kcremovekill <PLAYER>"
						if(target == null){
							player.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "Player has never joined the server or doesn't exist!");
							return false;
						}
						int tKills = getConfig().getInt(target.getUniqueId() + ".kills");
						// Stops the count from going below zero.
						if(tKills == 0){ //If the player has 0 kills
							player.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "Target player has zero kills!"); //Message
							return false;
						}
						// The count is lowered and saved before any money check. It stays lowered
						// even when the balance branch below returns early.
						getConfig().set(target.getUniqueId() + ".kills", tKills - 1); //Sets a player's kill to their previous amount -1
						saveConfig(); //Saves

						// If the target has less than price, the whole balance is taken instead.
						// For example, a balance of 30 with a price of 50 withdraws 30.
						if(economy.getBalance(target) < price){ // If player's balance is less than the price
							player.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.BLUE + "The specified player's balance is less than " + price + ". Setting player's balance to 0.");
							economy.withdrawPlayer(target, economy.getBalance(target)); //Withdraws all of the player's money
							return false;
						}
						EconomyResponse er = economy.withdrawPlayer(target.getName(), price); //Withdraws the player
						if(er.transactionSuccess()){
							target.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.AQUA + "You have lost " + price + "$!");

						}

						player.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.GOLD +"Successfully removed one kill from " + target.getName() + "'s stats!");
					} else {
						Player p = (Player) sender;
						p.sendMessage(ChatColor.RED + "You don't have permission to run this command");
					}
				} else {
					Player player = (Player) sender;
					player.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "Use the command like this! /kcremovekill <player>");
				}


			}

		} else if(cmd.getName().equalsIgnoreCase("kcremovedeath")){ //Usage explained in command two(kcaddkill)
			if(!(sender instanceof Player)){
				sender.sendMessage(ChatColor.RED +"Only players can run this command!");
			} else {

				if(args.length != 1){
					Player p = (Player) sender;
					p.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "Use the command like this! /kcremovedeath <player>");
					return false;
				}
				Player p = (Player) sender;
				if(p.hasPermission("kc.removeDeath")){
					Player target = Bukkit.getPlayer(args[0]);
					if(target == null){
						p.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "Player has never joined the server or doesn't exist!");
						return false;
					}
					int tDeaths = getConfig().getInt(target.getUniqueId() + ".deaths");
					if(tDeaths == 0){
						p.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "Target player has zero deaths!");
						return false;
					}
					getConfig().set(target.getUniqueId() + ".deaths", tDeaths - 1);
					saveConfig(); //Saves

					p.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.GOLD +"Successfully remove one death from " + target.getName() + "'s stats!");

				} else {
					Player player =  (Player) sender;
					player.sendMessage(ChatColor.RED + "You don't have permission to run this command!");
				}

			}
		} else if(cmd.getName().equalsIgnoreCase("kcadddeath")){ // Explained in kcaddkill
			if(!(sender instanceof Player)){
				sender.sendMessage(ChatColor.RED +"Only players can run this command!");
				return false;
			} else {
				if(args.length == 1){
					Player p = (Player) sender;
					if(p.hasPermission("kc.addDeath")){
						Player target = Bukkit.getPlayer(args[0]);
						if(target == null){
							p.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "Player has never joined the server or doesn't exist!");
							return false;
						}
						int tDeaths = getConfig().getInt(target.getUniqueId() + ".deaths");
						getConfig().set(target.getUniqueId() + ".deaths", tDeaths + 1);
						saveConfig();

						p.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.GOLD +"Successfully added one death to " + target.getName() + "'s stats!");

					}
				} else {
					Player player = (Player) sender;
					player.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "Use the command like this! /kcadddeath <player>");
				}

			}
		} else if(cmd.getName().equalsIgnoreCase("kcreset")){
			if(!(sender instanceof Player)){
				sender.sendMessage(ChatColor.RED +"Only players can run this command!");
			} else {
				Player player = (Player) sender;
				if(player.hasPermission("kc.reset")){
					// getKeys(false) gives only the top-level keys. Only the per-UUID stats are
					// sections, so setting each of them to null keeps the settings.
					for(String key : getConfig().getKeys(false)) {
						if(getConfig().isConfigurationSection(key)) {
							getConfig().set(key, null);
						}
					}
					saveConfig();
					player.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.GOLD + "Everyone's stats has been reset!");
					return true;
				} else {
					player.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "You don't have permission to run this command");
				}
			}
		} else if(cmd.getName().equalsIgnoreCase("kccheck")){
			if(!(sender instanceof Player)){
				sender.sendMessage(ChatColor.RED +"Only players can run this command!");
			} else {

				if(args.length == 1){
					Player player = (Player) sender;
					if(player.hasPermission("kc.check")){
						Player target = Bukkit.getPlayer(args[0]);
						if(target == null){
							player.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "The specified player has never joined the server or doesn't exist!");
							return false;
						}

						int tKills = getConfig().getInt(target.getUniqueId() + ".kills");
						int tDeaths = getConfig().getInt(target.getUniqueId() + ".deaths");

						player.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.GOLD +"The player " + target.getName() + " has " + tKills + " kill(s) and " + tDeaths + " deaths(s)!");

					} else {
						Player p = (Player) sender;
						p.sendMessage(ChatColor.RED + "You don't have permission to run this command");
					}
				} else {
					Player p = (Player) sender;
					p.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.RED + "Use the command like this! /kccheck <player>");
				}



			}
		}
		return true;
	}




	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e){ // On player join to display the scoreboard
		// One repeating task serves every online player. Later joins must not start another one.
		if (scoreboardTask != -1) { // The task already updates the scoreboard of every online player
			return;
		}
		// Starts after 1 tick and repeats every 5 ticks on the main thread. Each run builds a
		// fresh scoreboard for each online player.
		scoreboardTask = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {

			@Override
			public void run() {
				for(Player p : Bukkit.getOnlinePlayers()){
					int tKills = getConfig().getInt(p.getUniqueId() + ".kills"); //Their kills
					int tDeaths = getConfig().getInt(p.getUniqueId() + ".deaths"); //Their deaths

					DecimalFormat df2 = new DecimalFormat("0.00"); //Their K/D ratio (explained below)
					// Double division never throws. With 0 deaths this gives Infinity or NaN,
					// which is why it is only shown when tDeaths is non-zero. For example, 7 kills
					// and 2 deaths format as "3.50".
					double kd = (double) tKills / tDeaths;
					String kdText = df2.format(kd);


					ScoreboardManager manager = Bukkit.getScoreboardManager(); // For the scoreboard
					// getString returns null if Server is absent, and the title then reads "null"
					// after the color code.
					String sname = getConfig().getString("Server"); // Gets the server name from the config, used as the scoreboard title
					Scoreboard board = manager.getNewScoreboard(); // Makes a new scoreboard

					// Each run uses a new Scoreboard, so registering the same objective name never
					// clashes.
					Objective objective = board.registerNewObjective("test", "dummy"); // Creates a new objective
					objective.setDisplaySlot(DisplaySlot.SIDEBAR); // Sets it in the sidebar
					objective.setDisplayName(ChatColor.RED + sname); // Sets the display name

					// ALL of these scores!
					Score score = objective.getScore(ChatColor.AQUA + "Player name: " + ChatColor.GRAY + p.getName()); // Sets the text to be displayed
					// The sidebar sorts by score, highest first, so 10 to 7 keeps the lines in
					// this order.
					score.setScore(10); // Score is the NUMBER on the scoreboard (must be in order when going down)
					Score score1 = objective.getScore(ChatColor.AQUA + "Kills: " + ChatColor.GRAY + tKills);
					score1.setScore(9);
					Score score2 = objective.getScore(ChatColor.AQUA + "Deaths: " + ChatColor.GRAY + tDeaths);
					score2.setScore(8);
					if (tDeaths != 0) { // Avoids showing the result of dividing by zero
						Score score3 = objective.getScore(ChatColor.AQUA + "K/D: " + ChatColor.GRAY + kdText);
						score3.setScore(7);

					} else {
						Score score3 = objective.getScore(ChatColor.AQUA + "K/D: "   + ChatColor.GRAY + "No Deaths!"); // If it is equal to zero, it just has a string instead of actual parsing
						score3.setScore(7);

					}

					p.setScoreboard(board); //Sets the player's scoreboard to that which we made
				}
			}
		}, 1L, 5L);
	}

	@EventHandler
	public void onPlayerKick(PlayerKickEvent e){ //If the player is kicked
		Player p = e.getPlayer();
		// Giving an empty scoreboard clears the sidebar that the repeating task set.
		ScoreboardManager manager = Bukkit.getScoreboardManager(); // Makes a new scoreboard with nothing
		p.setScoreboard(manager.getNewScoreboard());

	}

	@EventHandler
	public void onDeath(PlayerDeathEvent event) { // On player death, rewards the killer; the stats are counted in the PlayerListener
		if(event.getEntity().getKiller() == null){
			return;
		}
		Player player = event.getEntity();
		Player killer = event.getEntity().getKiller();



		EconomyResponse er = economy.depositPlayer(killer, price);
		if(er.transactionSuccess()){
			killer.sendMessage(ChatColor.GOLD + "[KillCounter]" + ChatColor.AQUA + "You have been awarded " + price + "$ for killing " + player.getName() + "!");

		}
	}

	@EventHandler
	public void onPlayerLeave(PlayerQuitEvent event){
		final Player player = event.getPlayer();
		// The player is no longer in getOnlinePlayers, so the task stops updating their
		// scoreboard.
		player.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
	}


}
