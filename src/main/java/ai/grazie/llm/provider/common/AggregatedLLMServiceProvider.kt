/*
 * Merges several LLM providers into one, listing their profiles in provider order and sending each
 * service request to the first provider that supports it.
 */
package ai.grazie.llm.provider.common

import ai.grazie.model.llm.LLMService
import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.model.llm.provider.LLMServiceProvider

/**
 * Combines different [LLMServiceProvider]s into one.
 */
public class AggregatedLLMServiceProvider(private val providers: List<LLMServiceProvider>) : LLMServiceProvider {
    override val profiles: List<LLMProfile>
        get() = providers.flatMap { it.profiles }

    /**
     * Unsupported profiles fail with an error.
     */
    override fun service(profile: LLMProfile): LLMService =
        providers.find { it.isSupportedProfile(profile) }?.service(profile)
            ?: error("Cannot find LLM provider: $profile")
}
