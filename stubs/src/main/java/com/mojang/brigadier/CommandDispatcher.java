// Stand-in for Brigadier's CommandDispatcher: holds the registered command trees and runs a typed command through them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
	private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

	/** A later command with the same first word replaces the earlier one. */
	public void register(LiteralArgumentBuilder<S> command) {
		roots.put(command.getLiteral(), command);
	}

	public Collection<LiteralArgumentBuilder<S>> getRoots() {
		return roots.values();
	}

	/**
	 * Walks the words of the input (without a leading slash) down the tree: a matching literal wins, otherwise
	 * the first argument that parses. Nodes whose requirement the source fails are skipped.
	 */
	public int execute(String input, S source) throws CommandSyntaxException {
		Map<String, Object> arguments = new HashMap<>();
		ArgumentBuilder<S, ?> node = null;
		List<? extends ArgumentBuilder<S, ?>> children = new ArrayList<>(roots.values());
		int cursor = 0;
		for (String word : input.isEmpty() ? new String[0] : input.split(" ", -1)) {
			ArgumentBuilder<S, ?> next = null;
			CommandSyntaxException failure = null;
			for (ArgumentBuilder<S, ?> child : children) {
				if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word) && child.getRequirement().test(source)) {
					next = child;
					break;
				}
			}
			for (int i = 0; next == null && i < children.size(); i++) {
				if (children.get(i) instanceof RequiredArgumentBuilder<S, ?> argument && argument.getRequirement().test(source)) {
					try {
						arguments.put(argument.getName(), argument.getType().parse(word));
						next = argument;
					} catch (CommandSyntaxException e) {
						failure = e;
					}
				}
			}
			if (next == null) {
				String message = failure != null ? failure.getMessage() : node == null ? "Unknown command" : "Incorrect argument for command";
				throw error(message, input, cursor);
			}
			node = next;
			children = node.getArguments();
			cursor += word.length() + 1;
		}
		if (node == null || node.getCommand() == null) {
			throw error("Unknown or incomplete command", input, input.length());
		}
		return node.getCommand().run(new CommandContext<>(source, arguments));
	}

	private static CommandSyntaxException error(String message, String input, int cursor) {
		return new CommandSyntaxException(message + " at position " + cursor + ": " + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]");
	}
}
