/*
 * Empty final class that declares no fields or methods.
 */
package com.sellalin.playboytvchat.browse.sospoilt.cache;

public final class BrowseCacheHolder {
}
