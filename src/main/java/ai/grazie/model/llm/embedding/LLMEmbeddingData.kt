/*
 * Holds embedding vectors, each a list of doubles.
 */
package ai.grazie.model.llm.embedding

public class LLMEmbeddingData(public val embeddings: List<List<Double>>)
