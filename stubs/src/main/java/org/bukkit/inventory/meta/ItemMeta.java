// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component name) {
        this.displayName = name;
    }

    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void lore(List<Component> lines) {
        this.lore = lines == null ? null : new ArrayList<>(lines);
    }

    public boolean isEmpty() {
        return displayName == null && lore == null;
    }

    /** The map YamlConfiguration writes: the name and lore as MiniMessage text. */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("==", "ItemMeta");
        if (displayName != null) {
            map.put("display-name", MiniMessage.miniMessage().serialize(displayName));
        }
        if (lore != null) {
            map.put("lore", lore.stream().map(MiniMessage.miniMessage()::serialize).toList());
        }
        return map;
    }

    /**
     * Always rebuilds a plain ItemMeta holding name and lore only, whereas Bukkit restores the
     * item's own typed meta with all its fields.
     */
    public static ItemMeta deserialize(Map<?, ?> map) {
        ItemMeta meta = new ItemMeta();
        if (map.get("display-name") instanceof String name) {
            meta.displayName(MiniMessage.miniMessage().deserialize(name));
        }
        if (map.get("lore") instanceof List<?> lines) {
            meta.lore(lines.stream().map(line -> MiniMessage.miniMessage().deserialize(String.valueOf(line))).toList());
        }
        return meta;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore(lore);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && m.getClass() == getClass() && Objects.equals(m.displayName, displayName)
                && Objects.equals(m.lore, lore);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore);
    }

    @Override
    public String toString() {
        PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
        StringBuilder text = new StringBuilder(displayName == null ? "" : "\"" + plain.serialize(displayName) + "\"");
        if (lore != null) {
            lore.forEach(line -> text.append(text.length() == 0 ? "| " : " | ").append(plain.serialize(line)));
        }
        return text.toString();
    }
}
