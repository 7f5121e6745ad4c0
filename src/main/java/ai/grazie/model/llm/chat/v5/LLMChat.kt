/*
 * Holds a chat as an array of message contents.
 */
package ai.grazie.model.llm.chat.v5

public class LLMChatMessage(public val content: String)

public class LLMChat(public val messages: Array<LLMChatMessage>)
