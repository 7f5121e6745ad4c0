/*
 * Wraps a prompt identifier; as a data class, equal IDs compare equal.
 */
package ai.grazie.model.llm.prompt

public data class LLMPromptID(public val id: String)
