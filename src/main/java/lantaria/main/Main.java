/*
 * Implements a Bukkit server plugin that adds economy, moderation, teleport, region-protection,
 * chat and permission commands, and keeps all of its state in the plugin configuration. Commands
 * arrive through onCommand, which dispatches by name to one private handler per command and then
 * saves and reloads the config. Event handlers read the same config entries: joins apply bans and
 * permissions, moves enforce loopkill and freeze, block events enforce regions, and chat enforces
 * mutes. A repeating task started in onEnable counts down the timers for mutes, loopkills and
 * temporary bans. Per-player data lives under Users.<name>, regions under Regions.Region_<n> with
 * Regions.RegionCount, and global switches under Settings.
 */
package lantaria.main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Acts as both the plugin main class and its own event listener; onEnable registers this same
 * instance for events, so command handlers and event handlers share the fields and the config
 * below.
 */
public class Main extends JavaPlugin implements Listener {
	/**
	 * Used as the chat prefix text and as the first segment of every permission key, both in
	 * config paths (Permissions.<pluginName>.<perm>) and in attachment nodes
	 * (<pluginName>.<perm>).
	 */
	String pluginName = "ZGeneral";
	/**
	 * Message prefix for success and informational messages: the plugin name in gold brackets,
	 * followed by green text.
	 */
	String baseG = ChatColor.GOLD + "[" + pluginName + "] " + ChatColor.GREEN;
	/**
	 * Message prefix for errors and warnings: the same gold bracketed name, followed by red text.
	 */
	String baseR = ChatColor.GOLD + "[" + pluginName + "] " + ChatColor.RED;
	String base = ChatColor.GOLD + "[" + pluginName + "] ";
	/**
	 * Starting balance that checkHasAccount writes for a player who has no Money entry yet.
	 */
	int defaultMoney = 1000;
	/**
	 * Currency label appended to amounts in economy messages; onEnable loads it from
	 * Settings.MoneyName and zsetcurrencyname updates it together with the config.
	 */
	String moneyName = "";
	String ver = "1.2.1";

	/**
	 * Registry of known permission names and their default values for non-operators; onEnable
	 * rebuilds it, and the join handler, setPerms and setPermissions iterate it to write config
	 * entries and attachment nodes.
	 */
	ArrayList<PermissionWrapper> perms = new ArrayList<PermissionWrapper>();
	/**
	 * Permission attachment for each online player, keyed by UUID; the join handler adds an entry
	 * for players who are not banned, and the quit handler removes it.
	 */
	HashMap<UUID, PermissionAttachment> permAttachments = new HashMap<UUID, PermissionAttachment>();

	/**
	 * Dispatches on the lower-cased command name; each test is an independent if, so exactly the
	 * handler whose name matches runs, and unknown names run nothing.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Lower-casing makes the comparison independent of the case in which the command name is
		// registered.
		String cmd = command.getName().toLowerCase();

		if (cmd.equals("zadd"))
			command_zAdd(sender, args);
		if (cmd.equals("zpay"))
			command_zPay(sender, args);
		if (cmd.equals("ztake"))
			command_zTake(sender, args);
		if (cmd.equals("zcheck"))
			command_zCheck(sender, args);
		if (cmd.equals("zaccount"))
			command_zAccount(sender);
		if (cmd.equals("zset"))
			command_zSet(sender, args);
		if (cmd.equals("zversion"))
			command_zVersion(sender);
		if (cmd.equals("zgather"))
			command_zGather(sender, args);
		if (cmd.equals("zback"))
			command_zBack(sender);
		if (cmd.equals("ztp"))
			command_zTp(sender, args);
		if (cmd.equals("zheal"))
			command_zHeal(sender, args);
		if (cmd.equals("zhurt"))
			command_zHurt(sender, args);
		if (cmd.equals("zenablestorm"))
			command_zEnableStorm(sender);
		if (cmd.equals("zdisablestorm"))
			command_zDisableStorm(sender);
		if (cmd.equals("zviewinv"))
			command_zViewInv(sender, args);
		if (cmd.equals("zmakehome"))
			command_zMakeHome(sender, args);
		if (cmd.equals("zhome"))
			command_zHome(sender);
		if (cmd.equals("zfly"))
			command_zFly(sender, args);
		if (cmd.equals("zgm"))
			command_zGM(sender, args);
		if (cmd.equals("zsetpermission"))
			command_zSetPermission(sender, args);
		if (cmd.equals("zop"))
			command_zOp(sender, args);
		if (cmd.equals("zsetname"))
			command_zSetName(sender, args);
		if (cmd.equals("zsetcurrencyname"))
			command_zSetCurrencyName(sender, args);
		if (cmd.equals("ztoggleeconomy"))
			command_zToggleEconomy(sender);
		if (cmd.equals("zkick"))
			command_zKick(sender, args);
		if (cmd.equals("zmute"))
			command_zMute(sender, args);
		if (cmd.equals("zsetregion"))
			command_zSetRegion(sender, args);
		if (cmd.equals("zdelregion"))
			command_zDelRegion(sender, args);
		if (cmd.equals("zlistregions"))
			command_zListRegions(sender);
		if (cmd.equals("zunmute"))
			command_zUnMute(sender, args);
		if (cmd.equals("zfreeze"))
			command_zFreeze(sender, args);
		if (cmd.equals("zunfreeze"))
			command_zUnFreeze(sender, args);
		if (cmd.equals("zregionedittoggle"))
			command_zRegionEditToggle(sender, args);
		if (cmd.equals("zban"))
			command_zBan(sender, args);
		if (cmd.equals("zunban"))
			command_zUnBan(sender, args);
		if (cmd.equals("ztempban"))
			command_zTempBan(sender, args);
		if (cmd.equals("zkill"))
			command_zKill(sender, args);
		if (cmd.equals("zloopkill"))
			command_zLoopKill(sender, args);
		// Runs after every command, whether it matched or not, so any change made to the in-memory
		// config is written to disk and then read back.
		reloadConf();
		// Returning true in every case means Bukkit never prints the command's usage text; each
		// handler reports its own errors.
		return true;
	}

	/**
	 * Marks an online non-operator player to be killed repeatedly, either a fixed number of times
	 * (two arguments) or for a duration (four arguments: hours, minutes, seconds); playerMoveEvent
	 * carries out the repeated kills and the timer task ends the timed form.
	 */
	private void command_zLoopKill(CommandSender sender, String[] args) {
		if (args.length == 2) {
			boolean success = true;
			int amount = 0;
			// The player lookup happens before the number is parsed, so the messages can
			// distinguish an offline player from bad input.
			Player p = getServer().getPlayer(args[0]);
			try {
				amount = Integer.parseInt(args[1]);
			} catch (NumberFormatException e) {
				success = false;
			}
			if (p != null) {
				if (success) {
					if (!p.isOp()) {
						if (amount > 0) {
							// Count mode: it sets the flag and the amount and clears the timer,
							// because playerMoveEvent uses the amount branch whenever
							// isLoopKilledAmount exists and the timer branch otherwise.
							getConfig().set("Users." + p.getName() + ".isLoopKilled", true);
							getConfig().set("Users." + p.getName() + ".isLoopKilledTimer", null);
							getConfig().set("Users." + p.getName() + ".isLoopKilledAmount", amount);
							// The source is stored alongside the other entries, and the timer task
							// and the move handler clear it together with them when the punishment
							// ends.
							getConfig().set("Users." + p.getName() + ".isLoopKilledSource", sender.getName());
							p.sendMessage(baseR + sender.getName() + " has set you to be loopkilled " + amount + " times.");
							sender.sendMessage(baseR + p.getName() + " has beens set to be loopkilled " + amount
									+ " times.");
							// The first kill happens immediately; it does not consume one of the
							// counted deaths, which playerMoveEvent decrements later.
							p.damage(p.getMaxHealth());

						} else {
							// Zero or negative counts are rejected, so count mode always starts
							// with an amount of at least 1.
							sender.sendMessage(baseR + "Please enter a positive number!");
						}
					} else {
						sender.sendMessage(baseR + "That player can not be loopkilled because they are an operator.");
						p.sendMessage(baseR + sender.getName() + " has tried to loopkill you!");
					}
				} else {
					sender.sendMessage(baseR + "Please enter all valid integers! " + args[1]
							+ " is not a valid integer!");
				}
			} else {
				sender.sendMessage(baseR + "That player is not online!");
			}
		} else if (args.length == 4) {
			// Four-argument form; if any of the three numbers fails to parse, success becomes
			// false and no config entry is written.
			boolean success = true;
			int hours = 0;
			int minutes = 0;
			int seconds = 0;
			Player p = getServer().getPlayer(args[0]);
			try {
				hours = Integer.parseInt(args[1]);
				minutes = Integer.parseInt(args[2]);
				seconds = Integer.parseInt(args[3]);
			} catch (NumberFormatException e) {
				success = false;
			}

			if (p != null) {
				if (success) {
					if (!p.isOp()) {
						// Validates the three time parts together: any positive part sets
						// timeCheck, and any negative part sets timeCheckNeg and records that
						// value, so only the last negative part is reported; for example 0 0 -5 is
						// rejected with "-5S ", and 0 0 0 is rejected as zero time.
						boolean timeCheck = false;
						boolean timeCheckNeg = false;
						String timeCheckNegVal = "";
						if (hours > 0)
							timeCheck = true;
						else if (hours < 0) {
							timeCheckNeg = true;
							timeCheckNegVal = hours + "H ";
						}
						if (minutes > 0)
							timeCheck = true;
						else if (minutes < 0) {
							timeCheckNeg = true;
							timeCheckNegVal = minutes + "M ";
						}
						if (seconds > 0)
							timeCheck = true;
						else if (seconds < 0) {
							timeCheckNeg = true;
							timeCheckNegVal = seconds + "S ";
						}
						// A duration is accepted only when at least one part is positive and none
						// is negative.
						if (timeCheck && !timeCheckNeg) {
							getConfig().set("Users." + p.getName() + ".isLoopKilled", true);
							// Stores the total in seconds, for example 1 hours 30 minutes 0
							// seconds gives 3600 + 1800 + 0 = 5400; the repeating task decrements
							// it once per run and clears the punishment when it reaches 0.
							getConfig().set("Users." + p.getName() + ".isLoopKilledTimer",
									hours * 60 * 60 + minutes * 60 + seconds);
							// The amount is removed so that playerMoveEvent takes the timer branch
							// for this player.
							getConfig().set("Users." + p.getName() + ".isLoopKilledAmount", null);
							getConfig().set("Users." + p.getName() + ".isLoopKilledSource", sender.getName());
							p.sendMessage(baseR + sender.getName() + " has set you to be loopkilled.");
							sender.sendMessage(baseR + p.getName() + " has beens set to be loopkilled.");
							p.damage(p.getMaxHealth());
						} else {
							if (timeCheckNeg)
								sender.sendMessage(baseR
										+ "You can not enter a negative number of time!" + timeCheckNegVal);
							else
								sender.sendMessage(baseR + "You must enter more than 0 seconds in overall time.");
						}
					} else {
						sender.sendMessage(baseR + "That player can not be loopkilled because they are an operator.");
						p.sendMessage(baseR + sender.getName() + " has tried to loopkill you!");
					}
				} else {
					sender.sendMessage(baseR + "Please enter all valid integers!");
				}
			} else {
				sender.sendMessage(baseR + "That player is not online!");
			}
		} else {
			sender.sendMessage(baseR
					+ "Invalid number of arguments! Proper use is /zloopkill [Player] [Amount] OR /zloopkill [Player] [Hours] [Minutes] [Seconds]");
		}

	}

	/**
	 * Kills an online non-operator player once by dealing damage equal to their maximum health.
	 */
	private void command_zKill(CommandSender sender, String[] args) {
		if (args.length == 1) {
			Player p = getServer().getPlayer(args[0]);
			if (p != null) {
				if (!p.isOp()) {
					p.damage(p.getMaxHealth());
					p.sendMessage(baseR + sender.getName() + " has killed you!");
					sender.sendMessage(baseR + "You have killed " + p.getName());
				} else {
					sender.sendMessage(baseR + "You can not kill that player because they are an operator!");
				}
			} else {
				sender.sendMessage(baseR + "That player is not online!");
			}
		} else {
			sender.sendMessage(baseR + "Invalid number of arguments! Proper use is /zkill [Player]");
		}
	}

	/**
	 * Bans a player for a duration and takes an optional reason starting at the fifth argument;
	 * the target does not need to be online, but must appear in UserList, which the join handler
	 * fills with every player who has joined without being banned.
	 */
	private void command_zTempBan(CommandSender sender, String[] args) {
		if (args.length > 3) {
			boolean success = true;
			int hours = 0;
			int minutes = 0;
			int seconds = 0;
			// All three parts are parsed in one try block, so the first bad value skips the
			// remaining parses and only the success flag matters.
			try {
				hours = Integer.parseInt(args[1]);
				minutes = Integer.parseInt(args[2]);
				seconds = Integer.parseInt(args[3]);
			} catch (NumberFormatException e) {
				success = false;
			}
			List<String> userList = getConfig().getStringList("UserList");
			boolean pExists = false;
			// Name matching is exact and case-sensitive, so the argument must be written as the
			// name was stored at join.
			for (String name : userList) {
				if (name.equals(args[0]))
					pExists = true;
			}
			if (pExists) {

				if (success) {
					String reason = "";
					if (args.length > 4) {
						// Joins the remaining arguments with a trailing space after each, for
						// example ["grief", "twice"] becomes "grief twice ".
						for (int i = 4; i < args.length; i++) {
							reason += args[i];
							reason += " ";
						}
						getConfig().set("Users." + args[0] + ".isBanned", true);
						// The timer is stored in seconds, for example 0 10 30 gives 630; the
						// repeating task counts it down over all offline players and clears the
						// ban entries at 0.
						getConfig().set("Users." + args[0] + ".isBannedTimer",
								hours * 60 * 60 + minutes * 60 + seconds);
						// The stored reason is the complete kick text that playerJoinEvent shows,
						// with the remaining time appended there.
						getConfig().set("Users." + args[0] + ".isBannedReason",
								sender.getName() + " has banned you with the reason of: " + reason);
						getConfig().set("Users." + args[0] + ".isBannedSource", sender.getName());
						getServer().broadcastMessage(
								baseG + args[0] + " is now banned by " + sender.getName() + " for the reason of: "
										+ reason);
						// An online target is kicked right away; an offline one is refused at
						// their next join by playerJoinEvent.
						if (getServer().getPlayer(args[0]) != null)
							getServer().getPlayer(args[0]).kickPlayer(
									"You were banned for the reason of: " + reason + " by " + sender.getName());
					} else {

						getConfig().set("Users." + args[0] + ".isBanned", true);
						// Without a reason the same four entries are written, only with a fixed
						// "no reason" text.
						getConfig().set("Users." + args[0] + ".isBannedTimer", hours * 60 * 60 + minutes * 60 + seconds);
						getConfig().set("Users." + args[0] + ".isBannedReason",
								sender.getName() + " has banned you and not supplied a reason.");
						getConfig().set("Users." + args[0] + ".isBannedSource", sender.getName());
						getServer().broadcastMessage(
								baseG + args[0] + " is now banned by " + sender.getName() + " and did not give a reason.");
						if (getServer().getPlayer(args[0]) != null)
							getServer().getPlayer(args[0]).kickPlayer(
									sender.getName() + " has banned you and not supplied a reason.");
					}
				} else {
					sender.sendMessage(baseR
							+ "Invalid arguments! Please enter all valid integer. Proper use is /ztempban [Player] [Hours] [Minutes] [Seconds] [Reason Here]");
				}
			} else {
				sender.sendMessage(baseR + "That player has never been on the server before!.");
			}
		} else {
			sender.sendMessage(baseR
					+ "Invalid number of arguments! Proper use is /ztempban [Player] [Hours] [Minutes] [Seconds] [Reason Here]");
		}
	}

	/**
	 * Lifts a ban of either kind by removing all four ban entries; it reports "not banned" both
	 * when the name is unknown and when no isBanned entry exists.
	 */
	private void command_zUnBan(CommandSender sender, String[] args) {
		if (args.length == 1) {
			List<String> userList = getConfig().getStringList("UserList");
			boolean pExists = false;
			for (String name : userList) {
				if (name.equals(args[0]))
					pExists = true;
			}
			if (pExists) {
				// getString returning non-null is the presence test used throughout this class for
				// optional config entries.
				if (getConfig().getString("Users." + args[0] + ".isBanned") != null) {
					getConfig().set("Users." + args[0] + ".isBanned", null);
					getConfig().set("Users." + args[0] + ".isBannedTimer", null);
					getConfig().set("Users." + args[0] + ".isBannedReason", null);
					getConfig().set("Users." + args[0] + ".isBannedSource", null);
					sender.sendMessage(baseG + args[0] + " is now unbanned.");
				} else {
					sender.sendMessage(baseR + "That player is not banned!");
				}
			} else {
				sender.sendMessage(baseR + "That player is not banned!");
			}
		} else {
			sender.sendMessage(baseR + "Invalid number of arguments! Proper use is /zunban [Player]");
		}
	}

	/**
	 * Bans a known player permanently; a null isBannedTimer is what playerJoinEvent reads as
	 * "permanent", and the repeating task skips entries that have no timer.
	 */
	private void command_zBan(CommandSender sender, String[] args) {
		if (args.length > 0) {
			List<String> userList = getConfig().getStringList("UserList");
			boolean pExists = false;
			for (String name : userList) {
				if (name.equals(args[0]))
					pExists = true;
			}
			if (pExists) {

				String reason = "";
				// Everything after the name becomes the reason, joined with trailing spaces as in
				// ztempban.
				if (args.length > 1) {
					for (int i = 1; i < args.length; i++) {
						reason += args[i];
						reason += " ";
					}

					getConfig().set("Users." + args[0] + ".isBanned", true);
					// Clears any leftover timer so that a previous temporary ban cannot expire
					// this permanent one.
					getConfig().set("Users." + args[0] + ".isBannedTimer", null);
					getConfig().set("Users." + args[0] + ".isBannedReason",
							sender.getName() + " has banned you with the reason of: " + reason);
					getConfig().set("Users." + args[0] + ".isBannedSource", sender.getName());
					getServer().broadcastMessage(
							baseG + args[0] + " is now banned by " + sender.getName() + " for the reason of: " + reason);
					if (getServer().getPlayer(args[0]) != null) {
						getServer().getPlayer(args[0])
								.kickPlayer("You were banned for the reason of: " + reason + " by " + sender.getName());
					}
				} else {
					getConfig().set("Users." + args[0] + ".isBanned", true);
					getConfig().set("Users." + args[0] + ".isBannedTimer", null);
					getConfig().set("Users." + args[0] + ".isBannedReason",
							sender.getName() + " has banned you and not supplied a reason.");
					getConfig().set("Users." + args[0] + ".isBannedSource", sender.getName());
					getServer().broadcastMessage(
							baseG + args[0] + " is now banned by " + sender.getName() + " and did not give a reason.");
					if (getServer().getPlayer(args[0]) != null) {
						getServer().getPlayer(args[0]).kickPlayer(
								sender.getName() + " has banned you and not supplied a reason.");
					}
				}
			} else {
				sender.sendMessage(baseR + "That player has never been on the server before!.");
			}
		} else {
			sender.sendMessage(baseR + "Invalid number of arguments! Proper use is /zban [Player] [Reason Here]");
		}
	}

	/**
	 * Flips a region's defaultEdit flag and then copies the new value into every listed user's
	 * edit flag for that region, overriding the values they had before, operators included.
	 */
	private void command_zRegionEditToggle(CommandSender sender, String[] args) {
		if (args.length == 1) {
			if (getConfig().getString("Regions.RegionCount") != null) {
				if (getConfig().getInt("Regions.RegionCount") > 0) {
					boolean success = false;
					int targ = 0;
					// Every region whose name matches is flipped, but targ keeps only the last
					// match, so only that index is propagated to users.
					for (int i = 1; i <= getConfig().getInt("Regions.RegionCount"); i++) {
						if (args[0].equals(getConfig().getString("Regions.Region_" + i + ".name"))) {
							success = true;
							targ = i;
							getConfig().set("Regions.Region_" + i + ".defaultEdit",
									!getConfig().getBoolean("Regions.Region_" + i + ".defaultEdit"));
						}
					}
					if (success) {
						// The loop covers every name in UserList, online or not.
						List<String> userList = getConfig().getStringList("UserList");
						for (int k = 0; k < userList.size(); k++) {
							String name = userList.get(k);
							getConfig().set(
									"Users." + name + ".Regions.EditRegion_" + targ,
									getConfig().getBoolean("Regions.Region_" + targ + ".defaultEdit"));
						}

						sender.sendMessage(baseG + "Region " + args[0] + "'s default edit level has been set to "
								+ getConfig().getBoolean("Regions.Region_" + targ + ".defaultEdit"));
					} else {
						sender.sendMessage(baseR + "No region found by the name of " + args[0] + ".");
					}
				} else {
					sender.sendMessage(baseR + "There are no regions currently!");
				}
			} else {
				sender.sendMessage(baseR + "There are no regions currently!");
			}
		} else {
			sender.sendMessage(baseR + "Invalid number of arguments! Proper use is /zregionedittoggle [RegName]");
		}
	}

	/**
	 * Unfreezes a player by deleting the stored freeze coordinates; playerMoveEvent treats the
	 * presence of isFrozen.x as the frozen state.
	 */
	private void command_zUnFreeze(CommandSender sender, String[] args) {
		if (args.length == 1) {
			Player p = getServer().getPlayer(args[0]);
			if (p != null) {
				if (getConfig().getString("Users." + p.getName() + ".isFrozen.x") != null) {
					getConfig().set("Users." + p.getName() + ".isFrozen.x", null);
					getConfig().set("Users." + p.getName() + ".isFrozen.y", null);
					getConfig().set("Users." + p.getName() + ".isFrozen.z", null);
					sender.sendMessage(baseG + p.getName() + " has been unfrozen.");
					p.sendMessage(baseR + sender.getName() + " has unfrozen you.");
				} else {
					sender.sendMessage(baseR + "That player is not frozen!");
				}
			} else {
				sender.sendMessage(baseR + "That player is not online!");
			}
		} else {
			sender.sendMessage(baseR + "Invalid number of arguments! Proper use is /zunfreeze [Player]");
		}
	}

	/**
	 * Freezes an online non-operator player at the block they currently occupy; playerMoveEvent
	 * then teleports them back whenever their block coordinates change.
	 */
	private void command_zFreeze(CommandSender sender, String[] args) {
		if (args.length == 1) {
			Player p = getServer().getPlayer(args[0]);
			if (p != null) {
				if (!p.isOp()) {
					// An existing freeze is left unchanged, so repeating the command cannot move
					// the anchor point.
					if (getConfig().getString("Users." + p.getName() + ".isFrozen.x") == null) {
						// Block coordinates are stored as integers, so the anchor is the block the
						// player occupies rather than their exact position.
						getConfig().set("Users." + p.getName() + ".isFrozen.x", p.getLocation().getBlockX());
						getConfig().set("Users." + p.getName() + ".isFrozen.y", p.getLocation().getBlockY());
						getConfig().set("Users." + p.getName() + ".isFrozen.z", p.getLocation().getBlockZ());
						sender.sendMessage(baseG + p.getName() + " has been frozen.");
						p.sendMessage(baseR + sender.getName() + " has frozen you.");
					} else {
						sender.sendMessage(baseR + "That player is already frozen!");
					}
				} else {
					sender.sendMessage(baseR + "That player can not be frozen because they are an operator.");
					p.sendMessage(baseR + sender.getName() + " has tried to freeze you!");
				}
			} else {
				sender.sendMessage(baseR + "That player is not online!");
			}
		} else {
			sender.sendMessage(baseR + "Invalid number of arguments! Proper use is /zfreeze [Player]");
		}
	}

	/**
	 * Prints one line per region from 1 to RegionCount, showing its X and Z bounds, level and
	 * default edit flag; Y is not part of a region.
	 */
	private void command_zListRegions(CommandSender sender) {
		if (getConfig().getString("Regions.RegionCount") != null) {
			for (int i = 1; i <= getConfig().getInt("Regions.RegionCount"); i++) {
				sender.sendMessage(baseG + "Name: " + getConfig().getString("Regions.Region_" + i + ".name")
						+ ChatColor.RED + " |" + ChatColor.GREEN + " X_1: "
						+ getConfig().getInt("Regions.Region_" + i + ".startX") + ChatColor.RED + "," + ChatColor.GREEN
						+ " X_2: " + getConfig().getInt("Regions.Region_" + i + ".endX") + ChatColor.RED + " |"
						+ ChatColor.GREEN + " Z_1: " + getConfig().getInt("Regions.Region_" + i + ".startZ")
						+ ChatColor.RED + "," + ChatColor.GREEN + " Z_2: "
						+ getConfig().getInt("Regions.Region_" + i + ".endZ") + ChatColor.RED + " |" + ChatColor.GREEN
						+ " Level: " + getConfig().getInt("Regions.Region_" + i + ".level") + ChatColor.RED + " |"
						+ ChatColor.GREEN + " DefaultEditLevel: "
						+ getConfig().getBoolean("Regions.Region_" + i + ".defaultEdit"));
			}
		} else {
			sender.sendMessage(baseR + "There are no regions currently!");
		}
	}

	/**
	 * Deletes a region by name and closes the gap in the numbering, so regions always occupy
	 * indexes 1 to RegionCount with no holes.
	 */
	private void command_zDelRegion(CommandSender sender, String[] args) {
		if (getConfig().getString("Regions.RegionCount") != null) {

			if (getConfig().getInt("Regions.RegionCount") > 0) {
				if (args.length == 1) {
					boolean success = false;
					// When several regions share the name, targ ends as the last matching index
					// and only that one is removed.
					int targ = 0;
					for (int i = 1; i <= getConfig().getInt("Regions.RegionCount"); i++) {
						if (args[0].equals(getConfig().getString("Regions.Region_" + i + ".name"))) {
							success = true;
							targ = i;
						}
					}
					if (success) {
						// Snapshot every region, drop the deleted one and write the rest back renumbered
						ArrayList<RegionWrapper> sets = new ArrayList<RegionWrapper>();

						// Reads every region, including the one being deleted, together with each
						// user's edit flag for that region, listed in UserList order.
						for (int k = 1; k <= getConfig().getInt("Regions.RegionCount"); k++) {
							int sX = getConfig().getInt("Regions.Region_" + k + ".startX");
							int sZ = getConfig().getInt("Regions.Region_" + k + ".startZ");
							int eX = getConfig().getInt("Regions.Region_" + k + ".endX");
							int eZ = getConfig().getInt("Regions.Region_" + k + ".endZ");
							int lvl = getConfig().getInt("Regions.Region_" + k + ".level");
							String regName = getConfig().getString("Regions.Region_" + k + ".name");
							boolean defaultEdit = getConfig().getBoolean("Regions.Region_" + k + ".defaultEdit");
							// This list is parallel to UserList: entry j belongs to
							// userList.get(j), and the write-back below depends on UserList still
							// having the same order.
							ArrayList<Boolean> playerPerms = new ArrayList<Boolean>();
							List<String> userList = getConfig().getStringList("UserList");
							for (int j = 0; j < userList.size(); j++) {
								playerPerms.add(getConfig().getBoolean(
										"Users." + userList.get(j) + ".Regions.EditRegion_" + k));
							}
							sets.add(new RegionWrapper(sX, sZ, eX, eZ, lvl, regName, playerPerms, defaultEdit));
						}
						// List position is region index minus one, so deleting Region_2 removes
						// sets[1].
						sets.remove(targ - 1);
						// Writes the survivors back to indexes 1..n-1; for example with A, B, C
						// and B deleted, Region_1 becomes A, Region_2 becomes C, and the users'
						// EditRegion_2 flags take C's values.
						for (int k = 0; k < sets.size(); k++) {
							getConfig().set("Regions.Region_" + (k + 1) + ".startX", sets.get(k).sX);
							getConfig().set("Regions.Region_" + (k + 1) + ".startZ", sets.get(k).sZ);
							getConfig().set("Regions.Region_" + (k + 1) + ".endX", sets.get(k).eX);
							getConfig().set("Regions.Region_" + (k + 1) + ".endZ", sets.get(k).eZ);
							getConfig().set("Regions.Region_" + (k + 1) + ".level", sets.get(k).lvl);
							getConfig().set("Regions.Region_" + (k + 1) + ".name", sets.get(k).name);
							getConfig().set("Regions.Region_" + (k + 1) + ".defaultEdit", sets.get(k).defaultEdit);
							List<String> userList = getConfig().getStringList("UserList");
							for (int j = 0; j < userList.size(); j++) {
								getConfig().set("Users." + userList.get(j) + ".Regions.EditRegion_" + (k + 1),
										sets.get(k).perms.get(j));
							}
						}
						// RegionCount has not been decremented yet, so these calls clear the old
						// last slot, which is now a duplicate; in the example that is Region_3.
						getConfig().set("Regions.Region_" + getConfig().getInt("Regions.RegionCount") + ".startX",
								null);
						getConfig().set("Regions.Region_" + getConfig().getInt("Regions.RegionCount") + ".startZ",
								null);
						getConfig().set("Regions.Region_" + getConfig().getInt("Regions.RegionCount") + ".endX", null);
						getConfig().set("Regions.Region_" + getConfig().getInt("Regions.RegionCount") + ".endZ", null);
						getConfig().set("Regions.Region_" + getConfig().getInt("Regions.RegionCount") + ".level", null);
						getConfig().set("Regions.Region_" + getConfig().getInt("Regions.RegionCount") + ".name", null);
						getConfig().set("Regions.Region_" + getConfig().getInt("Regions.RegionCount") + ".defaultEdit",
								null);
						// Removes the now-empty Region_<n> section itself after its fields have
						// been cleared.
						getConfig().set("Regions.Region_" + getConfig().getInt("Regions.RegionCount"), null);
						// Removes each user's edit flag for the old last index, which no longer
						// refers to any region.
						List<String> userList = getConfig().getStringList("UserList");
						for (int j = 0; j < userList.size(); j++) {
							getConfig().set("Users." + userList.get(j) + ".Regions.EditRegion_" + getConfig().getInt("Regions.RegionCount"),
									null);
						}
						// Decremented only after all clean-up, because every step above reads the
						// old count.
						getConfig().set("Regions.RegionCount", getConfig().getInt("Regions.RegionCount") - 1);
						sender.sendMessage(baseG + "Region " + args[0] + " deleted.");
						// Removes the registry entry for the old last index, which is now the
						// count plus one; the registry was built in onEnable with one entry per
						// region index.
						for (int k = 0; k < perms.size(); k++) {
							if (perms.get(k).perm.equals("Regions.EditRegion_"
									+ (getConfig().getInt("Regions.RegionCount") + 1))) {
								perms.remove(k);
							}
						}
					} else {
						sender.sendMessage(baseR + "There is no region by the name " + args[0] + "!");
					}
				} else {
					sender.sendMessage(baseR + "Invalid number of arguments! Proper use is /zdelregion [RegionName]");
				}
			} else {
				sender.sendMessage(baseR + "There are currently no regions!");
			}
		} else {
			sender.sendMessage(baseR + "There are currently no regions!");
		}
	}

	/**
	 * Creates a region from two X/Z corner pairs, a level and a unique name; corners may be given
	 * in either order, because the block handlers sort them.
	 */
	private void command_zSetRegion(CommandSender sender, String[] args) {
		if (args.length == 6) {
			boolean success = true;
			boolean nameExists = false;
			int startX = 0;
			int startZ = 0;
			int endX = 0;
			int endZ = 0;
			int level = 0;
			// The name is taken verbatim from the sixth argument and matched case-sensitively.
			String regName = args[5];
			try {
				startX = Integer.parseInt(args[0]);
				startZ = Integer.parseInt(args[1]);
				endX = Integer.parseInt(args[2]);
				endZ = Integer.parseInt(args[3]);
				level = Integer.parseInt(args[4]);
			} catch (NumberFormatException e) {
				success = false;
			}
			// Checks the name against every existing region before anything is written, so a
			// duplicate name adds nothing.
			if (getConfig().getString("Regions.RegionCount") != null) {
				for (int i = 1; i <= getConfig().getInt("Regions.RegionCount"); i++) {
					if (getConfig().getString("Regions.Region_" + i + ".name").equals(regName)) {
						nameExists = true;
					}
				}
			}
			if (success) {
				if (!nameExists) {
					// The count is incremented first, so the new region's index equals the new
					// RegionCount, which every write below reads back.
					if (getConfig().getString("Regions.RegionCount") == null) {
						getConfig().set("Regions.RegionCount", 1);
					} else {
						getConfig().set("Regions.RegionCount", getConfig().getInt("Regions.RegionCount") + 1);
					}
					getConfig().set("Regions.Region_" + getConfig().getInt("Regions.RegionCount") + ".startX", startX);
					getConfig().set("Regions.Region_" + getConfig().getInt("Regions.RegionCount") + ".startZ", startZ);
					getConfig().set("Regions.Region_" + getConfig().getInt("Regions.RegionCount") + ".endX", endX);
					getConfig().set("Regions.Region_" + getConfig().getInt("Regions.RegionCount") + ".endZ", endZ);
					getConfig().set("Regions.Region_" + getConfig().getInt("Regions.RegionCount") + ".level", level);
					getConfig().set("Regions.Region_" + getConfig().getInt("Regions.RegionCount") + ".name", regName);
					// New regions start with defaultEdit false, so non-operators without an
					// explicit flag cannot edit them.
					getConfig().set("Regions.Region_" + getConfig().getInt("Regions.RegionCount") + ".defaultEdit",
							false);
					// Seeds the edit flag for every known user: true for operators, false
					// otherwise; online status only decides whether Player or OfflinePlayer is
					// used for the operator check.
					List<String> userList = getConfig().getStringList("UserList");
					for (int i = 0; i < userList.size(); i++) {
						Player p = getServer().getPlayer(userList.get(i));
						if (p != null) {
							if (p.isOp()) {
								getConfig().set(
										"Users." + p.getName() + ".Regions.EditRegion_"
												+ getConfig().getInt("Regions.RegionCount"),
										true);
							} else {
								getConfig().set(
										"Users." + p.getName() + ".Regions.EditRegion_"
												+ getConfig().getInt("Regions.RegionCount"),
										false);
							}
						} else {
							// Offline users are looked up by name through the server's
							// offline-player API to read their operator status.
							OfflinePlayer offlineP = getServer().getOfflinePlayer(userList.get(i));
							if (offlineP != null) {

								if (offlineP.isOp()) {
									getConfig().set(
											"Users." + offlineP.getName() + ".Regions.EditRegion_"
													+ getConfig().getInt("Regions.RegionCount"),
											true);
								} else {
									getConfig().set(
											"Users." + offlineP.getName() + ".Regions.EditRegion_"
													+ getConfig().getInt("Regions.RegionCount"),
											false);
								}
							} else {
								getServer().broadcastMessage(
										baseR + "ERROR: " + userList.get(i) + " DOES NOT EXIST!");
							}
						}
					}
					sender.sendMessage(baseG + "Region set as " + regName + ".");
				} else {
					sender.sendMessage(baseG + "That name already exists!");
				}
			} else {
				sender.sendMessage(baseR + "Error converting numbers! Please enter all valid integers!");
			}
		} else {
			sender.sendMessage(
					baseR + "Invalid number of arguments! "
							+ "Proper use is /zsetregion [StartX] [StartZ] [EndX] [EndZ] [Level] [RegionName]");
		}
	}

	/**
	 * Removes an online player's mute and any mute timer.
	 */
	private void command_zUnMute(CommandSender sender, String[] args) {
		if (args.length == 1) {
			Player p = getServer().getPlayer(args[0]);
			if (p != null) {
				if (getConfig().getString("Users." + p.getName() + ".isMuted") != null) {
					getConfig().set("Users." + p.getName() + ".isMuted", null);
					getConfig().set("Users." + p.getName() + ".isMutedTimer", null);
					sender.sendMessage(baseG + p.getName() + " has been unmuted.");
					p.sendMessage(baseG + sender.getName() + " has unmuted you.");
				} else {
					sender.sendMessage(baseR + "That player is not muted!");
				}
			} else {
				sender.sendMessage(baseR + "That player is not online!");
			}
		} else {
			sender.sendMessage(baseR + "Invalid number of arguments! Proper use is /zunmute [Player]");
		}
	}

	/**
	 * One argument mutes indefinitely (no timer); four arguments mute for hours, minutes and
	 * seconds, which the repeating task counts down.
	 */
	private void command_zMute(CommandSender sender, String[] args) {
		if (args.length == 1) {
			Player p = getServer().getPlayer(args[0]);
			if (p != null) {
				if (!p.isOp()) {
					getConfig().set("Users." + p.getName() + ".isMuted", true);
					// Clears any timer left over from an earlier timed mute, so this mute does not
					// expire.
					getConfig().set("Users." + p.getName() + ".isMutedTimer", null);
					sender.sendMessage(baseG + p.getName() + " has been muted.");
					p.sendMessage(baseR + sender.getName() + " has muted you!");
				} else {
					p.sendMessage(baseR + sender.getName() + " has tried to mute you!");
					sender.sendMessage(baseR + p.getName() + " can not be muted because they are an operator.");
				}
			} else {
				sender.sendMessage(baseR + "That player is not online!");
			}
		} else if (args.length == 4) {
			// All three numbers must parse before the player or the values are checked.
			boolean success = true;
			int hours = 0;
			int minutes = 0;
			int seconds = 0;
			try {
				hours = Integer.parseInt(args[1]);
				minutes = Integer.parseInt(args[2]);
				seconds = Integer.parseInt(args[3]);
			} catch (NumberFormatException e) {
				success = false;
			}
			Player p = getServer().getPlayer(args[0]);
			if (success) {
				if (p != null) {
					if (!p.isOp()) {
						// Negative parts are rejected outright, unlike zloopkill, which reports
						// the offending value.
						if (hours >= 0 && minutes >= 0 && seconds >= 0) {
							String hoursDisplay = "";
							String minutesDisplay = "";
							String secondsDisplay = "";
							// Only positive parts are shown in the message, and at least one must
							// be positive; for example 0 2 0 gives " 2 minutes,".
							boolean numSpecified = false;
							if (hours > 0) {
								hoursDisplay = " " + hours + " hours,";
								numSpecified = true;
							}
							if (minutes > 0) {
								minutesDisplay = " " + minutes + " minutes,";
								numSpecified = true;
							}
							if (seconds > 0) {
								secondsDisplay = " " + seconds + " seconds,";
								numSpecified = true;
							}
							if (numSpecified) {
								getConfig().set("Users." + p.getName() + ".isMuted", true);
								// Total seconds, for example 0 2 5 gives 120 + 5 = 125.
								getConfig().set("Users." + p.getName() + ".isMutedTimer",
										(hours * 60 * 60 + minutes * 60 + seconds));
								sender.sendMessage(baseR + p.getName() + " has been muted for" + hoursDisplay
										+ minutesDisplay + secondsDisplay + ".");
								p.sendMessage(baseR + sender.getName() + " has muted you for" + hoursDisplay
										+ minutesDisplay + secondsDisplay + ".");
							} else {
								sender.sendMessage(baseR + "You need to specify more time than 0,0,0!");
							}
						} else {
							sender.sendMessage(baseR + "You can not specify negative time!");
						}
					} else {
						p.sendMessage(baseR + sender.getName() + " has tried to mute you!");
						sender.sendMessage(baseR + p.getName() + " can not be muted because they are an operator.");
					}
				} else {
					sender.sendMessage(baseR + "That player is not online!");
				}
			} else {
				sender.sendMessage(baseR + "Please enter all valid integers!");
			}
		} else {
			sender.sendMessage(baseR
					+ "Invalid number of arguments! Proper use is /zmute [Player] or /zmute [Player] [Hours] [Minutes] [Seconds]");
		}
	}

	/**
	 * Kicks an online non-operator player; any arguments after the name are joined into the
	 * reason.
	 */
	private void command_zKick(CommandSender sender, String[] args) {
		if (args.length > 0) {
			Player p = getServer().getPlayer(args[0]);
			if (p != null) {
				if (!p.isOp()) {
					String kickM = "";
					// Builds the reason with a trailing space after each word; it stays empty when
					// only a name is given.
					for (int i = 1; i < args.length; i++) {
						kickM += args[i];
						kickM += " ";
					}
					if (args.length > 1) {
						p.kickPlayer(sender.getName() + " has kicked you for reason of: " + kickM);
						// When a reason is given, the broadcast uses the sender's display name if
						// the sender is a player and the plain name for the console.
						getServer().broadcastMessage(baseG
								+ (sender instanceof Player ? ((Player) sender).getDisplayName() : sender.getName()) + " has kicked "
								+ p.getName() + " for reason of " + kickM);
					} else {
						p.kickPlayer(sender.getName() + " has kicked you and has not specified why.");
						getServer().broadcastMessage(baseG + sender.getName() + " has kicked " + p.getName()
								+ " and has not specified why.");
					}
				} else {
					sender.sendMessage(baseR + "That player can not be kicked because they are an operator.");
					p.sendMessage(baseR + sender.getName() + " has tried to kick you!");
				}
			} else {
				sender.sendMessage(baseR + "That player is not online!");
			}
		} else {
			sender.sendMessage(
					baseR + "Not enough arguments! Proper use is /zkick [Player] [Reason Goes Here]");
		}
	}

	/**
	 * Inverts Settings.Economy; every economy command checks this flag through isEcoActive before
	 * doing anything.
	 */
	private void command_zToggleEconomy(CommandSender sender) {
		getConfig().set("Settings.Economy", !getConfig().getBoolean("Settings.Economy"));
		sender.sendMessage(baseG + "The Economy has been toggled to " + getConfig().get("Settings.Economy"));
	}

	/**
	 * Renames the currency in both the field and the config, so later messages use the new label
	 * without waiting for onEnable to reload it.
	 */
	private void command_zSetCurrencyName(CommandSender sender, String[] args) {
		if (isEcoActive()) {
			if (args.length > 0) {
				moneyName = args[0];
				getConfig().set("Settings.MoneyName", args[0]);
				sender.sendMessage(baseG + "You have changed the currency name to " + args[0]);
			} else {
				sender.sendMessage(
						baseR + "Not enough arguments! Proper use of that command is /zsetcurrencyname [New Currency Name]");
			}
		} else
			sender.sendMessage(baseR + "The economy is toggled off!");
	}

	/**
	 * Sets a player's display name. "self" renames the sender; "other" renames an online player,
	 * which requires the zsetname_others flag in the sender's config permissions. The name is
	 * stored so playerJoinEvent can restore it.
	 */
	private void command_zSetName(CommandSender sender, String[] args) {
		if (args.length == 2) {
			if (args[0].equalsIgnoreCase("self")) {
				// '-' becomes the colour code marker and '_' becomes a space
				String nameR = args[1];
				String nameM = "";
				// Example: "-aBob_Smith" becomes "§aBob Smith", which is then wrapped as
				// "§4~§r§aBob Smith§r".
				for (int i = 0; i < nameR.length(); i++) {
					if (nameR.charAt(i) == '-')
						nameM += "§";
					else if (nameR.charAt(i) == '_') {
						nameM += " ";
					} else
						nameM += nameR.charAt(i);
				}
				((Player) sender).setDisplayName("§4~§r" + nameM + "§r");
				// The confirmation leaves out the trailing reset code that is added to the display
				// name.
				sender.sendMessage(baseG + "Your display name has been changed to §4~§r" + nameM);
				// Saved under Users.<name>.Name, which playerJoinEvent reapplies at every join.
				getConfig().set("Users." + sender.getName() + ".Name", "§4~§r" + nameM + "§r");
			} else {
				// The usage hint is chosen by the sender's stored zsetname_others flag, so users
				// without it are only ever shown the "self" form.
				if (getConfig().getBoolean(
						"Users." + sender.getName() + ".Permissions." + pluginName + ".zsetname_others"))
					sender.sendMessage(baseR + "The first argument -MUST- be either self or other!");
				else
					sender.sendMessage(baseR + "The first argument -MUST- be self!");
			}
		} else if (args.length == 3) {
			if (args[0].equalsIgnoreCase("self")) {
				if (getConfig().getBoolean(
						"Users." + sender.getName() + ".Permissions." + pluginName + ".zsetname_others"))
					sender.sendMessage(baseR
							+ "Too many arguments! Proper use is /zsetname self [newName] or /zsetname other [Player] [newName]");
				else
					sender.sendMessage(baseR + "Too many arguments! Proper use is /zsetname self [newName]");
			} else if (args[0].equalsIgnoreCase("other")) {
				if (getConfig().getBoolean(
						"Users." + sender.getName() + ".Permissions." + pluginName + ".zsetname_others")) {
					// The same conversion as for self: '-' becomes the colour marker, '_' becomes
					// a space, and everything else is copied.
					String nameR = args[2];
					String nameM = "";
					for (int i = 0; i < nameR.length(); i++) {
						if (nameR.charAt(i) == '-')
							nameM += "§";
						else if (nameR.charAt(i) == '_') {
							nameM += " ";
						} else
							nameM += nameR.charAt(i);
					}
					Player p = getServer().getPlayer(args[1]);
					if (p != null) {
						p.setDisplayName("§4~§r" + nameM + "§r");
						getConfig().set("Users." + p.getName() + ".Name", "§4~§r" + nameM + "§r");
						p.sendMessage(baseG + sender.getName() + " has changed your name to §4~§r" + nameM);
						sender.sendMessage(baseG + "You have changed " + p.getName() + "'s name to §4~§r" + nameM);
					} else {
						sender.sendMessage(baseR + "That player is not online!");
					}
				} else {
					sender.sendMessage(baseR + "You do not have permission to change other people's names!");
				}
			} else {
				if (getConfig().getBoolean(
						"Users." + sender.getName() + ".Permissions." + pluginName + ".zsetname_others"))
					sender.sendMessage(baseR + "The first argument -MUST- be either self or other!");
				else
					sender.sendMessage(baseR + "The first argument -MUST- be self!");
			}
		} else if (args.length < 2) {
			if (getConfig().getBoolean(
					"Users." + sender.getName() + ".Permissions." + pluginName + ".zsetname_others"))
				sender.sendMessage(baseR
						+ "Not enough arguments! Proper use is /zsetname self [newName]  or /zsetname other [Player] [newName] ");
			else
				sender.sendMessage(baseR + "Not enough arguments! Proper use is /zsetname self [newName] ");
		} else if (args.length > 3) {
			if (getConfig().getBoolean(
					"Users." + sender.getName() + ".Permissions." + pluginName + ".zsetname_others"))
				sender.sendMessage(baseR
						+ "Too many arguments! Proper use is /zsetname self [newName]  or /zsetname other [Player] [newName] ");
			else
				sender.sendMessage(baseR + "Too many arguments! Proper use is /zsetname self [newName] ");
		}
	}

	/**
	 * Grants or revokes a permission node for an online player, both on their live attachment and
	 * in the config; the third argument must be true or false, in any case.
	 */
	private void command_zSetPermission(CommandSender sender, String[] args) {
		if (args.length == 3) {
			Player p = getServer().getPlayer(args[0]);
			if (p != null) {
				if (args[2].equalsIgnoreCase("true")) {
					// Applies the node exactly as typed, so it takes effect immediately for this
					// session.
					permAttachments.get(p.getUniqueId()).setPermission(args[1], true);
					sender.sendMessage(baseG + p.getName() + " now has the permission " + args[1]);
					p.sendMessage(baseG + sender.getName() + " gave you the permission of " + args[1]);
					// Stored under Permissions.<args[1]>; setPermissions reads
					// Permissions.<pluginName>.<perm>, so the same entry is used again only when
					// the argument carries the plugin-name prefix, as in <pluginName>.zfly.
					getConfig().set("Users." + p.getName() + ".Permissions." + args[1], true);
				} else if (args[2].equalsIgnoreCase("false")) {
					permAttachments.get(p.getUniqueId()).setPermission(args[1], false);
					sender.sendMessage(baseG + p.getName() + " no longer has the permission " + args[1]);
					p.sendMessage(baseG + sender.getName() + " took away your permission of " + args[1]);
					getConfig().set("Users." + p.getName() + ".Permissions." + args[1], false);
				} else {
					sender.sendMessage(baseR + "Please enter a boolean value for the third argument! (true or false)");
				}
			}
		} else if (args.length < 3) {
			sender.sendMessage(baseR
					+ "Not enough arguments! Proper use of that command is /zsetpermission [Player] [Permission] [true/false]");
		} else if (args.length > 3) {
			sender.sendMessage(baseR
					+ "Too many arguments! Proper use of that command is /zsetpermission [Player] [Permission] [true/false]");
		}
	}

	/**
	 * Makes an online player an operator and sets every registry permission to true, both in the
	 * config and on their attachment.
	 */
	private void command_zOp(CommandSender sender, String[] args) {
		if (args.length < 1) {
			sender.sendMessage(baseR + "Not enough arguments!");
		} else if (args.length > 1) {
			sender.sendMessage(baseR + "Too many arguments!");
		} else {
			Player p = getServer().getPlayer(args[0]);
			if (p != null) {
				p.setOp(true);
				// setPerms writes true for every registry entry, and setPermissions then pushes
				// those config values onto the attachment; the order matters because
				// setPermissions reads the config.
				setPerms(perms, true, p);
				setPermissions(p);
				p.sendMessage(baseG + "You have been Opped.");
				sender.sendMessage(baseG + "You have opped " + p.getName() + ".");
			} else {
				sender.sendMessage(baseR + "That player is not online!");
			}
		}
	}

	/**
	 * Without arguments toggles the sender's game mode, and with a name toggles that player's:
	 * creative goes to survival, and any other mode goes to creative.
	 */
	private void command_zGM(CommandSender sender, String[] args) {
		if (args.length == 0) {
			if (sender instanceof Player) {
				Player sendP = (Player) sender;
				if (sendP.getGameMode() == GameMode.CREATIVE) {
					sendP.setGameMode(GameMode.SURVIVAL);
				} else {
					sendP.setGameMode(GameMode.CREATIVE);
				}
				sendP.sendMessage(baseG + "Game mode changed to " + sendP.getGameMode());
			} else {
				sender.sendMessage(baseR + "Console's gamemode can not be changed!");
			}
		} else if (args.length > 0) {
			Player p = getServer().getPlayer(args[0]);
			if (p != null) {
				if (p.getGameMode() == GameMode.CREATIVE) {
					p.setGameMode(GameMode.SURVIVAL);
				} else {
					p.setGameMode(GameMode.CREATIVE);
				}
				sender.sendMessage(baseG + p.getName() + "'s game mode changed to " + p.getGameMode());
			} else {
				sender.sendMessage(baseR + "That player is not online!");
			}
		}
	}

	/**
	 * Toggles whether a player may fly and persists the choice; a missing entry counts as not
	 * flying, so the first use enables flight. playerMoveEvent and playerJoinEvent reapply the
	 * stored value.
	 */
	private void command_zFly(CommandSender sender, String[] args) {
		if (args.length < 1) {
			if (sender instanceof Player) {
				if (getConfig().getString("Users." + sender.getName() + ".isFlying") == null) {
					getConfig().set("Users." + sender.getName() + ".isFlying", true);
					sender.sendMessage(baseG + "You can now fly.");
					((Player) sender).setAllowFlight(true);
				} else if (getConfig().getBoolean("Users." + sender.getName() + ".isFlying")) {
					getConfig().set("Users." + sender.getName() + ".isFlying", false);
					sender.sendMessage(baseG + "You can no longer fly.");
					((Player) sender).setAllowFlight(false);
				} else {
					getConfig().set("Users." + sender.getName() + ".isFlying", true);
					sender.sendMessage(baseG + "You can now fly.");
					((Player) sender).setAllowFlight(true);
				}
			}
		} else {
			Player p = getServer().getPlayer(args[0]);
			if (p != null) {
				if (getConfig().getString("Users." + p.getName() + ".isFlying") == null) {
					getConfig().set("Users." + p.getName() + ".isFlying", true);
					p.sendMessage(baseG + "You can now fly, courtesy of " + sender.getName());
					sender.sendMessage(baseG + p.getName() + " can now fly.");
					p.setAllowFlight(true);
				} else if (getConfig().getBoolean("Users." + p.getName() + ".isFlying")) {
					getConfig().set("Users." + p.getName() + ".isFlying", false);
					p.sendMessage(baseG + "You can no longer fly, courtesy of " + sender.getName());
					sender.sendMessage(baseG + p.getName() + " can no longer fly.");
					p.setAllowFlight(false);
				} else {
					getConfig().set("Users." + p.getName() + ".isFlying", true);
					p.sendMessage(baseG + "You can now fly, courtesy of " + sender.getName());
					sender.sendMessage(baseG + p.getName() + " can now fly.");
					p.setAllowFlight(true);
				}
			} else {
				sender.sendMessage(baseR + "That player does is not online!");
			}
		}
	}

	/**
	 * Teleports the sender to their saved home coordinates, in the world they are currently in,
	 * since only x, y and z are stored.
	 */
	private void command_zHome(CommandSender sender) {
		if (getConfig().getString("Users." + sender.getName() + ".Home.x") != null) {
			double x = getConfig().getDouble("Users." + sender.getName() + ".Home.x");
			double y = getConfig().getDouble("Users." + sender.getName() + ".Home.y");
			double z = getConfig().getDouble("Users." + sender.getName() + ".Home.z");
			((Player) sender).teleport(new Location(((Player) sender).getWorld(), x, y, z));
			sender.sendMessage(baseG + "You have been teleported to your home point");
		} else {
			sender.sendMessage(baseG + "You currently have no home set!");
		}
	}

	/**
	 * Saves the sender's exact position as doubles, unlike the previous location, which is stored
	 * in whole block coordinates.
	 */
	private void command_zMakeHome(CommandSender sender, String[] args) {
		getConfig().set("Users." + sender.getName() + ".Home.x", ((Player) sender).getLocation().getX());
		getConfig().set("Users." + sender.getName() + ".Home.y", ((Player) sender).getLocation().getY());
		getConfig().set("Users." + sender.getName() + ".Home.z", ((Player) sender).getLocation().getZ());
		sender.sendMessage(baseG + "Your home point has been set to your current position.");
	}

	/**
	 * Opens the target's inventory for the sender; this is the player's own inventory object, not
	 * a copy built here.
	 */
	private void command_zViewInv(CommandSender sender, String[] args) {
		if (args.length > 0) {
			Player p = getServer().getPlayer(args[0]);
			if (p != null) {
				sender.sendMessage(baseG + "Now viewing inventory of " + args[0]);
				((Player) sender).openInventory(p.getInventory());
			} else {
				sender.sendMessage(baseR + "That player is not online!");
			}
		} else {
			sender.sendMessage(baseR + "Not enough arguments! proper use is /zviewinv [Player]");
		}
	}

	/**
	 * One argument restores full health; two arguments add the given amount, which may be
	 * negative, and the result is kept between 0 and the maximum.
	 */
	private void command_zHeal(CommandSender sender, String[] args) {
		if (args.length == 1) {
			Player p = getServer().getPlayer(args[0]);
			if (p != null) {
				p.setHealth(p.getMaxHealth());
				p.sendMessage(baseG + "You have been healed by " + sender.getName() + " to full health.");
				sender.sendMessage(baseG + "You have healed " + p.getName() + " to full health.");
			} else {
				sender.sendMessage(baseR + args[0] + " is offline!");
			}
		} else if (args.length == 2) {
			Player p = getServer().getPlayer(args[0]);
			double amount = 0;
			boolean success = true;
			try {
				amount = Double.parseDouble(args[1]);
			} catch (NumberFormatException e) {
				success = false;
			}
			if (success) {
				if (p != null) {
					// Example: health 15 with maximum 20. Adding 10 gives 25, which is at least
					// 20, so health is set to 20. Adding -30 gives -15, which is raised to 0.
					if (p.getHealth() + amount >= p.getMaxHealth()) {
						p.setHealth(p.getMaxHealth());
					} else {
						p.setHealth(Math.max(0, p.getHealth() + amount));
					}
					p.sendMessage(baseG + "You have been healed by " + sender.getName() + " for " + amount + ".");
					sender.sendMessage(baseG + "You have healed " + p.getName() + " for " + amount + ".");
				} else {
					sender.sendMessage(baseR + args[0] + " is offline!");
				}
			} else {
				sender.sendMessage(baseR + "Please enter a valid 'Double' number for the target to be healed.");
			}
		}
	}

	/**
	 * Supports four forms chosen by argument count: /ztp player moves the sender to a player, /ztp
	 * a b moves a to b, /ztp x y z moves the sender, and /ztp player x y z moves that player to
	 * coordinates.
	 */
	private void command_zTp(CommandSender sender, String[] args) {
		if (args.length < 1) {
			sender.sendMessage(baseG
					+ "Not enough arguments! Proper use of this command is /ztp [player] [x] [y] [z] or /ztp [x] [y] [z] or /ztp [player] [player] or /ztp [player]");
		} else if (args.length == 1) {
			Player p = getServer().getPlayer(args[0]);
			if (p != null) {
				// The previous location is recorded before teleporting, so /zback returns to the
				// point of departure.
				setPrevLocation((Player) sender);
				((Player) sender).teleport(p.getLocation());
				p.sendMessage(baseG + sender.getName() + " has teleported to you.");
				sender.sendMessage(baseG + "Teleported to " + "Users." + p.getName() + ".");
			} else {
				sender.sendMessage(baseR + args[0] + " is not online!");
			}
		} else if (args.length == 2) {
			Player p1 = getServer().getPlayer(args[0]);
			Player p2 = getServer().getPlayer(args[1]);
			if (p1 != null) {
				if (p2 != null) {
					setPrevLocation(p1);
					p1.teleport(p2.getLocation());
					p1.sendMessage(
							baseG + "You have been teleported to " + p2.getName() + ", courtesy of " + sender.getName());
					p2.sendMessage(baseG + sender.getName() + " has teleported " + p1.getName() + " to you.");
					sender.sendMessage(
							baseG + "Teleportation success, " + p1.getName() + " has been teleported to " + p2.getName() + ".");
				} else {
					sender.sendMessage(baseR + args[1] + " is not online!");
				}
			} else {
				sender.sendMessage(baseR + args[0] + " is not online!");
			}
		} else if (args.length == 3) {
			// Each coordinate is parsed in its own try block, so all three are attempted and any
			// single failure cancels the teleport.
			boolean success = true;
			int x = 0;
			int y = 0;
			int z = 0;
			try {
				x = Integer.parseInt(args[0]);
			} catch (NumberFormatException e) {
				success = false;
			}
			try {
				y = Integer.parseInt(args[1]);
			} catch (NumberFormatException e) {
				success = false;
			}
			try {
				z = Integer.parseInt(args[2]);
			} catch (NumberFormatException e) {
				success = false;
			}
			if (success) {
				setPrevLocation((Player) sender);
				// Integer coordinates are used as given, so the target is the corner of that block
				// and not its centre.
				Location loc = new Location(((Player) sender).getWorld(), x, y, z);
				((Player) sender).teleport(loc);
				sender.sendMessage(baseG + "You have successfully been teleported to " + x + " " + y + " " + z + "!");
			} else {
				sender.sendMessage(baseR + "Trouble parsing values to integer! Make sure to enter all integer values.");
			}
		} else if (args.length == 4) {
			// In the four-argument form the coordinates are the last three arguments; the first is
			// the player to move.
			boolean success = true;
			int x = 0;
			int y = 0;
			int z = 0;
			try {
				x = Integer.parseInt(args[1]);
			} catch (NumberFormatException e) {
				success = false;
			}
			try {
				y = Integer.parseInt(args[2]);
			} catch (NumberFormatException e) {
				success = false;
			}
			try {
				z = Integer.parseInt(args[3]);
			} catch (NumberFormatException e) {
				success = false;
			}
			Player p = getServer().getPlayer(args[0]);
			if (p != null) {
				if (success) {
					setPrevLocation(p);
					Location loc = new Location(p.getWorld(), x, y, z);
					p.teleport(loc);
					sender.sendMessage(baseG + "You have successfully teleported " + p.getName() + " to " + x + " " + y + " " + z
							+ "!");
					p.sendMessage(baseG + "You have been teleported to " + x + " " + y + " " + z + " by " + sender.getName());
				} else {
					sender.sendMessage(baseR + "Trouble parsing values to integer! Make sure to enter all integer values.");
				}
			} else {
				sender.sendMessage(baseR + args[0] + " is not online!");
			}
		}
	}

	/**
	 * Returns the sender to the last location saved by setPrevLocation. If none was saved,
	 * getPrevLocation stores the current block first, so the teleport ends where the sender
	 * already stands.
	 */
	private void command_zBack(CommandSender sender) {
		int[] xyz = getPrevLocation((Player) sender);
		((Player) sender).teleport(new Location(((Player) sender).getWorld(), xyz[0], xyz[1], xyz[2]));
		sender.sendMessage(
				baseG + "You have been teleported to your previous location [" + xyz[0] + "] [" + xyz[1] + "] [" + xyz[2] + "]");
	}

	/**
	 * Teleports every online player to the sender, or to a named player, recording each one's
	 * previous location first so they can return with /zback; the player being gathered to is not
	 * moved.
	 */
	private void command_zGather(CommandSender sender, String[] args) {
		if (args.length < 1) {
			Location location = ((Player) sender).getLocation();
			for (Player p : getServer().getOnlinePlayers()) {
				// The comparison is by name, so the sender is left in place.
				if (!p.getName().equals(sender.getName())) {
					setPrevLocation(p);
					p.teleport(location);
					p.sendMessage(baseG + "You have been teleported to " + sender.getName());
				}
			}
		} else if (args.length > 1) {
			sender.sendMessage(baseR + "Too many arguments! Proper use is /zgather [player] --OR-- /zgather");
		} else {
			Player targP = getServer().getPlayer(args[0]);
			if (targP != null) {
				Location location = targP.getLocation();
				for (Player p : getServer().getOnlinePlayers()) {
					if (!p.getName().equals(targP.getName())) {
						setPrevLocation(p);
						p.teleport(location);
						p.sendMessage(baseG + "You have been teleported to " + sender.getName() + ", courtesy of "
								+ sender.getName() + ", if you would like to teleport back, type /zback");
					}
				}
				targP.sendMessage(baseG + sender.getName() + "has gathered everyone to you.");
			} else {
				sender.sendMessage(baseR + "That player is not online!");
			}
		}
	}

	/**
	 * Reports the version string held in ver.
	 */
	private void command_zVersion(CommandSender sender) {
		sender.sendMessage(baseG + "The current version of the plugin is " + ver + ".");
	}

	/**
	 * Adds an amount to an online player's balance. The amount is parsed once only to validate it
	 * and is parsed again where it is used. Negative values are not rejected and reduce the
	 * balance through addMoney.
	 */
	private void command_zAdd(CommandSender sender, String[] args) {
		if (isEcoActive()) {
			if (args.length == 2) {
				Player p = getServer().getPlayer(args[0]);
				if (p != null) {
					boolean worked = true;
					try {
						Integer.parseInt(args[1]);
					} catch (NumberFormatException e) {
						sender.sendMessage(
								baseR + "The second value must be an integer, proper use is /zadd [player] [amount]");
						worked = false;
					}
					if (worked) {
						// addMoney creates the account with the default balance if needed, then
						// adds the amount.
						addMoney(p, Integer.parseInt(args[1]));
						sender.sendMessage(baseG + Integer.parseInt(args[1]) + " has been added to " + p.getName() + "'s account.");
						p.sendMessage(baseG + "Your account balance has been increased by " + Integer.parseInt(args[1]) + " "
								+ moneyName + ", courtesy of " + sender.getName());
						tellMoney(p);
					}
				} else {
					sender.sendMessage(baseR + "That player is not online!");
				}
			} else if (args.length > 2) {
				sender.sendMessage(baseR + "Too many arguments, proper use is /zadd [player] [amount]");
			} else {
				sender.sendMessage(baseR + "Not enough arguments, proper use is /zadd [player] [amount]");
			}
		} else
			sender.sendMessage(baseR + "The economy is toggled off!");
	}

	/**
	 * Transfers money from the sending player to an online player; payMoney does the amount and
	 * balance checks.
	 */
	private void command_zPay(CommandSender sender, String[] args) {
		if (isEcoActive()) {
			if (args.length == 2) {
				Player p = getServer().getPlayer(args[0]);
				if (p != null) {
					boolean worked = true;
					try {
						Integer.parseInt(args[1]);
					} catch (NumberFormatException e) {
						sender.sendMessage(
								baseR + "The second value must be an integer, proper use is /zpay [player] [amount]");
						worked = false;
					}
					if (worked) {
						payMoney((Player) sender, p, Integer.parseInt(args[1]));
					}
				} else {
					sender.sendMessage(baseR + "That player is not online!");
				}
			} else if (args.length > 2) {
				sender.sendMessage(baseR + "Too many arguments, proper use is /zpay [player] [amount]");
			} else {
				sender.sendMessage(baseR + "Not enough arguments, proper use is /zpay [player] [amount]");
			}
		} else
			sender.sendMessage(baseR + "The economy is toggled off!");
	}

	/**
	 * Takes an amount from an online player's balance; removeMoney keeps the balance from going
	 * below zero.
	 */
	private void command_zTake(CommandSender sender, String[] args) {
		if (isEcoActive()) {
			if (args.length == 2) {
				Player p = getServer().getPlayer(args[0]);
				if (p != null) {
					boolean worked = true;
					try {
						Integer.parseInt(args[1]);
					} catch (NumberFormatException e) {
						sender.sendMessage(
								baseR + "The second value must be an integer, proper use is /ztake [player] [amount]");
						worked = false;
					}
					if (worked) {
						removeMoney(p, Integer.parseInt(args[1]));
						sender.sendMessage(baseG + "The player's " + moneyName + " has been negated by "
								+ Integer.parseInt(args[1]) + ".");
						p.sendMessage(baseG + "Your account balance has been reduced by " + Integer.parseInt(args[1]) + " "
								+ moneyName + ", courtesy of " + sender.getName());
						tellMoney(p);
					}
				} else {
					sender.sendMessage(baseR + "That player is not online!");
				}
			} else if (args.length > 2) {
				sender.sendMessage(baseR + "Too many arguments, proper use is /ztake [player] [amount]");
			} else {
				sender.sendMessage(baseR + "Not enough arguments, proper use is /ztake [player] [amount]");
			}
		} else
			sender.sendMessage(baseR + "The economy is toggled off!");
	}

	/**
	 * Shows an online player's balance to the sender; reading it creates the account with the
	 * default balance if it did not exist.
	 */
	private void command_zCheck(CommandSender sender, String[] args) {
		if (isEcoActive()) {
			if (args.length == 1) {
				Player p = getServer().getPlayer(args[0]);
				if (p != null) {
					sender.sendMessage(baseG + "That player has " + getMoney(p) + " " + moneyName + " in their account.");
				} else {
					sender.sendMessage(baseR + "That player is not online!");
				}
			} else if (args.length > 1) {
				sender.sendMessage(baseR + "Too many arguments, proper use is /zcheck [player]");
			} else {
				sender.sendMessage(baseR + "Not enough arguments, proper use is /zcheck [player]");
			}
		} else
			sender.sendMessage(baseR + "The economy is toggled off!");
	}

	/**
	 * Shows the sender's own balance.
	 */
	private void command_zAccount(CommandSender sender) {
		if (isEcoActive()) {
			sender.sendMessage(baseG + "You have " + getMoney((Player) sender) + " " + moneyName + ".");
		} else
			sender.sendMessage(baseR + "The economy is toggled off!");
	}

	/**
	 * Overwrites an online player's balance with the given integer, which may be negative, since
	 * setMoney does no range check.
	 */
	private void command_zSet(CommandSender sender, String[] args) {
		if (isEcoActive()) {
			if (args.length == 2) {
				Player p = getServer().getPlayer(args[0]);
				if (p != null) {
					boolean worked = true;
					try {
						Integer.parseInt(args[1]);
					} catch (NumberFormatException e) {
						sender.sendMessage(baseR + "The second value must be an integer, proper use is /zadd [player] [amount]");
						worked = false;
					}
					if (worked) {
						setMoney(p, Integer.parseInt(args[1]));
						sender.sendMessage(baseG + p.getName() + "'s account total has been set to " + Integer.parseInt(args[1]));
						p.sendMessage(baseG + "Your account balance has been set to " + Integer.parseInt(args[1]) + " " + moneyName
								+ ", courtesy of " + sender.getName());
					}
				} else {
					sender.sendMessage(baseR + "That player is not online!");
				}
			} else if (args.length > 2) {
				sender.sendMessage(baseR + "Too many arguments, proper use is /zset [player] [amount]");
			} else {
				sender.sendMessage(baseR + "Not enough arguments, proper use is /zset [player] [amount]");
			}
		} else
			sender.sendMessage(baseR + "The economy is toggled off!");
	}

	/**
	 * Settings.Weather holds whether weather changes are cancelled, so enabling storms stores
	 * false.
	 */
	private void command_zEnableStorm(CommandSender sender) {
		getConfig().set("Settings.Weather", false);
		sender.sendMessage(baseG + "You have enabled storms.");
	}

	/**
	 * Storing true makes weatherChangeEvent cancel every weather change.
	 */
	private void command_zDisableStorm(CommandSender sender) {
		getConfig().set("Settings.Weather", true);
		sender.sendMessage(baseG + "You have disabled storms.");
	}

	/**
	 * Deals the given amount of damage to an online player; the amount may be a decimal.
	 */
	private void command_zHurt(CommandSender sender, String[] args) {
		if (args.length < 2) {
			sender.sendMessage(baseR + "Not enough arguments, proper use is /zhurt [Player] [Amount]");
		} else if (args.length > 2) {
			sender.sendMessage(baseR + "Too many arguments, proper use is /zhurt [Player] [Amount]");
		} else {
			boolean success = true;
			double damage = 0;
			try {
				// A parse failure is reported here, but the online check still runs afterwards, so
				// an offline target also gets its own message.
				damage = Double.parseDouble(args[1]);
			} catch (NumberFormatException e) {
				sender.sendMessage(baseR + "The second value -MUST- be a Integer/Double value.");
				success = false;
			}
			Player targP = getServer().getPlayer(args[0]);
			if (targP != null) {
				if (success) {
					sender.sendMessage(baseG + targP.getName() + " damaged by " + damage + ".");
					targP.damage(damage);
				}
			} else {
				sender.sendMessage(baseR + "That player is not online!");
			}
		}
	}

	/**
	 * Cancels block breaking inside any region the player may not edit. The check runs through
	 * every region, so one protected region covering the block is enough to cancel.
	 */
	@EventHandler
	public void blockBreakEvent(BlockBreakEvent event) {
		Player p = event.getPlayer();

		if (p != null) {
			int x = event.getBlock().getX();
			int z = event.getBlock().getZ();
			if (getConfig().getString("Regions.RegionCount") != null) {
				for (int i = 1; i <= getConfig().getInt("Regions.RegionCount"); i++) {
					// Creates a missing per-user edit flag lazily: operators get true, everyone
					// else gets the region's defaultEdit.
					if (getConfig().getString("Users." + p.getName() + ".Regions.EditRegion_" + i) == null) {
						if (p.isOp()) {
							getConfig().set("Users." + p.getName() + ".Regions.EditRegion_" + i, true);
						} else {
							getConfig().set("Users." + p.getName() + ".Regions.EditRegion_" + i,
									getConfig().getBoolean("Regions.Region_" + i + ".defaultEdit"));
						}
					}
					// A region is skipped when the player may edit it or when their stored "*"
					// permission flag is true; the flag is read from the config, not from the
					// attachment.
					if (!getConfig().getBoolean("Users." + p.getName() + ".Regions.EditRegion_" + i)
							&& !getConfig().getBoolean("Users." + p.getName() + ".Permissions." + pluginName + ".*")) {
						int sX = 0;
						int sZ = 0;
						int eX = 0;
						int eZ = 0;
						// Normalises the X corners so that sX ≤ eX; for example startX 10 and endX
						// -5 give sX -5 and eX 10. When both are equal, the else branch still
						// yields the same pair.
						if (getConfig().getInt("Regions.Region_" + i + ".startX") < getConfig()
								.getInt("Regions.Region_" + i + ".endX")) {
							sX = getConfig().getInt("Regions.Region_" + i + ".startX");
							eX = getConfig().getInt("Regions.Region_" + i + ".endX");
						} else {
							sX = getConfig().getInt("Regions.Region_" + i + ".endX");
							eX = getConfig().getInt("Regions.Region_" + i + ".startX");
						}
						if (getConfig().getInt("Regions.Region_" + i + ".startZ") < getConfig()
								.getInt("Regions.Region_" + i + ".endZ")) {
							sZ = getConfig().getInt("Regions.Region_" + i + ".startZ");
							eZ = getConfig().getInt("Regions.Region_" + i + ".endZ");
						} else {
							sZ = getConfig().getInt("Regions.Region_" + i + ".endZ");
							eZ = getConfig().getInt("Regions.Region_" + i + ".startZ");
						}

						// Bounds are inclusive and only X and Z are tested, so a region protects
						// every height in its columns; with sX -5, eX 10 a block at x 10 is
						// inside.
						if (x >= sX && x <= eX) {
							if (z >= sZ && z <= eZ) {
								event.setCancelled(true);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Applies the same region rules as blockBreakEvent to block placement, including the lazy
	 * creation of the edit flag and the "*" bypass.
	 */
	@EventHandler
	public void blockPlaceEvent(BlockPlaceEvent event) {
		Player p = event.getPlayer();

		if (p != null) {
			int x = event.getBlock().getX();
			int z = event.getBlock().getZ();
			if (getConfig().getString("Regions.RegionCount") != null) {
				for (int i = 1; i <= getConfig().getInt("Regions.RegionCount"); i++) {
					// Missing flags are filled the same way as for breaking: true for operators
					// and the region's defaultEdit for others.
					if (getConfig().getString("Users." + p.getName() + ".Regions.EditRegion_" + i) == null) {
						if (p.isOp()) {
							getConfig().set("Users." + p.getName() + ".Regions.EditRegion_" + i, true);
						} else {
							getConfig().set("Users." + p.getName() + ".Regions.EditRegion_" + i,
									getConfig().getBoolean("Regions.Region_" + i + ".defaultEdit"));
						}
					}
					if (!getConfig().getBoolean("Users." + p.getName() + ".Regions.EditRegion_" + i)
							&& !getConfig().getBoolean("Users." + p.getName() + ".Permissions." + pluginName + ".*")) {
						int sX = 0;
						int sZ = 0;
						int eX = 0;
						int eZ = 0;
						// The same corner normalisation as for breaking, so corners may be stored
						// in either order.
						if (getConfig().getInt("Regions.Region_" + i + ".startX") < getConfig()
								.getInt("Regions.Region_" + i + ".endX")) {
							sX = getConfig().getInt("Regions.Region_" + i + ".startX");
							eX = getConfig().getInt("Regions.Region_" + i + ".endX");
						} else {
							sX = getConfig().getInt("Regions.Region_" + i + ".endX");
							eX = getConfig().getInt("Regions.Region_" + i + ".startX");
						}
						if (getConfig().getInt("Regions.Region_" + i + ".startZ") < getConfig()
								.getInt("Regions.Region_" + i + ".endZ")) {
							sZ = getConfig().getInt("Regions.Region_" + i + ".startZ");
							eZ = getConfig().getInt("Regions.Region_" + i + ".endZ");
						} else {
							sZ = getConfig().getInt("Regions.Region_" + i + ".endZ");
							eZ = getConfig().getInt("Regions.Region_" + i + ".startZ");
						}

						// The same inclusive X/Z test; the Y coordinate is ignored.
						if (x >= sX && x <= eX) {
							if (z >= sZ && z <= eZ) {
								event.setCancelled(true);
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Gives special effects to arrows shot by a human holding a bow whose item display name is
	 * exactly TeleportBow, ExplosiveBow or LightningBow.
	 */
	@EventHandler
	public void projectileHitEvent(ProjectileHitEvent event) {
		if (event.getEntity() instanceof Arrow) {
			Arrow arr = (Arrow) event.getEntity();
			if (arr.getShooter() instanceof HumanEntity) {
				HumanEntity p = (HumanEntity) arr.getShooter();
				// The bow is read from the shooter's hand when the arrow lands, not when it was
				// fired, so switching items before impact changes or removes the effect.
				if (p.getItemInHand().getType() == Material.BOW) {
					ItemStack bow = p.getItemInHand();
					// Compared with the literal on the left, so a null display name simply fails
					// to match.
					if ("TeleportBow".equals(bow.getItemMeta().getDisplayName())) {
						// Moves the shooter to the arrow's landing point.
						p.teleport(event.getEntity().getLocation());
					}
					if ("ExplosiveBow".equals(bow.getItemMeta().getDisplayName())) {
						// Creates an explosion of power 20 at the landing point.
						event.getEntity().getWorld().createExplosion(event.getEntity().getLocation(), 20);
					}
					if ("LightningBow".equals(bow.getItemMeta().getDisplayName())) {
						// Scatter eight strikes randomly around the impact point
						for (int i = 0; i < 8; i++) {
							// Each strike takes the landing point and moves it on every axis by a
							// random amount in -2..2 (a random sign, then nextInt(3) giving 0 to
							// 2), for eight strikes in total.
							Location loc = event.getEntity().getLocation();
							if (new Random().nextInt(2) == 0)
								loc.setX(loc.getX() - new Random().nextInt(3));
							else
								loc.setX(loc.getX() + new Random().nextInt(3));
							if (new Random().nextInt(2) == 0)
								loc.setY(loc.getY() - new Random().nextInt(3));
							else
								loc.setY(loc.getY() + new Random().nextInt(3));
							if (new Random().nextInt(2) == 0)
								loc.setZ(loc.getZ() - new Random().nextInt(3));
							else
								loc.setZ(loc.getZ() + new Random().nextInt(3));
							event.getEntity().getWorld().strikeLightning(loc);
						}
					}
				}
			}
		}
	}

	/**
	 * Runs on every move event and enforces three per-player states in order: loopkill, freeze
	 * and, when not frozen, the stored flight permission.
	 */
	@EventHandler
	public void playerMoveEvent(PlayerMoveEvent event) {
		Player p = event.getPlayer();
		if (getConfig().getString("Users." + p.getName() + ".isLoopKilled") != null) {
			// Count mode applies when an amount entry exists; a positive amount kills again and
			// counts down, and zero ends the punishment.
			if (getConfig().getString("Users." + p.getName() + ".isLoopKilledAmount") != null) {
				if (getConfig().getInt("Users." + p.getName() + ".isLoopKilledAmount") > 0) {
					// The message shows the count after this death, for example an amount of 3
					// reports 2 deaths left and stores 2.
					p.sendMessage(baseR + "You have been killed. You have "
							+ (getConfig().getInt("Users." + p.getName() + ".isLoopKilledAmount") - 1)
							+ " deaths left.");
					getConfig().set("Users." + p.getName() + ".isLoopKilledAmount",
							getConfig().getInt("Users." + p.getName() + ".isLoopKilledAmount") - 1);
					p.damage(p.getMaxHealth());
				} else {
					// On the first move once the count has reached zero, all four loopkill entries
					// are cleared.
					getConfig().set("Users." + p.getName() + ".isLoopKilledAmount", null);
					getConfig().set("Users." + p.getName() + ".isLoopKilled", null);
					getConfig().set("Users." + p.getName() + ".isLoopKilledTimer", null);
					getConfig().set("Users." + p.getName() + ".isLoopKilledSource", null);
					p.sendMessage(baseG + "Your loopkill punishment has ended.");
				}
			} else {
				// Timer mode splits the remaining seconds for the message, for example 125 gives
				// minutes 2, hours 0 and seconds 125 - 120 - 0 = 5, shown as " 2 minutes 5
				// seconds"; the repeating task ends this mode.
				int seconds = getConfig().getInt("Users." + p.getName() + ".isLoopKilledTimer");
				int minutes = seconds / 60;
				int hours = minutes / 60;
				String hoursDisplay = "";
				String minutesDisplay = "";
				String secondsDisplay = "";
				seconds = seconds - (minutes * 60) - (hours * 60 * 60);
				minutes -= (hours * 60);
				// Singular or plural unit words are chosen per part, and parts equal to zero are
				// left out.
				if (hours > 1)
					hoursDisplay = " " + hours + " hours";
				else if (hours > 0)
					hoursDisplay = " " + hours + " hour";
				if (minutes > 1)
					minutesDisplay = " " + minutes + " minutes";
				else if (minutes > 0)
					minutesDisplay = " " + minutes + " minute";
				if (seconds > 1)
					secondsDisplay = " " + seconds + " seconds";
				else if (seconds > 0)
					secondsDisplay = " " + seconds + " second";
				p.sendMessage(
						baseR + "You have been killed. You have" + hoursDisplay + minutesDisplay + secondsDisplay + " time left.");
				// In timer mode the player is killed on each move event until the timer task
				// clears the flag.
				p.damage(p.getMaxHealth());
			}
		}
		// A stored x coordinate marks the player as frozen; y and z are read alongside it.
		if (getConfig().getString("Users." + p.getName() + ".isFrozen.x") != null) {
			String locStr = "Users." + p.getName() + ".isFrozen";
			int x = getConfig().getInt(locStr + ".x");
			int y = getConfig().getInt(locStr + ".y");
			int z = getConfig().getInt(locStr + ".z");
			Location loc = p.getLocation();
			// Only a change of block triggers the correction, so turning the head or small
			// movements within the same block pass.
			if (loc.getBlockX() != x || loc.getBlockY() != y || loc.getBlockZ() != z) {
				// Integer coordinates put the player at the corner of the frozen block.
				p.teleport(new Location(p.getWorld(), x, y, z));
				p.sendMessage(baseR + "You can not move because you are frozen.");
			}
		} else {
			// Applies the stored flight flag on every move; a missing entry reads as false.
			p.setAllowFlight(getConfig().getBoolean("Users." + p.getName() + ".isFlying"));
		}
	}

	/**
	 * Refuses banned players and sets up everyone else: a permission attachment, flight, default
	 * permissions, display name, UserList membership and region edit flags, then pushes the
	 * permissions onto the attachment.
	 */
	@EventHandler
	public void playerJoinEvent(PlayerJoinEvent event) {
		// Saving and reloading first means this handler reads the config as it is on disk.
		reloadConf();
		Player p = event.getPlayer();
		if (getConfig().getString("Users." + p.getName() + ".isBanned") != null) {
			// No timer means a permanent ban, so the stored reason is shown as is.
			if (getConfig().getString("Users." + p.getName() + ".isBannedTimer") == null) {
				p.kickPlayer(getConfig().getString("Users." + p.getName() + ".isBannedReason"));
			} else {
				// Converts the remaining seconds for the kick text in the same way as
				// playerMoveEvent; for example 630 gives 10 minutes 30 seconds.
				int seconds = getConfig().getInt("Users." + p.getName() + ".isBannedTimer");
				int minutes = seconds / 60;
				int hours = minutes / 60;
				String hoursDisplay = "";
				String minutesDisplay = "";
				String secondsDisplay = "";
				seconds = seconds - (minutes * 60) - (hours * 60 * 60);
				minutes -= (hours * 60);
				if (hours > 1)
					hoursDisplay = " " + hours + " hours";
				else if (hours > 0)
					hoursDisplay = " " + hours + " hour";
				if (minutes > 1)
					minutesDisplay = " " + minutes + " minutes";
				else if (minutes > 0)
					minutesDisplay = " " + minutes + " minute";
				if (seconds > 1)
					secondsDisplay = " " + seconds + " seconds";
				else if (seconds > 0)
					secondsDisplay = " " + seconds + " second";
				p.kickPlayer(getConfig().getString("Users." + p.getName() + ".isBannedReason") + " TIME LEFT:"
						+ hoursDisplay + minutesDisplay + secondsDisplay);
			}
			// Empty join message so the refused join is not announced.
			event.setJoinMessage("");
		} else {
			// The attachment is created before setPermissions runs at the end, which looks it up
			// by UUID.
			permAttachments.put(p.getUniqueId(), p.addAttachment(this));
			if (getConfig().getBoolean("Users." + p.getName() + ".isFlying"))
				p.setAllowFlight(true);
			else
				p.setAllowFlight(false);
			// Only missing entries are filled, so values changed by /zsetpermission or /zop
			// persist across joins; operators get true for each missing entry.
			for (int i = 0; i < perms.size(); i++) {
				if (getConfig().getString("Users." + p.getName() + ".Permissions." + pluginName + "."
						+ perms.get(i).perm) == null) {
					if (p.isOp()) {
						getConfig().set("Users." + p.getName() + ".Permissions." + pluginName + "." + perms.get(i).perm,
								true);
					} else
						getConfig().set("Users." + p.getName() + ".Permissions." + pluginName + "." + perms.get(i).perm,
								perms.get(i).value);
				}
			}
			// Restores a name set by /zsetname.
			if (getConfig().getString("Users." + p.getName() + ".Name") != null) {
				p.setDisplayName(getConfig().getString("Users." + p.getName() + ".Name"));
			}
			// Appends the name only if absent, so every player who joins unbanned appears once;
			// ban, region and user-wide loops rely on this list.
			if (!getConfig().getStringList("UserList").contains(p.getName())) {
				List<String> userList = getConfig().getStringList("UserList");
				userList.add(p.getName());
				getConfig().set("UserList", userList);
			}
			// If any region lacks an edit flag for this player, all of their region flags are
			// rebuilt, not just the missing ones.
			if (getConfig().getString("Regions.RegionCount") != null) {
				boolean needsResetting = false;
				for (int i = 1; i <= getConfig().getInt("Regions.RegionCount"); i++) {
					if (getConfig().getString("Users." + p.getName() + ".Regions.EditRegion_" + i) == null) {
						needsResetting = true;
					}
				}
				if (needsResetting) {
					// Clears flags for indexes 1 to 100, which covers regions 1 to 100.
					for (int k = 1; k <= 100; k++) {
						if (getConfig().getString("Users." + p.getName() + ".Regions.EditRegion_" + k) != null) {
							getConfig().set("Users." + p.getName() + ".Regions.EditRegion_" + k, null);
						}
					}
					// Refills every current region: operators get true, others the region's
					// defaultEdit, so any earlier per-user grant for this player is replaced.
					for (int k = 1; k <= getConfig().getInt("Regions.RegionCount"); k++) {
						if (p.isOp()) {
							getConfig().set("Users." + p.getName() + ".Regions.EditRegion_" + k, true);
						} else {
							getConfig().set("Users." + p.getName() + ".Regions.EditRegion_" + k,
									getConfig().getBoolean("Regions.Region_" + k + ".defaultEdit"));
						}
					}
				}
			}
			// Writes the default permission set if the player has none yet, then copies each
			// registry permission onto the attachment.
			setPermissions(p);
			event.setJoinMessage(baseG + p.getName() + " has joined the server.");
		}
		reloadConf();
	}

	/**
	 * Replaces normal chat: unmuted messages are rebroadcast in a custom format with colour codes
	 * expanded, muted players get a notice, and the original event is cancelled in every case.
	 */
	@EventHandler
	public void chatEvent(AsyncPlayerChatEvent event) {
		boolean canTalk = true;
		// A player can talk unless an isMuted entry exists and is true.
		if (getConfig().getString("Users." + event.getPlayer().getName() + ".isMuted") != null) {
			if (getConfig().getBoolean("Users." + event.getPlayer().getName() + ".isMuted")) {
				canTalk = false;
			}
		}
		if (canTalk) {
			// '-' in chat becomes the colour code marker
			String m = event.getMessage();
			String newM = "";
			// Example: "-chi" becomes "§chi", so the text after the marker takes that colour.
			for (int i = 0; i < m.length(); i++) {
				if (m.charAt(i) == '-')
					newM += "§";
				else
					newM += m.charAt(i);
			}
			// The line shows the display name in brackets followed by the converted message; this
			// broadcast replaces the default chat line.
			getServer().broadcastMessage("§1[§r" + event.getPlayer().getDisplayName() + "§1]§7 " + newM);
		} else {
			Player p = event.getPlayer();
			// A timed mute also shows the time left, split as in the other handlers but with unit
			// words always plural; 125 seconds gives " 2 minutes, 5 seconds,".
			if (getConfig().getString("Users." + event.getPlayer().getName() + ".isMutedTimer") != null) {
				int seconds = getConfig().getInt("Users." + p.getName() + ".isMutedTimer");
				int minutes = seconds / 60;
				int hours = minutes / 60;
				String hoursDisplay = "";
				String minutesDisplay = "";
				String secondsDisplay = "";
				seconds = seconds - (minutes * 60) - (hours * 60 * 60);
				minutes -= (hours * 60);
				if (hours > 0)
					hoursDisplay = " " + hours + " hours";
				if (minutes > 0)
					minutesDisplay = " " + minutes + " minutes,";
				if (seconds > 0)
					secondsDisplay = " " + seconds + " seconds,";
				p.sendMessage(baseR + "You can not speak because you are muted. The time left on your mute is" + hoursDisplay
						+ minutesDisplay + secondsDisplay + ".");
			} else {
				p.sendMessage(baseR + "You can not speak because you are muted.");
			}
		}
		// Cancelled unconditionally, because unmuted messages were already rebroadcast above and
		// muted ones must not appear.
		event.setCancelled(true);
	}

	/**
	 * Sends a fixed message on every respawn and moves the respawn point to the player's saved
	 * home when one exists.
	 */
	@EventHandler
	public void playerRespawnEvent(PlayerRespawnEvent event) {
		reloadConf();
		Player p = event.getPlayer();
		p.sendMessage(baseG
				+ "You have been reconstructed courtesy of Dahl's digistruct system. Whatever killed you, go kick it's ass! (Unless it's us)");
		// getDouble returns 0 for a missing key, so the location is only used after the presence
		// check below.
		double x = getConfig().getDouble("Users." + p.getName() + ".Home.x");
		double y = getConfig().getDouble("Users." + p.getName() + ".Home.y");
		double z = getConfig().getDouble("Users." + p.getName() + ".Home.z");
		Location loc = new Location(event.getPlayer().getWorld(), x, y, z);
		// Without a home the server's own respawn location is left unchanged.
		if (getConfig().getString("Users." + p.getName() + ".Home.x") != null)
			event.setRespawnLocation(loc);
	}

	/**
	 * Cancels weather changes whenever Settings.Weather is true; a missing setting is created as
	 * true, so storms are disabled by default.
	 */
	@EventHandler
	public void weatherChangeEvent(WeatherChangeEvent event) {
		reloadConf();
		if (getConfig().getString("Settings.Weather") == null) {
			getConfig().set("Settings.Weather", true);
		}
		event.setCancelled(getConfig().getBoolean("Settings.Weather"));
		reloadConf();
	}

	/**
	 * Drops the departing player's attachment entry and announces the departure.
	 */
	@EventHandler
	public void playerExitEvent(PlayerQuitEvent event) {
		Player p = event.getPlayer();
		permAttachments.remove(p.getUniqueId());
		event.setQuitMessage(baseG + p.getName() + " has left the server.");
	}

	/**
	 * Schedules a task on the main server thread with a 20-tick delay and period, which is once a
	 * second at the normal tick rate; each run decrements timers in seconds.
	 */
	public void timer() {
		// Counts down mute, loopkill and ban timers once a second
		getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			@Override
			public void run() {
				// Mute and loopkill timers are counted only for online players, so they pause
				// while a player is away.
				for (Player p : getServer().getOnlinePlayers()) {
					String locMute = "Users." + p.getName() + ".isMutedTimer";
					String locKill = "Users." + p.getName() + ".isLoopKilled";
					if (getConfig().getString(locMute) != null) {
						// Decrements and then tests; a timer set to 125 clears its entries on the
						// run that brings it to 0.
						getConfig().set(locMute, getConfig().getInt(locMute) - 1);
						if (getConfig().getInt(locMute) <= 0) {
							getConfig().set(locMute, null);
							getConfig().set("Users." + p.getName() + ".isMuted", null);
						}
						// Each change is saved and reloaded immediately, so the next read in this
						// loop sees the value on disk.
						reloadConf();
					}
					// locKill + "Timer" forms the isLoopKilledTimer key; count-mode loopkills have
					// no timer and are ended by playerMoveEvent instead.
					if (getConfig().getString(locKill + "Timer") != null) {
						getConfig().set(locKill + "Timer", getConfig().getInt(locKill + "Timer") - 1);
						if (getConfig().getInt(locKill + "Timer") <= 0) {
							getConfig().set(locKill, null);
							getConfig().set(locKill + "Timer", null);
							getConfig().set(locKill + "Source", null);
							getConfig().set(locKill + "Amount", null);
						}
						reloadConf();
					}
				}
				// Ban timers are counted for every offline player the server knows, so a temporary
				// ban runs out while the player is away.
				for (OfflinePlayer p : getServer().getOfflinePlayers()) {
					String locBan = "Users." + p.getName() + ".isBanned";
					if (getConfig().getString(locBan + "Timer") != null) {
						getConfig().set(locBan + "Timer", getConfig().getInt(locBan + "Timer") - 1);
						// At zero all four ban entries are removed, so the next join is allowed.
						if (getConfig().getInt(locBan + "Timer") <= 0) {
							getConfig().set(locBan + "Timer", null);
							getConfig().set(locBan, null);
							getConfig().set(locBan + "Source", null);
							getConfig().set(locBan + "Reason", null);
						}
						reloadConf();
					}
				}
			}
		}, 20L, 20L);
	}

	/**
	 * Writes the default permission set when the player has none yet, then pushes every registry
	 * permission from the config onto the player's attachment as <pluginName>.<perm>.
	 */
	private void setPermissions(Player p) {
		// The zadd entry serves as the marker for an initialised permission set; if it is missing,
		// every entry is rewritten, operators receiving all true and others the defaults.
		if (getConfig().getString("Users." + p.getName() + ".Permissions." + pluginName + ".zadd") == null) {
			if (!p.isOp())
				setPerms(perms, false, p);
			else
				setPerms(perms, true, p);
		}
		for (int i = 0; i < perms.size(); i++) {
			// Requires an attachment created in playerJoinEvent for this player's UUID.
			PermissionAttachment attachment = permAttachments.get(p.getUniqueId());
			// A missing config entry reads as false, so any registry permission not yet written is
			// denied.
			attachment.setPermission(pluginName + "." + perms.get(i).perm,
					getConfig().getBoolean("Users." + p.getName() + ".Permissions." + pluginName + "." + perms.get(i).perm));
		}
	}

	/**
	 * Overwrites every registry permission in the config: operators receive true for all, others
	 * each entry's default value. Values that were customised are replaced.
	 */
	private void setPerms(ArrayList<PermissionWrapper> perms, boolean isOp, Player p) {
		if (!isOp) {
			for (int i = 0; i < perms.size(); i++) {
				getConfig().set("Users." + p.getName() + ".Permissions." + pluginName + "." + perms.get(i).perm,
						perms.get(i).value);
			}
		} else {
			for (int i = 0; i < perms.size(); i++) {
				getConfig().set("Users." + p.getName() + ".Permissions." + pluginName + "." + perms.get(i).perm, true);
			}
		}
	}

	/**
	 * Moves money between two players after creating any missing accounts; it rejects zero or
	 * negative amounts and amounts above the sender's balance.
	 */
	private void payMoney(Player sender, Player p, int amount) {
		checkHasAccount(sender);
		checkHasAccount(p);
		if (p.getName() != sender.getName()) {
			if (amount <= 0) {
				sender.sendMessage(baseR + "Please enter a positive number!");
			} else if (getMoney(sender) >= amount) {
				// The sender is debited before the recipient is credited, and both are persisted
				// before the confirmations report the new balances.
				removeMoney(sender, amount);
				addMoney(p, amount);
				sender.sendMessage(baseG + "You have payed " + p.getName() + " " + amount + " " + moneyName + ".");
				tellMoney(sender);
				p.sendMessage(baseG + sender.getName() + " has sent you " + amount + " " + moneyName + ".");
				tellMoney(p);
			} else {
				// The refusal shows both the requested amount and the current balance.
				sender.sendMessage(baseR + "You do not have enough money to send! You are trying to send " + amount
						+ " when you have " + getMoney(sender) + ".");
			}
		} else {
			sender.sendMessage(baseR + "You can not pay yourself!");
		}
	}

	/**
	 * Sends a player their current balance with the currency label.
	 */
	private void tellMoney(Player p) {
		p.sendMessage(baseG + "You currently have " + getMoney(p) + " " + moneyName + " in your account.");
	}

	/**
	 * Reads the balance, adds the amount and persists; the amount is not range-checked, so a
	 * negative amount lowers the balance.
	 */
	private void addMoney(Player p, int amount) {
		checkHasAccount(p);
		int money = getMoney(p);
		getConfig().set("Users." + p.getName() + ".Money", money + amount);
		reloadConf();
	}

	/**
	 * Subtracts, then raises a negative result to zero, for example a balance of 50 minus 80 gives
	 * -30, which is stored as 0.
	 */
	private void removeMoney(Player p, int amount) {
		checkHasAccount(p);
		int money = getMoney(p);
		getConfig().set("Users." + p.getName() + ".Money", money - amount);
		if (getMoney(p) < 0) {
			setMoney(p, 0);
		}
		reloadConf();
	}

	/**
	 * Stores the amount exactly as given after making sure the account exists.
	 */
	private void setMoney(Player p, int amount) {
		checkHasAccount(p);
		getConfig().set("Users." + p.getName() + ".Money", amount);
		reloadConf();
	}

	/**
	 * Creates the account with the default balance if needed, then saves and reloads before
	 * reading, so the value returned is the one on disk.
	 */
	private int getMoney(Player p) {
		checkHasAccount(p);
		reloadConf();
		return getConfig().getInt("Users." + p.getName() + ".Money");
	}

	/**
	 * Records the player's current block coordinates for /zback; teleport commands call this just
	 * before moving a player.
	 */
	private void setPrevLocation(Player p) {
		Location loc = p.getLocation();
		getConfig().set("Users." + p.getName() + ".PrevLoc.x", loc.getBlockX());
		getConfig().set("Users." + p.getName() + ".PrevLoc.y", loc.getBlockY());
		getConfig().set("Users." + p.getName() + ".PrevLoc.z", loc.getBlockZ());
	}

	/**
	 * Returns the stored x, y and z as an int array; when nothing is stored it records the current
	 * block first, so the result is never empty.
	 */
	private int[] getPrevLocation(Player p) {
		if (getConfig().getString("Users." + p.getName() + ".PrevLoc.x") == null) {
			setPrevLocation(p);
		}
		return new int[] { getConfig().getInt("Users." + p.getName() + ".PrevLoc.x"),
				getConfig().getInt("Users." + p.getName() + ".PrevLoc.y"),
				getConfig().getInt("Users." + p.getName() + ".PrevLoc.z") };
	}

	/**
	 * Creates an account with defaultMoney when the Money entry is missing; an existing balance,
	 * including 0, is left unchanged.
	 */
	public void checkHasAccount(Player p) {
		if (getConfig().getString("Users." + p.getName() + ".Money") == null) {
			getConfig().set("Users." + p.getName() + ".Money", defaultMoney);
		}
	}

	/**
	 * Writes the in-memory configuration to disk and then re-reads it, so every change made so far
	 * persists immediately.
	 */
	public void reloadConf() {
		saveConfig();
		reloadConfig();
	}

	/**
	 * The economy switch is read from the config on each call, so toggling it takes effect at
	 * once.
	 */
	private boolean isEcoActive() {
		return getConfig().getBoolean("Settings.Economy");
	}

	@Override
	public void onDisable() {
		getServer().broadcastMessage(baseR + "Disabled!");
	}

	@Override
	public void onEnable() {
		// Registers this instance as the listener so its event handlers receive events.
		getServer().getPluginManager().registerEvents(this, this);
		getServer().broadcastMessage(baseG + "Enabled!");
		// Lets values from the bundled default config fill keys missing from the saved file when
		// the config is saved.
		getConfig().options().copyDefaults(true);
		reloadConf();
		// Rebuilds the registry from scratch on each enable: 25 fixed entries with their
		// non-operator defaults, then one entry per existing region.
		perms = new ArrayList<PermissionWrapper>();
		// The "*" entry is the flag the block handlers check to bypass region protection.
		perms.add(new PermissionWrapper("*", false));
		perms.add(new PermissionWrapper("zadd", false));
		perms.add(new PermissionWrapper("zpay", true));
		perms.add(new PermissionWrapper("ztake", false));
		perms.add(new PermissionWrapper("zcheck", true));
		perms.add(new PermissionWrapper("zaccount", true));
		perms.add(new PermissionWrapper("zset", false));
		perms.add(new PermissionWrapper("zversion", true));
		perms.add(new PermissionWrapper("zgather", false));
		perms.add(new PermissionWrapper("zback", true));
		perms.add(new PermissionWrapper("ztp", false));
		perms.add(new PermissionWrapper("zheal", false));
		perms.add(new PermissionWrapper("zhurt", false));
		perms.add(new PermissionWrapper("zenablestorm", false));
		perms.add(new PermissionWrapper("zdisablestorm", false));
		perms.add(new PermissionWrapper("zviewinv", false));
		perms.add(new PermissionWrapper("zmakehome", true));
		perms.add(new PermissionWrapper("zhome", true));
		perms.add(new PermissionWrapper("zfly", false));
		perms.add(new PermissionWrapper("zgm", false));
		perms.add(new PermissionWrapper("zsetpermission", false));
		perms.add(new PermissionWrapper("zop", false));
		perms.add(new PermissionWrapper("zsetname", true));
		perms.add(new PermissionWrapper("zsetname_others", false));
		perms.add(new PermissionWrapper("zsetcurrencyname", false));
		// Region entries are named Regions.EditRegion_<i> and default to the region's defaultEdit;
		// deleting a region removes the entry for the old last index.
		if (getConfig().getString("Regions.RegionCount") != null) {
			for (int i = 1; i <= getConfig().getInt("Regions.RegionCount"); i++) {
				perms.add(new PermissionWrapper("Regions.EditRegion_" + i,
						getConfig().getBoolean("Regions.Region_" + i + ".defaultEdit")));
			}
		}
		// Default currency label when none is configured.
		if (getConfig().getString("Settings.MoneyName") == null) {
			getConfig().set("Settings.MoneyName", "Currency");
		}
		// The economy is enabled by default when the setting is missing.
		if (getConfig().getString("Settings.Economy") == null) {
			getConfig().set("Settings.Economy", true);
		}
		// Loads the label after the default has been set, so it is never read as a missing value
		// here.
		moneyName = getConfig().getString("Settings.MoneyName");
		reloadConf();
		// Started last, after the config defaults are in place, since the task reads the timers
		// from the config.
		timer();
	}
}
