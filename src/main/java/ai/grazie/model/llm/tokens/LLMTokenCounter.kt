/*
 * Defines token counting for model inputs and outputs. A shared text count runs the TokenCounter
 * and then the Adjuster. Subclasses supply the counts for a chat message, a chat's context, a
 * completion's prefix and suffix, and streamed output.
 */
package ai.grazie.model.llm.tokens

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.nlp.encoder.TokenCounter
import ai.grazie.utils.attributes.Attributes

/** Counts a text's tokens with [counter], then passes the count through [adjuster]. */
public abstract class LLMTokenCounter(private val counter: TokenCounter, private val adjuster: Adjuster) {
    public fun interface Adjuster {
        public fun adjust(count: Int): Int

        public companion object {
            /**
             * The identity adjuster: a raw count of 12 stays 12.
             */
            public val none: Adjuster = Adjuster { it }
        }
    }

    public fun count(text: String): Int = adjuster.adjust(counter.count(text))

    public abstract suspend fun count(message: LLMChatMessage): Int

    public abstract suspend fun countContextTokens(chat: LLMChat, parameters: Attributes): Int

    /**
     * Unlike countContextTokens, this accepts null parameters.
     */
    public abstract suspend fun countCompletionContextTokens(prefix: String, suffix: String, parameters: Attributes?): Int

    public abstract suspend fun countGenerationTokens(data: LLMStreamData): Int
}
