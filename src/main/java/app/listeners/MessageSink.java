package app.listeners;

/**
 * Receiver for text messages, split into informational and error channels.
 */
public interface MessageSink<T> {

	/**
	 * Traitement d'un message
	 * @param info_message le message
	 */
	void info(String info_message);

	/**
	 * Traitement d'un message d'erreur
	 * @param error_message le message d'erreur
	 */
	void error(String error_message);
}
