/*
 * Marks experimental API that callers must opt into; the marker is kept in compiled binaries.
 */
package ai.grazie.utils.annotations

@RequiresOptIn
@Retention(AnnotationRetention.BINARY)
public annotation class ExperimentalAPI
