/*
 * Shares one Attributes key for function lists and reads it. Lookups must use this instance,
 * because keys compare by identity.
 */
package ai.grazie.model.llm.utils

import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.utils.attributes.Attributes

public val FunctionsKey: Attributes.Key<List<LLMFunction>> = Attributes.Key("functions")

/**
 * Null when no function list is attached.
 */
public val Attributes.functions: List<LLMFunction>?
    get() = this[FunctionsKey]
