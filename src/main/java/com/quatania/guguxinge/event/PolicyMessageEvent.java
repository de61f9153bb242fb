/*
 * Declares an empty class, so an instance carries no data beyond its type.
 */
package com.quatania.guguxinge.event;

public class PolicyMessageEvent {
}
