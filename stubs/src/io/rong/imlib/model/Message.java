/*
 * Stand-in for the RongCloud IM SDK (io.rong): a chat message (no messages exist here).
 */
package io.rong.imlib.model;

public class Message {
}
