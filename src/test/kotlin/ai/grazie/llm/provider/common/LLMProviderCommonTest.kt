/*
 * Tests the shared provider layer through two small services. EchoService overrides completion,
 * multimodal chat and embedding, and ShoutService from the example overrides only text chat. The
 * fixtures pair a profile with every feature, whose completion accepts a temperature key, with a
 * chat-only profile. Each test can then show a call either reaching its execute method or being
 * refused with BadRequestException. Aggregation and approximate token counting are tested as well.
 */
package ai.grazie.llm.provider.common

import ai.grazie.llm.provider.common.profile.ApproximationTokenCounter
import ai.grazie.model.cloud.exceptions.BadRequestException
import ai.grazie.model.llm.LLMService
import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.chat.multimodal.*
import ai.grazie.model.llm.chat.v5.*
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.embedding.LLMEmbeddingData
import ai.grazie.model.llm.profile.*
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.model.llm.provider.LLMServiceProvider
import ai.grazie.model.llm.utils.FunctionsKey
import ai.grazie.utils.annotations.ExperimentalAPI
import ai.grazie.utils.attributes.Attributes
import example.ShoutService
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.runBlocking
import kotlin.test.*

private class EchoService(override val profile: LLMProfile, override val name: String = "echo") : BaseLLMService() {
    // Echoes the prompt ID and both text parts, so "p", "pre" and "post" give p:pre|post.
    override suspend fun executeComplete(prompt: LLMPromptID, prefix: String, postfix: String, parameters: Attributes) =
        flowOf(LLMStreamData("${prompt.id}:$prefix|$postfix"))

    // Answers with the last message's text; a chat holding "look" answers "look".
    override suspend fun executeMultiModalChat(prompt: LLMPromptID, chat: LLMMultiModalChat, parameters: Attributes) =
        flowOf(LLMStreamData(chat.messages.last().text))

    // Returns each text's length as a one-element vector: "ab" gives [2.0] and "cdefg" gives
    // [5.0].
    override suspend fun executeEmbed(text: List<String>, parameters: Attributes) =
        LLMEmbeddingData(text.map { listOf(it.length.toDouble()) })
}

/**
 * Each service it builds carries the provider's name, so a test can see which provider answered.
 */
private class EchoProvider(override val profiles: List<LLMProfile>, val name: String) : LLMServiceProvider {
    override fun service(profile: LLMProfile): LLMService = EchoService(profile, name)
}

@OptIn(ExperimentalAPI::class)
internal class LLMProviderCommonTest {
    private val none = Attributes.empty
    /**
     * A fresh Key instance that only the completion definition lists; keys compare by identity.
     */
    private val temperature = Attributes.Key<Double>("temperature")
    /**
     * Carries seed 7 under a key that no definition here lists, so every feature's parameter check
     * refuses it.
     */
    private val withSeed = none.with(Attributes.Key<Int>("seed"), 7)
    private val prompt = LLMPromptID("p")
    /**
     * Completion accepts only temperature, and multimodal chat gets an explicit definition with no
     * parameters. Text chat and embedding keep their empty defaults.
     */
    private val definitions = LLMFeatureDefinitions(LLMFeatureDefinition(setOf(temperature)), multimodalChatDefinition = LLMChatDefinition())
    /**
     * Supports every LLMFeature entry.
     */
    private val profile = LLMProfile("all", LLMFeature.entries.toSet(), definitions)
    /**
     * Offers only Chat with default definitions, so completion and embedding on it are refused.
     */
    private val chatProfile = LLMProfile("chat", setOf(LLMFeature.Chat))
    private val service = EchoService(profile)
    private val emptyChat = LLMChat(emptyArray())

    /**
     * Expects the flow to emit exactly one chunk and returns that chunk's content; single throws
     * otherwise.
     */
    private suspend fun Flow<LLMStreamData>.answer() = single().content

    // The execute methods answer normally: a bad request shows that none ran.
    private fun badRequest(call: suspend () -> Any) = assertFailsWith<BadRequestException> { runBlocking { call() } }.message!!

    @Test
    fun `aggregates profiles and answers from the first provider that supports one`() {
        val aggregated = AggregatedLLMServiceProvider(listOf(EchoProvider(listOf(profile), "first"), EchoProvider(listOf(chatProfile, profile), "second")))
        // Profiles are concatenated in provider order, and the duplicate is kept.
        assertEquals(listOf(profile, chatProfile, profile), aggregated.profiles)
        // Both providers support profile, and the first one listed answers.
        assertEquals("first", aggregated.service(profile).name)
        // Only the second provider lists chatProfile.
        assertEquals("second", aggregated.service(chatProfile).name)
        // No provider holds this new profile instance, so service throws IllegalStateException.
        assertFailsWith<IllegalStateException> { aggregated.service(LLMProfile("other", emptySet())) }
    }

    @Test
    fun `completion reaches executeComplete`() = runBlocking<Unit> {
        // Passes because temperature is the completion definition's own key instance.
        assertEquals("p:pre|post", service.complete(prompt, "pre", "post", none.with(temperature, 0.5)).answer())
    }

    @Test
    fun `completion is refused without the feature, for a refused parameter, or not overridden`() {
        // Refused because chatProfile lacks Completion.
        badRequest { EchoService(chatProfile).complete(prompt, "a", "b", none) }
        // Seed is not a completion parameter of profile all. The message takes the service's name
        // and the profile's id.
        assertEquals("Parameter seed is not supported by the echo provider for profile all", badRequest { service.complete(prompt, "a", "b", withSeed) })
        // ShoutService has the feature and no parameters are passed, but it does not override
        // executeComplete.
        badRequest { ShoutService(profile).complete(prompt, "a", "b", none) }
    }

    @Test
    fun `chat reaches executeChat, an empty one refused after the parameters`() = runBlocking<Unit> {
        val shout = ShoutService(chatProfile)
        // Answers with the last message in upper case: hi, there gives THERE.
        assertEquals("THERE", shout.chat(prompt, LLMChat(arrayOf(LLMChatMessage("hi"), LLMChatMessage("there"))), none).answer())
        badRequest { shout.chat(prompt, emptyChat, none) }
        // An empty chat together with a refused key yields the parameter message, so parameters
        // are checked before the chat.
        assertContains(badRequest { shout.chat(prompt, emptyChat, withSeed) }, "Parameter seed")
    }

    @Test
    fun `multimodal chat reaches executeMultiModalChat only where overridden`() = runBlocking<Unit> {
        val chat = LLMMultiModalChat(arrayOf(LLMMultiModalChatMessage("look")))
        // EchoService overrides executeMultiModalChat, and profile has a multimodal definition.
        assertEquals("look", service.chat(prompt, chat, none).answer())
        // ShoutService does not override executeMultiModalChat, so the call is refused even on a
        // profile with every feature.
        badRequest { ShoutService(profile).chat(prompt, chat, none) }
    }

    @Test
    fun `embedding returns executeEmbed's vectors, refused without the feature`() = runBlocking<Unit> {
        // The vectors are the texts' lengths, 2 and 5, in input order.
        assertEquals(listOf(listOf(2.0), listOf(5.0)), service.embedWithMetadata(listOf("ab", "cdefg"), none).embeddings)
        // Refused because chatProfile lacks Embedding.
        badRequest { EchoService(chatProfile).embedWithMetadata(listOf("ab"), none) }
    }

    @Test
    fun `counts a chat's messages and functions and generated data, but no completion`() = runBlocking<Unit> {
        val counter = ApproximationTokenCounter(4)
        // 10 characters round to 3 tokens, 1 to 0.
        val chat = LLMChat(arrayOf(LLMChatMessage("0123456789"), LLMChatMessage("a")))
        // name 7 characters -> 2, description 16 -> 4, parameters "{city=name}" 11 -> 3
        val functions = listOf(LLMFunction("weather", "Gets the weather", mapOf("city" to "name")))
        // The chat's 3 + 0 tokens plus the function's 2 + 4 + 3 make 12.
        assertEquals(3 + 2 + 4 + 3, counter.countContextTokens(chat, none.with(FunctionsKey, functions)))
        // Without FunctionsKey, only the messages count: 3 + 0.
        assertEquals(3, counter.countContextTokens(chat, none))
        // Generated data counts its content the same way, so ten characters give 3.
        assertEquals(3, counter.countGenerationTokens(LLMStreamData("0123456789")))
        // Completion context is not counted at all, and the call throws NotImplementedError, here
        // with null parameters.
        assertFailsWith<NotImplementedError> { counter.countCompletionContextTokens("a", "b", null) }
    }
}
