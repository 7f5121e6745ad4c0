/*
 * Shows a caller building its own chat service on BaseLLMService and reaching it through an
 * aggregated provider. main wraps ShoutService in a provider with one profile and asks the
 * aggregate for a service for its first profile. It then sends the command-line arguments as a
 * chat, collects the streamed answer and counts the chat's context tokens.
 */
package example

import ai.grazie.llm.provider.common.AggregatedLLMServiceProvider
import ai.grazie.llm.provider.common.BaseLLMService
import ai.grazie.llm.provider.common.profile.ApproximationTokenCounter
import ai.grazie.model.llm.LLMService
import ai.grazie.model.llm.chat.v5.*
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.profile.*
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.model.llm.provider.LLMServiceProvider
import ai.grazie.utils.attributes.Attributes
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.runBlocking

/** A caller's own service: it answers a chat with its last message in upper case. */
public class ShoutService(override val profile: LLMProfile) : BaseLLMService() {
    override val name = "shout"

    /**
     * Answers with the last message upper-cased; the tests show an empty chat refused before an
     * answer is produced.
     */
    override suspend fun executeChat(prompt: LLMPromptID, chat: LLMChat, parameters: Attributes): Flow<LLMStreamData> =
        flowOf(LLMStreamData(chat.messages.last().content.uppercase()))
}

/** Sends the arguments, one message each, as a chat; prints the answer and the chat's context tokens. */
public fun main(args: Array<String>): Unit = runBlocking {
    val shoutProvider = object : LLMServiceProvider {
        override val profiles = listOf(LLMProfile("shout-1", setOf(LLMFeature.Chat)))
        override fun service(profile: LLMProfile): LLMService = ShoutService(profile)
    }
    val provider = AggregatedLLMServiceProvider(listOf(shoutProvider))
    // Each argument becomes one message, in order. With no arguments the chat is empty, and the
    // chat call throws BadRequestException before anything is printed.
    val chat = LLMChat(args.map { LLMChatMessage(it) }.toTypedArray())
    // The aggregate's first profile is shout-1, so this yields a ShoutService.
    val answer = provider.service(provider.profiles.first()).chat(LLMPromptID("example"), chat, Attributes.empty)
    // Joins every emitted chunk's content; ShoutService emits one, so the arguments hi and there
    // print THERE.
    println("answer: ${answer.toList().joinToString("") { it.content }}")
    // Counts the chat, not the answer. With no functions attached only the messages count, so a
    // ten-character argument gives 3.
    println("context tokens: ${ApproximationTokenCounter(4).countContextTokens(chat, Attributes.empty)}")
}
