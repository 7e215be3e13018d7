/*
 * Stand-in for the Paper server, the host (stubs/): enables the plugin.yml main class, runs tasks on one
 * server thread (a tick is 50 ms) and takes console lines until "stop" or the end of input. It is the console
 * sender and Vault's economy (a balance per player), and reports Vault and PlaceholderAPI as enabled.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.IntStream;

import io.papermc.paper.plugin.configuration.PluginMeta;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public final class Server implements CommandSender, Economy {

    private final Path root;
    private final PrintStream out;
    private final ScheduledThreadPoolExecutor thread = new ScheduledThreadPoolExecutor(1);
    final PluginManager pluginManager = new PluginManager();
    final ServicesManager servicesManager = new ServicesManager();
    final GlobalRegionScheduler globalScheduler = (plugin, task) -> {
        ScheduledTask handle = new ScheduledTask() { };
        schedule(() -> task.accept(handle), 0);
        return handle;
    };
    private final World world = new World();
    /** Every player seen, online or not, by lower-case name. */
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();
    private JavaPlugin plugin;

    /** A server whose plug-ins keep their data below {@code root}; all it prints goes to {@code out}. */
    public Server(Path root, PrintStream out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
        servicesManager.register(Economy.class, this);
    }

    /** Starts a server in the current folder and feeds it the lines of standard input. */
    public static void main(String[] args) throws Exception {
        var server = new Server(Path.of(""), System.out);
        server.start();
        var in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.console(line);
        }
        server.stop();
    }

    public static String plain(Component text) {
        return PlainTextComponentSerializer.plainText().serialize(text);
    }

    /** Loads the plug-in named in plugin.yml and enables it on the server thread. */
    public void start() throws Exception {
        Map<?, ?> yml = new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) yml.get("name");
        plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        map(yml.get("commands")).forEach((label, spec) -> commands.put((String) label,
                new Command(plugin, (String) map(spec).get("permission"))));
        map(yml.get("permissions")).forEach((node, spec) -> {
            if (Boolean.TRUE.equals(map(spec).get("default"))) {
                defaultPermissions.add((String) node);
            }
        });
        plugin.init(new PluginMeta(name, String.valueOf(yml.get("version"))),
                root.resolve("plugins").resolve(name).toFile(), commands);
        var log = Logger.getLogger(name);
        Arrays.stream(log.getHandlers()).forEach(log::removeHandler);
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                print("[" + r.getLevel() + "] [" + r.getLoggerName() + "] " + r.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        pluginManager.enablePlugin("Vault", () -> { });
        pluginManager.enablePlugin("PlaceholderAPI", () -> { });
        onServer(() -> pluginManager.enablePlugin(name, plugin::onEnable));
        print("Done. Console lines: join, quit, op, perm, as, click, show, papi, a command, or stop.");
    }

    private static Map<?, ?> map(Object value) {
        return value instanceof Map<?, ?> m ? m : Map.of();
    }

    /** Runs one console line, then waits until the tasks it started (due within 5 seconds) have run. */
    public void console(String line) {
        String[] a = line.trim().split("\\s+", 3);
        try {
            switch (a[0]) {
                case "join" -> join(player(a[1]));
                case "quit" -> onServer(() -> quit(online(a[1])));
                case "op" -> player(a[1]).setOp(true);
                case "perm" -> player(a[1]).addPermission(a[2]);
                case "as" -> onServer(() -> dispatch(online(a[1]), a[2]));
                case "click" -> onServer(() -> click(online(a[1]), Integer.parseInt(a[2])));
                case "show" -> onServer(() -> show(player(a[1])));
                case "papi" -> onServer(() -> print(PlaceholderExpansion.setPlaceholders(player(a[1]), a[2])));
                default -> onServer(() -> dispatch(this, line));
            }
            do {
                Thread.sleep(100);
                onServer(() -> { });
            } while (thread.getQueue().stream().anyMatch(t -> ((Delayed) t).getDelay(TimeUnit.SECONDS) < 5));
        } catch (IndexOutOfBoundsException e) {
            print("Error: an argument is missing or out of range");
        } catch (Exception e) {
            print("Error: " + e.getMessage());
        }
    }

    /** Lets everyone leave, disables the plug-in and ends the server thread. */
    public void stop() throws Exception {
        onServer(() -> {
            players.values().stream().filter(Player::isOnline).forEach(this::quit);
            pluginManager.disablePlugin(plugin);
        });
        thread.shutdown();
        print("Server stopped");
    }

    private void onServer(Runnable task) throws Exception {
        try {
            thread.submit(task).get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception cause ? cause : e;
        }
    }

    /** Runs a task on the server thread after the given number of ticks. */
    public void schedule(Runnable task, long ticks) {
        thread.schedule(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, ticks * 50, TimeUnit.MILLISECONDS);
    }

    private Player player(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new Player(this, name));
    }

    private Player online(String name) {
        return Objects.requireNonNull(getPlayerExact(name), () -> name + " is not online");
    }

    /** Pre-login runs on the console's thread, off the server thread, as on a real server. */
    private void join(Player player) throws Exception {
        pluginManager.callEvent(new AsyncPlayerPreLoginEvent(player.getName(), player.getUniqueId()));
        onServer(() -> {
            player.setOnline(true);
            print(player.getName() + " joined the game");
            pluginManager.callEvent(new PlayerJoinEvent(player));
        });
    }

    private void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
        print(player.getName() + " left the game");
    }

    /** A click the plug-in does not cancel takes the item out of the menu. */
    private void click(Player player, int slot) {
        Inventory menu = Objects.requireNonNull(player.getOpenInventory(), player.getName() + " has no menu open");
        Objects.checkIndex(slot, menu.getSize());
        var event = new InventoryClickEvent(player, menu, slot);
        pluginManager.callEvent(event);
        ItemStack item = menu.getItem(slot);
        if (!event.isCancelled() && item != null) {
            menu.setItem(slot, null);
            player.getInventory().addItem(item);
        }
    }

    private void show(Player player) {
        print(player.getName() + (player.isOnline() ? "" : " (offline)"));
        Inventory menu = player.getOpenInventory();
        if (menu != null) {
            print("  menu '" + plain(menu.title()) + "'");
            IntStream.range(0, menu.getSize()).filter(i -> menu.getItem(i) != null)
                    .forEach(i -> print("    slot " + i + ": " + menu.getItem(i)));
        }
        Inventory inventory = player.getInventory();
        print("  inventory: " + IntStream.range(0, inventory.getSize())
                .mapToObj(inventory::getItem).filter(Objects::nonNull).toList());
        print("  exp: " + player.getTotalExperience() + " points, " + player.getLevel() + " levels; balance: "
                + format(balances.getOrDefault(player.getUniqueId(), 0.0)));
        print("  dropped at feet: " + world.droppedAt(player.getLocation()));
    }

    /** The server's own {@code say} and {@code give}, or a plug-in's command. */
    private boolean dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        String label = words[0].toLowerCase(Locale.ROOT);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if ((label.equals("say") || label.equals("give")) && !sender.hasPermission("minecraft.command." + label)) {
            sender.sendMessage(Component.text("You do not have permission to use /" + label));
            return false;
        }
        if (label.equals("say")) {
            broadcast(Component.text("[" + sender.getName() + "] " + String.join(" ", args)));
            return true;
        }
        if (label.equals("give")) {
            return give(sender, args);
        }
        if (!commands.containsKey(label)) {
            sender.sendMessage(Component.text("Unknown command: /" + label));
            return false;
        }
        return commands.get(label).execute(sender, label, args);
    }

    /** {@code give <player> <material> [amount]}: what does not fit drops at the player's feet. */
    private boolean give(CommandSender sender, String[] args) {
        Player target = args.length < 2 ? null : getPlayerExact(args[0]);
        Material material = args.length < 2 ? null : Material.matchMaterial(args[1]);
        if (target == null || material == null || !material.isItem()) {
            sender.sendMessage(Component.text("Usage: give <online player> <material> [amount]"));
            return false;
        }
        int amount = args.length > 2 ? Integer.parseInt(args[2]) : 1;
        target.getInventory().addItem(new ItemStack(material, amount)).values()
                .forEach(rest -> world.dropItemNaturally(target.getLocation(), rest));
        sender.sendMessage(Component.text("Gave " + amount + " " + material + " to " + target.getName()));
        return true;
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        print("[console] /" + commandLine);
        return dispatch(sender, commandLine);
    }

    /**
     * Only prints the message and counts online players; no player is sent it, unlike Paper, which
     * delivers a broadcast to each player.
     */
    public int broadcast(Component message) {
        print("[broadcast] " + plain(message));
        return (int) players.values().stream().filter(Player::isOnline).count();
    }

    public Player getPlayerExact(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        return player != null && player.isOnline() ? player : null;
    }

    public boolean isDefaultPermission(String node) {
        return defaultPermissions.contains(node);
    }

    public void print(String text) {
        out.println(text);
    }

    /**
     * The console sender is named Server here, while Paper's console sender is named CONSOLE.
     */
    @Override
    public String getName() {
        return "Server";
    }

    @Override
    public boolean hasPermission(String node) {
        return true;
    }

    @Override
    public void sendMessage(Component message) {
        print(plain(message));
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        balances.merge(player.getUniqueId(), amount, Double::sum);
        return new EconomyResponse(true);
    }

    @Override
    public String format(double amount) {
        return String.format(Locale.ROOT, "$%.2f", amount);
    }

    public World getWorld() {
        return world;
    }
}
