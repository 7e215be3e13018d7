// Stand-in for Bukkit's CommandSender (stubs/).
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {

    String getName();

    boolean hasPermission(String node);

    void sendMessage(Component message);
}
