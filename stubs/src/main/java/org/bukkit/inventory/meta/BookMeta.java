// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * Equality and YAML saving ignore author, title and pages here; Bukkit compares and saves them.
 */
public class BookMeta extends ItemMeta {
    private String author;
    private String title;
    private List<net.kyori.adventure.text.Component> pages = new ArrayList<>();

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void pages(List<net.kyori.adventure.text.Component> newPages) {
        this.pages = new ArrayList<>(newPages);
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && author == null && title == null && pages.isEmpty();
    }

    @Override
    public BookMeta clone() {
        BookMeta copy = (BookMeta) super.clone();
        copy.pages = new ArrayList<>(pages);
        return copy;
    }

    @Override
    public String toString() {
        return super.toString() + " by " + author + ", " + pages.size() + " pages";
    }
}
