// Stand-in for the server API's world: the stand-in server has one, and only its name is asked for.
package org.bukkit;

public record World(String getName) {}
