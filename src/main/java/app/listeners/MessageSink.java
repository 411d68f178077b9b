package app.listeners;

/**
 * Receiver for text messages, split into informational and error channels.
 */
public interface MessageSink<T> {

	/**
	 * Traitement d'un message
	 * @param message le message
	 */
	void info(String message);

	/**
	 * Traitement d'un message d'erreur
	 * @param message le message d'erreur
	 */
	void error(String message);
}
