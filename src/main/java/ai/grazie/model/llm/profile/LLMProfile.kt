/*
 * Describes what a model profile offers: the features it supports and, for each feature, the
 * parameter keys it accepts. LLMFeatureDefinition refuses any request parameter whose key it does
 * not list. LLMChatDefinition also refuses a chat that has no messages. Both refuse through
 * requireOrBadRequest, so a refusal surfaces as BadRequestException.
 */
package ai.grazie.model.llm.profile

import ai.grazie.model.cloud.exceptions.requireOrBadRequest
import ai.grazie.model.llm.chat.multimodal.LLMMultiModalChat
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.utils.attributes.Attributes

public enum class LLMFeature {
    Completion,
    Chat,
    Embedding,
}

public class LLMProfile(
    public val id: String,
    public val features: Set<LLMFeature>,
    public val featureDefinitions: LLMFeatureDefinitions = LLMFeatureDefinitions(),
)

public class LLMFeatureDefinitions(
    public val completionDefinition: LLMFeatureDefinition = LLMFeatureDefinition(),
    public val chatDefinition: LLMChatDefinition = LLMChatDefinition(),
    public val multimodalChatDefinition: LLMChatDefinition? = null,
    public val embeddingDefinition: LLMFeatureDefinition = LLMFeatureDefinition(),
)

public open class LLMFeatureDefinition(public val parameters: Set<Attributes.Key<*>> = emptySet()) {
    /**
     * Stops at the first unlisted key, and an empty Attributes passes. Key has no equals of its
     * own, so the membership test matches only the same Key instance, not another key with the
     * same name.
     */
    public fun validateParameters(name: String, parameters: Attributes, profile: LLMProfile) {
        for (key in parameters.keys) {
            requireOrBadRequest(key in this.parameters) {
                "Parameter ${key.name} is not supported by the $name provider for profile ${profile.id}"
            }
        }
    }
}

public class LLMChatDefinition(parameters: Set<Attributes.Key<*>> = emptySet()) : LLMFeatureDefinition(parameters) {
    public fun validateChat(name: String, chat: LLMChat) {
        requireOrBadRequest(chat.messages.isNotEmpty()) { "Chat sent to the $name provider has no message" }
    }

    public fun validateChat(name: String, chat: LLMMultiModalChat) {
        requireOrBadRequest(chat.messages.isNotEmpty()) { "Chat sent to the $name provider has no message" }
    }
}
