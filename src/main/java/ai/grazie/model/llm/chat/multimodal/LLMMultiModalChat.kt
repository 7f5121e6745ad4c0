package ai.grazie.model.llm.chat.multimodal

public class LLMMultiModalChatMessage(public val text: String, public val images: List<ByteArray> = emptyList())

public class LLMMultiModalChat(public val messages: Array<LLMMultiModalChatMessage>)
