/*
 * Builds a written book of fixed admin help pages and puts it into a player's inventory, dropping
 * it at their feet if it does not fit. All page text, including the limits, costs and config
 * defaults it lists, is literal in the code and does not read the loaded configuration. Only the
 * closing chat message takes a colour from the config manager.
 */
package com.norrivex.essentials.util;

import com.norrivex.essentials.IdleEssentials;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

/**
 * Holds only the plugin reference, and each call builds a fresh book, so nothing is shared between
 * players.
 */
public class GuideBook {
    
    private final IdleEssentials plugin;
    
    public GuideBook(IdleEssentials plugin) {
        this.plugin = plugin;
    }
    
    public void giveGuideBook(Player player) {
        ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
        // The cast relies on a WRITTEN_BOOK stack having BookMeta. The changes made to it take
        // effect only once setItemMeta writes them back.
        BookMeta meta = (BookMeta) book.getItemMeta();
        
        // Italic is turned off because custom item names show in italics by default. The §
        // formatting codes stay inside the plain text.
        meta.displayName(Component.text("§6§lIdleEssentials §r§eAdmin Guide")
            .decoration(TextDecoration.ITALIC, false));
        meta.setAuthor("IdleEssentials");
        meta.setTitle("IdleEssentials Admin Guide");
        
        // Each entry becomes one page in list order, and lines are broken by hand with \n so they
        // fit a page.
        List<Component> pages = new ArrayList<>();
        
        // Cover page, which lists the bundled features and points to /idletpa for help.
        pages.add(Component.text("\u00a78\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n§6§l  IdleEssentials\n§e   Admin Guide\n\u00a78\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n\n§7Version: §f3.0.0\n§7Author: §fNova_Dev\n\n§aAll-in-One Plugin:\n§7• TPA System\n§7• Homes & Warps\n§7• Economy\n§7• Auction House\n§7• Physical Shops\n\n§eUse /idletpa for help"));
        
        pages.add(Component.text("§6§lQuick Start Guide\n\n§81. §fInstallation:\n§7Place JAR in plugins/\nRestart server\n\n§82. §fPermissions:\n§7idleessentials.use\n§7idleessentials.admin\n\n§83. §fConfig Location:\n§7plugins/IdleEssentials/\nconfig.yml\n\n§84. §fData Files:\n§7economy.yml, homes.yml\nwarps.yml, auctionhouse.yml"));
        
        pages.add(Component.text("§3§lTPA Commands\n\n§7/tpa <player>\n§fRequest teleport\n\n§7/tpahere <player>\n§fRequest to you\n\n§7/tpaccept [player]\n§fAccept request\n\n§7/tpdeny [player]\n§fDeny request\n\n§7/tpcancel\n§fCancel your request\n\n§7/tpatoggle\n§fToggle requests"));
        
        pages.add(Component.text("§b§lHome Commands\n\n§7/sethome [name]\n§fSet home location\n§8Default: 'home'\n\n§7/home [name]\n§fTeleport to home\n\n§7/delhome <name>\n§fDelete home\n\n§eNote:\n§7Players start with 1\nfree home. Buy more\nin /shop\n\n§7Max homes: §f10"));
        
        pages.add(Component.text("§9§lWarp Commands\n\n§7/setwarp <name>\n§fCreate public warp\n\n§7/warp [name]\n§fList or teleport\n\n§7/delwarp <name>\n§fDelete warp\n\n§eNote:\n§7Warps are GLOBAL\nAll players can use\nany warp!\n\n§7Players start: §f0\n§7Max warps: §f5"));
        
        // The prices and scaling shown here are written out by hand, not computed from the shop
        // settings.
        pages.add(Component.text("§a§lEconomy & Shop\n\n§7/shop\n§fBuy home/warp slots\n\n§7Cost Scaling:\n§f2nd: §a2000§f → 10k\n§f3rd: §a10k§f → 50k\n§f4th: §a50k§f → 250k\n\n§7Warp cost: §f20x homes\n§7Base: §a40,000\n\n§7Starting balance: §f0\n§7Currency: §f$"));
        
        pages.add(Component.text("§d§lAuction House\n\n§7/ah\n§fBrowse listings\n\n§7/ah sell <price>\n§fSell held item\n\n§7/ah cancel\n§fCancel listings\n\n§eLimits:\n§7Max slots: §f3\n§7Cooldown: §f1 hour\n§7Tax: §f5%\n§7Expiry: §f48 hours\n\n§7Requires item in hand!"));
        
        pages.add(Component.text("§6§lPhysical Shops\n\n§eBuild Structure:\n\n§8[ ] §fItem Frame\n§8[ ] §fGlass Block\n§8[ ] §fChest\n\n§eSetup:\n§71. Build multiblock\n§72. Shift-click chest\n§73. Set price\n\n§eBuying:\n§7Click item frame\nto purchase!\n\n§7Auto stock from chest"));
        
        pages.add(Component.text("§c§lSafety System\n\n§eChecks before TP:\n§7• Fall/Void danger\n§7• Fire/Lava nearby\n§7• Hostile mobs\n§7• Suffocation risk\n§7• Deep water\n§7• Contact damage\n§7• Explosion risks\n\n§e/tpalock\n§fLock safe location\nSkips safety checks\nExpires in 5 min"));
        
        pages.add(Component.text("§e§lPermission List\n\n§7idleessentials.use\n§7idleessentials.admin\n§7idleessentials.reload\n\n§3TPA:\n§7.tpa .tpahere .accept\n§7.deny .toggle .cancel\n§7.lock .bypass.cooldown\n\n§bHomes:\n§7.home.use .sethome\n§7.delete .bypassdelay\n\n§9Warps:\n§7.warp.use .setwarp\n§7.delwarp .bypassdelay"));
        
        // The default values are fixed text, so editing config.yml does not change this page.
        pages.add(Component.text("§5§lConfiguration\n\n§etimeout: §730\n§ecooldown: §710\n§eteleport-delay: §73\n\n§ehomes.default-limit: §71\n§ehomes.teleport-delay: §7true\n\n§ewarps.default-limit: §70\n§eauction-house.max-slots: §73\n\n§eshop.base-home-cost: §72000\n§eshop.base-warp-cost: §740000\n\n§esafety.enabled: §7true"));
        
        pages.add(Component.text("§a§lAdmin Tips\n\n§eCommands:\n§7/idletpa reload\n§7/idletpa settings\n§7/idletpa safety\n§7/idletpa guidebook\n\n§eData Files:\n§7All in plugins/\nIdleEssentials/\n\n§eBackup:\n§7Copy .yml files\nbefore updates!\n\n§6Good luck! §e✦"));
        
        // meta.pages sets the whole page list at once, and setItemMeta has to follow because the
        // meta was changed on a copy.
        meta.pages(pages);
        book.setItemMeta(meta);
        
        // If the inventory is full, the leftover book is dropped at the player's feet.
        player.getInventory().addItem(book).values().forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
        // Sent even when the book was dropped on the ground instead of stored.
        player.sendMessage(plugin.format(
            plugin.getConfigManager().getSuccessColor() + "✔ Admin guidebook added to your inventory!"));
    }
}
