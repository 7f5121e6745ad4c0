/*
 * Holds a multimodal chat as an array of text messages.
 */
package ai.grazie.model.llm.chat.multimodal

public class LLMMultiModalChatMessage(public val text: String)

public class LLMMultiModalChat(public val messages: Array<LLMMultiModalChatMessage>)
