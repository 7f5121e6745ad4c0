/*
 * Declares a named language-model service bound to one profile. Completion and both chat forms
 * stream LLMStreamData chunks as a Flow, while embedding returns all vectors in one result. All
 * four calls take typed Attributes parameters, and all but embedding also take an LLMPromptID.
 */
package ai.grazie.model.llm

import ai.grazie.model.llm.chat.multimodal.LLMMultiModalChat
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.embedding.LLMEmbeddingData
import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.annotations.ExperimentalAPI
import ai.grazie.utils.attributes.Attributes
import kotlinx.coroutines.flow.Flow

public interface LLMService {
    public val name: String
    public val profile: LLMProfile

    public suspend fun complete(prompt: LLMPromptID, prefix: String, postfix: String, parameters: Attributes): Flow<LLMStreamData>

    public suspend fun chat(prompt: LLMPromptID, chat: LLMChat, parameters: Attributes): Flow<LLMStreamData>

    /**
     * Callers must opt in to ExperimentalAPI to use this multimodal overload, as the test class
     * does with OptIn.
     */
    @ExperimentalAPI
    public suspend fun chat(prompt: LLMPromptID, chat: LLMMultiModalChat, parameters: Attributes): Flow<LLMStreamData>

    public suspend fun embedWithMetadata(text: List<String>, parameters: Attributes): LLMEmbeddingData
}
