/* Stand-in for Bukkit's CommandSender: whoever sends commands and receives messages. Each message it receives
 * is printed with the sender's name, and kept. */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class CommandSender {
	private final String name;
	private final List<String> messages = new ArrayList<>();

	public CommandSender(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		messages.add(message);
		System.out.println("[to " + name + "] " + message);
	}

	public List<String> getMessages() {
		return messages;
	}
}
