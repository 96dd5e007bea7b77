/*
 * One shared list of proxies, empty at first; getAll returns the list itself, so every caller sees
 * the same changes.
 */
package com.jalnerix.proposalhenganad.core.proxy;

import java.util.ArrayList;
import java.util.List;

/**
 * The proxies to hand to the page.
 */
public class ProxyManager {
	private static final ProxyManager INSTANCE = new ProxyManager();
	private final List<IProxy> proxies = new ArrayList<IProxy>();

	public static ProxyManager getInstance() {
		return INSTANCE;
	}

	public List<IProxy> getAll() {
		return proxies;
	}
}
