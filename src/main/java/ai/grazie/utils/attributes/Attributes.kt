package ai.grazie.utils.attributes

/** Typed request parameters: each value stands under a [Key] of its type. */
public class Attributes private constructor(private val values: Map<Key<*>, Any>) {
    /**
     * No equals override: keys match by instance, never by name.
     */
    public class Key<T : Any>(public val name: String)

    public val keys: Set<Key<*>>
        get() = values.keys

    /**
     * The cast holds because the constructor is private and with() stores each value only under a
     * Key of its type.
     */
    @Suppress("UNCHECKED_CAST")
    public operator fun <T : Any> get(key: Key<T>): T? = values[key] as T?

    public fun <T : Any> with(key: Key<T>, value: T): Attributes = Attributes(values + (key to value))

    public companion object {
        public val empty: Attributes = Attributes(emptyMap())
    }
}
