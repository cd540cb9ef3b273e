package com.telralix.iq.idea.components;

import java.net.URI;

/**
 * Implementations decide for each navigation whether the embedded browser carries on or the plugin
 * handles it instead.
 */
public interface ClickConsumer {

	/**
	 * Consume click event
	 * 
	 * @param uri url associated with click
	 * @return true if you want to handle the url yourself, false to allow the browser to continue
	 */
	boolean consume(URI uri);

}
