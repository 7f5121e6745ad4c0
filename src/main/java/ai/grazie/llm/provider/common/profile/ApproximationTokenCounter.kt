/*
 * Estimates token counts from character length alone: every string counts as its length divided by
 * a fixed characters-per-token ratio, rounded to the nearest integer. Chat messages, function
 * definitions and streamed output all reduce to that string count. Completion context is not
 * supported.
 */
package ai.grazie.llm.provider.common.profile

import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.tokens.LLMTokenCounter
import ai.grazie.model.llm.utils.functions
import ai.grazie.model.nlp.encoder.TokenCounter
import ai.grazie.utils.attributes.Attributes
import kotlin.math.roundToInt

@Suppress("LeakingThis")
public open class ApproximationTokenCounter(charToToken: Int):
    LLMTokenCounter(CharactersCounter(charToToken), LLMTokenCounter.Adjuster.none){
    private class CharactersCounter(val charToToken: Int): TokenCounter{
        /**
         * With charToToken 4, a 10-character text gives 2.5 and rounds to 3, while 9 characters
         * give 2.25 and round to 2.
         */
        override fun count(text: String): Int = (text.length.toDouble() / charToToken).roundToInt()
    }

    override suspend fun countCompletionContextTokens(prefix: String, suffix: String, parameters: Attributes?): Int =
        throw NotImplementedError("Completion is not supported in ApproximationTokenCounter")

    override suspend fun count(message: LLMChatMessage): Int = count(message.content)

    override suspend fun countContextTokens(chat: LLMChat, parameters: Attributes): Int {
        val messagesTokens = chat.messages.countMessages()

        // When the parameters hold no functions, they add nothing to the total.
        val functions = parameters.functions ?: emptyList()
        val functionsTokens = functions.countFunctions()

       return messagesTokens + functionsTokens
    }

    private suspend fun Array<LLMChatMessage>.countMessages(): Int = sumOf { count(it) }

    /**
     * Each function costs its name, its description and the string form of its parameters.
     */
    private fun List<LLMFunction>.countFunctions(): Int = sumOf { count(it.name) + count(it.description) + count(it.parameters.toString()) }

    public override suspend fun countGenerationTokens(data: LLMStreamData): Int = count(data.content)
}
