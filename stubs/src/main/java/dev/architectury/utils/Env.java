// Stand-in for Architectury: the logical side a packet or call runs on.
package dev.architectury.utils;

public enum Env {
    CLIENT,
    SERVER
}
