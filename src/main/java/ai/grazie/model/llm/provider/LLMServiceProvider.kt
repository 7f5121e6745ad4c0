/*
 * Lists the profiles a provider offers and builds a service for one of them.
 */
package ai.grazie.model.llm.provider

import ai.grazie.model.llm.LLMService
import ai.grazie.model.llm.profile.LLMProfile

public interface LLMServiceProvider {
    public val profiles: List<LLMProfile>

    public fun service(profile: LLMProfile): LLMService

    /**
     * LLMProfile is not a data class, so this matches the same profile instance only.
     */
    public fun isSupportedProfile(profile: LLMProfile): Boolean = profile in profiles
}
