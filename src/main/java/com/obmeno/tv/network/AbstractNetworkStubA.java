/*
 * Empty abstract class with no fields or methods, so subclasses inherit no behaviour.
 */
package com.obmeno.tv.network;

public abstract class AbstractNetworkStubA {
}
