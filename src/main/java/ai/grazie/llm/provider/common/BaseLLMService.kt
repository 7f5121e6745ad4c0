/*
 * Gives every LLM service a shared front door: each public entry point first checks that the
 * service's profile lists the needed feature, then validates parameters (and for chat, the
 * conversation) against that feature's definition, and only then calls the matching protected
 * execute hook. Subclasses override just the hooks for the features they implement; the rest fail
 * with a bad-request error, so an unsupported call is rejected even if the profile claims the
 * feature.
 */
package ai.grazie.llm.provider.common

import ai.grazie.model.cloud.exceptions.badRequest
import ai.grazie.model.cloud.exceptions.requireOrBadRequest
import ai.grazie.model.llm.LLMService
import ai.grazie.model.llm.chat.multimodal.LLMMultiModalChat
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.embedding.LLMEmbeddingData
import ai.grazie.model.llm.profile.LLMFeature
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.annotations.ExperimentalAPI
import ai.grazie.utils.attributes.Attributes
import kotlinx.coroutines.flow.Flow

public abstract class BaseLLMService : LLMService {
    /**
     * Final so subclasses cannot skip the feature check and validation; they plug in through
     * executeComplete instead.
     */
    public final override suspend fun complete(
        prompt: LLMPromptID,
        prefix: String,
        postfix: String,
        parameters: Attributes,
    ): Flow<LLMStreamData> {
        // The feature check runs before validation, so a profile without completion gets this
        // message rather than a parameter error.
        requireOrBadRequest(LLMFeature.Completion in profile.features) {
            "Profile ${profile.id} does not support completion"
        }
        profile.featureDefinitions.completionDefinition.validateParameters(name, parameters, profile)

        return executeComplete(prompt, prefix, postfix, parameters)
    }

    public final override suspend fun chat(
        prompt: LLMPromptID,
        chat: LLMChat,
        parameters: Attributes,
    ): Flow<LLMStreamData> {
        requireOrBadRequest(LLMFeature.Chat in profile.features) {
            "Profile ${profile.id} does not support chat"
        }
        profile.featureDefinitions.chatDefinition.validateParameters(name, parameters, profile)
        // Parameters are validated before the chat content, so a request that is wrong in both has
        // its parameter problem checked first.
        profile.featureDefinitions.chatDefinition.validateChat(name, chat)

        return executeChat(prompt, chat, parameters)
    }

    @ExperimentalAPI
    public final override suspend fun chat(
        prompt: LLMPromptID,
        chat: LLMMultiModalChat,
        parameters: Attributes,
    ): Flow<LLMStreamData> {
        // Multimodal chat is gated by the same Chat feature as plain chat.
        requireOrBadRequest(LLMFeature.Chat in profile.features) {
            "Profile ${profile.id} does not support multimodal chat"
        }
        // The multimodal definition is asserted non-null, so a Chat profile without one fails here
        // with a NullPointerException instead of a bad request.
        profile.featureDefinitions.multimodalChatDefinition!!.validateParameters(name, parameters, profile)
        profile.featureDefinitions.multimodalChatDefinition!!.validateChat(name, chat)

        return executeMultiModalChat(prompt, chat, parameters)
    }


    /**
     * Follows the same order as the other entry points: feature, then parameters, then
     * executeEmbed; the text list itself is passed on unchecked.
     */
    public final override suspend fun embedWithMetadata(text: List<String>, parameters: Attributes): LLMEmbeddingData {
        requireOrBadRequest(LLMFeature.Embedding in profile.features) {
            "Profile ${profile.id} does not support embedding"
        }
        profile.featureDefinitions.embeddingDefinition.validateParameters(name, parameters, profile)
        return executeEmbed(text, parameters)
    }

    /**
     * Embeds one or several strings.
     */
    protected open suspend fun executeEmbed(text: List<String>, parameters: Attributes): LLMEmbeddingData =
        badRequest("Embeddings is not supported by the $name provider")

    /**
     * Auto completes the [prompt].
     */
    protected open suspend fun executeComplete(
        prompt: LLMPromptID,
        prefix: String,
        postfix: String,
        parameters: Attributes = Attributes.empty,
    ): Flow<LLMStreamData> =
        badRequest("Completion is not supported by the $name provider")

    /**
     * @param prompt Initial instructions and examples to process the final [chat].
     * @param chat The conversation between the user and assistant.
     * @param parameters Additional options to use during processing.
     * @return A flow of LLM model responses.
     */
    protected open suspend fun executeChat(
        prompt: LLMPromptID,
        chat: LLMChat,
        parameters: Attributes = Attributes.empty,
    ): Flow<LLMStreamData> =
        badRequest("Chat is not supported by the $name provider")

    /**
     * Multimodal counterpart of executeChat; by default it fails with the same message as plain
     * chat.
     */
    protected open suspend fun executeMultiModalChat(
        prompt: LLMPromptID,
        chat: LLMMultiModalChat,
        parameters: Attributes = Attributes.empty,
    ): Flow<LLMStreamData> =
        badRequest("Chat is not supported by the $name provider")
}
