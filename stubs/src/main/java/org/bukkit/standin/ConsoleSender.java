// Stand-in for the Paper server: part of the console host that plays the server for the plugins.
package org.bukkit.standin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

/** The server console: it holds every permission and is not a player. */
public class ConsoleSender implements CommandSender {
    private final Server server;

    public ConsoleSender(Server server) {
        this.server = server;
    }

    /** Plain text of a component; a part that runs a command when clicked is followed by {click: /cmd}. */
    public static String plain(Component component) {
        StringBuilder text = new StringBuilder();
        text.append(component instanceof TextComponent t ? t.content()
                : PlainTextComponentSerializer.plainText().serialize(component));
        component.children().forEach(child -> text.append(plain(child)));
        ClickEvent click = component.clickEvent();
        if (click != null && click.action() == ClickEvent.Action.RUN_COMMAND) {
            text.append(" {click: ").append(click.value()).append("}");
        }
        return text.toString();
    }

    @Override
    public String getName() {
        // The Paper console is named "CONSOLE"; this stub gives lower-case "console".
        return "console";
    }

    @Override
    public boolean hasPermission(String node) {
        return true;
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[console] " + plain(message));
    }
}
