/*
 * Builds a chest inventory with one icon per calendar day from the player's cached streak status,
 * and listens for clicks in it. Each inventory is owned by a private Menu holder, which is how the
 * click handler tells these menus apart from all others. A click on the slot of today's cycle day
 * asks the reward service to claim; on success a sound plays and open rebuilds the menu so the
 * icons show the new state.
 */
package link.systemlukas.streakrewards.gui;

import java.util.ArrayList;
import java.util.Locale;
import java.util.function.Supplier;

import link.systemlukas.streakrewards.logic.StreakStatus;
import link.systemlukas.streakrewards.service.ClaimOutcome;
import link.systemlukas.streakrewards.service.RewardGranter;
import link.systemlukas.streakrewards.service.RewardService;
import link.systemlukas.streakrewards.service.Runtime;
import link.systemlukas.streakrewards.util.Messages;
import link.systemlukas.streakrewards.util.Sounds;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * The reward calendar: one slot per calendar day, shown as claimed, claimable
 * or locked. A click on today's day claims it; no click moves an item.
 */
public final class MenuManager implements Listener {

    /** Marks an inventory as one of these menus. */
    private static final class Menu implements InventoryHolder {

        /**
         * Set right after createInventory, which needs the holder first; getInventory returns null
         * until then.
         */
        private Inventory inventory;

        @Override
        public @NotNull Inventory getInventory() {
            return inventory;
        }
    }

    private final Supplier<Runtime> runtime;
    private final RewardService service;
    private final RewardGranter granter;

    public MenuManager(Supplier<Runtime> runtime, RewardService service, RewardGranter granter) {
        this.runtime = runtime;
        this.service = service;
        this.granter = granter;
    }

    /** Shows the calendar; a player whose data is not loaded gets the no-data message instead. */
    public void open(Player player) {
        Runtime rt = runtime.get();
        StreakStatus status = service.status(player.getUniqueId()).orElse(null);
        if (status == null) {
            player.sendMessage(rt.messages().chat("claim.no-data"));
            return;
        }
        // Capped at 54 days, the size of the largest chest, so later days get no slot; rows round
        // up, for example 10 days give (10 + 8) / 9 * 9 = 18 slots.
        int days = Math.min(54, rt.calculator().calendarDays());
        var menu = new Menu();
        menu.inventory = Bukkit.createInventory(menu, (days + 8) / 9 * 9, rt.messages().plain("menu.title"));
        for (int day = 1; day <= days; day++) {
            // Day n sits in slot n - 1; onClick relies on this when it compares the raw slot with
            // today's day.
            menu.inventory.setItem(day - 1, icon(rt, day, status));
        }
        player.openInventory(menu.inventory);
    }

    private ItemStack icon(Runtime rt, int day, StreakStatus status) {
        var gui = rt.settings().gui();
        var msg = rt.messages();
        // Days up to the number claimed this cycle show as claimed; today's day is claimable only
        // while a claim is open; every other day is locked.
        String state = day <= status.claimedInCycle() ? "claimed"
                : status.canClaim() && day == status.day() ? "claimable" : "locked";
        String material = switch (state) {
            case "claimed" -> gui.claimedMaterial();
            case "claimable" -> gui.claimableMaterial();
            default -> gui.lockedMaterial();
        };
        var reward = rt.settings().calendar().rewards().get(day);
        var lore = new ArrayList<Component>();
        // One lore line per item, with the material name lower-cased and underscores turned into
        // spaces, so GOLDEN_APPLE reads golden apple.
        for (var item : reward.items()) {
            lore.add(msg.plain("menu.reward-item", Messages.text("amount", item.amount()),
                    Messages.text("item", item.material().toLowerCase(Locale.ROOT).replace('_', ' '))));
        }
        // Money, xp and level lines appear only for positive amounts, so a zero adds no line.
        if (reward.money() > 0) {
            lore.add(msg.plain("menu.reward-money", Messages.text("money", granter.formatMoney(reward.money()))));
        }
        if (reward.xp() > 0) {
            lore.add(msg.plain("menu.reward-xp", Messages.text("xp", reward.xp())));
        }
        if (reward.xpLevels() > 0) {
            lore.add(msg.plain("menu.reward-levels", Messages.text("levels", reward.xpLevels())));
        }
        // The state's own lines, from menu.claimed, menu.claimable or menu.locked, close the lore.
        lore.addAll(msg.plainList("menu." + state));

        // valueOf needs the exact enum name, so a material name from the config that is not a
        // constant throws here.
        var stack = new ItemStack(Material.valueOf(material), 1);
        var meta = stack.getItemMeta();
        meta.displayName(msg.plain("menu.day", Messages.text("day", day)));
        meta.lore(lore);
        stack.setItemMeta(meta);
        return stack;
    }

    /** Cancels every click in these menus; a click on today's day claims it. */
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Only clicks by a player in these menus are handled; other inventories keep their normal
        // behavior.
        if (!(event.getInventory().getHolder() instanceof Menu) || !(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // Cancelled before any further check, so no click in the menu moves an item, even when the
        // player's data is missing or the slot is not today's.
        event.setCancelled(true);
        var status = service.status(player.getUniqueId());
        // The raw slot must equal today's day minus one; on day 3 only raw slot 2 claims.
        if (status.isEmpty() || event.getRawSlot() != status.get().day() - 1) {
            return;
        }
        // The service performs the claim and hands back the outcome; the status above only picked
        // the slot.
        service.claim(player, outcome -> {
            Runtime rt = runtime.get();
            // The outcome type names the message key, lower-cased with underscores turned into
            // hyphens, so SUCCESS reads claim.success.
            String key = outcome.type().name().toLowerCase(Locale.ROOT).replace('_', '-');
            // The streak shown is 0 when the outcome carries no data.
            player.sendMessage(rt.messages().chat("claim." + key, Messages.text("day", outcome.day()),
                    Messages.text("streak", outcome.data() == null ? 0 : outcome.data().streak())));
            if (outcome.type() == ClaimOutcome.Type.SUCCESS) {
                Sounds.play(player, rt.settings().gui().claimSound(), 1f, 1f);
                // Reopening builds a fresh menu from the updated status in place of the open one.
                open(player);
            }
        });
    }
}
