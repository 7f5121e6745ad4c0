/*
 * Carries one chunk of text content in a streamed answer.
 */
package ai.grazie.model.llm.data.stream

public class LLMStreamData(public val content: String)
