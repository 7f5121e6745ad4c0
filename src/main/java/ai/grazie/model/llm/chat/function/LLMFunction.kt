/*
 * Describes a callable function by name, description and string parameters.
 */
package ai.grazie.model.llm.chat.function

public class LLMFunction(public val name: String, public val description: String, public val parameters: Map<String, String>)
