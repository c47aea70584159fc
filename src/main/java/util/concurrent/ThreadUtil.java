/*
 * A final class with no members.
 */
package util.concurrent;

final class ThreadUtil {
}
