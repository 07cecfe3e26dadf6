// Stand-in for NeoForge: posted on each mod bus while the loader builds the registries.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
}
