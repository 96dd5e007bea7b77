package com.jalnerix.proposalhenganad.core.proxy;

/**
 * An object handed to the page under its name.
 */
public interface IProxy {
	String getName();
}
