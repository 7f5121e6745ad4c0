/*
 * Counts the tokens in a text, as the implementation defines them.
 */
package ai.grazie.model.nlp.encoder

public interface TokenCounter {
    public fun count(text: String): Int
}
